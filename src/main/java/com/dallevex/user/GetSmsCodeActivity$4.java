package com.dallevex.user;

import android.text.Editable;
import android.text.TextWatcher;

import com.jy.base.util.TextLengthUtils;

class GetSmsCodeActivity$4 implements TextWatcher {
    final GetSmsCodeActivity activity;

    GetSmsCodeActivity$4(GetSmsCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.activity.lastText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextLengthUtils.getLength(s) > 20) {
            this.activity.phoneInput.setText(this.activity.lastText);
        }
    }
}
