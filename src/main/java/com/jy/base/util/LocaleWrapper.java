package com.jy.base.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleWrapper {

    /**
     * A context whose resources use the given language ("zh_CN" form); base itself when empty.
     */
    public static Context wrap(Context base, String language) {
        if (StringUtils.isEmpty(language)) {
            return base;
        }
        String[] parts = language.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return base.createConfigurationContext(configuration);
    }
}
