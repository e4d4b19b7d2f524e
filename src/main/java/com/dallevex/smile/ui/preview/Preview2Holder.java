/*
 * Binds one page of a wallpaper preview list: a toolbar with an optional linked-app icon, a cover
 * image with a play button, and two video slots, each with an apply button, a cache progress bar
 * and a favorite toggle. bind runs setupToolbar, setupVideos and cacheVideos in that order,
 * because cacheVideos writes into the slots that setupVideos creates. Applying an http video that
 * is not cached starts a download and records pendingIndex. The slot's cache listener then applies
 * it once caching reaches 100 and this page is still the one shown. The holder observes the
 * activity lifecycle, so its cache listeners are unregistered on destroy.
 */
package com.dallevex.smile.ui.preview;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.danikula.videocache.CacheListener;
import com.dallevex.smile.R;
import com.dallevex.smile.SmileUtils;
import com.dallevex.smile.analytics.AnalyticsManager;
import com.dallevex.smile.api.ListApi;
import com.dallevex.smile.cache.VideoCacheManager;
import com.dallevex.smile.common.EffectPrefs;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.service.VideoWallpaperService;
import com.dallevex.smile.ui.local.LocalWallpaperStore;
import com.dallevex.smile.ui.main.SharedPlayer;
import com.dallevex.smile.ui.trim.TrimUtils;
import com.dallevex.smile.ui.widget.AutoAspectFrameLayout;
import com.dallevex.smile.util.PackageUtils;
import com.jy.base.BaseApp;
import com.jy.base.api.Api;
import com.jy.base.util.DisplayUtil;
import com.jy.base.util.FileUtils;
import com.jy.base.util.ViewUtils;
import com.jy.base.util.imageloader.ImageLoader;

import java.io.File;
import java.util.HashMap;

public class Preview2Holder extends RecyclerView.ViewHolder implements LifecycleObserver {
    /**
     * Views of one slot: slots[0] takes the views whose ids end in 1, and slots[1] takes those
     * ending in 2.
     */
    static class VideoSlot {
        View applyView;
        ProgressBar progressBar;
        TextView applyText;
        ImageView favoriteButton;
    }
    /**
     * Filled by setupVideos. Index i matches wallpaper.videos index i, and it is the index passed
     * to applyVideo and toggleFavorite.
     */
    private VideoSlot slots[] = new VideoSlot[2];

    private Activity activity;
    /**
     * Listener registered by cacheVideos for a slot whose video is not yet cached.
     * unregisterCacheListener removes every non-null entry, both on rebind and on ON_DESTROY.
     */
    private CacheListener[] cacheListeners = new CacheListener[2];
    /**
     * Adapter position given to bind. isCurrentPage compares it with the position the activity is
     * showing.
     */
    private int position;
    /**
     * Slot waiting for its download to finish before it is applied, or -1 for none. At most one
     * slot waits, because applyVideo moves the wait and restores the earlier slot's label.
     */
    private int pendingIndex = -1;
    private ApiWallpaper wallpaper;
    /**
     * Container with id video_view_container that SharedPlayer plays into. It is not the
     * AutoAspectFrameLayout of the same local name in setupVideos, which has id video_container.
     */
    FrameLayout videoContainer;

    public Preview2Holder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        ButterKnife.bind(this, itemView);
        videoContainer = itemView.findViewById(R.id.video_view_container);
    }

    /**
     * data must be an ApiWallpaper, and the activity must be a LifecycleOwner and an
     * AppCompatActivity, or the casts here and in setupToolbar throw ClassCastException.
     */
    public void bind(int position, Object data) {
        ((LifecycleOwner)activity).getLifecycle().addObserver(this);
        this.position = position;
        wallpaper = (ApiWallpaper) data;
        // A slot left waiting on the previous wallpaper no longer waits.
        pendingIndex = -1;
        setupToolbar();
        setupVideos();
        cacheVideos();
    }

    /**
     * Each bind makes this page's toolbar the activity's support action bar, with no title and a
     * back arrow that finishes the activity.
     */
    protected void setupToolbar() {
        Toolbar toolbar = itemView.findViewById(R.id.toolbar);
        ((AppCompatActivity)activity).setSupportActionBar(toolbar);
        ActionBar bar = ((AppCompatActivity)activity).getSupportActionBar();
        if(bar != null) {
            bar.setDisplayShowTitleEnabled(false);
        }
        TextView titleView = toolbar.findViewById(R.id.title);
        if(titleView != null) {
            titleView.setText("");
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        ImageView iv_right = toolbar.findViewById(R.id.iv_right);
        // With a linked app, the right icon shows the app's icon and, like the tip, dismisses the
        // tip for good and then opens or installs the app. Without one, both views are hidden.
        if(wallpaper.hasLinkApp()) {
            showLinkTip();

            ImageLoader.loadRounded(BaseApp.getInstance(), iv_right, wallpaper.appIcon, DisplayUtil.dpToPx(2.0F));
            ViewUtils.applyClickFeedback(iv_right);
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLinkTip();
                    launchOrInstallApp();
                }
            });
        } else {
            iv_right.setVisibility(View.GONE);
            itemView.findViewById(R.id.link_tip).setVisibility(View.GONE);
        }
    }

    private void launchOrInstallApp() {
        final String packageName = wallpaper.packageName;
        if(PackageUtils.isInstalled(activity, packageName)) {
            PackageUtils.launch(activity, packageName);
        } else {
            PackageUtils.openStore(activity, packageName);
        }
    }

    private void showLinkTip() {
        // The tip is shown only until it is first dismissed. The dismissal is kept in EffectPrefs,
        // so later binds and pages skip it.
        if(!EffectPrefs.isLinkTipDismissed()) {
            View tip = itemView.findViewById(R.id.link_tip);
            tip.setVisibility(View.VISIBLE);
            ViewUtils.applyClickFeedback(tip);
            tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLinkTip();
                    launchOrInstallApp();
                }
            });
        }
    }

    private void dismissLinkTip() {
        itemView.findViewById(R.id.link_tip).setVisibility(View.GONE);
        EffectPrefs.setLinkTipDismissed(true);
    }

    private void setupVideos() {
        AutoAspectFrameLayout videoContainer = itemView.findViewById(R.id.video_container);
        videoContainer.setAutoAspect(2);
        videoContainer.setAspectRatio(wallpaper.width, wallpaper.height);
        final ImageView cover = itemView.findViewById(R.id.image_cover);
        Glide.with(BaseApp.getInstance()).load(wallpaper.coverImage).into(cover);

        itemView.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays into the holder field videoContainer, not into the local
                // AutoAspectFrameLayout declared above under the same name.
                SharedPlayer.getInstance().play(wallpaper, Preview2Holder.this.videoContainer, 1);
            }
        });

        VideoSlot slot = new VideoSlot();
        slot.applyView = itemView.findViewById(R.id.apply1);
        slot.progressBar = itemView.findViewById(R.id.progress_bar1);
        // Progress and label are reset here because the holder is reused; cacheVideos sets the
        // progress again.
        slot.progressBar.setProgress(0);
        slot.applyText = itemView.findViewById(R.id.text_apply1);
        slot.applyText.setText(R.string.set_live_wallpaper);
        slot.favoriteButton = itemView.findViewById(R.id.favorite1);
        slots[0] = slot;

        slot = new VideoSlot();
        slot.applyView = itemView.findViewById(R.id.apply2);
        slot.progressBar = itemView.findViewById(R.id.progress_bar2);
        slot.progressBar.setProgress(0);
        slot.applyText = itemView.findViewById(R.id.text_apply2);
        slot.applyText.setText(R.string.set_live_wallpaper);
        slot.favoriteButton = itemView.findViewById(R.id.favorite2);
        slots[1] = slot;

        // The loop index is copied into a final local for each iteration, so each listener acts on
        // its own slot.
        for(int i=0; i<slots.length; i++) {
            final int index = i;
            slots[i].applyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyVideo(index);
                }
            });

            // The icon starts red when LocalWallpaperStore holds this wallpaper's videoUrl for
            // slot i; toggleFavorite checks the same url and index.
            slots[i].favoriteButton.setImageResource(LocalWallpaperStore.containsLoverVideo(wallpaper.videoUrl, i) ? R.drawable.ic_favorite_red : R.drawable.ic_favorite_white);
            final int capturedIndex = i;
            slots[i].favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite(capturedIndex);
                }
            });
        }
    }

    private void cacheVideos() {
        // Drops the listeners left by an earlier bind, in both slots even when this wallpaper has
        // one video, so a reused holder stops receiving progress for the previous wallpaper.
        unregisterCacheListener();
        // Each slot's bar starts at 0 from setupVideos. A local file or an already cached url
        // fills it at once; any other url gets a listener that follows the cache as it grows.
        for(int i=0; i<wallpaper.videos.size(); i++) {
            String videoUrl = wallpaper.videos.get(i).videoUrl;
            if(!SmileUtils.isHttpUrl(videoUrl)) {
                slots[i].progressBar.setProgress(100);
            } else if(VideoCacheManager.getInstance().isCached(videoUrl)) {
                slots[i].progressBar.setProgress(100);
            } else {
                final int slotIndex = i;
                cacheListeners[i] = new CacheListener() {
                    @Override
                    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
                        slots[slotIndex].progressBar.setProgress(percentsAvailable);
                        // The label is restored and the slot may be applied only when the cache is
                        // complete and confirmed. If the page is no longer the one shown,
                        // pendingIndex stays set and nothing is applied.
                        if(percentsAvailable == 100 && VideoCacheManager.getInstance().isCached(url)) {
                            slots[slotIndex].applyText.setText(R.string.set_live_wallpaper);
                            if(pendingIndex == slotIndex) {
                                if(isCurrentPage()) {
                                    applyVideo(slotIndex);
                                    // applyVideo now finds the url cached and goes straight to
                                    // applyWallpaper without touching pendingIndex, so it is
                                    // cleared here afterward.
                                    pendingIndex = -1;
                                }
                            }
                        }
                    }
                };
                VideoCacheManager.getInstance().registerListener(cacheListeners[i], videoUrl);
            }
        }
    }

    /**
     * 1.检查已缓存
     * 2.未缓存时提示等待
     * 3.记录pendingIndex，缓存完成后再应用
     */
    private void applyVideo(int index) {
        // A non-http url is used as a local path directly, and a cached http url is replaced by
        // its cache path. Either way, the wallpaper is applied at once.
        String videoUrl = wallpaper.videos.get(index).videoUrl;
        if(!SmileUtils.isHttpUrl(videoUrl)) {
            applyWallpaper(wallpaper, index, videoUrl);
        } else if(VideoCacheManager.getInstance().isCached(videoUrl)) {
            applyWallpaper(wallpaper, index, VideoCacheManager.getInstance().getCachedPath(videoUrl));
        } else {
            // Tapping the slot that is already waiting does nothing. Example: slot 0 waits and
            // slot 1 is tapped, so slot 0 gets its set_live_wallpaper label back, pendingIndex
            // becomes 1, a download starts for slot 1, and slot 1 shows msg_wait.
            if(pendingIndex != index) {
                if(pendingIndex >= 0)
                    slots[pendingIndex].applyText.setText(R.string.set_live_wallpaper);
                pendingIndex = index;
                // The wait ends in the cache listener that cacheVideos registered for this slot,
                // which applies the slot once its url is fully cached.
                ListApi.startDownload(VideoCacheManager.getInstance().getCachedPath(videoUrl));
                slots[index].applyText.setText(R.string.msg_wait);
            }
        }
    }

    /**
     * Works on a clone with selectedVideoIndex set, so the bound wallpaper is left as it is. The
     * icon flips before the store changes. The favorite-changed notice is sent even when the clone
     * or a store call throws.
     */
    private void toggleFavorite(int selectedVideoIndex) {
        try {
            ApiWallpaper copy = (ApiWallpaper) wallpaper.clone();
            copy.selectedVideoIndex = selectedVideoIndex;
            if(LocalWallpaperStore.containsLoverVideo(copy.videoUrl, selectedVideoIndex)) {
                slots[selectedVideoIndex].favoriteButton.setImageResource(R.drawable.ic_favorite_white);
                LocalWallpaperStore.remove(copy, 0);
            } else {
                slots[selectedVideoIndex].favoriteButton.setImageResource(R.drawable.ic_favorite_red);
                LocalWallpaperStore.add(copy, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Api.notifySuccess(Api.API_NOTIFY_FAVORITEWALLPAPER_CHANGED, null);
    }

    /**
     * sourcePath is either a plain local path or a cache path. Uri.parse(...).getPath() takes its
     * path part as the copy source.
     */
    private void applyWallpaper(ApiWallpaper wallpaper, int selectedVideoIndex, String sourcePath) {
        // Logs the click, then copies the source to the wallpaper's per-slot localPath unless a
        // file is already there, and hands that path to VideoWallpaperService. An existing file is
        // reused with no copy and no media scan.
        try {
            // Copied into a final local so the anonymous HashMap initializers, including the one
            // inside the later callback, can read it.
            final long wallpaperId = wallpaper.id;
            AnalyticsManager.getInstance().logEventWithParams("event_set_live_wallpaper_click", new HashMap<String, String>() {{
                put("id", String.valueOf(wallpaperId));
            }});
            ApiWallpaper copy = (ApiWallpaper) wallpaper.clone();
            copy.selectedVideoIndex = selectedVideoIndex;
            copy.selectedVideoPath = wallpaper.localPath(selectedVideoIndex);
            File file = new File(copy.selectedVideoPath);
            if(!file.exists()) {
                if(!FileUtils.copyFile(Uri.parse(sourcePath).getPath(), copy.selectedVideoPath)) {
                    // A failed copy stops here, before the service call and before the wallpaper
                    // is recorded in the store.
                    Toast.makeText(activity, R.string.msg_set_wallpaper_error, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    TrimUtils.scanMediaFile(activity, copy.selectedVideoPath);
                }
            }

            // The callback sends the user home on success or shows an error otherwise, and logs
            // the outcome in both cases.
            VideoWallpaperService.setWallpaper(activity, copy.selectedVideoPath, new VideoWallpaperService.SetWallpaperCallback() {
                @Override
                public void onSetWallpaperDone(final boolean ok) {
                    if(ok) {
                        SmileUtils.goToHome(activity);
                    } else {
                        Toast.makeText(activity, R.string.msg_set_wallpaper_error, Toast.LENGTH_SHORT).show();
                    }
                    AnalyticsManager.getInstance().logEventWithParams("event_set_live_wallpaper_done", new HashMap<String, String>(){{
                        put("id", String.valueOf(wallpaperId));
                        put("result", String.valueOf(ok));
                    }});
                }
            });

            // The wallpaper is recorded under 1 and the change is announced right after the
            // service call, without waiting for its result.
            LocalWallpaperStore.add(copy, 1);
            Api.notifySuccess(Api.API_NOTIFY_DOWNLOADWALLPAPER_CHANGED, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the activity's ON_DESTROY and at the start of each cacheVideos. Both slots are
     * checked, and only the entries that are set are unregistered.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    public void unregisterCacheListener() {
        for(int i=0; i<2; i++) {
            if(cacheListeners[i] != null) {
                VideoCacheManager.getInstance().unregisterListener(cacheListeners[i]);
            }
        }
    }

    /**
     * 判断该Item是否为当前显示的页面。
     */
    private boolean isCurrentPage() {
        // Outside RecyclerPreviewActivity, currentPos stays equal to position, so the page counts
        // as current. Example: position 3 while the activity shows 4 gives false.
        int currentPos = position;
        if(activity != null && activity instanceof RecyclerPreviewActivity) {
            currentPos = ((RecyclerPreviewActivity) activity).getCurrentPosition();
        }
        return position == currentPos;
    }
}
