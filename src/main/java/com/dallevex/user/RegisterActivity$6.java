package com.dallevex.user;

import com.dallevex.user.entity.LoginedUserWrapper;
import com.jy.base.api.ApiRspResult;

import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;

import tv.master.udb.wup.AppPasswordLoginResp;

class RegisterActivity$6 implements Function<AppPasswordLoginResp, ObservableSource<ApiRspResult<LoginedUserWrapper>>> {
    final RegisterActivity activity;

    RegisterActivity$6(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public ObservableSource<ApiRspResult<LoginedUserWrapper>> apply(AppPasswordLoginResp data) throws Exception {
        return requestLogin(data);
    }

    public ObservableSource<ApiRspResult<LoginedUserWrapper>> requestLogin(AppPasswordLoginResp data) throws Exception {
        return ThirdPartyLogin.loginThirdParty(data.loginData.cookie.version, data.loginData.cookie.biztoken, "", data.loginData.uid + "", "", "", this.activity.account);
    }
}
