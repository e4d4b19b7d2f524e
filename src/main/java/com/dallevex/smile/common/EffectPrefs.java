package com.dallevex.smile.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallevex.smile.service.VideoWallpaperService;
import com.jy.base.BaseApp;

/**
 * Wallpaper settings in the "sp_wallpaper" preferences, which VideoWallpaperService listens to.
 */
public class EffectPrefs {

    private static final String KEY_RENDER_TYPE = "sp_wallpaper_render_type";
    private static final String KEY_LINK_TIP_DISMISSED = "sp_link_tip_dismissed";

    private static SharedPreferences prefs() {
        return BaseApp.getInstance().getSharedPreferences("sp_wallpaper", Context.MODE_PRIVATE);
    }

    /**
     * The wallpaper effect picked in settings (0 none, 1 cube, 2 dots), which is the live
     * wallpaper's render type (0 PlainRender, 1 CubeRender, 2 SpriteRender).
     */
    public static int getCurrentEffect() {
        return prefs().getInt(KEY_RENDER_TYPE, 0);
    }

    public static void setCurrentEffect(int effect) {
        prefs().edit().putInt(KEY_RENDER_TYPE, effect).apply();
    }

    public static void savePendingParams(VideoWallpaperService.Params params) {
        saveParams("sp_pending", params);
    }

    public static VideoWallpaperService.Params getPendingParams() {
        return readParams("sp_pending");
    }

    public static void saveWallpaperParams(VideoWallpaperService.Params params) {
        saveParams("sp_applied", params);
    }

    public static VideoWallpaperService.Params getWallpaperParams() {
        return readParams("sp_applied");
    }

    private static void saveParams(String prefix, VideoWallpaperService.Params params) {
        prefs().edit().putString(prefix + "_path", params.path)
                .putBoolean(prefix + "_muted", params.muted).apply();
    }

    private static VideoWallpaperService.Params readParams(String prefix) {
        SharedPreferences sp = prefs();
        if (!sp.contains(prefix + "_path")) {
            return null;
        }
        VideoWallpaperService.Params params = new VideoWallpaperService.Params();
        params.path = sp.getString(prefix + "_path", null);
        params.muted = sp.getBoolean(prefix + "_muted", false);
        return params;
    }

    public static boolean isLinkTipDismissed() {
        return prefs().getBoolean(KEY_LINK_TIP_DISMISSED, false);
    }

    public static void setLinkTipDismissed(boolean dismissed) {
        prefs().edit().putBoolean(KEY_LINK_TIP_DISMISSED, dismissed).apply();
    }

    /**
     * Called once the trim preview's player is prepared, after TrimPresenter has asked
     * isPlaybackAllowed() for that preparation; nothing needs keeping for it.
     */
    public static void onVideoPrepared() {
    }

    /**
     * TrimPresenter asks only once its player is prepared: a prepared preview may play, the first
     * one in a process included.
     */
    public static boolean isPlaybackAllowed() {
        return true;
    }
}
