package com.dallevex.user;

import com.jy.base.BaseApp;
import com.jy.base.util.LogUtils;
import com.jy.base.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import tv.master.udb.wup.AppMobileRegisterResp;

class RegisterActivity$3 implements Observer<AppMobileRegisterResp> {
    final String accountName;
    final RegisterActivity activity;

    RegisterActivity$3(RegisterActivity activity, String str) {
        this.activity = activity;
        this.accountName = str;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(AppMobileRegisterResp response) {
        onRegisterSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        BaseApp.getInstance().reportEventWithDetail("user_login_sign_up_failed", e.getMessage());
        ToastUtils.show(this.activity, e.getMessage(), 0);
    }

    @Override
    public void onComplete() {
    }

    public void onRegisterSuccess(AppMobileRegisterResp response) {
        BaseApp.getInstance().reportEvent("user_login_sign_up_success");
        LogUtils.Logger.debug(response.toString());
        this.activity.gotoLogin(this.accountName);
    }
}
