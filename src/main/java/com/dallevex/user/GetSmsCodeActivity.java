/*
 * First step of an SMS sign-up or reset flow: the user enters an area code and a phone number, and
 * the combined number is sent to the UDB client to request a verification SMS. On success the
 * screen passes the local number and the combined number to VerSmsCodeActivity, then finishes
 * itself. Listeners are static nested classes that hold the activity explicitly and read or write
 * its package-visible fields. The area picker writes the chosen code into the area-code field, and
 * a watcher caps the phone field's length. The request type stored in LoginStore is sent along as
 * the SMS template.
 */
package com.dallevex.user;

import android.content.Context;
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

import com.dallevex.user.areacode.AreaCode;
import com.dallevex.user.areacode.AreaPickerDialog;
import com.dallevex.user.areacode.AreaSelectListener;
import com.dallevex.user.store.LoginStore;
import com.jy.base.ui.BaseCompatActivity;
import com.jy.base.util.LogUtils;
import com.jy.base.util.TextLengthUtils;
import com.jy.base.util.ToastUtils;
import com.yysec.shell.StartShell;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import tv.master.udb.udb.UdbLoginClient;
import tv.master.udb.wup.RegServSmsSendResp;

public class GetSmsCodeActivity extends BaseCompatActivity {
    /**
     * Holds the area code and phone concatenated in gotoNext; it is kept so the success handler
     * can forward it.
     */
    String wholeMobile;
    Button nextButton;
    EditText phoneInput;
    EditText areaCodeInput;
    /**
     * Holds the text before the latest edit, captured by PhoneLengthWatcher so that an over-long
     * edit can be reverted.
     */
    CharSequence lastText;
    AreaPickerDialog areaPickerDialog;
    AreaSelectListener areaSelectListener;

    /**
     * This is static so start() can hand the number over before the activity exists. It is never
     * cleared after use, so a later launch without start() shows the last value.
     */
    static String presetPhone;

    private Toolbar toolbar;
    private TextView titleView;
    private ImageView backIcon;

    static {
        StartShell.restore(14);
        presetPhone = "";
    }

    /**
     * Stores the phone in the static field and then launches; setupViews copies the value into the
     * phone field during onCreate.
     */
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
        // The dialog and its listener are created once per activity; the listener is attached each
        // time the dialog is shown.
        areaPickerDialog = new AreaPickerDialog();
        areaSelectListener = new AreaCodeSelectListener(this);
    }

    private void setupListeners() {
        backIcon.setOnClickListener(new BackClickListener(this));
        areaCodeInput.setOnClickListener(new AreaCodeClickListener(this));
        phoneInput.addTextChangedListener(new PhoneLengthWatcher(this));
    }

    /**
     * Takes a View so it can act as a click handler. The area code text is prefixed directly to
     * the phone text with no separator, so "+1" and "5550100" give "+15550100".
     */
    public void gotoNext(View view) {
        wholeMobile = areaCodeInput.getText().toString() + phoneInput.getText().toString();
        // The LoginStore request type is also read by the later screens, and RegisterActivity
        // treats "reset" as a password reset.
        UdbLoginClient.sendRegistSms(wholeMobile, LoginStore.getRequestType(this)).subscribe(new SmsSendObserver(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sms_code);
        // setupViews must run before setupListeners, because the listeners attach to the views it
        // finds.
        setupViews();
        setupListeners();
    }

    static class BackClickListener implements View.OnClickListener {
        final GetSmsCodeActivity activity;

        BackClickListener(GetSmsCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.finish();
        }
    }

    static class AreaCodeClickListener implements View.OnClickListener {
        final GetSmsCodeActivity activity;

        AreaCodeClickListener(GetSmsCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The selection listener is set before every show, so the dialog always reports back
            // to this activity's listener.
            this.activity.areaPickerDialog.setAreaSelectListener(this.activity.areaSelectListener);
            this.activity.areaPickerDialog.show(this.activity.getSupportFragmentManager(), "oasis");
        }
    }

    static class AreaCodeSelectListener implements AreaSelectListener {
        final GetSmsCodeActivity activity;

        AreaCodeSelectListener(GetSmsCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAreaSelected(AreaCode areaCode) {
            // Replaces the area-code text with the chosen code, which gotoNext later reads from
            // this field.
            this.activity.areaCodeInput.setText(areaCode.getCode());
        }
    }

    static class PhoneLengthWatcher implements TextWatcher {
        final GetSmsCodeActivity activity;

        PhoneLengthWatcher(GetSmsCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saved on every change, so lastText holds the text as it was before the current edit.
            this.activity.lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Length is as counted by TextLengthUtils. Above 20, the previous text is restored;
            // that setText fires this watcher again, which re-saves and re-checks the restored
            // text.
            if (TextLengthUtils.getLength(s) > 20) {
                this.activity.phoneInput.setText(this.activity.lastText);
            }
        }
    }

    static class SmsSendObserver implements Observer<RegServSmsSendResp> {
        final GetSmsCodeActivity activity;

        SmsSendObserver(GetSmsCodeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(RegServSmsSendResp response) {
            onSmsSendSuccess(response);
        }

        @Override
        public void onError(Throwable e) {
            // A failure only shows the error message, so the user stays on this screen to retry.
            ToastUtils.show(this.activity, e.getMessage(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete() {
        }

        public void onSmsSendSuccess(RegServSmsSendResp response) {
            LogUtils.Logger.debug(response.toString());
            Intent intent = new Intent(this.activity, VerSmsCodeActivity.class);
            // "phone" is the number without the area code and "wholeMobile" is the combined
            // number; VerSmsCodeActivity reads both keys in onCreate.
            intent.putExtra("phone", this.activity.phoneInput.getText().toString());
            intent.putExtra("wholeMobile", this.activity.wholeMobile);
            this.activity.startActivity(intent);
            // Finishing removes this screen from the back stack, so going back from the code
            // screen does not return here.
            this.activity.finish();
        }
    }
}
