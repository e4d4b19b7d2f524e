/*
 * Singleton that sends events to Flurry and Firebase Analytics and exceptions to Crashlytics and
 * Flurry. Flurry events are logged only after its session listener has set flurryStarted, while
 * Firebase receives every event. initFlurry must have been called, as App does at main-process
 * start, for that flag to ever be set.
 */
package com.dallevex.smile.analytics;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dallevex.smile.App;
import com.dallevex.user.store.LoginStore;
import com.jy.base.BaseApp;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {
    /**
     * Static and set only by the session callback; nothing here resets it.
     */
    private static boolean flurryStarted = false;
    private static AnalyticsManager instance = null;

    private AnalyticsManager() {

    }

    /**
     * Created lazily under the class lock; the return reads the field after leaving the lock.
     */
    public static AnalyticsManager getInstance() {
        synchronized (AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager();
            }
        }
        return instance;
    }

    public void initFlurry() {
        String flurryKey = "YOUR_FLURRY_API_KEY";
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000L)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {
                        flurryStarted = true;
                        // The long server user id is turned into a string by concatenation.
                        FlurryAgent.setUserId("" + LoginStore.getServerUserId(BaseApp.getInstance()));
                        FlurryAgent.setVersionName("1.0.6");
                        FlurryAgent.setReportLocation(true);
                    }
                })
                .build(App.getInstance(), flurryKey);
    }

    public void logEventWithParams(String eventKey, Map<String, String> args) {
        if (flurryStarted) {
            FlurryAgent.logEvent(eventKey, args);
        }
        Bundle bundle = new Bundle();
        // args must not be null; it is read for the Firebase bundle even when Flurry is skipped.
        for (Map.Entry<String, String> entry : args.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        FirebaseAnalytics.getInstance(BaseApp.getInstance()).logEvent(eventKey, bundle);
    }

    public void logEventWithDesc(String eventKey, String eventDesc) {
        if (flurryStarted) {
            Map<String, String> params = new HashMap<>();
            // Flurry gets the description under "eventDesc", while Firebase uses the event key as
            // the parameter name: ("share", "video") gives {eventDesc: video} and {share: video}.
            params.put("eventDesc", eventDesc);
            FlurryAgent.logEvent(eventKey, params);
        }
        Bundle bundle = new Bundle();
        bundle.putString(eventKey, eventDesc);
        FirebaseAnalytics.getInstance(BaseApp.getInstance()).logEvent(eventKey, bundle);
    }

    public void logSimpleEvent(String eventKey) {
        if (flurryStarted) {
            FlurryAgent.logEvent(eventKey);
        }
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(BaseApp.getInstance()).logEvent(eventKey, bundle);
    }

    public void recordException(Throwable e) {
        long serverUserId = LoginStore.getServerUserId(BaseApp.getInstance());
        // A server user id of 0 is reported as "unknown".
        Crashlytics.setUserIdentifier(serverUserId == 0 ? "unknown" : String.valueOf(serverUserId));
        Crashlytics.logException(e);
        // Sent to Flurry without checking flurryStarted.
        FlurryAgent.onError("Crash", e.getMessage(), e);
    }
}
