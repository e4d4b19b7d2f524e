/*
 * Lazily created process singleton that owns the shared background executor. init creates both the
 * executor and the instance once; later init calls are ignored.
 */
package com.jy.base.engine;

import com.jy.base.BaseApp;

import java.util.concurrent.ExecutorService;

public class AppEngine {

    private static ExecutorService executor;
    private static AppEngine instance;
    private BaseApp app;

    public static synchronized void init(final BaseApp app) {
        if (instance == null) {
            executor = NamedThreadPool.newPool("App-Engine", false);
            instance = new AppEngine(app);
        }
    }

    public static AppEngine getInstance() {
        if (instance == null) {
            // Callers that reach this before init, such as Api's static fields, fail here.
            throw new RuntimeException("Engine not created");
        }
        return instance;
    }

    private AppEngine(BaseApp app) {
        this.app = app;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

}
