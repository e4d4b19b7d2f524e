package com.dallevex.user;

import android.content.Intent;

import com.jy.base.util.LogUtils;
import com.jy.base.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import tv.master.udb.wup.RegServSmsSendResp;

class GetSmsCodeActivity$5 implements Observer<RegServSmsSendResp> {
    final GetSmsCodeActivity activity;

    GetSmsCodeActivity$5(GetSmsCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(RegServSmsSendResp response) {
        onSmsSendSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.show(this.activity, e.getMessage(), 0);
    }

    @Override
    public void onComplete() {
    }

    public void onSmsSendSuccess(RegServSmsSendResp response) {
        LogUtils.Logger.debug(response.toString());
        Intent intent = new Intent(this.activity, VerSmsCodeActivity.class);
        intent.putExtra("phone", this.activity.phoneInput.getText().toString());
        intent.putExtra("wholeMobile", this.activity.wholeMobile);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
