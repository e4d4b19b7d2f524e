package com.dallevex.user;

import android.text.Editable;
import android.text.TextWatcher;

import com.jy.base.util.TextLengthUtils;

class RegisterActivity$1 implements TextWatcher {
    final RegisterActivity activity;

    RegisterActivity$1(RegisterActivity activity) {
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
        if (TextLengthUtils.getLength(s) > 30) {
            this.activity.passwordInput.setText(this.activity.lastText);
        }
    }
}
