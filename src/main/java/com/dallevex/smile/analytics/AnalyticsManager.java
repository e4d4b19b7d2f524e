package com.dallevex.smile.analytics;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.b_2;
import com.flurry.android.c;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dallevex.smile.App;
import com.dallevex.user.store.LoginStore;
import com.jy.base.BaseApp;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsManager {
    /**
     * Set only by the start callback. Until then, events go to Firebase alone.
     */
    private static boolean flurryStarted = false;
    private static AnalyticsManager instance = null;

    private AnalyticsManager() {

    }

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
        new b_2.a_2()
                .a(true)
                .b(true)
                .a(10000L)
                .a(new c() {
                    @Override
                    public void a() {
                        flurryStarted = true;
                        b_2.c("" + LoginStore.getServerUserId(BaseApp.getInstance()));
                        b_2.a("1.0.6");
                        b_2.c(true);
                    }
                })
                .a(App.getInstance(), flurryKey);
    }

    /**
     * args must be non-null because it is iterated.
     */
    public void logEventWithParams(String eventKey, Map<String, String> args) {
        if (flurryStarted) {
            b_2.a(eventKey, args);
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : args.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        FirebaseAnalytics.getInstance(BaseApp.getInstance()).logEvent(eventKey, bundle);
    }

    public void logEventWithDesc(String eventKey, String eventDesc) {
        if (flurryStarted) {
            Map<String, String> params = new HashMap<>();
            params.put("eventDesc", eventDesc);
            b_2.a(eventKey, params);
        }
        Bundle bundle = new Bundle();
        // Firebase gets the description under the event key itself, while Flurry gets it under
        // "eventDesc".
        bundle.putString(eventKey, eventDesc);
        FirebaseAnalytics.getInstance(BaseApp.getInstance()).logEvent(eventKey, bundle);
    }

    public void logSimpleEvent(String eventKey) {
        if (flurryStarted) {
            b_2.b(eventKey);
        }
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(BaseApp.getInstance()).logEvent(eventKey, bundle);
    }

    public void recordException(Throwable e) {
        long serverUserId = LoginStore.getServerUserId(BaseApp.getInstance());
        // A user id of 0 is reported as "unknown".
        Crashlytics.setUserIdentifier(serverUserId == 0 ? "unknown" : String.valueOf(serverUserId));
        Crashlytics.logException(e);
        b_2.a("Crash", e.getMessage(), e);
    }
}
