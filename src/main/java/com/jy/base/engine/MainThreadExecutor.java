/*
 * Runs submitted tasks on the main looper and ties their lifetime to a LifecycleOwner. Each task
 * is wrapped, tracked in a pending list and posted to a main-looper Handler, and the wrapper
 * removes itself when it runs. When the owner's lifecycle reaches DESTROYED, destroy removes every
 * wrapper still pending from the handler, and later submissions are dropped.
 */
package com.jy.base.engine;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Executes a {@link Runnable} on main thread
 */
public class MainThreadExecutor implements LifecycleObserver, Executor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LifecycleOwner owner;
    private boolean destroyed = false;
    private List<Runnable> pending = Collections.synchronizedList(new LinkedList<Runnable>());

    private MainThreadExecutor(LifecycleOwner owner) {
        this.owner = owner;
        // Registration happens here, so lifecycle events reach onStateChange as soon as create
        // returns.
        this.owner.getLifecycle().addObserver(this);
    }

    public static MainThreadExecutor create(LifecycleOwner owner) {
        return new MainThreadExecutor(owner);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    void onStateChange() {
        // ON_ANY fires on every transition; only the DESTROYED state triggers teardown.
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            destroy();
        }
    }

    @Override
    public synchronized void execute(final Runnable command) {
        if (!destroyed) {
            // the posted wrapper is tracked so that destroy() can remove it from the handler
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Removing itself first keeps pending limited to tasks not yet started, which
                    // are the ones destroy cancels.
                    pending.remove(this);
                    command.run();
                }
            };
            pending.add(task);
            mainHandler.post(task);
        }
    }

    public synchronized void executeDelayed(final Runnable command, long delayMillis) {
        if (!destroyed) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    pending.remove(this);
                    command.run();
                }
            };
            pending.add(task);
            mainHandler.postDelayed(task, delayMillis);
        }
    }

    /**
     * Pending entries stay in the list, and the returned list is empty in every case.
     */
    public synchronized List<Runnable> destroy() {
        destroyed = true;
        // Iterating a synchronizedList requires holding its lock. Wrappers running on the main
        // thread remove themselves through that same lock.
        synchronized (pending) {
            for (Runnable runnable : pending) {
                mainHandler.removeCallbacks(runnable);
            }
        }
        return Collections.emptyList();
    }


}
