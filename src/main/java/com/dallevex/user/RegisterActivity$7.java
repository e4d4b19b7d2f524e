package com.dallevex.user;

import com.dallevex.user.store.LoginStore;

import io.reactivex.functions.Consumer;

import tv.master.udb.wup.AppPasswordLoginResp;

class RegisterActivity$7 implements Consumer<AppPasswordLoginResp> {
    final RegisterActivity activity;

    RegisterActivity$7(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(AppPasswordLoginResp data) throws Exception {
        saveLoginInfo(data);
    }

    public void saveLoginInfo(AppPasswordLoginResp data) throws Exception {
        LoginStore.setCookieVersion(this.activity, data.loginData.cookie.version);
        LoginStore.setCookieBizToken(this.activity, data.loginData.cookie.biztoken);
        LoginStore.setUid(this.activity, data.loginData.uid + "");
        LoginStore.setCred(this.activity, data.loginData.cred);
    }
}
