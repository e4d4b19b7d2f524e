/*
 * Activity that gets its views from the UiProxy the app builds in onCreate, and that listens to
 * the app's BaseModel until onDestroy. getSchemaView builds the schema only once, holding the view
 * of the state set by setDefaultState. setDefaultState therefore has to run before the first
 * getSchemaView call.
 */
package com.jy.base.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.jy.base.BaseApp;
import com.jy.base.model.BaseModel;

/**
 * A screen made of state views (from the app's {@link UiProxy}) that hears the model's updates.
 */
public class BaseActivity extends Activity implements UiCallback, BaseModel.ModelListener {

    private UiProxy uiProxy;
    private ViewGroup schemaView;
    private int defaultState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiProxy = BaseApp.getInstance().createLoadingView(this, this);
        BaseApp.getInstance().getBaseModel().addListener(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in onCreate, so the model stops calling a destroyed screen.
        BaseApp.getInstance().getBaseModel().removeListener(this);
        super.onDestroy();
    }

    public void setDefaultState(int state) {
        defaultState = state;
    }

    public View getSchemaView() {
        if (schemaView == null) {
            schemaView = uiProxy.createSchemaView();
            View stateView = getStateView(defaultState);
            if (stateView != null) {
                schemaView.addView(stateView);
            }
        }
        return schemaView;
    }

    /**
     * Inflates a new view on each call, and returns null when that state has no layout.
     */
    public View getStateView(int state) {
        return uiProxy.createStateView(state);
    }

    public Handler getHandler() {
        return BaseApp.getInstance().getBaseModel().getMainHandler();
    }

    /**
     * Does nothing by default; subclasses override it to react as states load.
     */
    @Override
    public void onModelUpdated(int type, int state, int requiredState) {
    }
}
