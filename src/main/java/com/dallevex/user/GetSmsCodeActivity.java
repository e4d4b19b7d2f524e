package com.dallevex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevex.user.areacode.AreaPickerDialog;
import com.dallevex.user.areacode.AreaSelectListener;
import com.dallevex.user.store.LoginStore;
import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartShell;

import tv.master.udb.udb.UdbLoginClient;

public class GetSmsCodeActivity extends BaseCompatActivity {
    String wholeMobile;
    Button nextButton;
    EditText phoneInput;
    EditText areaCodeInput;
    CharSequence lastText;
    AreaPickerDialog areaPickerDialog;
    AreaSelectListener areaSelectListener;

    static String presetPhone;

    private Toolbar toolbar;
    private TextView titleView;
    private ImageView backIcon;

    static {
        StartShell.restore(14);
        presetPhone = "";
    }

    public static void start(Context context, String phone) {
        presetPhone = phone;
        Intent intent = new Intent(context, GetSmsCodeActivity.class);
        context.startActivity(intent);
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.titleView);
        backIcon = findViewById(R.id.backIcon);
        phoneInput = findViewById(R.id.phoneInput);
        areaCodeInput = findViewById(R.id.areaCodeInput);
        nextButton = findViewById(R.id.nextButton);
        titleView.setText(R.string.user_phone_title);
        phoneInput.setText(presetPhone);
        areaPickerDialog = new AreaPickerDialog();
        areaSelectListener = new GetSmsCodeActivity$3(this);
    }

    private void setupListeners() {
        backIcon.setOnClickListener(new GetSmsCodeActivity$1(this));
        areaCodeInput.setOnClickListener(new GetSmsCodeActivity$2(this));
        phoneInput.addTextChangedListener(new GetSmsCodeActivity$4(this));
    }

    public void gotoNext(View view) {
        wholeMobile = areaCodeInput.getText().toString() + phoneInput.getText().toString();
        UdbLoginClient.sendRegistSms(wholeMobile, LoginStore.getRequestType(this)).subscribe(new GetSmsCodeActivity$5(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sms_code);
        setupViews();
        setupListeners();
    }
}
