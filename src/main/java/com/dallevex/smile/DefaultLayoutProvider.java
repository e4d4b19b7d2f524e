/*
 * Supplies the base UiProxy with its state layouts: four layout resources plus a trailing 0, for
 * five states and four dialogs. Binding state views and reacting to network changes are left
 * empty.
 */
package com.dallevex.smile;

import android.app.Activity;
import android.view.View;

import com.jy.base.ui.UiCallback;
import com.jy.base.ui.UiProxy;

class DefaultLayoutProvider extends UiProxy {
    /**
     * Five entries, one for each state reported by getStateCount; the last state has layout id 0.
     */
    private static final int[] layoutIds = {
            R.layout.ui_default_schema,
            R.layout.ui_default_loading,
            R.layout.ui_default_content,
            R.layout.ui_default_network,
            0
    };

    DefaultLayoutProvider(final Activity activity, final UiCallback callback) {
        super(activity, callback);
    }

    @Override
    public int[] getStateLayouts() {
        return layoutIds;
    }

    @Override
    public int getDialogCount() {
        return 4;
    }

    @Override
    public int getStateCount() {
        return 5;
    }

    @Override
    protected void bindStateView(int state, View view, int callbackId, View btn) {

    }

    @Override
    protected void onNetworkTypeChanged(int oldType, int newType) {

    }
}
