/*
 * Screen for entering the SMS verification code sent to the number chosen in GetSmsCodeActivity. A
 * 60-second CountDownTimer shows the time left, and when it ends it swaps the countdown for a
 * resend link that requests a new SMS and restarts the timer. When the code input reports a
 * complete code, it is verified through UDB. On success the code, the numbers and the returned
 * session data are forwarded to RegisterActivity and this screen finishes. The timer, the resend
 * link and the code listener share countdownSeconds and the two text views.
 */
package com.dallevex.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.user.store.LoginStore;
import com.jy.base.ui.BaseCompatActivity;
import com.jy.base.util.LogUtils;
import com.jy.base.util.ToastUtils;
import com.yysec.shell.StartShell;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import tv.master.udb.udb.UdbLoginClient;
import tv.master.udb.wup.RegServSmsSendResp;
import tv.master.udb.wup.RegServVerifySmsResp;

/**
 * 输入验证码
 */
public class VerSmsCodeActivity extends BaseCompatActivity {
    VerificationCodeInput codeInput;
    TextView resendText;
    TextView countdownText;
    String phoneNumber;
    String wholePhone;
    String sessionData;
    /**
     * Seconds left as last stored by onTick. It starts at 60 and is read by CodeCompleteListener
     * before it submits a code.
     */
    long countdownSeconds = 60;

    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView backIcon;

    /**
     * Counts down 60000 ms in 1000 ms ticks. It touches the countdown and resend views, so it must
     * start only after setupViews has found them.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows "(59s)".
            String s = String.valueOf(millisUntilFinished / 1000);
            countdownSeconds = millisUntilFinished / 1000;
            countdownText.setText("(" + s + "s)");
        }

        @Override
        public void onFinish() {
            // Hides the countdown and shows the resend link; countdownSeconds keeps the value from
            // the last tick.
            countdownText.setVisibility(View.GONE);
            resendText.setVisibility(View.VISIBLE);
        }
    };

    static {
        StartShell.restore(15);
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.titleView);
        subtitleView = findViewById(R.id.subtitleView);
        backIcon = findViewById(R.id.backIcon);
        codeInput = findViewById(R.id.codeInput);
        resendText = findViewById(R.id.resendText);
        countdownText = findViewById(R.id.countdownText);
        titleView.setText(R.string.user_code_title);
        // Needs wholePhone to be read from the intent already, which is why onCreate reads the
        // extras before calling setupViews.
        subtitleView.setText(getString(R.string.user_code_sent_to, wholePhone));
        resendText.setOnClickListener(new ResendClickListener(this));
        codeInput.setOnCompleteListener(new CodeCompleteListener(this));
        backIcon.setOnClickListener(new BackClickListener(this));
    }

    final void onCodeEntered(String content) {
        // Verifies the full number with the typed code; the code is kept in the observer so it can
        // be forwarded on success.
        UdbLoginClient.verifySms(wholePhone, content).subscribe(new SmsVerifyObserver(this, content));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_sms_code);
        phoneNumber = getIntent().getStringExtra("phone");
        wholePhone = getIntent().getStringExtra("wholeMobile");
        setupViews();
        countDownTimer.start();
    }

    static class ResendClickListener implements View.OnClickListener {
        final VerSmsCodeActivity activity;

        ResendClickListener(VerSmsCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Sends the same LoginStore request type that was used for the first SMS.
            String smsTemplate = LoginStore.getRequestType(this.activity);
            UdbLoginClient.sendRegistSms(this.activity.wholePhone, smsTemplate).subscribe(new Observer<RegServSmsSendResp>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(RegServSmsSendResp response) {
                    onResendSuccess(response);
                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.show(ResendClickListener.this.activity, e.getMessage(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onComplete() {
                }

                public void onResendSuccess(RegServSmsSendResp response) {
                    ResendClickListener.this.activity.resendText.setVisibility(View.GONE);
                    ResendClickListener.this.activity.countdownText.setVisibility(View.VISIBLE);
                    // start() on a CountDownTimer begins again from the full 60 seconds.
                    ResendClickListener.this.activity.countDownTimer.start();
                }
            });
        }
    }

    static class CodeCompleteListener implements VerificationCodeInput.OnCompleteListener {
        final VerSmsCodeActivity activity;

        CodeCompleteListener(VerSmsCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onComplete(String content) {
            // Submits only while the last stored seconds are above zero; otherwise the completed
            // code is ignored.
            if (this.activity.countdownSeconds > 0) {
                LogUtils.Logger.debug(content);
                this.activity.onCodeEntered(content);
            }
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final VerSmsCodeActivity activity;

        BackClickListener(VerSmsCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.finish();
        }
    }

    static class SmsVerifyObserver implements Observer<RegServVerifySmsResp> {
        final String smsCode;
        final VerSmsCodeActivity activity;

        SmsVerifyObserver(VerSmsCodeActivity activity, String smsCode) {
            this.activity = activity;
            this.smsCode = smsCode;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(RegServVerifySmsResp response) {
            onVerifySuccess(response);
        }

        @Override
        public void onError(Throwable e) {
            ToastUtils.show(this.activity, e.getMessage(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete() {
        }

        public void onVerifySuccess(RegServVerifySmsResp response) {
            LogUtils.Logger.debug(response.toString());
            Bundle data = new Bundle();
            data.putString("smsCode", this.smsCode);
            data.putString("phoneNumber", this.activity.phoneNumber);
            data.putString("wholePhone", this.activity.wholePhone);
            // The session data from the verification response is what RegisterActivity sends with
            // its register or reset request.
            data.putString("sessionData", response.sessiondData);
            // RegisterActivity reads the smsCode, wholePhone and sessionData keys from these
            // extras.
            Intent intent = new Intent(this.activity, RegisterActivity.class);
            intent.putExtras(data);
            this.activity.startActivity(intent);
            // Finishes so that going back from RegisterActivity skips this screen.
            this.activity.finish();
        }
    }
}
