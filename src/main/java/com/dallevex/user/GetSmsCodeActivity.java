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
import com.jy.base.ui.BaseCompatActivity;
import com.yysec.shell.StartException;
import com.yysec.shell.StartShell;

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

    private void setupViews() throws StartException {
        throw new StartException("function not found");
    }

    private void setupListeners() throws StartException {
        throw new StartException("function not found");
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
