/*
 * Drives a video trim screen: an ijk video view previews the chosen file, and a 50 ms timer
 * reports the playback position to the event listener and loops playback inside the range held by
 * TrimManager. A background AsyncTask pulls scaled thumbnails with MediaMetadataRetriever, and
 * exportVideo hands the trim range and rectangles to the OffscreenEncoder. The playback methods do
 * nothing until setFrameInfo has created the view and the player has been prepared, because
 * videoView and mediaPlayer stay null until then. releaseTimerAndTask stops the timer, cancels the
 * thumbnail task and drops pending main-thread posts.
 */
package com.dallevex.smile.ui.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.danmaku.media.ijkplayer.IjkVideoView;
import com.dallevex.smile.common.EffectPrefs;
import com.dallevex.smile.diy.OffscreenEncoder;
import com.dallevex.smile.diy.VideoFlow;
import com.dallevex.smile.ui.select.VideoInfo;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class TrimPresenter implements TrimPlayer {
    private Timer positionTimer;
    private AsyncTask frameTask;
    /**
     * Checked by the thumbnail loop before each frame and set by cancelTask together with
     * AsyncTask.cancel, so the loop breaks at its next frame whether or not the interrupt is
     * noticed.
     */
    private boolean cancelled = false;
    private Handler mainHandler;
    private VideoInfo videoInfo;
    private Context context;

    private PlayerEventListener previewCallback;
    private PlaybackListener exportCallback;
    private ThumbnailCallback frameCallback;
    private IjkVideoView videoView;
    private IjkMediaPlayer mediaPlayer;
    /**
     * Set by setRange and read only by exportVideo, which turns them into the trim start and
     * length.
     */
    private long startTime;
    private long endTime;
    /**
     * Set by setMoveRect and setClipRect and copied into the VideoFlow as its full and crop areas
     * at export.
     */
    private Rect displayRect;
    private Rect cropRect;

    /**
     * The position timer starts polling right away, but stays idle until setFrameInfo creates the
     * video view; the thumbnail task is only built here and is run by loadThumbnails().
     */
    public TrimPresenter(final VideoInfo videoInfo, Context context) {
        this.context = context;
        this.videoInfo = videoInfo;
        mainHandler = new Handler(Looper.getMainLooper());
        positionTimer = new Timer();
        // Ticks on the Timer's own thread every 50 ms and posts the check to the main thread, so
        // the player is only driven from there.
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(() -> {
                    if (videoView != null) {
                        dispatchPosition(videoView.getCurrentPosition());
                    }
                });
            }
        }, 0, 50);
        // Only builds the thumbnail task; an AsyncTask can be executed once, so loadThumbnails
        // works once per presenter.
        addTask();
    }

    /**
     * Runs on the main thread; the listener call is posted behind it, the loop-back seek runs
     * directly.
     */
    private void dispatchPosition(final int pos) {
        // Reports and loops only while playing. With a range end of 10000, any position from 9800
        // up seeks back to the range start and restarts; a range end of 0 turns looping off.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mainHandler.post(() -> {
                if (previewCallback != null) {
                    previewCallback.onSeek(pos);
                }
            });
            // Loop back to the range start shortly before the range end
            if (pos >= TrimManager.getInstance().getRangeEnd() - 200 && TrimManager.getInstance().getRangeEnd() != 0) {
                seekAndStart(TrimManager.getInstance().getRangeStart(), TrimManager.getInstance().getRangeEnd());
            }
        }
    }

    /**
     * frameCallback must be set through setThumbnailCallback before thumbnails arrive, as the
     * posted call does not check it for null.
     */
    private void postFrame(final int i, final long time, final Bitmap bitmap, final float position) {
        mainHandler.post(() -> frameCallback.onThumbnailReady(i, time, bitmap));
    }


    private void postStatus(final int status) {
        mainHandler.post(() -> {
            TrimModels.TrimResult result = new TrimModels.TrimResult();
            result.code = status;
        });
    }

    @Override
    public void setRange(long start, long end) {
        startTime = start;
        endTime = end;
    }

    @Override
    public void setFrameInfo(TrimModels.FrameInfo frameInfo) {
        // The view is added to frameInfo.frame. The prepared listener keeps the cast
        // IjkMediaPlayer, enables accurate seek and starts playback if allowed, and fires onStart
        // only when it did start. previewCallback is called here unchecked, so it must be set
        // before preparation and layout.
        videoView = new IjkVideoView(context);
        frameInfo.frame.addView(videoView);
        videoView.setVideoPath(videoInfo.videoPath);
        videoView.setOnPreparedListener(mp -> {
            mediaPlayer = (IjkMediaPlayer) mp;
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "enable-accurate-seek", 1);

            if (startPlayback()) {
                previewCallback.onStart();
            }


            EffectPrefs.onVideoPrepared();
        });
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the size is reported once, after the view's first
                // layout.
                videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                previewCallback.onRangeChanged(videoView.getWidth(), videoView.getHeight());
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        videoView.setOnCompletionListener(iMediaPlayer -> {

        });
    }

    /**
     * Returns whether start was issued; EffectPrefs.isPlaybackAllowed gates every start path:
     * preparation, seekAndStart and play.
     */
    private boolean startPlayback() {
        boolean started = false;
        if (EffectPrefs.isPlaybackAllowed()) {
            started = true;
            mediaPlayer.start();
        }
        return started;
    }

    /**
     * Accurate seek is set again before each seek so the jump lands on the requested time rather
     * than a nearby key frame.
     */
    private boolean seekAndStart(long start, long end) {
        boolean started = false;
        if (mediaPlayer != null) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "enable-accurate-seek", 1);
            mediaPlayer.seekTo(start);
            started = startPlayback();
        }
        return started;
    }

    @Override
    public void seekTo(long pos) {
        if (videoView != null && mediaPlayer != null) {
            Log.e("-------", "previewAtTime pos = " + pos);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "enable-accurate-seek", 1);
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean applyRange(long start, long end) {
        boolean started = false;
        if (videoView != null && !videoView.isPlaying()) {
            started = seekAndStart(start, end);
        }
        return started;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void play() {
        if (videoView != null && !videoView.isPlaying() && mediaPlayer != null) {
            startPlayback();
        }
    }

    @Override
    public void pause() {
        if (videoView != null && videoView.isPlaying() && mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void release() {
        // Only stops a running export; the player is released by stop and the timer and task by
        // releaseTimerAndTask.
        if (OffscreenEncoder.getInstance().isRunning()) {
            OffscreenEncoder.getInstance().stop();
        }
    }

    public void cancelTask() {
        if (frameTask != null) {
            cancelled = true;
            frameTask.cancel(true);
        }
    }

    private void clearHandler() {
        if (mainHandler != null) {
            // A null token removes every pending post on the main handler, including queued
            // thumbnails and position checks.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void exportVideo(int tailId, String bgmPath) {
        // If fromPath returns null, nothing is exported and no listener call is made. With a range
        // of 2000 to 8000, the trim start is 2000 and the length 6000.
        VideoFlow flow = VideoFlow.fromPath(videoInfo.videoPath);
        if (flow != null) {
            flow.trimStart = startTime;
            flow.trimLength = endTime - startTime;
            flow.fullArea = displayRect;
            flow.cropArea = cropRect;
            if (flow.info.hasAudio) {
                flow.outputPath = flow.path;
                flow.duration = flow.trimStart;
            }

            flow.frameRate = 20;
            // Progress is forwarded as is. An error becomes code -1 with the message, and
            // completion becomes code 0 with the destination path in message and the VideoFlow in
            // data, the shape TrimUtils.shareWallpaper reads back. exportCallback must be set
            // before exporting.
            OffscreenEncoder.getInstance().start(flow, new OffscreenEncoder.EncoderListener() {
                @Override
                public void onProgress(VideoFlow video, int progress) {
                    exportCallback.onProgress(progress);
                }

                @Override
                public void onError(VideoFlow video, String msg) {
                    TrimModels.TrimResult result = new TrimModels.TrimResult();
                    result.code = -1;
                    result.message = msg;
                    exportCallback.onEvent(result);
                }

                @Override
                public void onComplete(final VideoFlow video, String dest) {
                    Log.e("--->", video.info.toString());
                    TrimModels.TrimResult result = new TrimModels.TrimResult();
                    result.code = 0;
                    result.message = dest;
                    result.data = video;
                    exportCallback.onEvent(result);
                }
            });
        }
    }

    @Override
    public void setThumbnailCallback(ThumbnailCallback callback) {
        this.frameCallback = callback;
    }

    @Override
    public void setMoveRect(Rect rect) {
        this.displayRect = rect;
    }

    @Override
    public void setClipRect(Rect rect) {
        this.cropRect = rect;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return videoInfo;
    }


    @Override
    public void setEventListener(PlayerEventListener listener) {
        this.previewCallback = listener;
    }

    @Override
    public void setPlaybackListener(PlaybackListener listener) {
        this.exportCallback = listener;
    }

    @Override
    public void loadThumbnails() {
        // Runs the task built in the constructor; a second call throws, as an AsyncTask runs only
        // once.
        frameTask.execute(0);
    }


    @Override
    public void stop() {
        if (videoView != null) {
            videoView.release(true);
        }
    }

    /**
     * The timer is cancelled first so no new position checks are posted, then the task is
     * cancelled, then already-posted work is cleared.
     */
    public void releaseTimerAndTask() {
        if (positionTimer != null) {
            positionTimer.cancel();
        }
        cancelTask();
        clearHandler();
    }

    private void addTask() {
        frameTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                // Holds the latest full-size frame; only the scaled copy is posted.
                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoInfo.videoPath);

                    final int count = getFrameCount(videoInfo);
                    long frameInterval = getFrameInterval(videoInfo);
                    long time = 0;
                    int index = 0;

                    // Frame times are index times interval, capped at the duration. A 10000 ms
                    // video gives interval 2000 and 5 frames at 0, 2000, 4000, 6000 and 8000; a
                    // 20000 ms video gives interval 3000 and 7 frames ending at 18000.
                    while (index < count) {
                        time = index * frameInterval;
                        if (time > videoInfo.duration) {
                            time = videoInfo.duration;
                        }
                        if (!cancelled) {
                            // getFrameAtTime takes microseconds, so the millisecond time is
                            // multiplied by 1000; CLOSEST_SYNC returns the nearest sync frame.
                            bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (bitmap != null) {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                // Thumbnails are 45 px wide with the aspect ratio kept: a
                                // 1920x1080 frame gives 1080 / (1920 / 45) ≈ 25.3, rounded to 25
                                // px high.
                                int destWidth = 45;
                                postFrame(index, time, Bitmap.createScaledBitmap(bitmap, destWidth,
                                        Math.round(height * 1.0f / (width * 1.0f / destWidth)), false), index * 1.0f / count);
                            }
                        } else {
                            break;
                        }
                        index++;
                    }
                    // Posted whether the loop finished or broke on cancel; any throwable instead
                    // posts -1.
                    postStatus(0);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    postStatus(-1);
                } finally {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    VideoFlow.release(retriever);
                }
                return 0;
            }
        };
    }


    /**
     * Ceiling of duration over interval, so a last partial interval still gets a frame; a duration
     * of 0 gives 0 frames.
     */
    public static int getFrameCount(VideoInfo info) {
        return (int) Math.ceil(info.duration * 1.0f / getFrameInterval(info));
    }

    public static int getFrameInterval(VideoInfo info) {
        // chunkCount below 5 means a duration of at most 12000 ms: 12000 gives 4 and 12001 gives
        // 5.
        int chunkCount = (int) Math.ceil(info.duration * 1.0f / 3000);
        return chunkCount < 5 ? 2000 : 3000;//3s为默认取帧间隔，视频不超过12s时取2s为间隔
    }

}
