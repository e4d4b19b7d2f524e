package com.dallevex.user;

import android.view.View;

class VerSmsCodeActivity$3 implements View.OnClickListener {
    final VerSmsCodeActivity activity;

    VerSmsCodeActivity$3(VerSmsCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
