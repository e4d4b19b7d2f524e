/*
 * Application base that keeps the one instance reachable through getInstance, starts AppEngine,
 * and builds and starts the app's BaseModel. Subclasses supply the account data, the model, the
 * loading views and event logging. onCreate sets instance first so that every later step can reach
 * it. It then runs onPreInit in every process, onMainProcessInit only in the main process, and
 * finally creates and starts the model.
 */
package com.jy.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Process;

import com.jy.base.engine.AppEngine;
import com.jy.base.model.BaseModel;
import com.jy.base.ui.UiCallback;
import com.jy.base.ui.UiProxy;

public abstract class BaseApp extends Application implements AccountStore {

    /**
     * The setting that points every host the code names at another machine, e.g. "localhost:18080".
     */
    public static final String HOST_SETTING = "smile.host";

    private static BaseApp instance;
    private BaseModel model;

    public static BaseApp getInstance() {
        return instance;
    }

    /**
     * Returns the host of the {@link #HOST_SETTING} setting when it is set, else the given host.
     */
    public static String resolveHost(String host) {
        // Reads a JVM system property; an empty value counts as unset.
        String setting = System.getProperty(HOST_SETTING);
        return setting == null || setting.isEmpty() ? host : setting;
    }

    /**
     * Points the scheme and host of url at the {@link #HOST_SETTING} setting when it is set.
     */
    public static String resolveUrl(String url) {
        String setting = System.getProperty(HOST_SETTING);
        // The regex matches only the scheme and authority at the start of the URL, so the path and
        // query stay and the new scheme is always http.
        return setting == null || setting.isEmpty() ? url : url.replaceFirst("^\\w+://[^/]+", "http://" + setting);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppEngine.init(this);
        onPreInit();
        if (isMainProcess()) {
            onMainProcessInit();
        }
        model = createModel();
        model.start();
    }

    /**
     * The main process is the one named after the package. When the process list or this pid can't
     * be found, the method assumes it is the main process.
     */
    private boolean isMainProcess() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    public BaseModel getBaseModel() {
        return model;
    }

    /**
     * Both report methods pass straight to logEvent, which does nothing unless a subclass
     * overrides it.
     */
    public void reportEvent(String name) {
        logEvent(name);
    }

    public void reportEventWithDetail(String key, String value) {
        logEvent(key, value);
    }

    /**
     * Returns the JSON unchanged unless a subclass overrides it.
     */
    public String decryptResponse(String json) {
        return json;
    }

    public void logEvent(String key, String value) {
    }

    public void logEvent(String name) {
    }

    protected void onPreInit() {
    }

    protected void onMainProcessInit() {
    }

    public abstract BaseModel createModel();

    public abstract UiProxy createLoadingView(Activity activity, UiCallback callback);
}
