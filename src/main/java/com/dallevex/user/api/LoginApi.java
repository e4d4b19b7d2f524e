/*
 * Posts the login form to the app server and returns the result as an RxJava Observable of the
 * ApiRspResult envelope. The single INSTANCE builds its Retrofit service once, on BaseApp's API
 * host. loginServer passes KEY_LOGIN_URL as the whole @Url, so the path comes from Api and not
 * from the annotation.
 */
package com.dallevex.user.api;

import com.dallevex.user.entity.LoginedUserWrapper;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.api.ApiRspResult;

import java.util.Map;

import io.reactivex.Observable;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The app server's login (Api.KEY_LOGIN_URL). */
public class LoginApi extends Api {
    public static final LoginApi INSTANCE = new LoginApi();

    private final Service service = createService(Service.class, BaseApp.getInstance().getApiHost());

    public Observable<ApiRspResult<LoginedUserWrapper>> loginServer(Map<String, String> params) {
        return service.loginServer(KEY_LOGIN_URL, params);
    }

    interface Service {
        /**
         * Each params entry goes into the POST body as one form field.
         */
        @FormUrlEncoded
        @POST
        Observable<ApiRspResult<LoginedUserWrapper>> loginServer(@Url String url, @FieldMap Map<String, String> params);
    }
}
