/*
 * Reads the app's display metrics for dp conversion and for the screen size in pixels.
 */
package com.jy.base.util;

import android.util.DisplayMetrics;

import com.jy.base.BaseApp;

public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return BaseApp.getInstance().getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel; for example, 10 dp at density 2.75 gives 27.5, which
        // becomes 28.
        return Math.round(dp * metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
