/*
 * Builds three Retrofit service instances once, when the class is first used: one for
 * registration, one for password login and one for third-party login, each sending requests to its
 * own host. All three share one builder. Its converters turn JceStruct bodies into wup packets,
 * and its call adapter returns RxJava Observables. Callers use the static fields directly, and
 * each interface method posts its request object to a fixed path.
 */
package tv.master.udb.udb;

import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.util.HttpClientProvider;
import com.jy.base.util.converter.BaseConverterFactory;

import io.reactivex.Observable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tv.master.udb.wup.AppCredentialLoginReq;
import tv.master.udb.wup.AppCredentialLoginResp;
import tv.master.udb.wup.AppMobileRegisterReq;
import tv.master.udb.wup.AppMobileRegisterResp;
import tv.master.udb.wup.AppPasswordLoginReq;
import tv.master.udb.wup.AppPasswordLoginResp;
import tv.master.udb.wup.AppThirdLoginReq;
import tv.master.udb.wup.AppThirdLoginResp;
import tv.master.udb.wup.FindPasswordBySmsReq;
import tv.master.udb.wup.FindPasswordBySmsResp;
import tv.master.udb.wup.MobileIsRegistReq;
import tv.master.udb.wup.MobileIsRegistResp;
import tv.master.udb.wup.RegServSmsSendReq;
import tv.master.udb.wup.RegServSmsSendResp;
import tv.master.udb.wup.RegServVerifySmsReq;
import tv.master.udb.wup.RegServVerifySmsResp;

public class UdbApi extends Api {


    /**
     * These are assigned in the static block below, so code outside this class sees them set as
     * soon as class initialization has completed.
     */
    static public UdbRegApiService udbRegApiService;
    static public UdbLoginApiService udbLoginApiService;
    static public UdbThirdLoginApiService udbThirdLoginApiService;

    static {
        // Converter order matters. UdbConverterFactory is asked first and returns null for
        // anything that is not a JceStruct class, so Retrofit then falls through to
        // BaseConverterFactory for other body and response types.
        Retrofit.Builder builder = new Retrofit.Builder()
                .addConverterFactory(UdbConverterFactory.create())
                .addConverterFactory(BaseConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        // Each service is built from the same builder and base URL but with its own resolved host,
        // and each gets the client returned by HttpClientProvider.getClient.
        udbRegApiService = createService(UdbRegApiService.class, BaseApp.resolveHost("udbreg.service.example"),
                BaseApp.resolveUrl(API_BASE_HTTPS_URL), builder, HttpClientProvider.getClient());

        udbLoginApiService = createService(UdbLoginApiService.class, BaseApp.resolveHost("udblgn.service.example"),
                BaseApp.resolveUrl(API_BASE_HTTPS_URL), builder, HttpClientProvider.getClient());

        udbThirdLoginApiService = createService(UdbThirdLoginApiService.class, BaseApp.resolveHost("udb3lgn.service.example"),
                BaseApp.resolveUrl(API_BASE_HTTPS_URL), builder, HttpClientProvider.getClient());
    }

    //本接口提供udb创建，登录注册服务
    public interface UdbRegApiService {
        //手机是否注册
        @POST("/open/mobileIsRegist")
        Observable<MobileIsRegistResp> udbIsRegist(@Body MobileIsRegistReq mobileIsRegistReq);

        //注册短消息验证码发送
        @POST("/open/smsCode/send")
        Observable<RegServSmsSendResp> udbSendRegistSms(@Body RegServSmsSendReq regServSmsSendReq);

        //验证短信验证码
        @POST("/open/smsCode/verify")
        Observable<RegServVerifySmsResp> udbVerifySms(@Body RegServVerifySmsReq regServVerifySmsReq);

        //注册
        @POST("/open/mobileReg")
        Observable<AppMobileRegisterResp> udbRegist(@Body AppMobileRegisterReq appMobileRegisterReq);

        //找回密码短信验证码发送
        @POST("/open/findPswBySms")
        Observable<FindPasswordBySmsResp> findPswBySms(@Body FindPasswordBySmsReq findPasswordBySmsReq);
    }


    //本接口提供udb创建，登录注册服务
    public interface UdbLoginApiService {

        //用户登录
        @POST("/open/passwordLogin")
        Observable<AppPasswordLoginResp> udbLogin(@Body AppPasswordLoginReq appLoginReq);

        //自动登录
        @POST("/open/credentialLogin")
        Observable<AppCredentialLoginResp> udbCredentialLogin(@Body AppCredentialLoginReq appCredentialLoginReq);
    }

    /**
     * Every third-party endpoint takes and returns the same request and response types; only the
     * path differs.
     */
    public interface UdbThirdLoginApiService {

        //Facebook登录
        @POST("/open/fb/login")
        Observable<AppThirdLoginResp> udbFaceBookLogin(@Body AppThirdLoginReq appThirdLoginReq);


        //Twitter登录
        @POST("/open/tw/login")
        Observable<AppThirdLoginResp> udbTwitterLogin(@Body AppThirdLoginReq appThirdLoginReq);


        //Google登录
        @POST("/open/gg/login")
        Observable<AppThirdLoginResp> udbGoogleLogin(@Body AppThirdLoginReq appThirdLoginReq);

    }
}
