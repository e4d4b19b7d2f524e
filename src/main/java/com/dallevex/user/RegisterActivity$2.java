package com.dallevex.user;

import android.view.View;

class RegisterActivity$2 implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterActivity$2(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
