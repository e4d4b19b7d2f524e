package com.dallevex.user;

import com.jy.base.util.LogUtils;

class VerSmsCodeActivity$2 implements VerificationCodeInput.OnCompleteListener {
    final VerSmsCodeActivity activity;

    VerSmsCodeActivity$2(VerSmsCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(String content) {
        if (this.activity.countdownSeconds > 0) {
            LogUtils.Logger.debug(content);
            this.activity.onCodeEntered(content);
        }
    }
}
