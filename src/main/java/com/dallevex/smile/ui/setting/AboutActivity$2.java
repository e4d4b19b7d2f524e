package com.dallevex.smile.ui.setting;

import android.view.View;

class AboutActivity$2 implements View.OnClickListener {

    final AboutActivity activity;

    AboutActivity$2(AboutActivity owner) {
        activity = owner;
    }

    /**
     * Closes the about screen, returning to the activity beneath it.
     */
    public void onClick(View v) {
        activity.finish();
    }
}
