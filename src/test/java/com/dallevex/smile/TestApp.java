package com.dallevex.smile;

import static org.junit.Assert.assertTrue;

import com.jy.base.BaseApp;
import com.squareup.leakcanary.internal.LeakCanaryInternals;

import timber.log.Timber;

/**
 * The app as Robolectric creates it for each test: a real process creates it once, so what the
 * previous test's instance installed process-wide (LeakCanary, Timber trees) is dropped first.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        Timber.uprootAll();
        super.onCreate();
    }

    /** Waits (up to 10 s) for the model that the app loads off the main thread, without running the main looper. */
    public static void awaitModel() throws InterruptedException {
        for (int i = 0; i < 1000 && !BaseApp.getInstance().getBaseModel().isLoaded(); i++) {
            Thread.sleep(10);
        }
        assertTrue(BaseApp.getInstance().getBaseModel().isLoaded());
    }
}
