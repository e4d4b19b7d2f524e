/*
 * Application subclass that plugs this app into the shared base framework, supplying its model,
 * loading-view provider, API host, OSS endpoint and credentials, response decryption and analytics
 * forwarding. Main-process init plants a filtered Timber tree, applies the saved language, runs
 * Initializer, starts Flurry and installs LeakCanary. The language is applied to the base context
 * in attachBaseContext and applied again on every configuration change.
 */
package com.dallevex.smile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dallevex.oss.OSSApi;
import com.dallevex.smile.analytics.AnalyticsManager;
import com.dallevex.smile.common.CryptoUtils;
import com.dallevex.smile.common.Initializer;
import com.dallevex.smile.common.KeyProvider;
import com.dallevex.smile.common.LocaleHelper;
import com.jy.base.AccountStore;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.model.BaseModel;
import com.jy.base.ui.UiCallback;
import com.jy.base.ui.UiProxy;
import com.jy.base.util.JsonUtils;
import com.jy.base.util.LanguageUtils;
import com.jy.base.util.LocaleWrapper;
import com.jy.base.util.StringUtils;
import com.mcxiaoke.packer.helper.PackerNg;
import com.squareup.leakcanary.LeakCanary;
import com.yysec.shell.StartLoad;

import java.util.Locale;

import timber.log.Timber;

public class App extends BaseApp implements AccountStore {

    // Drops verbose, debug and info logs
    public static class LogFilterTree extends Timber.DebugTree {
        @Override
        protected boolean isLoggable(String tag, int priority) {
            // Only WARN, ERROR and ASSERT messages get through.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return false;
            }
            return true;
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (isLoggable(tag, priority)) {
                super.log(priority, tag, message, t);
            }
        }
    }

    @Override
    protected void onPreInit() {
    }

    @Override
    protected void onMainProcessInit() {
        // The tree is planted first, so Timber calls made by the later init steps have somewhere
        // to go.
        plantLogTree();
        updateLocale();
        initCore();

        AnalyticsManager.getInstance().initFlurry();

        LeakCanary.install(this);
    }

    private void initCore() {
        Initializer.init();
    }

    @Override
    public BaseModel createModel() {
        return new Model(this);
    }

    @Override
    public UiProxy createLoadingView(Activity activity, UiCallback callback) {
        return new DefaultLayoutProvider(activity, callback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLocale();
    }

    @Override
    public String getAccessToken() {
        // Returns this fixed string for every user.
        return "newoasis";
    }

    @Override
    public String getOssEndpoint() {
        return resolveUrl("https://oss-ap-southeast-1.aliyuncs.com");
    }

    @Override
    public Object getUserToken() {
        // Called by the OSS credential provider on a worker thread; it blocks on the network and
        // returns an OssTokenResult or null, which the uploader casts.
        return OSSApi.fetchOssToken(Api.ApiVer);
    }

    public String getChannel() {
        String channel = PackerNg.getMarket(this);
        // An empty market value from the package falls back to "official".
        return StringUtils.isEmpty(channel) ? "official" : channel;
    }

    public boolean isDebugChannel() {
        return getChannel().equals("hydebug");
    }

    @Override
    public String getApiHost() {
        // The "hydebug" channel selects the test host.
        return resolveHost(isDebugChannel() ? "api-test.example" : "api.example");
    }

    @Override
    public String decryptResponse(String json) {
        return decrypt(json);
    }

    @Override
    public void logEvent(String key, String value) {
        AnalyticsManager.getInstance().logEventWithDesc(key, value);
    }

    @Override
    public void logEvent(String name) {
        AnalyticsManager.getInstance().logSimpleEvent(name);
    }

    // Replaces the encrypted "data" field of an API response with its decrypted JSON
    private String decrypt(String json) {
        String ret = null;
        // Empty input returns null, and a parse or decryption error also returns null; a missing,
        // JSON null or empty "data" leaves the input unchanged.
        if (!TextUtils.isEmpty(json)) {
            ret = json;
            try {
                Timber.d("before decrypted json:" + json);
                JsonObject jo = JsonUtils.fromJson(json, JsonObject.class);
                JsonElement jd = jo.get("data");
                if (jd != null && !jd.isJsonNull()) {
                    // If "data" is not a string, getAsString throws and the method returns null.
                    String data = jd.getAsString();
                    if (!TextUtils.isEmpty(data)) {
                        String decrypted = CryptoUtils.decrypt(data, KeyProvider.getKey());
                        // The plaintext is parsed so "data" becomes nested JSON instead of a
                        // quoted string.
                        jo.add("data", new JsonParser().parse(decrypted));
                        ret = jo.toString();
                        Timber.d("after decrypted json:" + ret);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }

    public void plantLogTree() {
        Timber.plant(new LogFilterTree());
    }

    private void updateLocale() {
        String language = LanguageUtils.getLanguage(this);
        Locale locale;
        // Saved languages other than these three keep the locale of the current configuration.
        if (language.equals("zh_CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("en")) {
            locale = Locale.ENGLISH;
        } else if (language.equals("vi")) {
            locale = new Locale("vi", "VN");
        } else {
            locale = getResources().getConfiguration().locale;
        }
        LocaleHelper.applyLocale(this, locale);
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base, LanguageUtils.getLanguage(base)));
        StartLoad.load(this);
    }
}
