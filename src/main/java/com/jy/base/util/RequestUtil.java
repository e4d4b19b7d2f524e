/*
 * Wraps RxJava requests so they run on the io scheduler and deliver their results on the Android
 * main thread. request also adds a lifecycle observer at subscribe time that disposes the
 * subscription when the fragment reaches ON_DESTROY.
 */
package com.jy.base.util;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RequestUtil {

    /**
     * Runs the request on the io scheduler, answers on the main thread, and drops it when the
     * fragment is destroyed.
     */
    public static <T> Observable<T> request(Observable<T> request, final Fragment fragment) {
        return request.compose(RequestUtil.<T>transformer()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(final Disposable disposable) {
                // A new observer is added for each subscription, so subscribing twice means both
                // get disposed on destroy.
                fragment.getLifecycle().addObserver(new LifecycleObserver() {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    void onDestroy() {
                        disposable.dispose();
                    }
                });
            }
        });
    }

    public static <T> ObservableTransformer<T, T> transformer() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn moves the subscription and upstream work onto io, and observeOn
                // moves emissions onto the main thread.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
