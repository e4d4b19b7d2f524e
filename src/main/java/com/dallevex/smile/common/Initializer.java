package com.dallevex.smile.common;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import timber.log.Timber;

public class Initializer {

    /**
     * Errors of requests that were already disposed (a screen closed before its answer came) are
     * logged instead of ending the process.
     */
    public static void init() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Timber.w(throwable, "undeliverable error");
            }
        });
    }
}
