/*
 * Static helpers: checking for plain http URLs and mapping them to cached paths, sending the user
 * to the home screen, and finding the status bar height.
 */
package com.dallevex.smile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.dallevex.smile.cache.VideoCacheManager;
import com.jy.base.BaseApp;
import com.jy.base.util.DisplayUtil;

public class SmileUtils {
    public static boolean isHttpUrl(String url) {
        return url != null && url.startsWith("http://");
    }

    public static String resolveUrl(String url) {
        return isHttpUrl(url) ? VideoCacheManager.getInstance().getCachedPath(url) : url;
    }

    public static void goToHome(Activity a) {
        if (a == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            a.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            a.moveTaskToBack(true);
        }
    }

    public static int getStatusBarHeight() {
        // 25dp is the fallback when the system "status_bar_height" dimension is not found.
        int offset = DisplayUtil.dpToPx(25f);
        Resources resources = BaseApp.getInstance().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            offset = BaseApp.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return offset;
    }
}
