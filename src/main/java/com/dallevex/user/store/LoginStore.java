/*
 * Static helpers that persist login data in two private SharedPreferences files: one for
 * third-party account data and cookie values, one for the server's login response. Every setter
 * opens its own editor and writes with apply(), which updates memory at once and disk
 * asynchronously. saveServerLogin copies a whole response into the server file and sets the
 * logged-in flag that isLoggedIn reads. The third-party getters and setters accept a null context;
 * the request-type and server methods do not.
 */
package com.dallevex.user.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dallevex.user.entity.LoginRespone;

public class LoginStore {

    /**
     * 本文件缓存了第三方登录和服务端登录的数据
     */

    public static String getThirdUserName(Context context){
        // Returns an empty string both for a null context and for a name never stored, so callers
        // cannot tell the two apart.
        if(context == null)
            return "";

        return context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).getString("key_third_user_name", "");
    }

    public static void setThirdUserName(Context context, String value){
        if(context == null)
            return;
        // A null context makes this a silent no-op. Otherwise the value is written to the
        // third-party file.
        context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).edit().putString("key_third_user_name", value).apply();
    }

    public static void setThirdId(Context context, String value){
        if(context == null)
            return;
        context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).edit().putString("key_third_id", value).apply();
    }

    public static void setThirdSecret(Context context, String value){
        if(context == null)
            return;
        context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).edit().putString("key_third_secret", value).apply();
    }

    public static void setThirdToken(Context context, String value){
        if(context == null)
            return;
        context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).edit().putString("key_third_token", value).apply();
    }

    public static String getThirdAvatorUrl(Context context){
        if(context == null)
            return "";

        return context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).getString("key_third_avator_url", "");
    }

    public static void setThirdAvatorUrl(Context context, String value){
        if(context == null)
            return;
        context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).edit().putString("key_third_avator_url", value).apply();
    }

    /**
     * Cookie version and biz token are kept in the third-party file, not the server file.
     */
    public static void setCookieVersion(Context context, String value){
        if(context == null)
            return;
        context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).edit().putString("key_cookie_version", value).apply();
    }

    public static void setCookieBizToken(Context context, String value){
        if(context == null)
            return;
        context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).edit().putString("key_cookie_biztoken", value).apply();
    }

    public static String getUid(Context context){
        if(context == null)
            return "";
        // Empty string when no uid has been stored.
        return context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).getString("key_uid", "");
    }

    public static void setUid(Context context, String value){
        if(context == null)
            return;
        context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).edit().putString("key_uid", value).apply();
    }

    public static void setCred(Context context, byte[] bytes){
        if(context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE);
        // Preferences hold only strings, so the bytes are stored as Base64 text. DEFAULT flags
        // insert line breaks into long output, so readers must decode the text rather than compare
        // it raw.
        String base64Text = new String(Base64.encode(bytes, Base64.DEFAULT));
        preferences.edit().putString("key_cred", base64Text).apply();
    }

    public static void setRequestType(Context context, String value){
        // Unlike the third-party setters, this method and getRequestType call the context
        // directly, so they require a non-null context.
        context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).edit().putString("key_request_type", value).apply();
    }

    public static String getRequestType(Context context){
        return context.getSharedPreferences("sp_third_login_info", Context.MODE_PRIVATE).getString("key_request_type", "");
    }

    /**
     * 保存服务端登录的数据
     */
    public static void saveServerLogin(Context context, LoginRespone loginUser) {
        // A null response leaves stored data unchanged. Each field goes through its own setter,
        // making thirteen separate apply() calls rather than one batch. The logged-in flag is
        // queued last, after every field write.
        if (loginUser == null) {
            return;
        }

        setServerAddress(context, loginUser.getAddress());
        setServerAppId(context, loginUser.getAppId());
        setServerEmail(context, loginUser.getEmail());
        setServerFaceUrl(context, loginUser.getFaceUrl());
        setServerHyId(context, loginUser.getHyId());
        setServerHyPassport(context, loginUser.getHyPassport());
        setServerId(context, loginUser.getId());
        setServerNickName(context, loginUser.getNickName());
        setServerPhoneNumber(context, loginUser.getPhoneNumber());
        setServerSex(context, loginUser.getSex());
        setServerSignature(context, loginUser.getSignature());
        setServerUdbId(context, loginUser.getUdbId());

        setServerUserId(context, loginUser.getUserId());

        setLoggedIn(context, true);
    }


    public static void setServerAddress(Context context, String value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putString("key_server_address", value).apply();
    }

    public static void setServerAppId(Context context, String value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putString("key_server_appId", value).apply();
    }

    public static void setServerEmail(Context context, String value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putString("key_server_email", value).apply();
    }

    public static void setServerFaceUrl(Context context, String value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putString("key_server_faceUrl", value).apply();
    }
    /**
     * hyId, id and udbId are stored as long and sex as int. Any reader must use the matching
     * getter type, or SharedPreferences throws ClassCastException.
     */
    public static void setServerHyId(Context context, long value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putLong("key_server_hyId", value).apply();
    }

    public static void setServerHyPassport(Context context, String value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putString("key_server_hyPassport", value).apply();
    }

    public static void setServerId(Context context, long value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putLong("key_server_id", value).apply();
    }

    public static void setServerNickName(Context context, String value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putString("key_server_nickName", value).apply();
    }

    public static void setServerPhoneNumber(Context context, String value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putString("key_server_phoneNumber", value).apply();
    }

    public static void setServerSex(Context context, int value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putInt("key_server_sex", value).apply();
    }

    public static void setServerSignature(Context context, String value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putString("key_server_signature", value).apply();
    }

    public static void setServerUdbId(Context context, long value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putLong("key_server_udbId", value).apply();
    }

    public static void setServerUserId(Context context, Long value){
        // The boxed Long is unboxed for putLong, so a null value throws NullPointerException.
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putLong("key_server_userId", value).apply();
    }

    public static Long getServerUserId(Context context){
        // Returns 0, boxed as Long, when no user id has been stored.
        return context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).getLong("key_server_userId", 0);
    }

    public static void setLoggedIn(Context context, boolean value){
        context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).edit().putBoolean("key_login", value).apply();
    }
    
    public static boolean isLoggedIn(Context context){
        // Returns false until saveServerLogin or setLoggedIn(true) has run.
        return context.getSharedPreferences("sp_server_login_info", Context.MODE_PRIVATE).getBoolean("key_login", false);
    }
}
