/*
 * Process-wide single video player that moves between item containers. play reuses or creates one
 * IjkVideoView, detaches it from its previous parent, attaches it to the given container, and
 * starts the URL chosen by playType. pause and resume act on that view where it is. release tears
 * the view down only when its current parent belongs to the given activity, and the next play then
 * creates a fresh view.
 */
package com.dallevex.smile.ui.main;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.danmaku.media.ijkplayer.IjkVideoView;
import com.dallevex.smile.R;
import com.dallevex.smile.SmileUtils;
import com.dallevex.smile.gson.ApiWallpaper;
import com.jy.base.BaseApp;
import com.jy.base.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class SharedPlayer {
    private static SharedPlayer instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized SharedPlayer getInstance() {
        if (instance == null) {
            instance = new SharedPlayer();
        }
        return instance;
    }

    private IjkVideoView player;
    private ApiWallpaper wallpaper;
    /**
     * Held weakly so that a container from a closed screen is not kept alive just for the
     * same-video check.
     */
    private WeakReference<FrameLayout> containerRef;

    private SharedPlayer() {
    }

    // playType: 2 plays the preview video, 1 the original video, anything else decides automatically
    public void play(final ApiWallpaper wallpaper, final FrameLayout container, int playType) {
        if (wallpaper == null || container == null) {
            LogUtils.Logger.warn("invalid video or container");
            return;
        }

        // just re-show the same videoView
        if (wallpaper == this.wallpaper && containerRef != null && containerRef.get() == container && player != null) {
            LogUtils.Logger.debug("same video and container, resume the player");
            player.start();

            return;
        }

        if (player == null) {
            // Built with the application context, so the view can move between screens without
            // holding any one activity.
            player = new IjkVideoView(BaseApp.getInstance());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            player.setLayoutParams(params);
        }
        // remove from old

        player.stopPlayback();
        // The player must leave its old parent first, because a view that still has a parent
        // cannot be added to another.
        ViewGroup oldParent = (ViewGroup) player.getParent();
        if (oldParent != null) {
            oldParent.removeView(player);
        }

        container.addView(player);

        // Container and wallpaper are recorded only after attaching, so a repeat call with the
        // same pair takes the resume shortcut.
        containerRef = new WeakReference<>(container);

        this.wallpaper = wallpaper;
        String proxiedVideoUrl;
        // Branches in order: playType 2 always plays the preview. Otherwise a locally created
        // wallpaper plays its file path directly, with an error toast when the file is missing.
        // Then comes type 1, and finally the automatic choice, which for lover wallpapers uses the
        // selected entry in videos.
        if (playType == 2) {
            proxiedVideoUrl = SmileUtils.resolveUrl(wallpaper.previewVideoUrl);
        } else if (this.wallpaper.isCreatedWallpaper()) {
            proxiedVideoUrl = this.wallpaper.videoUrl;
            if (!new File(proxiedVideoUrl).exists()) {
                Toast.makeText(container.getContext(), R.string.msg_play_wallpaper_error, Toast.LENGTH_LONG)
                     .show();
                // Nothing was loaded, so a repeated request must not take the same-video shortcut.
                this.wallpaper = null;
                return;
            }
        } else if (playType == 1) {
            proxiedVideoUrl = SmileUtils.resolveUrl(wallpaper.videoUrl);
        } else {
            // auto decide
            proxiedVideoUrl = SmileUtils.resolveUrl(
                this.wallpaper.isLoverWallpaper()
                    ? this.wallpaper.videos.get(this.wallpaper.selectedVideoIndex).videoUrl
                    : wallpaper.videoUrl);
        }

        LogUtils.Logger.debug("will play video:%s with proxy videoUrl:%s", wallpaper.videoUrl, proxiedVideoUrl);
        player.setVideoPath(proxiedVideoUrl);

        player.start();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    public void release(Activity activity) {
        // Releases only a player whose parent view belongs to this activity; a call from another
        // screen, or while the player is detached, leaves it alone.
        if (player != null && player.getParent() != null &&
            ((FrameLayout) player.getParent()).getContext() == activity) {
            LogUtils.Logger.info("SharedPlayer Destroy: " + activity.getClass().getName());
            player.stopPlayback();
            player.release(true);
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
            // Clearing the field makes play build a new view next time. wallpaper and containerRef
            // stay set, but the same-video shortcut also requires a non-null player.
            player = null;
        }
    }
}
