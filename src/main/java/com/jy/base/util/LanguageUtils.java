package com.jy.base.util;

import android.content.Context;

public class LanguageUtils {

    /**
     * The language the user chose ("zh_CN", "en", "vi"), or "" for the system's.
     */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences("sp_language", Context.MODE_PRIVATE).getString("language", "");
    }
}
