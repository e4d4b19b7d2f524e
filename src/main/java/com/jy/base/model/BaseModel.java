package com.jy.base.model;

import android.os.Handler;
import android.os.Looper;

import com.jy.base.BaseApp;
import com.jy.base.engine.AppEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's data, loaded state by state off the main thread. Listeners hear
 * {@code onModelUpdated(type, loadedMask, requiredMask)} on the main thread after each state.
 */
public abstract class BaseModel {

    public interface ModelListener {
        void onModelUpdated(int type, int state, int oldState);
    }

    protected final BaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ModelListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int loadedMask;

    public BaseModel(BaseApp app) {
        this.app = app;
    }

    public abstract int getStateCount();

    public abstract int getStateMask();

    public abstract void setup();

    public abstract void loadState(int state);

    public void start() {
        setup();
        AppEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (int state = 0; state < getStateCount(); state++) {
                    if ((getStateMask() & (1 << state)) != 0) {
                        loadState(state);
                        loadedMask |= 1 << state;
                        notifyUpdated();
                    }
                }
            }
        });
    }

    public boolean isLoaded() {
        return loadedMask == getStateMask();
    }

    private void notifyUpdated() {
        final int mask = loadedMask;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ModelListener listener : listeners) {
                    listener.onModelUpdated(0, mask, getStateMask());
                }
            }
        });
    }

    /**
     * A listener added after the model has loaded hears the final state at once.
     */
    public void addListener(final ModelListener listener) {
        listeners.add(listener);
        if (isLoaded()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) {
                        listener.onModelUpdated(0, loadedMask, getStateMask());
                    }
                }
            });
        }
    }

    public void removeListener(ModelListener listener) {
        listeners.remove(listener);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
