package com.dallevex.user;

import android.view.View;

class GetSmsCodeActivity$1 implements View.OnClickListener {
    final GetSmsCodeActivity activity;

    GetSmsCodeActivity$1(GetSmsCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
