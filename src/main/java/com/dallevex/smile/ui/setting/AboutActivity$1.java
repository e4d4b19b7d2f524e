package com.dallevex.smile.ui.setting;

import android.view.View;

class AboutActivity$1 implements View.OnClickListener {

    final AboutActivity activity;

    AboutActivity$1(AboutActivity owner) {
        activity = owner;
    }

    /**
     * Package-private final performAction is reachable from this listener because both share the
     * package.
     */
    public void onClick(View v) {
        activity.performAction();
    }
}
