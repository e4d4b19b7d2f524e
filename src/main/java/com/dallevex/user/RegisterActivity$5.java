package com.dallevex.user;

import android.content.Intent;

import com.dallevex.user.entity.LoginedUserWrapper;
import com.dallevex.user.store.LoginStore;
import com.jy.base.api.Api;
import com.jy.base.api.ApiRspResult;
import com.jy.base.api.ApiSubscriber;
import com.jy.base.util.LogUtils;
import com.jy.base.util.ToastUtils;

class RegisterActivity$5 extends ApiSubscriber<ApiRspResult<LoginedUserWrapper>> {
    final RegisterActivity activity;

    RegisterActivity$5(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiRspResult<LoginedUserWrapper> response) {
        LoginStore.saveServerLogin(this.activity, response.getData().getLoginedUser());
        Api.notifySuccess(1, response.getData());
        String udid = "" + response.getData().getLoginedUser().getUdbId();
        LogUtils.Logger.debug("" + udid);
        Intent intent = new Intent();
        intent.setAction("toMainActivity");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setFlags(268468224);
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            this.activity.startActivity(intent);
        }
    }

    @Override
    public void onError(Throwable e) {
        ToastUtils.show(this.activity, e.getMessage(), 0);
        super.onError(e);
    }
}
