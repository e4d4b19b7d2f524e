/*
 * Each call fills one UDB JCE request from its arguments, sends it through a service held by
 * UdbApi, and returns the Observable after composing RequestUtil.transformer(). The four SMS,
 * registration and reset calls go through udbRegApiService, and only login uses
 * udbLoginApiService. Only the fields named by the arguments are set here; the other struct fields
 * are left as constructed.
 */
package tv.master.udb.udb;

import com.jy.base.util.RequestUtil;

import io.reactivex.Observable;

import tv.master.udb.wup.AppMobileRegisterReq;
import tv.master.udb.wup.AppMobileRegisterResp;
import tv.master.udb.wup.AppPasswordLoginReq;
import tv.master.udb.wup.AppPasswordLoginResp;
import tv.master.udb.wup.FindPasswordBySmsReq;
import tv.master.udb.wup.FindPasswordBySmsResp;
import tv.master.udb.wup.RegServSmsSendReq;
import tv.master.udb.wup.RegServSmsSendResp;
import tv.master.udb.wup.RegServVerifySmsReq;
import tv.master.udb.wup.RegServVerifySmsResp;

/** The UDB calls of the SMS sign-up, reset and sign-in screens; results arrive on the main thread. */
public class UdbLoginClient {

    /**
     * Each call builds a fresh request object, so calls share no state.
     */
    public static Observable<RegServSmsSendResp> sendRegistSms(String mobile, String smsTemplate) {
        RegServSmsSendReq req = new RegServSmsSendReq();
        req.mobile = mobile;
        req.smsTemplate = smsTemplate;
        return UdbApi.udbRegApiService.udbSendRegistSms(req).compose(RequestUtil.transformer());
    }

    public static Observable<RegServVerifySmsResp> verifySms(String mobile, String smsCode) {
        RegServVerifySmsReq req = new RegServVerifySmsReq();
        req.mobile = mobile;
        req.smsCode = smsCode;
        return UdbApi.udbRegApiService.udbVerifySms(req).compose(RequestUtil.transformer());
    }

    /**
     * Registration sends the SMS code and sessionData along with the password; all four strings go
     * out as given, with no trimming or null checks here.
     */
    public static Observable<AppMobileRegisterResp> register(String mobile, String password, String smsCode, String sessionData) {
        AppMobileRegisterReq req = new AppMobileRegisterReq();
        req.mobile = mobile;
        req.password = password;
        req.smsCode = smsCode;
        req.sessionData = sessionData;
        return UdbApi.udbRegApiService.udbRegist(req).compose(RequestUtil.transformer());
    }

    /**
     * The field layout matches register, with newPassword in tag 3 where register sends password.
     */
    public static Observable<FindPasswordBySmsResp> findPassword(String mobile, String newPassword, String smsCode, String sessionData) {
        FindPasswordBySmsReq req = new FindPasswordBySmsReq();
        req.mobile = mobile;
        req.newPassword = newPassword;
        req.smsCode = smsCode;
        req.sessionData = sessionData;
        return UdbApi.udbRegApiService.findPswBySms(req).compose(RequestUtil.transformer());
    }

    /**
     * The only call routed through udbLoginApiService; account is sent exactly as passed in.
     */
    public static Observable<AppPasswordLoginResp> login(String account, String password) {
        AppPasswordLoginReq req = new AppPasswordLoginReq();
        req.account = account;
        req.password = password;
        return UdbApi.udbLoginApiService.udbLogin(req).compose(RequestUtil.transformer());
    }
}
