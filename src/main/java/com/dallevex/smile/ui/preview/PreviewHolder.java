/*
 * Shows one wallpaper as a full-height preview page in a RecyclerView and lets the user play it,
 * mark it as a favorite, open its linked app and set it as the live wallpaper. bindWallpaper
 * drives each bind: it registers the holder as a lifecycle observer of the hosting activity,
 * resets the download wait and picks the video to display. It then builds the toolbar and the
 * views, and attaches a cache listener for the wallpaper's video URL. Apply runs at once when the
 * video is local or cached. Otherwise it starts a download, and the cache listener finishes the
 * apply at 100% if this page is still the current one. On ON_DESTROY the listener is removed from
 * VideoCacheManager.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.danikula.videocache.CacheListener;
import com.dallevex.smile.R;
import com.dallevex.smile.SmileUtils;
import com.dallevex.smile.analytics.AnalyticsManager;
import com.dallevex.smile.api.ListApi;
import com.dallevex.smile.common.EffectPrefs;
import com.dallevex.smile.cache.VideoCacheManager;
import com.dallevex.smile.gson.ApiVideo;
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
import com.jy.base.util.LogUtils;
import com.jy.base.util.StringUtils;
import com.jy.base.util.ViewUtils;
import com.jy.base.util.imageloader.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PreviewHolder extends RecyclerView.ViewHolder implements LifecycleObserver {

    /**
     * Each view field is filled by ButterKnife.bind in the constructor through
     * PreviewHolder_ViewBinding, so every id must exist in the inflated layout.
     */
    @BindView(R.id.image_cover)
    ImageView cover;
    @BindView(R.id.play)
    ImageView play;
    @BindView(R.id.favorite)
    ImageView favorite;
    @BindView(R.id.video_view_container)
    FrameLayout videoViewContainer;

    @BindView(R.id.apply)
    CardView apply;
    @BindView(R.id.progress_bar)
    ProgressBar mProgress;
    @BindView(R.id.text_apply)
    TextView applyText;
    /**
     * Its height is set from the screen size in setupViews, and its aspect ratio comes from
     * displayVideo.
     */
    @BindView(R.id.video_container)
    AutoAspectFrameLayout container;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * A hint beside the linked-app icon; once dismissed it stays hidden for every later wallpaper.
     */
    @BindView(R.id.link_tip)
    View tipView;

    /**
     * Must be both a LifecycleOwner and an AppCompatActivity, because bindWallpaper and
     * setupToolbar cast it to each.
     */
    private Activity activity;

    private ApiWallpaper wallpaper;

    /**
     * Mirrors whether LocalWallpaperStore holds wallpaper.videoUrl; it is read again on every
     * setupViews and flipped by toggleFavorite.
     */
    boolean isFavorite;
    /**
     * Set when apply is tapped before the video is fully cached. The cache listener applies the
     * wallpaper at 100% and then clears this flag; a new bind clears it too.
     */
    private boolean isWaitingForDownload;

    /**
     * Kept after registration so that the next bind or ON_DESTROY can unregister it from
     * VideoCacheManager.
     */
    private CacheListener cacheListener;
    private String currentVideoUrl;
    /**
     * For a lover wallpaper this is the selected entry of wallpaper.videos, otherwise the
     * wallpaper itself; it supplies the page's size and cover.
     */
    private ApiVideo displayVideo;
    /**
     * The adapter position from the last bind, which isCurrentPosition compares against the
     * activity's page.
     */
    private int position;

    public PreviewHolder(View itemView,Activity activity) {
        super(itemView);

        // Must run before any view field is touched; until then every bound field is null.
        ButterKnife.bind(this, itemView);
        this.activity = activity;
    }

    /**
     * object must be an ApiWallpaper, or the cast fails. this.wallpaper is set before setupToolbar
     * because hasLinkApp is read there. setupViews resets the progress to 0 before
     * registerCacheListener may raise it to 100.
     */
    public void bindWallpaper(int position, Object object) {
        ((LifecycleOwner)activity).getLifecycle().addObserver(this);
        this.position = position;
        ApiWallpaper wallpaper = (ApiWallpaper) object;
        this.wallpaper = wallpaper;
        // A wait left by the previous wallpaper of a recycled holder no longer holds.
        isWaitingForDownload = false;

        // Example: a lover wallpaper with selectedVideoIndex 1 shows videos.get(1); the index must
        // lie within videos.
        displayVideo = wallpaper.isLoverWallpaper() ? wallpaper.videos.get(wallpaper.selectedVideoIndex) : wallpaper;

        setupToolbar();
        setupViews();

        registerCacheListener();

        LogUtils.Logger.log("PreviewHolder: " + position);
    }

    protected void setupViews() {
        mProgress.setProgress(0);
        applyText.setText(R.string.set_live_wallpaper);
        container.setAutoAspect(1);
        container.setAspectRatio(displayVideo.width, displayVideo.height);
        // Height is the screen height minus the status bar minus 124dp. Example: a 1920 px screen
        // with a 72 px status bar at density 3 gives 1920 - 72 - 372 = 1476 px. requestLayout is
        // needed because the params were changed in place.
        container.getLayoutParams().height = DisplayUtil.getScreenHeight() - SmileUtils.getStatusBarHeight() - DisplayUtil.dpToPx(124.0F);
        container.requestLayout();

        // Loads the video URL into the cover when there is no cover image. The application context
        // keeps the request from being tied to the activity.
        Glide.with(BaseApp.getInstance()).load(StringUtils.isEmpty(displayVideo.coverImage) ? displayVideo.videoUrl : displayVideo.coverImage).into(cover);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback goes through the one SharedPlayer, which the activity pauses, resumes
                // and releases, and which is released on every page change.
                SharedPlayer.getInstance().play(wallpaper, videoViewContainer, 0);
            }
        });

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyWallpaper();
            }
        });

        // Favorite state is keyed by the wallpaper's video URL, not by its id.
        isFavorite = LocalWallpaperStore.containsVideo(wallpaper.videoUrl);
        favorite.setImageResource(isFavorite ? R.drawable.ic_favorite_red : R.drawable.ic_favorite_white);

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
    }

    /**
     * Leaves the progress at 100 for local or already cached videos; only a remote, uncached URL
     * gets a listener.
     */
    private void registerCacheListener() {
        // Removes the previous bind's listener so that a recycled holder stops receiving progress
        // for a URL it no longer shows.
        if (cacheListener != null) {
            LogUtils.Logger.log("PreviewHolder reUse Url:" + currentVideoUrl);
            VideoCacheManager.getInstance().unregisterListener(cacheListener);
        }
        currentVideoUrl = wallpaper.videoUrl;
        LogUtils.Logger.log("Preview Holder new Url: " + currentVideoUrl);
       // A URL that is not http is treated as a local file that needs no download.
       if(!SmileUtils.isHttpUrl(currentVideoUrl)){
            mProgress.setProgress(100);
        }else {
            if ( VideoCacheManager.getInstance().isCached(currentVideoUrl)) {
                mProgress.setProgress(100);
            } else {
                cacheListener = new CacheListener() {
                    @Override
                    public void onCacheAvailable(File file, String url, int percentsAvailable) {
                        // Percent values 0 to 100 go straight into the bar.
                        mProgress.setProgress(percentsAvailable);
                        // Applying needs the complete file, so the cache is checked again and not
                        // just the reported percent.
                        if (percentsAvailable == 100 && VideoCacheManager.getInstance().isCached(url)) {
                            LogUtils.Logger.log(file.getAbsolutePath() + "---url---" + url);
                            applyText.setText(R.string.set_live_wallpaper);
                            // Only the page currently in view applies. A page the user has
                            // scrolled away from keeps its wait flag until it is bound again.
                            if (isWaitingForDownload && isCurrentPosition()) {
                                applyWallpaper();
                                isWaitingForDownload = false;
                            }
                        }
                    }
                };
                VideoCacheManager.getInstance().registerListener(cacheListener, currentVideoUrl);
                LogUtils.Logger.log("register");
            }
        }
    }

    /**
     * Three cases: a local URL applies directly, a cached URL applies from its cache path, and
     * anything else starts a download and waits.
     */
    private void applyWallpaper() {
        String videoUrl = wallpaper.videoUrl;
        if(!SmileUtils.isHttpUrl(videoUrl)){
            setAsLiveWallpaper(wallpaper, videoUrl);
        }else {
            if (VideoCacheManager.getInstance().isCached(videoUrl)) {
                setAsLiveWallpaper(wallpaper, VideoCacheManager.getInstance().getCachedPath(videoUrl));
            } else {
                // Repeated taps while waiting start no second download.
                if (!isWaitingForDownload) {
                    isWaitingForDownload = true;

                    ListApi.startDownload(VideoCacheManager.getInstance().getCachedPath(videoUrl));

                    applyText.setText(R.string.msg_wait);
                }
            }
        }

    }

    /**
     * Uses store slot 0, while setAsLiveWallpaper uses slots 1 and 2. Every toggle writes to the
     * store and broadcasts the change with no payload.
     */
    private void toggleFavorite() {
        if (isFavorite) {
            favorite.setImageResource(R.drawable.ic_favorite_white);
            LocalWallpaperStore.remove(wallpaper, 0);
        } else {
            favorite.setImageResource(R.drawable.ic_favorite_red);
            LocalWallpaperStore.add(wallpaper, 0);
        }
        isFavorite = !isFavorite;

        Api.notifySuccess(Api.API_NOTIFY_FAVORITEWALLPAPER_CHANGED, null);
    }

    /**
     * Each bind makes this holder's toolbar the activity's action bar, so the most recently bound
     * page owns it.
     */
    protected void setupToolbar() {
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        TextView title = toolbar.findViewById(R.id.title);
        if (title != null) {
            title.setText("");
        }

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Back closes the whole preview activity, not just this page.
        toolbar.setNavigationOnClickListener(v -> activity.finish());

        ImageView appLink = toolbar.findViewById(R.id.iv_right);
        // Both branches set visibility, so a recycled holder never keeps the previous wallpaper's
        // icon or tip.
        if (wallpaper.hasLinkApp()) {
            setupLinkTip();

            ImageLoader.loadRounded(BaseApp.getInstance(), appLink, wallpaper.appIcon, DisplayUtil.dpToPx(2.0F));
            ViewUtils.applyClickFeedback(appLink);
            appLink.setVisibility(View.VISIBLE);
            appLink.setOnClickListener(v -> {
                hideLinkTip();
                openLinkedApp();
            });
        } else {
            appLink.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Stays hidden once the user has dismissed it, because the dismissal is stored in EffectPrefs.
     */
    private void setupLinkTip() {
        if (EffectPrefs.isLinkTipDismissed() || !wallpaper.hasLinkApp()) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            ViewUtils.applyClickFeedback(tipView);
            tipView.setOnClickListener(v -> {
                hideLinkTip();
                openLinkedApp();
            });
        }
    }

    /**
     * Order: log the click, choose the target path, copy the video there if it is missing, ask the
     * service to set it, then record it in the store.
     */
    private void setAsLiveWallpaper(final ApiWallpaper wallpaper, String localVideoPath) {
        // Copied into a final local so that the anonymous HashMap subclasses can read it.
        final long wallpaperId = wallpaper.id;
        AnalyticsManager.getInstance().logEventWithParams("event_set_live_wallpaper_click", new HashMap<String, String>() {{
            put("id", String.valueOf(wallpaperId));
        }});

        // Created wallpapers use the given path as their target. Others keep an earlier
        // selectedVideoPath, or take localPath(0).
        if (wallpaper.isCreatedWallpaper()) {
            wallpaper.selectedVideoPath = localVideoPath;
        } else {
            if (TextUtils.isEmpty(wallpaper.selectedVideoPath)) {
                wallpaper.selectedVideoPath = wallpaper.localPath(0);
            }
        }

        // Uri.parse(...).getPath() turns a file URI into a plain path. A failed copy shows an
        // error and returns before the wallpaper is set or stored.
        if (!new File(wallpaper.selectedVideoPath).exists()) {
            boolean result = FileUtils.copyFile(Uri.parse(localVideoPath).getPath(), wallpaper.selectedVideoPath);
            if (!result) {
                Toast.makeText(activity, R.string.msg_set_wallpaper_error, Toast.LENGTH_LONG).show();
                return;
            }

            TrimUtils.scanMediaFile(activity, wallpaper.selectedVideoPath);
        }

        // The outcome arrives through the callback; success sends the user to the home screen.
        VideoWallpaperService.setWallpaper(activity, wallpaper.selectedVideoPath, new VideoWallpaperService.SetWallpaperCallback() {
            @Override
            public void onSetWallpaperDone(boolean result) {
                if (result) {
                    SmileUtils.goToHome(activity);
                } else {
                    Toast.makeText(activity, R.string.msg_set_wallpaper_error, Toast.LENGTH_SHORT).show();
                }

                AnalyticsManager.getInstance().logEventWithParams("event_set_live_wallpaper_done", new HashMap<String, String>() {{
                    put("id", String.valueOf(wallpaperId));
                    put("result", String.valueOf(result));
                }});
            }
        });

        // Runs right after the request is made, without waiting for the callback, so the wallpaper
        // is stored whatever the result.
        if (this.wallpaper.isCreatedWallpaper()) {
            this.wallpaper.createdTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            LocalWallpaperStore.add(this.wallpaper, 2);
        } else {
            LocalWallpaperStore.add(this.wallpaper, 1);
            Api.notifySuccess(Api.API_NOTIFY_DOWNLOADWALLPAPER_CHANGED, null);
        }
    }

    /**
     * The dismissal is persisted, so the tip is also hidden for later wallpapers.
     */
    private void hideLinkTip() {
        tipView.setVisibility(View.GONE);
        EffectPrefs.setLinkTipDismissed(true);
    }

    /**
     * Launches the app if it is installed, otherwise opens its store page.
     */
    private void openLinkedApp() {
        String packageName = wallpaper.packageName;
        if (PackageUtils.isInstalled(activity, packageName)) {
            PackageUtils.launch(activity, packageName);
        } else {
            PackageUtils.openStore(activity, packageName);
        }
    }

    /**
     * Called when the hosting activity is destroyed, because bindWallpaper registers this holder
     * as its observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregisterCacheListener(){
        if (cacheListener != null) {
            VideoCacheManager.getInstance().unregisterListener(cacheListener);
        }
        LogUtils.Logger.log("unregister");
    }

    /**
     * Outside RecyclerPreviewActivity this is always true. Example: a holder bound at 3 while the
     * activity is on page 5 returns false.
     */
    private boolean isCurrentPosition(){
        int currentPosition = position;
        if(activity != null && activity instanceof RecyclerPreviewActivity){
            currentPosition = ((RecyclerPreviewActivity) activity).getCurrentPosition();
        }
        return position == currentPosition;
    }
}
