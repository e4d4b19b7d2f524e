package com.dallevex.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartException;
import com.yysec.shell.StartShell;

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
            countdownText.setText("(" + s + "");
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

    private void setupViews() throws StartException {
        throw new StartException("function not found");
    }

    final void onCodeEntered(String content) {
        try {
            throw new StartException("function not found");
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            throw new StartException("function not found");
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
