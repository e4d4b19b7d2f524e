package com.dallevex.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartShell;

import tv.master.udb.udb.UdbLoginClient;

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
    long countdownSeconds = 60;

    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView backIcon;

    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String s = String.valueOf(millisUntilFinished / 1000);
            countdownSeconds = millisUntilFinished / 1000;
            countdownText.setText("(" + s + "s)");
        }

        @Override
        public void onFinish() {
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
        subtitleView.setText(getString(R.string.user_code_sent_to, wholePhone));
        resendText.setOnClickListener(new VerSmsCodeActivity$1(this));
        codeInput.setOnCompleteListener(new VerSmsCodeActivity$2(this));
        backIcon.setOnClickListener(new VerSmsCodeActivity$3(this));
    }

    final void onCodeEntered(String content) {
        UdbLoginClient.verifySms(wholePhone, content).subscribe(new VerSmsCodeActivity$4(this, content));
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
}
