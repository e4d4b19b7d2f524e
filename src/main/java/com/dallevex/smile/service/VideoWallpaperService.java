/*
 * Plays a chosen video file as a live wallpaper. The static setWallpaper stores the request in
 * memory and through EffectPrefs. It then either hands the request to the running wallpaper engine
 * or opens the system live-wallpaper chooser, and onActivityResult finishes that second path. The
 * current non-preview engine is kept in a static field that BaseEngine sets and clears. GLEngine
 * runs its own looper thread that owns the EGL context, a render, a SurfaceTexture and a
 * VideoDecoder. Main-thread engine callbacks become messages for RenderHandler, and each decoded
 * frame comes back as a render-frame message that is drawn and swapped to the screen.
 */
package com.dallevex.smile.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.dallevex.smile.R;
import com.dallevex.smile.analytics.AnalyticsManager;
import com.dallevex.smile.common.EffectPrefs;
import com.dallevex.smile.common.StorageUtil;
import com.dallevex.smile.diy.VideoFlow;
import com.dallevex.smile.gles.DecodeListener;
import com.dallevex.smile.gles.EglCore;
import com.dallevex.smile.gles.EglWindowSurface;
import com.dallevex.smile.gles.VideoDecoder;
import com.dallevex.smile.service.render.CubeRender;
import com.dallevex.smile.service.render.PlainRender;
import com.dallevex.smile.service.render.SpriteRender;
import com.jy.base.BaseApp;
import com.jy.base.util.FileUtils;
import com.jy.base.util.LogUtils.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class VideoWallpaperService extends WallpaperService {

    /**
     * Fixed internal destination for an applied video. When a change succeeds, applyResult deletes
     * this file and copies the chosen video here, so the saved params can point at this file
     * instead of the source path.
     */
    public static final File wallpaperFile = new File(StorageUtil.getStorageDir("Internal", true), "wallpaper.mp4");

    private static final String TAG = VideoWallpaperService.class.getSimpleName();

    /**
     * The latest request from setWallpaper, held in memory. A static field starts out null in a
     * new process, and currentParams then falls back to the pending params persisted in
     * EffectPrefs.
     */
    private static Params pendingParams;
    /**
     * Set only on the chooser path. onActivityResult calls it once and clears it, and the
     * service's onDestroy also clears it.
     */
    private static SetWallpaperCallback pendingCallback;
    /**
     * The live, non-preview engine. BaseEngine.onCreate sets it, and clearEngine removes it only
     * while it still holds that same engine. Null means there is no running engine to take a
     * change in place.
     */
    private static BaseEngine engine;

    /**
     * Kept in a field so that unregisterPreferenceListener can pass the same instance that was
     * registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Convenience overload that always starts the video muted.
     */
    public static void setWallpaper(Activity activity, String path, SetWallpaperCallback callback) {
        setWallpaper(activity, path, true, callback);
    }

    public static void setWallpaper(Activity activity, String path, boolean muted,
                                    SetWallpaperCallback callback) {
        // Fails fast with a RuntimeException for a null or empty path, or for a file that does not
        // exist, before any state is saved.
        if (!isValidPath(path)) {
            throw new RuntimeException("invalid video path");
        }
        Params params = new Params();
        params.path = path;
        params.muted = muted;

        // The request is persisted before anything else, so an engine created later, even in a new
        // process, can still find it through currentParams.
        EffectPrefs.savePendingParams(params);

        pendingParams = params;
        // With a live engine, the change is applied in place. GLEngine posts the result back on
        // the main thread, or reports false at once if its render thread is not running.
        // applyResult copies the file only when isChanged is true.
        if (engine != null) {
            engine.changeWallpaper(params, new ChangeWallpaperCallback() {
                @Override
                public void onWallpaperChanged(boolean isChanged) {
                    applyResult(params, isChanged);
                    callback.onSetWallpaperDone(isChanged);
                }
            });
        } else {
            // With no engine, the system chooser is opened instead. The host activity must forward
            // its result to onActivityResult, which is the only place pendingCallback is ever
            // invoked.
            pendingCallback = callback;
            if (activity != null) {
                try {
                    Intent intent = new Intent(
                            WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(activity, VideoWallpaperService.class));
                    // The request code 1024 is not checked by onActivityResult here, so the
                    // forwarding activity decides which results to pass on.
                    activity.startActivityForResult(intent, 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure to open the chooser is logged and shown as a toast.
                    // pendingCallback stays set and is not called here.
                    Logger.error("%s start wallpaper preview failed", TAG);
                    Toast.makeText(activity, R.string.msg_set_wallpaper_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Prefers the in-memory pending params and otherwise the persisted ones. The result may be
     * null.
     */
    private static Params currentParams() {
        Params pending = pendingParams;
        return pending == null ? EffectPrefs.getPendingParams() : pending;
    }

    /**
     * Falls back to the last applied wallpaper params when the pending ones are missing or name a
     * file that no longer exists. For example, if the pending video was deleted, the saved params
     * (which usually point at wallpaperFile) are used. The result can still be null or invalid, so
     * callers check isValid.
     */
    private static Params validParams() {
        Params params = currentParams();
        if (params == null || !params.isValid()) {
            params = EffectPrefs.getWallpaperParams();
        }
        return params;
    }

    /**
     * Runs only on success. The old wallpaperFile is deleted and the chosen video copied in. If
     * copyFile reports failure, params keep the original path and are saved anyway. This mutates
     * the params object passed in, which from setWallpaper is the same object held in
     * pendingParams.
     */
    private static void applyResult(Params params, boolean isChanged) {
        if (isChanged) {
            wallpaperFile.delete();
            if (FileUtils.copyFile(params.path,
                    wallpaperFile.getAbsolutePath())) {
                params.path = wallpaperFile.getAbsolutePath();
            }
            EffectPrefs.saveWallpaperParams(params);
        }
    }

    /**
     * Acts only if a non-preview engine exists by the time the chooser returns. Success is judged
     * by whether the current system live wallpaper belongs to this app's package, not by
     * resultCode. When engine is null, pendingCallback is left set and not called.
     */
    public static void onActivityResult(Activity activity, int requestCode,
                                        int resultCode, Intent data) {
        if (engine != null) {
            final boolean isApplied = isWallpaperPackage(activity, activity.getPackageName());
            applyResult(currentParams(), isApplied);
            if (pendingCallback != null) {
                pendingCallback.onSetWallpaperDone(isApplied);
                pendingCallback = null;
            }
        }
    }

    public static boolean isWallpaperPackage(Context context, String packageName) {
        // WallpaperInfo is null when the current wallpaper is not a live wallpaper, and that case
        // counts as false.
        final WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && info.getPackageName().equals(packageName);
    }

    private static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Used when no valid video is available, to reset to the system default wallpaper. An
     * IOException is only logged.
     */
    private static void clearToDefaultWallpaper() {
        try {
            WallpaperManager.getInstance(BaseApp.getInstance()).clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerPreferenceListener();
        // Notification channels exist from Android O onward, and the foreground notification needs
        // one there. It is created with minimum importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("wallpaper", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "wallpaper");
        builder.setSmallIcon(android.R.drawable.ic_media_play);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        // Keeps the service in the foreground with notification id 1 for as long as it lives.
        startForeground(1, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPreferenceListener();
        // Static state outlives the service instance, so it is cleared here to keep a later
        // setWallpaper from using a dead engine or an old callback.
        pendingCallback = null;
        engine = null;
    }

    private void registerPreferenceListener() {
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                // Only the render-type key reacts. The new type is read back through
                // EffectPrefs.getCurrentEffect rather than from sharedPreferences directly.
                if (key.equals("sp_wallpaper_render_type")) {
                    onRenderTypeChanged(EffectPrefs.getCurrentEffect());
                }
            }
        };
        getSharedPreferences("sp_wallpaper", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    private void unregisterPreferenceListener() {
        getSharedPreferences("sp_wallpaper", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Only GLEngine supports switching renders. With no engine, or another engine type, the change
     * is ignored until a new engine reads the preference at surface creation.
     */
    private void onRenderTypeChanged(int renderType) {
        Log.d(TAG, "onWallpaperRenderTypeChanged renderType:" + renderType);
        if (engine != null) {
            if (engine instanceof GLEngine) {
                ((GLEngine) engine).changeWallpaperRender(renderType);
            }
        }
    }

    @Override
    public Engine onCreateEngine() {
        // Every engine, preview or live, is a new GLEngine with its own render thread.
        return new GLEngine();
    }

    void setEngine(BaseEngine engine) {
        // Replaces whatever engine was held before.
        VideoWallpaperService.engine = engine;
    }

    void clearEngine(Engine engine) {
        // The identity check stops a preview or older engine that is being destroyed from clearing
        // a newer registered engine.
        if (VideoWallpaperService.engine == engine) {
            VideoWallpaperService.engine = null;
        }
    }

    /**
     * Engine that plays the video with a MediaPlayer drawing straight into the wallpaper surface,
     * with no GL stage in between.
     */
    class PlayerEngine extends BaseEngine {

        private MediaPlayer mPlayer;

        @Override
        public void onDestroy() {
            super.onDestroy();
            releasePlayer();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Logger.debug("%s wallpaper visibility changed, visible:%b", TAG,
                    visible);

            try {
                if (mPlayer != null) {
                    // Becoming visible restarts the video from the start. Becoming hidden pauses
                    // it.
                    if (visible) {
                        mPlayer.seekTo(0);
                        mPlayer.start();
                    } else {
                        mPlayer.pause();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(
                        "%s start/pause player failed", TAG);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // validParams is read on each surface creation, so a pending request wins over the
            // saved wallpaper as long as its file still exists.
            Params params = validParams();
            Logger.debug("%s onSurfaceCreated with pending params:%s", TAG,
                    params);
            if (params != null && params.isValid()) {
                Logger.debug("%s on surface created", TAG);
                startPlayer(params, holder.getSurface());
            } else {
                // With no usable video, the wallpaper is reset to the system default and the bad
                // params are reported to analytics.
                clearToDefaultWallpaper();
                AnalyticsManager.getInstance().logEventWithDesc("event_wallpaper_invalid_params",
                        String.format(Locale.ENGLISH, "invalid params:%s", params == null ? "null" : params.toString()));
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Logger.debug(
                    "%s on surface changed, width:%d, height:%d, format:%d", TAG,
                    width, height, format);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            Logger.debug("%s on surface destroyed", TAG);
            releasePlayer();
        }

        /**
         * Any previous player is released first, so at most one MediaPlayer draws into the
         * surface. prepare is synchronous. On any failure the player is released, leaving mPlayer
         * null.
         */
        private void startPlayer(Params params, Surface surface) {
            if (mPlayer != null) {
                releasePlayer();
            }

            mPlayer = new MediaPlayer();
            mPlayer.setSurface(surface);
            try {
                // A muted request sets volume 0 on both channels; otherwise both are set to full
                // volume.
                float volume = params.muted ? 0.0f : 1.0f;
                mPlayer.setDataSource(params.path);
                mPlayer.setLooping(true);
                mPlayer.setVolume(volume, volume);
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                releasePlayer();
                Logger.error("%s start player failed", TAG);
            }
        }

        /**
         * stop can throw in some player states, so it is caught separately, letting release and
         * the null reset always run.
         */
        private void releasePlayer() {
            if (mPlayer != null) {
                try {
                    mPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPlayer.release();
                mPlayer = null;
            }
        }

        /**
         * ok only reflects that a surface holder existed. startPlayer catches its own errors, so a
         * playback failure still reports true.
         */
        @Override
        void changeWallpaper(Params params, ChangeWallpaperCallback callback) {
            boolean ok = false;
            if (getSurfaceHolder() != null) {
                releasePlayer();
                startPlayer(params, getSurfaceHolder().getSurface());
                ok = true;
            }
            callback.onWallpaperChanged(ok);
        }
    }


    /**
     * Carries the params and the callback together in a single Message.obj.
     */
    private class ChangeWallpaperParams {

        Params params;
        ChangeWallpaperCallback callback;

    }

    /**
     * Main-thread callbacks go through send* methods that post messages to RenderHandler. The
     * matching handle* methods run on the render thread, where every GL object is created, used
     * and released. The thread starts in onSurfaceCreated and ends after the surface-destroyed
     * message quits its looper.
     */
    class GLEngine extends BaseEngine implements SurfaceTexture.OnFrameAvailableListener,
            Runnable {

        /**
         * Message codes that RenderHandler switches on. Each one maps to one handle* method.
         */
        static final int MSG_SURFACE_CREATED = 1;
        static final int MSG_SURFACE_CHANGED = 2;
        static final int MSG_SURFACE_DESTROYED = 3;
        static final int MSG_RENDER_FRAME = 4;
        static final int MSG_PAUSE = 5;
        static final int MSG_RESUME = 6;
        static final int MSG_CHANGE_WALLPAPER = 7;
        static final int MSG_SINGLE_TAP = 8;
        static final int MSG_DOUBLE_TAP = 9;
        static final int MSG_CHANGE_WALLPAPER_RENDER = 10;

        private static final boolean SWIPE_ENABLED = true;
        private static final boolean SINGLE_TAP_ENABLED = false;
        private static final boolean DOUBLE_TAP_ENABLED = true;

        /**
         * Guards mRunning, mReady and mRenderHandler, which the main thread and the render thread
         * both read and write.
         */
        private final Object mReadyFence = new Object();
        private Thread mRenderThread;
        private RenderHandler mRenderHandler;
        /**
         * True from the moment a thread start is requested until its looper exits. Send methods
         * post only while this holds.
         */
        private boolean mRunning;
        /**
         * Becomes true once the render thread has built mRenderHandler. startThreadWait blocks
         * until then.
         */
        private boolean mReady;
        private EglCore mEglCore;
        private EglWindowSurface mDisplaySurface;
        private SurfaceTexture mSurfaceTexture;
        /**
         * Decodes the video into a Surface wrapping mSurfaceTexture, and reports each frame
         * through its DecodeListener.
         */
        private VideoDecoder mPlayer;
        private WallpaperRender mRender;
        private boolean mDestroyed;
        /**
         * Written under GLEngine.this on the main thread and rechecked under the same lock on the
         * render thread.
         */
        private boolean mPaused;
        /**
         * The last surface size, stored so that a render switch can reapply it without a new
         * surface-changed event.
         */
        private int mPreviewWidth;
        private int mPreviewHeight;
        /**
         * Main-looper handler used to deliver change callbacks back on the main thread.
         */
        private Handler mHandler;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            sendDestroy();
        }

        @Override
        public void onSwipeGesture(OnSwipeListener.Direction direction) {
            if (isPreview()) {
            }
        }

        @Override
        void onSingleTapGesture() {
            // single tap is disabled
        }

        private void sendSingleTap() {
            if (isRunning()) {
                Message msg = mRenderHandler.obtainMessage(GLEngine.MSG_SINGLE_TAP);
                mRenderHandler.sendMessage(msg);
            }
        }

        /**
         * Runs on the render thread. The render updates its own state, and its new config is
         * pushed to the decoder so the two stay matched.
         */
        private void handleSingleTap() {
            if (mRender != null && mPlayer != null) {
                mRender.onSingleTap();
                mPlayer.setRenderConfig(mRender.getRenderConfig());
            }
        }

        @Override
        void onDoubleTapGesture() {
            // Double tap is gated by a compile-time flag, so turning it off drops the gesture
            // before any message is sent.
            if (!DOUBLE_TAP_ENABLED) {
                return;
            }
            sendDoubleTap();
        }

        private void sendDoubleTap() {
            if (isRunning()) {
                Message msg = mRenderHandler.obtainMessage(GLEngine.MSG_DOUBLE_TAP);
                mRenderHandler.sendMessage(msg);
            }
        }

        /**
         * Same pattern as the single tap: the render changes first, then the decoder receives the
         * updated render config.
         */
        private void handleDoubleTap() {
            if (mRender != null && mPlayer != null) {
                mRender.onDoubleTap();
                mPlayer.setRenderConfig(mRender.getRenderConfig());
            }
        }

        /**
         * Called from the preference listener on the main thread. The change is dropped when the
         * render thread is not running.
         */
        void changeWallpaperRender(int renderType) {
            sendChangeWallpaperRender(renderType);
        }

        private void sendChangeWallpaperRender(int renderType) {
            if (isRunning()) {
                Message msg = mRenderHandler.obtainMessage(GLEngine.MSG_CHANGE_WALLPAPER_RENDER);
                msg.arg1 = renderType;
                mRenderHandler.sendMessage(msg);
            }
        }

        /**
         * Runs on the render thread with the EGL context current. The decoder stops before the
         * SurfaceTexture it writes into is released, and both go before the render that owns the
         * texture id. A new render and texture are then built, and the decoder restarts through
         * handleSurfaceChanged.
         */
        private void handleChangeWallpaperRender(int renderType) {
            if (mPlayer != null) {
                mPlayer.stop(true).release();
                mPlayer = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }

            if (mRender != null) {
                mRender.release();
                mRender = null;
            }

            mRender = createRender(renderType);
            mRender.init();

            mSurfaceTexture = new SurfaceTexture(mRender.getTextureId());
            mSurfaceTexture.setOnFrameAvailableListener(this);

            // Reapplies the stored size and restarts the decoder on the new texture, using
            // whatever validParams returns at this moment.
            handleSurfaceChanged(validParams(), mPreviewWidth, mPreviewHeight);
        }

        @Override
        void changeWallpaper(Params params, ChangeWallpaperCallback callback) {
            final ChangeWallpaperParams changeParams = new ChangeWallpaperParams();
            changeParams.params = params;
            changeParams.callback = callback;
            sendChangeWallpaper(changeParams);
        }

        /**
         * When the render thread is not running, the callback gets false at once on the caller's
         * thread, with nothing posted.
         */
        private void sendChangeWallpaper(final ChangeWallpaperParams changeParams) {
            if (isRunning()) {
                Message msg = mRenderHandler
                        .obtainMessage(GLEngine.MSG_CHANGE_WALLPAPER);
                msg.obj = changeParams;
                mRenderHandler.sendMessage(msg);
            } else if (changeParams.callback != null) {
                Log.e(TAG,
                        "change wallpaper but thread not running");
                changeParams.callback.onWallpaperChanged(false);
            }
        }

        /**
         * Runs on the render thread and reports true once startPlayer returns. The callback is
         * posted to the main thread, so applyResult and the caller's callback from setWallpaper
         * both run there.
         */
        private void handleChangeWallpaper(final ChangeWallpaperParams cwp) {
            startPlayer(cwp.params);
            mRender.onWallpaperChanged();

            Log.d(TAG, "change wallpaper done");

            if (cwp.callback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cwp.callback.onWallpaperChanged(true);
                    }
                });
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            try {
                // Nothing happens before a decoder exists. handleSurfaceChanged applies mPaused
                // when it creates one.
                if (mPlayer != null) {
                    if (visible) {
                        resume();
                    } else {
                        pause();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(
                        "%s start/pause player failed", TAG);
            }
        }

        /**
         * Setting mPaused under the lock before posting means repeated hide events send only one
         * pause message.
         */
        public void pause() {
            synchronized (GLEngine.this) {
                if (!mPaused) {
                    mPaused = true;
                    sendPause();
                }
            }
        }

        private void sendPause() {
            if (isRunning()) {
                Message msg = mRenderHandler
                        .obtainMessage(GLEngine.MSG_PAUSE);
                mRenderHandler.sendMessage(msg);
            }
        }

        /**
         * Rechecks the flag because a resume may have cleared it after the pause was posted. In
         * that case this does nothing and the queued resume restarts playback.
         */
        private void handlePause() {
            synchronized (GLEngine.this) {
                if (mPaused) {
                    mPlayer.pause(true);
                }
            }
        }

        public void resume() {
            synchronized (GLEngine.this) {
                if (mPaused) {
                    mPaused = false;
                    sendResume();
                }
            }
        }

        private void sendResume() {
            if (isRunning()) {
                Message msg = mRenderHandler
                        .obtainMessage(GLEngine.MSG_RESUME);
                mRenderHandler.sendMessage(msg);
            }
        }

        /**
         * Mirrors handlePause: the decoder resumes only if no newer pause has set the flag again.
         */
        private void handleResume() {
            synchronized (GLEngine.this) {
                if (!mPaused) {
                    mPlayer.resume(true);
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Blocks the main thread until the render handler exists, so the surface-created
            // message below has somewhere to go. Looper order then makes it run before any
            // surface-changed message.
            startThreadWait();
            sendSurfaceCreated(holder.getSurface());
        }

        private void startThreadWait() {
            // If a thread is already running, no new one is started and the existing handler is
            // reused.
            synchronized (mReadyFence) {
                if (mRunning) {
                    Log.w(TAG, "GLEngine thread already running");
                } else {
                    mRunning = true;
                    mRenderThread = new Thread(this, "GLEngine Thread");
                    mRenderThread.start();
                    // The loop covers spurious wakeups. An interrupt is ignored and the wait
                    // repeats until mReady is set.
                    while (!mReady) {
                        try {
                            mReadyFence.wait();
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            // The looper must be prepared before the handler is built, so that the handler binds
            // to this thread's looper and not the main one.
            Looper.prepare();
            synchronized (mReadyFence) {
                mRenderHandler = new RenderHandler(this);
                mReady = true;
                mReadyFence.notify();
            }
            // Returns only after the looper quits, which the surface-destroyed message triggers.
            Looper.loop();

            Log.d(TAG, "GLEngine thread exiting");
            // Resets the flags so a later startThreadWait starts a fresh thread instead of posting
            // to this finished one.
            synchronized (mReadyFence) {
                mRunning = false;
                mReady = false;
                mRenderHandler = null;
            }
        }

        private boolean isRunning() {
            synchronized (mReadyFence) {
                return mRunning;
            }
        }

        private void sendSurfaceCreated(Surface surface) {
            if (isRunning()) {
                Message message = mRenderHandler.obtainMessage(
                        GLEngine.MSG_SURFACE_CREATED);
                message.obj = surface;
                mRenderHandler.sendMessage(message);
            }
        }

        /**
         * Runs on the render thread. The EGL context is made current on the window surface before
         * render init, because init and getTextureId need a current context. The render type comes
         * from the stored current effect.
         */
        private void handleSurfaceCreated(Surface surface) {
            mEglCore = new EglCore(null, 1);
            mDisplaySurface = new EglWindowSurface(mEglCore, surface, false);
            mDisplaySurface.makeCurrent();

            Log.d(TAG, "display surface created");

            mRender = createRender(EffectPrefs.getCurrentEffect());
            mRender.init();

            Log.d(TAG, "textureID=" + mRender.getTextureId());
            // The SurfaceTexture wraps the render's texture, so decoded frames land in the texture
            // that the render draws.
            mSurfaceTexture = new SurfaceTexture(mRender.getTextureId());
            mSurfaceTexture.setOnFrameAvailableListener(this);

            Log.d(TAG, "setup egl done");
        }

        /**
         * Type 1 gives CubeRender and type 2 gives SpriteRender. Any other value, such as 0 or 5,
         * falls back to PlainRender.
         */
        private WallpaperRender createRender(int renderType) {
            WallpaperRender render;
            switch (renderType) {
                case 1:
                    render = new CubeRender();
                    break;
                case 2:
                    render = new SpriteRender();
                    break;
                default:
                    render = new PlainRender();
                    break;
            }
            return render;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);

            // Checked on the main thread. With no valid video, the wallpaper is reset to the
            // system default and an analytics event is logged, so no decoder starts.
            final Params params = validParams();

            if (params != null && params.isValid()) {
                sendSurfaceChanged(params, width, height);
            } else {
                clearToDefaultWallpaper();
                AnalyticsManager.getInstance().logEventWithDesc("event_wallpaper_invalid_params",
                        String.format(Locale.ENGLISH, "invalid params:%s", params == null ? "null" : params.toString()));
            }
        }

        /**
         * Packs params into obj, width into arg1 and height into arg2. RenderHandler unpacks them
         * in that order.
         */
        void sendSurfaceChanged(Params params, int width, int height) {
            if (isRunning()) {
                Message msg = mRenderHandler.obtainMessage(
                        GLEngine.MSG_SURFACE_CHANGED);
                msg.obj = params;
                msg.arg1 = width;
                msg.arg2 = height;
                mRenderHandler.sendMessage(msg);
            }
        }

        /**
         * The size is stored so a render switch can reapply it. The decoder is recreated here when
         * the params name a usable video, and a pending pause is applied to it at once.
         */
        private void handleSurfaceChanged(Params params, int width, int height) {
            mPreviewWidth = width;
            mPreviewHeight = height;

            mRender.setSize(mPreviewWidth, mPreviewHeight);

            // A render switch passes validParams() unchecked; with no usable video no decoder starts.
            if (params == null || !params.isValid()) {
                return;
            }
            startPlayer(params);

            synchronized (GLEngine.this) {
                if (mPaused) {
                    mPlayer.pause(true);
                }
            }

            Log.d(TAG, "surface width:" + width + ", height:" + height);
        }

        /**
         * Needs handleSurfaceCreated to have run, since it uses mSurfaceTexture and mRender. Any
         * old decoder is stopped and released first, so only one decoder feeds the texture.
         */
        private void startPlayer(Params params) {
            if (mPlayer != null) {
                mPlayer.stop(true).release();
            }
            mPlayer = new VideoDecoder(new DecodeListener() {
                @Override
                public void postRender(long pts, int totalFrames) {
                    super.postRender(pts, totalFrames);
                    // Waits until the SurfaceTexture signals the frame, so the posted render step
                    // has an image to latch with updateTexImage.
                    awaitNewImage();
                    RenderFrameParams frameParams = new RenderFrameParams();
                    frameParams.updateSurfaceTexture = true;
                    frameParams.presentationTimeUsec = pts;
                    sendRenderFrame(frameParams);
                }
            });
            mPlayer.setLooping(true);
            mPlayer.setVideoSource(params.path, new Surface(mSurfaceTexture));
            VideoFlow.MediaInfo info = VideoFlow.probeMediaInfo(params.path);
            // Audio is added at offset 0 and volume 1.0, only when not muted and the probe
            // succeeds and reports an audio track.
            if (info != null && info.hasAudio) {
                if (!params.muted) {
                    mPlayer.addAudioSource(0,
                            params.path, 0, 1.0f);
                }
            }
            // The decoder gets the current render's config before starting, and again after every
            // tap or render change.
            mPlayer.setRenderConfig(mRender.getRenderConfig());
            mPlayer.start();
        }

        private void sendRenderFrame(RenderFrameParams frameParams) {
            if (isRunning()) {
                Message msg = mRenderHandler
                        .obtainMessage(GLEngine.MSG_RENDER_FRAME);
                msg.obj = frameParams;
                mRenderHandler.sendMessage(msg);
            }
        }

        private void handleRenderFrame(RenderFrameParams params) {
            drawFrame(params);
        }

        /**
         * updateTexImage latches the newest decoded frame into the texture and must run on the
         * thread holding the EGL context, which is the render thread. The viewport covers the
         * stored surface size, and swapBuffers presents the frame. It always returns true.
         */
        private boolean drawFrame(RenderFrameParams params) {
            if (params.updateSurfaceTexture) {
                mSurfaceTexture.updateTexImage();
            }
            GLES20.glViewport(0, 0, mPreviewWidth, mPreviewHeight);
            mRender.draw(mSurfaceTexture, 0);

            mDisplaySurface.swapBuffers();
            return true;
        }

        /**
         * Handshake between onFrameAvailable and awaitNewImage. mFrameAvailable is read and
         * written only while holding this lock.
         */
        private final Object mFrameSyncObject = new Object();
        private boolean mFrameAvailable;

        /**
         * For example, if no frame arrives within 500 ms, the wait logs, breaks and still clears
         * the flag, and postRender then posts the render-frame message anyway. An interrupt during
         * the wait is rethrown as a RuntimeException.
         */
        private void awaitNewImage() {
            final int TIMEOUT_MS = 500;

            synchronized (mFrameSyncObject) {
                while (!mFrameAvailable) {
                    try {
                        mFrameSyncObject.wait(TIMEOUT_MS);
                        if (!mFrameAvailable) {
                            Log.e(TAG,
                                    "surface frame wait timed out, drop frame");
                            break;
                        }
                    } catch (InterruptedException ie) {
                        throw new RuntimeException(ie);
                    }
                }
                // Consuming the signal here means the next wait needs a fresh frame.
                mFrameAvailable = false;
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (mFrameSyncObject) {
                if (mFrameAvailable) {
                    Log.w(TAG,
                            "mFrameAvailable already set, frame could be dropped");
                }
                mFrameAvailable = true;
                mFrameSyncObject.notifyAll();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            sendSurfaceDestroyed();
        }

        /**
         * join blocks the main thread until the render thread has torn down and its looper has
         * quit, and only runs when a thread was running.
         */
        private void sendSurfaceDestroyed() {
            if (isRunning()) {
                Message msg = mRenderHandler.obtainMessage(
                        GLEngine.MSG_SURFACE_DESTROYED);
                mRenderHandler.sendMessage(msg);
                // Waits for the thread to end, so a surface created right after starts a new one
                // rather than posting to the quitting looper.
                try {
                    mRenderThread.join();
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }

        /**
         * Surface loss means a full teardown, including the EGL context. The next surface creation
         * rebuilds everything on a new thread.
         */
        private void handleSurfaceDestroyed() {
            handleDestroy();
        }

        /**
         * Unlike the surface path, this does not wait for the thread. With no thread running,
         * teardown runs directly on the caller's thread.
         */
        private void sendDestroy() {
            if (isRunning()) {
                Message msg = mRenderHandler.obtainMessage(
                        GLEngine.MSG_SURFACE_DESTROYED);
                mRenderHandler.sendMessage(msg);
            } else {
                handleDestroy();
            }
        }

        /**
         * Release order follows dependency: the decoder, then the texture it feeds, then the
         * window surface and the render, and the EGL core last, since the others were created on
         * it. mPaused is reset so the next surface starts playing.
         */
        private void handleDestroy() {
            if (mPlayer != null) {
                mPlayer.stop(true).release();
                mPlayer = null;
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (mDisplaySurface != null) {
                mDisplaySurface.release();
                mDisplaySurface = null;
            }

            if (mRender != null) {
                mRender.release();
                mRender = null;
            }

            if (mEglCore != null) {
                mEglCore.release();
                mEglCore = null;
            }

            mPaused = false;
            mDestroyed = true;
        }
    }

    /**
     * Passed as Message.obj from the decoder callback to drawFrame. Decoded frames set
     * updateSurfaceTexture to true.
     */
    private static class RenderFrameParams {

        boolean updateSurfaceTexture;
        long presentationTimeUsec;

    }

    private static class RenderHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep a destroyed engine reachable. Messages
         * that arrive after it is collected are logged and dropped.
         */
        private WeakReference<GLEngine> mWeakEngine;

        RenderHandler(GLEngine engine) {
            mWeakEngine = new WeakReference<GLEngine>(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            GLEngine engine = mWeakEngine.get();
            if (engine == null) {
                Log.w(TAG, "RenderHandler with null engine");
            } else {
                // Render-frame messages arrive once per frame, so they are left out of the logs.
                if (msg.what != GLEngine.MSG_RENDER_FRAME) {
                    Log.d(TAG, "RenderHandler will handle msg:" + msg.what);
                }
                switch (msg.what) {
                    case GLEngine.MSG_SURFACE_CREATED:
                        engine.handleSurfaceCreated((Surface) msg.obj);
                        break;
                    case GLEngine.MSG_SURFACE_CHANGED:
                        engine.handleSurfaceChanged((Params) msg.obj, msg.arg1, msg.arg2);
                        break;
                    case GLEngine.MSG_SURFACE_DESTROYED:
                        engine.handleSurfaceDestroyed();
                        // Quitting after teardown ends Looper.loop in run, which then resets the
                        // running flags.
                        Looper.myLooper().quit();
                        break;
                    case GLEngine.MSG_RENDER_FRAME:
                        engine.handleRenderFrame((RenderFrameParams) msg.obj);
                        break;
                    case GLEngine.MSG_PAUSE:
                        engine.handlePause();
                        break;
                    case GLEngine.MSG_RESUME:
                        engine.handleResume();
                        break;
                    case GLEngine.MSG_CHANGE_WALLPAPER:
                        engine.handleChangeWallpaper((ChangeWallpaperParams) msg.obj);
                        break;
                    case GLEngine.MSG_SINGLE_TAP:
                        engine.handleSingleTap();
                        break;
                    case GLEngine.MSG_DOUBLE_TAP:
                        engine.handleDoubleTap();
                        break;
                    case GLEngine.MSG_CHANGE_WALLPAPER_RENDER:
                        engine.handleChangeWallpaperRender(msg.arg1);
                        break;
                }

                if (msg.what != GLEngine.MSG_RENDER_FRAME) {
                    Log.d(TAG, "RenderHandler did handle msg:" + msg.what);
                }
            }
        }
    }

    /**
     * Shared engine base: registers non-preview engines and sends touch gestures to the
     * onSwipeGesture, onSingleTapGesture and onDoubleTapGesture hooks.
     */
    abstract class BaseEngine extends Engine {

        /**
         * Built once per engine in onCreate. onTouchEvent feeds it every touch event.
         */
        private GestureDetector mGestureDetector;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Logger.debug("%s the engine created, isPreview:%b", TAG, isPreview());
            // Preview engines are never registered, so setWallpaper and the render-type listener
            // only ever reach the applied wallpaper's engine.
            if (!isPreview()) {
                setEngine(this);
            }
            // Without this, the engine would not receive touch events, and no gestures would be
            // detected.
            setTouchEventsEnabled(true);
            mGestureDetector = new GestureDetector(BaseApp.getInstance(), new OnSwipeListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    onDoubleTapGesture();
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onSingleTapGesture();
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onSwipe(Direction direction) {
                    onSwipeGesture(direction);
                    // A swipe is reported to the hook but returns false, so it is not marked as
                    // consumed.
                    return false;
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger.debug("%s the engine destroyed", TAG);
            // Clears the static engine only if it still points at this instance.
            clearEngine(this);
        }

        /**
         * Implementations report the outcome through the callback: true when the new video was
         * started, false when it could not be applied.
         */
        abstract void changeWallpaper(Params params, ChangeWallpaperCallback callback);

        @Override
        public void onTouchEvent(MotionEvent event) {
            mGestureDetector.onTouchEvent(event);
        }

        void onSwipeGesture(OnSwipeListener.Direction direction) {
            Log.d(TAG, "onSwipe direction:" + direction);
        }

        void onSingleTapGesture() {
            Log.d(TAG, "onSingleTap");
        }

        void onDoubleTapGesture() {
            Log.d(TAG, "onDoubleTap");
        }

    }

    /**
     * Internal result callback from an engine. GLEngine delivers true on the main thread, or false
     * synchronously.
     */
    interface ChangeWallpaperCallback {

        void onWallpaperChanged(boolean changed);

    }


    /**
     * Public callback for callers of setWallpaper. On the chooser path it only fires through
     * onActivityResult.
     */
    public interface SetWallpaperCallback {

        void onSetWallpaperDone(boolean isSet);

    }

    /**
     * Mutable request holder. applyResult can rewrite path to wallpaperFile after a successful
     * change.
     */
    public static class Params {

        public String path;
        public boolean muted;

        /**
         * Checked when called, so the same params become invalid once their file is deleted.
         */
        public boolean isValid() {
            return isValidPath(path);
        }

        @Override
        public String toString() {
            // Also used as the description text of the invalid-params analytics event.
            return "Params { path:" + path + ", muted:" + muted + " }";
        }

    }

}
