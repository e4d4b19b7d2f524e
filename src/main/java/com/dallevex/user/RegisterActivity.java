package com.dallevex.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartException;
import com.yysec.shell.StartShell;

public class RegisterActivity extends BaseCompatActivity {
    EditText phoneInput;
    Button submitButton;
    CharSequence lastText;
    String account;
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

    public RegisterActivity() {
        this.countryCode = "";
        this.account = "";
        this.password = "";
        this.smsCode = "";
    }

    private void setupViews() throws StartException {
        throw new StartException("function not found");
    }

    private void setupListeners() throws StartException {
        throw new StartException("function not found");
    }

    private void bindViews() throws StartException {
        throw new StartException("function not found");
    }

    private void initData() throws StartException {
        throw new StartException("function not found");
    }

    public void gotoLogin(String accountName) {
        try {
            throw new StartException("function not found");
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public void gotoNext(View view) throws StartException {
        throw new StartException("function not found");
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
