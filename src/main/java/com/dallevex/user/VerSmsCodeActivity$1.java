package com.dallevex.user;

import android.view.View;

import com.dallevex.user.store.LoginStore;
import com.jy.base.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import tv.master.udb.udb.UdbLoginClient;
import tv.master.udb.wup.RegServSmsSendResp;

class VerSmsCodeActivity$1 implements View.OnClickListener {
    final VerSmsCodeActivity activity;

    VerSmsCodeActivity$1(VerSmsCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String smsTemplate = LoginStore.getRequestType(this.activity);
        UdbLoginClient.sendRegistSms(this.activity.wholePhone, smsTemplate).subscribe(new Observer<RegServSmsSendResp>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(RegServSmsSendResp response) {
                onResendSuccess(response);
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(VerSmsCodeActivity$1.this.activity, e.getMessage(), 0);
            }

            @Override
            public void onComplete() {
            }

            public void onResendSuccess(RegServSmsSendResp response) {
                VerSmsCodeActivity$1.this.activity.resendText.setVisibility(8);
                VerSmsCodeActivity$1.this.activity.countdownText.setVisibility(0);
                VerSmsCodeActivity$1.this.activity.countDownTimer.start();
            }
        });
    }
}
