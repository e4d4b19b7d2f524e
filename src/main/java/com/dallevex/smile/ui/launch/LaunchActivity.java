/*
 * Shows a launch screen and then replaces itself with the main activity. onCreate selects state 2,
 * records the start time and builds the finish runnable; getStateView supplies the launch layout
 * for state 2. When onModelUpdated reports that a state has reached its required value, the
 * runnable is posted with whatever remains of a 1600 ms minimum. onDestroy cancels any post still
 * pending.
 */
package com.dallevex.smile.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.main.MainActivity;
import com.jy.base.ui.BaseActivity;

public class LaunchActivity extends BaseActivity {

    /**
     * Wall-clock time at onCreate, which onModelUpdated uses to find how long the launch screen
     * has already been visible.
     */
    private long startTime;
    private Runnable finishRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultState(2);

        setContentView(getSchemaView());

        startTime = System.currentTimeMillis();
        finishRunnable = new Runnable() {
            @Override
            public void run() {
                finishWithMain();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishRunnable != null) {
            // Removing the pending post stops finishWithMain from starting the main activity once
            // this one is destroyed.
            getHandler().removeCallbacks(finishRunnable);
            finishRunnable = null;
        }
    }

    @Override
    public View getStateView(int state) {
        if (state == 2) {
            return getLayoutInflater().inflate(R.layout.launch_activity, null);
        }
        return super.getStateView(state);
    }

    @Override
    public void onModelUpdated(int type, int state, int requiredState) {
        if (state == requiredState) {
            // keep the launch screen shown for at least 1600ms
            long delayTime = Math.max(0, 1600 - (System.currentTimeMillis() - startTime));
            // If the model is ready after 400 ms, the delay is 1200 ms. If it is ready after 2000
            // ms, 1600 - 2000 = -400 is clamped to 0, so the post runs at once.
            getHandler().postDelayed(finishRunnable, delayTime);
        }
    }

    private void finishWithMain() {
        openMainActivity();
        finish();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }
}
