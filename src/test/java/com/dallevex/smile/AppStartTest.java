/*
 * Robolectric tests of what the application does at process start. The first test checks that the
 * App Robolectric built is the registered BaseApp instance, that exactly one Timber tree is
 * planted and that the model finishes loading. The second test checks that the code stored under
 * "language" in the "sp_language" preferences becomes the resources' locale on each configuration
 * change. The third test checks that reported events land in FirebaseAnalytics' recorded (name,
 * bundle) list and that exceptions land in Crashlytics. awaitModel first waits for the background
 * load and then runs the main looper, so a test sees the load's final state.
 */
package com.dallevex.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.dallevex.smile.analytics.AnalyticsManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jy.base.BaseApp;
import com.jy.base.engine.AppEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * TestApp.awaitModel polls without running the main looper, so anything the background load
     * posted back to the main thread is still queued. Idling the looper afterwards runs that work
     * before the caller asserts.
     */
    private static void awaitModel() throws InterruptedException {
        TestApp.awaitModel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void processStartInitialisesTheAppAndLoadsTheModelOffTheMainThread() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApp.getInstance());
        // Fetching the engine singleton is part of the start check: an exception here fails the
        // test.
        AppEngine.getInstance();
        // TestApp uproots every tree before each onCreate, so a count of 1 means this start
        // planted exactly one tree.
        assertEquals(1, Timber.treeCount());
        awaitModel();
        assertTrue(app.getBaseModel().isLoaded());
    }

    @Test
    public void theSavedLanguageIsAppliedAtStartAndAfterEachConfigurationChange() {
        App app = (App) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the new code is stored before the configuration change
        // below reads it.
        app.getSharedPreferences("sp_language", Context.MODE_PRIVATE).edit().putString("language", "vi").commit();
        // A copy of the current configuration is passed in, as the system would pass one on a
        // change, and the test then reads the locale the resources ended up with.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        // The code "vi" is expected to become the language "vi" with the country "VN".
        assertEquals(new Locale("vi", "VN"), app.getResources().getConfiguration().locale);

        app.getSharedPreferences("sp_language", Context.MODE_PRIVATE).edit().putString("language", "zh_CN").commit();
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        // An underscore code such as "zh_CN" is expected to split into language and country,
        // giving Locale.SIMPLIFIED_CHINESE.
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);

        app.getSharedPreferences("sp_language", Context.MODE_PRIVATE).edit().putString("language", "fr").commit();
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        // After the code "fr" the locale is expected to stay Simplified Chinese from the previous
        // step rather than change.
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
    }

    @Test
    public void analyticsEventsReachFirebaseAndCrashlytics() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The events list is cleared first so that events reported during app start, or by an
        // earlier test, do not shift the indexes checked below.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).events;
        events.clear();
        app.reportEventWithDetail("event_register", "ok");
        app.reportEvent("event_login");
        assertEquals("event_register", events.get(0).first);
        // The detail is stored in the event's bundle under the event's own name as the key.
        assertEquals("ok", events.get(0).second.getString("event_register"));
        assertEquals("event_login", events.get(1).first);

        RuntimeException crash = new RuntimeException("boom");
        AnalyticsManager.getInstance().recordException(crash);
        // Recording an exception is expected to set the Crashlytics user identifier to "unknown"
        // and to add the same exception object to the recorded list.
        assertEquals("unknown", Crashlytics.userIdentifier);
        assertTrue(Crashlytics.exceptions.contains(crash));
    }
}
