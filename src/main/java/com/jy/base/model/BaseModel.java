/*
 * start runs setup on the calling thread and then, on AppEngine's executor, loads each state whose
 * bit is set in getStateMask, in ascending order. After each state it ORs that bit into loadedMask
 * and posts the mask to the main thread. There, deliver calls a listener only when the mask
 * differs from the last one that listener heard. addListener replays the final mask to listeners
 * that arrive late.
 */
package com.jy.base.model;

import android.os.Handler;
import android.os.Looper;

import com.jy.base.BaseApp;
import com.jy.base.engine.AppEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's data, loaded state by state off the main thread. Listeners hear
 * {@code onModelUpdated(type, loadedMask, requiredMask)} on the main thread after each state.
 */
public abstract class BaseModel {

    public interface ModelListener {
        void onModelUpdated(int type, int state, int requiredState);
    }

    protected final BaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ModelListener> listeners = new CopyOnWriteArrayList<>();
    /** The last state each listener heard, so that it hears each state once (main thread only). */
    private final Map<ModelListener, Integer> heardMasks = new HashMap<>();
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
                // State numbers index bits. For example, with mask 0b101 and count 3, states 0 and
                // 2 load and loadedMask goes from 1 to 5.
                for (int state = 0; state < getStateCount(); state++) {
                    if ((getStateMask() & (1 << state)) != 0) {
                        loadState(state);
                        // Only this worker thread writes loadedMask; volatile lets isLoaded and
                        // the main thread see each update.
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
        // Copies the mask now, so each post carries the state it was made for even if later states
        // finish before it runs.
        final int mask = loadedMask;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ModelListener listener : listeners) {
                    deliver(listener, mask);
                }
            }
        });
    }

    private void deliver(ModelListener listener, int mask) {
        // put returns the previous mask. Comparing against it drops duplicates, such as the replay
        // from addListener landing after the worker's own post.
        Integer heard = heardMasks.put(listener, mask);
        if (heard == null || heard != mask) {
            // The type argument is always 0 here.
            listener.onModelUpdated(0, mask, getStateMask());
        }
    }

    /**
     * A listener added after the model has loaded hears the final state once.
     */
    public void addListener(final ModelListener listener) {
        listeners.add(listener);
        if (isLoaded()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the replay if the listener was removed before the post ran.
                    if (listeners.contains(listener)) {
                        deliver(listener, loadedMask);
                    }
                }
            });
        }
    }

    public void removeListener(ModelListener listener) {
        listeners.remove(listener);
        // Forgetting the heard mask lets a listener that is added again hear the current state
        // anew.
        heardMasks.remove(listener);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
