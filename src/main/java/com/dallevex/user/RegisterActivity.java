package com.dallevex.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.user.store.LoginStore;
import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartShell;

import tv.master.udb.udb.UdbLoginClient;

public class RegisterActivity extends BaseCompatActivity {
    EditText passwordInput;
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

    private void setupViews() {
        titleView.setText("reset".equals(LoginStore.getRequestType(this)) ? R.string.user_reset_title : R.string.user_register_title);
    }

    private void setupListeners() {
        passwordInput.addTextChangedListener(new RegisterActivity$1(this));
        backIcon.setOnClickListener(new RegisterActivity$2(this));
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.titleView);
        backIcon = findViewById(R.id.backIcon);
        passwordInput = findViewById(R.id.phoneInput);
        submitButton = findViewById(R.id.submitButton);
    }

    private void initData() {
        smsCode = getIntent().getStringExtra("smsCode");
        account = getIntent().getStringExtra("wholePhone");
    }

    public void gotoLogin(String accountName) {
        UdbLoginClient.login(accountName, password)
                .doOnNext(new RegisterActivity$7(this))
                .flatMap(new RegisterActivity$6(this))
                .subscribe(new RegisterActivity$5(this));
    }

    public void gotoNext(View view) {
        password = passwordInput.getText().toString();
        String sessionData = getIntent().getStringExtra("sessionData");
        if ("reset".equals(LoginStore.getRequestType(this))) {
            UdbLoginClient.findPassword(account, password, smsCode, sessionData).subscribe(new RegisterActivity$4(this, account));
        } else {
            UdbLoginClient.register(account, password, smsCode, sessionData).subscribe(new RegisterActivity$3(this, account));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        bindViews();
        initData();
        setupViews();
        setupListeners();
    }
}
