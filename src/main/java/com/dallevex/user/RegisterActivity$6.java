package com.dallevex.user;

import com.dallevex.user.entity.LoginedUserWrapper;
import com.jy.base.api.ApiRspResult;

import io.reactivex.functions.Function;
import io.reactivex.v;

import tv.master.udb.wup.AppPasswordLoginResp;

class RegisterActivity$6 implements Function<AppPasswordLoginResp, v<ApiRspResult<LoginedUserWrapper>>> {
    final RegisterActivity activity;

    RegisterActivity$6(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public v<ApiRspResult<LoginedUserWrapper>> apply(AppPasswordLoginResp data) throws Exception {
        return requestLogin(data);
    }

    public v<ApiRspResult<LoginedUserWrapper>> requestLogin(AppPasswordLoginResp data) throws Exception {
        return UserApi.login(data.loginData.cookie.version, data.loginData.cookie.biztoken, "", data.loginData.uid + "", "", "", this.activity.password);
    }
}
