package com.dallevex.user.entity;

import com.jy.base.api.Api;

/** The "data" of the app server's login answer. */
public class LoginedUserWrapper implements Api.ApiResult {
    private LoginRespone loginedUser;

    public LoginRespone getLoginedUser() {
        return loginedUser;
    }
}
