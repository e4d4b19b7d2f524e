/*
 * Final step of the SMS flow: the user sets a password, which either registers the verified number
 * or resets its password, depending on whether LoginStore's request type is "reset". Both paths
 * then log in through UDB with the same account and password and save the returned cookie and
 * credential data in LoginStore. They then exchange that data for a server login via
 * ThirdPartyLogin and, on success, open the main screen in a fresh task. The SMS code, the full
 * number and the session data arrive as intent extras from VerSmsCodeActivity. Callbacks are
 * static nested classes that hold the activity and read its fields.
 */
package com.dallevex.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.user.entity.LoginedUserWrapper;
import com.dallevex.user.store.LoginStore;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.api.ApiRspResult;
import com.jy.base.api.ApiSubscriber;
import com.jy.base.ui.BaseCompatActivity;
import com.jy.base.util.LogUtils;
import com.jy.base.util.TextLengthUtils;
import com.jy.base.util.ToastUtils;
import com.yysec.shell.StartShell;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import tv.master.udb.udb.UdbLoginClient;
import tv.master.udb.wup.AppMobileRegisterResp;
import tv.master.udb.wup.AppPasswordLoginResp;
import tv.master.udb.wup.FindPasswordBySmsResp;

public class RegisterActivity extends BaseCompatActivity {
    EditText passwordInput;
    Button submitButton;
    CharSequence lastText;
    /**
     * Holds the full number with area code, taken from the "wholePhone" extra; it is used as the
     * UDB account and passed to the server login.
     */
    String account;
    /**
     * Set in gotoNext and read later by gotoLogin, so it is filled before any login starts.
     */
    String password;
    String smsCode;
    String countryCode;
    String confirmPassword;

    private Toolbar toolbar;
    private TextView titleView;
    private ImageView backIcon;

    static {
        StartShell.restore(16);
    }

    /**
     * These defaults keep the fields non-null until initData overwrites smsCode and account from
     * the extras. getStringExtra returns null when an extra is absent.
     */
    public RegisterActivity() {
        this.countryCode = "";
        this.account = "";
        this.password = "";
        this.smsCode = "";
    }

    private void setupViews() {
        // This is the same request type GetSmsCodeActivity sent as the SMS template, so the title
        // matches the flow.
        titleView.setText("reset".equals(LoginStore.getRequestType(this)) ? R.string.user_reset_title : R.string.user_register_title);
    }

    private void setupListeners() {
        passwordInput.addTextChangedListener(new PasswordLengthWatcher(this));
        backIcon.setOnClickListener(new BackClickListener(this));
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.titleView);
        backIcon = findViewById(R.id.backIcon);
        passwordInput = findViewById(R.id.phoneInput);
        submitButton = findViewById(R.id.submitButton);
    }

    private void initData() {
        // These keys match the ones VerSmsCodeActivity puts after a successful verification.
        smsCode = getIntent().getStringExtra("smsCode");
        account = getIntent().getStringExtra("wholePhone");
    }

    /**
     * The chain runs the UDB password login first, then doOnNext saves the login data before
     * flatMap uses it for the server login, and finally the subscriber completes sign-in. A
     * failing step skips the later ones and reaches ServerLoginSubscriber.onError.
     */
    public void gotoLogin(String accountName) {
        UdbLoginClient.login(accountName, password)
                .doOnNext(new LoginInfoSaver(this))
                .flatMap(new ServerLoginFunction(this))
                .subscribe(new ServerLoginSubscriber(this));
    }

    public void gotoNext(View view) {
        password = passwordInput.getText().toString();
        // Session data returned by SMS verification, sent with the request alongside the SMS code.
        String sessionData = getIntent().getStringExtra("sessionData");
        if ("reset".equals(LoginStore.getRequestType(this))) {
            UdbLoginClient.findPassword(account, password, smsCode, sessionData).subscribe(new PasswordResetObserver(this, account));
        } else {
            UdbLoginClient.register(account, password, smsCode, sessionData).subscribe(new RegisterObserver(this, account));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // bindViews must run before setupViews and setupListeners, which use the views it finds.
        // initData runs before anything reads account or smsCode.
        bindViews();
        initData();
        setupViews();
        setupListeners();
    }

    static class PasswordLengthWatcher implements TextWatcher {
        final RegisterActivity activity;

        PasswordLengthWatcher(RegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            this.activity.lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Applies the same revert-on-overflow as the phone field, but with a limit of 30.
            // Restoring the text fires this watcher again with the previous text.
            if (TextLengthUtils.getLength(s) > 30) {
                this.activity.passwordInput.setText(this.activity.lastText);
            }
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final RegisterActivity activity;

        BackClickListener(RegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.finish();
        }
    }

    static class RegisterObserver implements Observer<AppMobileRegisterResp> {
        final String accountName;
        final RegisterActivity activity;

        RegisterObserver(RegisterActivity activity, String accountName) {
            this.activity = activity;
            this.accountName = accountName;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(AppMobileRegisterResp response) {
            onRegisterSuccess(response);
        }

        @Override
        public void onError(Throwable e) {
            // A failure is reported as an event carrying the error message and shown to the user,
            // and no login is attempted.
            BaseApp.getInstance().reportEventWithDetail("user_login_sign_up_failed", e.getMessage());
            ToastUtils.show(this.activity, e.getMessage(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete() {
        }

        public void onRegisterSuccess(AppMobileRegisterResp response) {
            BaseApp.getInstance().reportEvent("user_login_sign_up_success");
            LogUtils.Logger.debug(response.toString());
            // A successful registration leads straight to login with the new account and the
            // password typed on this screen.
            this.activity.gotoLogin(this.accountName);
        }
    }

    static class PasswordResetObserver implements Observer<FindPasswordBySmsResp> {
        final String accountName;
        final RegisterActivity activity;

        PasswordResetObserver(RegisterActivity activity, String accountName) {
            this.activity = activity;
            this.accountName = accountName;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(FindPasswordBySmsResp response) {
            onPasswordResetSuccess(response);
        }

        @Override
        public void onError(Throwable e) {
            ToastUtils.show(this.activity, e.getMessage(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete() {
        }

        public void onPasswordResetSuccess(FindPasswordBySmsResp response) {
            LogUtils.Logger.debug(response.toString());
            // After a reset, the user is logged in with the new password the same way registration
            // does it.
            this.activity.gotoLogin(this.accountName);
        }
    }

    static class ServerLoginSubscriber extends ApiSubscriber<ApiRspResult<LoginedUserWrapper>> {
        final RegisterActivity activity;

        ServerLoginSubscriber(RegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(ApiRspResult<LoginedUserWrapper> response) {
            // Persists the server's user before notifying other listeners of the login.
            LoginStore.saveServerLogin(this.activity, response.getData().getLoginedUser());
            Api.notifySuccess(Api.API_NOTIFY_LOGIN, response.getData());
            LogUtils.Logger.debug("" + response.getData().getLoginedUser().getUdbId());
            Intent intent = new Intent();
            intent.setAction("toMainActivity");
            intent.addCategory("android.intent.category.DEFAULT");
            // NEW_TASK together with CLEAR_TASK drops the whole sign-in back stack, so going back
            // from the main screen does not return to these screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Starts an activity only if something handles the "toMainActivity" action; otherwise
            // nothing is launched and the user stays here.
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivity(intent);
            }
        }

        @Override
        public void onError(Throwable e) {
            ToastUtils.show(this.activity, e.getMessage(), Toast.LENGTH_SHORT);
            // Shows the message first, then lets ApiSubscriber run its own error handling.
            super.onError(e);
        }
    }

    static class ServerLoginFunction implements Function<AppPasswordLoginResp, ObservableSource<ApiRspResult<LoginedUserWrapper>>> {
        final RegisterActivity activity;

        ServerLoginFunction(RegisterActivity registerActivity) {
            this.activity = registerActivity;
        }

        @Override
        public ObservableSource<ApiRspResult<LoginedUserWrapper>> apply(AppPasswordLoginResp data) throws Exception {
            return requestLogin(data);
        }

        public ObservableSource<ApiRspResult<LoginedUserWrapper>> requestLogin(AppPasswordLoginResp data) throws Exception {
            // Passes the UDB cookie version, the business token and the uid as a string, with the
            // account number last; the empty strings fill the remaining arguments.
            return ThirdPartyLogin.loginThirdParty(data.loginData.cookie.version, data.loginData.cookie.biztoken, "", data.loginData.uid + "", "", "", this.activity.account);
        }
    }

    static class LoginInfoSaver implements Consumer<AppPasswordLoginResp> {
        final RegisterActivity activity;

        LoginInfoSaver(RegisterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void accept(AppPasswordLoginResp data) throws Exception {
            saveLoginInfo(data);
        }

        /**
         * Runs via doOnNext, so these values are stored before ServerLoginFunction runs for the
         * same response.
         */
        public void saveLoginInfo(AppPasswordLoginResp data) throws Exception {
            LoginStore.setCookieVersion(this.activity, data.loginData.cookie.version);
            LoginStore.setCookieBizToken(this.activity, data.loginData.cookie.biztoken);
            LoginStore.setUid(this.activity, data.loginData.uid + "");
            LoginStore.setCred(this.activity, data.loginData.cred);
        }
    }
}
