package com.dallevex.smile;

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
}
