package com.jy.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * duration: 0 short, 1 long, as Toast takes it.
     */
    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
