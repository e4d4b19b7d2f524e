package com.dallevex.smile.ui.setting;

import android.view.View;

class InfoActivity$1 implements View.OnClickListener {

    final InfoActivity activity;

    InfoActivity$1(InfoActivity owner) {
        activity = owner;
    }

    /**
     * Closes this settings screen; the clicked view is not used.
     */
    public void onClick(View v) {
        activity.finish();
    }
}
