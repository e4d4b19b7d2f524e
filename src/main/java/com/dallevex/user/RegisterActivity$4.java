package com.dallevex.user;

import com.jy.base.util.LogUtils;
import com.jy.base.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import tv.master.udb.wup.FindPasswordBySmsResp;

class RegisterActivity$4 implements Observer<FindPasswordBySmsResp> {
    final String accountName;
    final RegisterActivity activity;

    RegisterActivity$4(RegisterActivity activity, String str) {
        this.activity = activity;
        this.accountName = str;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(FindPasswordBySmsResp response) {
        onPasswordResetSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.show(this.activity, e.getMessage(), 0);
    }

    @Override
    public void onComplete() {
    }

    public void onPasswordResetSuccess(FindPasswordBySmsResp response) {
        LogUtils.Logger.debug(response.toString());
        this.activity.gotoLogin(this.accountName);
    }
}
