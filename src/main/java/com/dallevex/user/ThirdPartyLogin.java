/*
 * Builds the login request for a third-party account from positional strings, sends it to the
 * server, and returns the response stream with RequestUtil's shared transformer applied.
 */
package com.dallevex.user;

import com.dallevex.user.api.LoginApi;
import com.dallevex.user.entity.LoginedUserWrapper;
import com.jy.base.api.ApiRspResult;
import com.jy.base.util.LogUtils;
import com.jy.base.util.RequestUtil;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyLogin {

    /*
    * 从服务端拿用户的登录数据
    * */
    public static Observable<ApiRspResult<LoginedUserWrapper>> loginThirdParty(String... param) {

        // The second value is masked in the log. The array must hold at least seven values in the
        // order hyVersion, bizToken, accountType, udbId, nickName, faceUrl, phoneNumber, or
        // indexing throws.
        LogUtils.Logger.log("第三方登录参数" + param[0] + "-" + "***" + "-" + param[2] + "-" + param[3] + "-" + param[4]);

        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("hyVersion", param[0]);
        requestMap.put("bizToken", param[1]);
        requestMap.put("accountType", param[2]);
        requestMap.put("udbId", param[3]);
        requestMap.put("nickName", param[4]);
        requestMap.put("faceUrl", param[5]);
        requestMap.put("phoneNumber", param[6]);

        return LoginApi.INSTANCE.loginServer(requestMap).compose(RequestUtil.transformer());
    }

}
