/*
 * Supplies a screen's views by inflating the layout that getStateLayouts gives for each state,
 * with no parent; index 0 is the schema. createStateView returns null when a state's layout id is
 * 0. Otherwise it binds the new view through bindStateView, passing the state as its callback id
 * and no button.
 */
package com.jy.base.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a screen its state views: state 0 is the schema that hosts the view of the current state.
 */
public abstract class UiProxy {

    protected final Activity activity;
    protected final UiCallback callback;

    public UiProxy(Activity activity, UiCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public abstract int[] getStateLayouts();

    public abstract int getDialogCount();

    public abstract int getStateCount();

    protected abstract void bindStateView(int state, View view, int callbackId, View btn);

    protected abstract void onNetworkTypeChanged(int oldType, int newType);

    public ViewGroup createSchemaView() {
        return (ViewGroup) activity.getLayoutInflater().inflate(getStateLayouts()[0], null);
    }

    public View createStateView(int state) {
        // state must be a valid index into getStateLayouts.
        int layout = getStateLayouts()[state];
        if (layout == 0) {
            return null;
        }
        View view = activity.getLayoutInflater().inflate(layout, null);
        bindStateView(state, view, state, null);
        return view;
    }
}
