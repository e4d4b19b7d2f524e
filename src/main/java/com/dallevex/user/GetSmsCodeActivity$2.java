package com.dallevex.user;

import android.view.View;

class GetSmsCodeActivity$2 implements View.OnClickListener {
    final GetSmsCodeActivity activity;

    GetSmsCodeActivity$2(GetSmsCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.areaPickerDialog.setAreaSelectListener(this.activity.areaSelectListener);
        this.activity.areaPickerDialog.show(this.activity.getSupportFragmentManager(), "oasis");
    }
}
