package com.dallevex.user;

import android.content.Intent;
import android.os.Bundle;

import com.jy.base.util.LogUtils;
import com.jy.base.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import tv.master.udb.wup.RegServVerifySmsResp;

class VerSmsCodeActivity$4 implements Observer<RegServVerifySmsResp> {
    final String smsCode;
    final VerSmsCodeActivity activity;

    VerSmsCodeActivity$4(VerSmsCodeActivity activity, String str) {
        this.activity = activity;
        this.smsCode = str;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(RegServVerifySmsResp response) {
        onVerifySuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.show(this.activity, e.getMessage(), 0);
    }

    @Override
    public void onComplete() {
    }

    public void onVerifySuccess(RegServVerifySmsResp response) {
        LogUtils.Logger.debug(response.toString());
        Bundle data = new Bundle();
        data.putString("smsCode", this.smsCode);
        data.putString("phoneNumber", this.activity.phoneNumber);
        data.putString("wholePhone", this.activity.wholePhone);
        data.putString("sessionData", response.sessiondData);
        Intent intent = new Intent(this.activity, RegisterActivity.class);
        intent.putExtras(data);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
