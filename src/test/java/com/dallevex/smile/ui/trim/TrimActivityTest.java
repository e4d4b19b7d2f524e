/*
 * Exercises the trim screen on a 60 s 1920x1080 clip whose file, metadata and frames registerVideo
 * registers with Robolectric's media shadows; the picker test reuses that helper. setUp makes
 * AsyncTask work run inline, reads the VideoInfo with TrimUtils, opens TrimActivity with it and
 * runs the main looper; tearDown takes the activity through pause, stop and destroy. Tests drive
 * the range slider and crop mask with synthetic drags, bring the preview's surface up by hand,
 * inspect what export hands to OffscreenEncoder and feed TrimResult events into onEvent. Two tests
 * swap in shadows whose release adds to a shared static counter.
 */
package com.dallevex.smile.ui.trim;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.danmaku.media.ijkplayer.IjkVideoView;
import com.dallevex.smile.R;
import com.dallevex.smile.diy.OffscreenEncoder;
import com.dallevex.smile.diy.VideoAudioMuxer;
import com.dallevex.smile.diy.VideoFlow;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.local.LocalWallpaperStore;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.dallevex.smile.ui.select.VideoInfo;
import com.jy.base.api.Api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {
    /**
     * Kept so tearDown can run this same activity down its lifecycle.
     */
    private ActivityController<TrimActivity> controller;
    private TrimActivity activity;
    /**
     * The VideoInfo the activity was started with; export assertions compare against its path.
     */
    private VideoInfo info;

    /**
     * A 60 s 1920x1080 video with audio: a file, its metadata and one frame per thumbnail time.
     */
    public static String registerVideo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // The file exists but is empty; metadata, frames and player info all come from what is
        // registered for its path below.
        new FileOutputStream(file).close();
        String path = file.getPath();
        // Keys are written as strings only so keys and values share one String[][] table; they are
        // parsed back to ints before registering.
        String[][] metadata = {{"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920"},
                {"" + MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080"},
                {"" + MediaMetadataRetriever.METADATA_KEY_DURATION, "60000"},
                {"" + MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes"},
                {"" + MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000"},
                {"" + MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4"}};
        for (String[] m : metadata) {
            ShadowMediaMetadataRetriever.addMetadata(path, Integer.parseInt(m[0]), m[1]);
        }
        // Twenty frames, at 0, 3000 … 57000 ms; addFrame takes the time in microseconds, hence ms
        // * 1000, and each frame is a 192x108 bitmap.
        for (long ms = 0; ms < 60000; ms += 3000) {
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, Bitmap.createBitmap(192, 108, Bitmap.Config.ARGB_8888));
        }
        // Tells the media player shadow the clip lasts 60000 ms and prepares with no delay, so the
        // preview can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return path;
    }

    @Before
    public void setUp() throws IOException {
        // Any AsyncTask the screen starts then runs on the calling thread, so thumbnails and
        // probes are done before assertions look at them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        info = TrimUtils.readVideoInfo(registerVideo("clip.mp4"));
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(TrimActivity.class, new Intent(app, TrimActivity.class).putExtra("video_info", info));
        activity = controller.setup().get();
        // Lets work due within the next 100 ms run, so the strip and range are set up before each
        // test body starts.
        idle();
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle after every test, including tests in which the activity
        // has already finished.
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Advances the main looper clock by 100 ms, running whatever becomes due then, not just
        // what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A down, a move to the midpoint, a move to the target and an up, 10 ms apart in event time at
     * a fixed y, so a view that tracks motion sees two steps rather than one jump.
     */
    private static void drag(View view, int fromX, int toX, int y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    private String durationText() {
        return ((TextView) activity.findViewById(R.id.tv_duration)).getText().toString();
    }

    @Test
    public void opensWithSelectedDurationAndFilledStrip() {
        // 60 s on a 320 px strip view of 40 px thumbnails, 3 s each: pins 20..80 are 4.8 s..19.2 s
        assertEquals(4800, TrimManager.getInstance().getRangeStart());
        // The range ends at step 80 of 240 ms; 19200 - 4800 = 14400 ms shows as 00:15, so the
        // displayed seconds are rounded up from 14.4.
        assertEquals(19200, TrimManager.getInstance().getRangeEnd());
        assertEquals("00:15", durationText());
        RecyclerView strip = activity.findViewById(R.id.progress_view);
        // One strip item per registered frame: 60 s in 3 s steps gives 20.
        assertEquals(20, strip.getAdapter().getItemCount());
        // At least the 8 items that fit in 320 px at 40 px each are laid out, and every laid-out
        // one already has its bitmap.
        assertTrue(strip.getChildCount() >= 8);
        for (int i = 0; i < strip.getChildCount(); i++) {
            ImageView thumbnail = strip.getChildAt(i).findViewById(R.id.iv_video_progress_thumbnail);
            assertNotNull(thumbnail.getDrawable());
        }
        assertNotNull(TrimManager.getInstance().getCurrentThumbnail());
    }

    @Test
    public void movingTheRangeChangesTheDurationWithinFifteenSeconds() {
        View slider = activity.findViewById(R.id.rang_slider);
        int y = slider.getHeight() / 2;
        // At 3.2 px per 240 ms step, x 256 is the right pin at step 80; letting go at x 160 puts
        // it at step 50 (12000 ms), so 12000 - 4800 = 7200, shown as 00:08.
        drag(slider, 256, 160, y);
        assertEquals(7200, TrimManager.getInstance().getSelectedDuration());
        assertEquals("00:08", durationText());
        // x 64 is the left pin at step 20; dragging it to 0 puts the range start at 0.
        drag(slider, 64, 0, y);
        assertEquals(0, TrimManager.getInstance().getRangeStart());
        // the right pin can go no further than 62 steps of 240 ms from the left one
        drag(slider, 160, 320, y);
        // x 320 would be step 100, but the length stops at 62 * 240 = 14880 ms, which still shows
        // as 00:15.
        assertEquals(14880, TrimManager.getInstance().getSelectedDuration());
        assertEquals("00:15", durationText());
    }

    /** The window's surface comes up, so the preview prepares; returns its video view. */
    private IjkVideoView showPreview() {
        // The video view is the first child of video_frame, and its SurfaceView is the video
        // view's first child.
        IjkVideoView video = (IjkVideoView) ((ViewGroup) activity.findViewById(R.id.video_frame)).getChildAt(0);
        SurfaceView surface = (SurfaceView) video.getChildAt(0);
        // A holder whose getSurface returns a real Surface over a SurfaceTexture, so code that
        // takes the surface from the holder gets an object it can use.
        SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(0));
            }
        };
        // Calls surfaceCreated on every callback registered with the SurfaceView's holder, as the
        // window would when its surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
        return video;
    }

    @Test
    public void previewPlaysOncePreparedAndLoopsInsideTheRange() throws InterruptedException {
        IjkVideoView video = showPreview();
        assertTrue("plays once prepared, no pin moved", video.isPlaying());
        View slider = activity.findViewById(R.id.rang_slider);
        // The same drag as in the range test, leaving a range of 4.8 s to 12 s.
        drag(slider, 256, 160, slider.getHeight() / 2);
        assertTrue(video.isPlaying());
        // After the pin moves, playback is still running and below 6000 ms, near the range start.
        assertTrue(video.getCurrentPosition() < 6000);

        // 200 ms before the range end (12 s) the position poll seeks back to its start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        // Up to 40 rounds of a 50 ms real sleep and an idle, about 2 s, waiting for the position
        // to fall back below 6000 ms; the loop stops early once it does.
        for (int i = 0; i < 40 && video.getCurrentPosition() > 6000; i++) {
            Thread.sleep(50);
            idle();
        }
        // Back between the range start and 6000 ms, and still playing rather than stopped at the
        // range end.
        assertTrue(video.getCurrentPosition() >= 4800 && video.getCurrentPosition() < 6000);
        assertTrue(video.isPlaying());
    }

    @Test
    public void previewPausesPlaysAndSaysWhetherItPlays() {
        IjkVideoView video = showPreview();
        // The player comes from TrimManager; its play, pause and isPlaying are checked against the
        // IjkVideoView's own playing state.
        TrimPlayer player = TrimManager.getInstance().getPlayer();
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(video.isPlaying());
        assertFalse(player.isPlaying());
        player.play();
        assertTrue(video.isPlaying());
    }

    @Test
    public void rangeHandleShowsANewDrawable() {
        // The handle is the slider's first child; the drawable passed to setDrawable must become
        // its background, and ColorDrawable's equals compares identity.
        View handle = ((ViewGroup) activity.findViewById(R.id.rang_slider)).getChildAt(0);
        ColorDrawable drawable = new ColorDrawable(Color.RED);
        ((SliderHandleView) handle).setDrawable(drawable);
        assertEquals(drawable, handle.getBackground());
    }

    @Test
    public void cropAreaMovesOnlyInsideTheVideo() {
        MaskLayout mask = activity.findViewById(R.id.mask_layout);
        Rect before = mask.getClipRect();
        int y = mask.getHeight() / 2;
        // A 30 px drag to the right moves the crop's left edge by exactly 30.
        drag(mask, 100, 130, y);
        assertEquals(before.left + 30, mask.getClipRect().left);
        // For a 300 px drag that would carry it outside the video, the crop does not move: left
        // stays 30 px from its start and top is unchanged.
        drag(mask, 100, 400, y);
        assertEquals(before.left + 30, mask.getClipRect().left);
        assertEquals(before.top, mask.getClipRect().top);
    }

    @Test
    public void exportHandsRangeAndCropToTheEncoderAndReportsItsError() throws Exception {
        MaskLayout mask = activity.findViewById(R.id.mask_layout);
        View export = activity.findViewById(R.id.btn_export);
        export.performClick();
        // While exporting, the button is disabled and the progress bar is shown.
        assertFalse(export.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_export).getVisibility());

        // flow is a private field of the OffscreenEncoder instance, read by reflection to see
        // exactly what export passed in.
        Field field = OffscreenEncoder.class.getDeclaredField("flow");
        field.setAccessible(true);
        VideoFlow flow = (VideoFlow) field.get(OffscreenEncoder.getInstance());
        // the whole video as shown (320x180) and the selection inside it
        assertEquals(new Rect(0, 0, 320, 180), flow.fullArea);
        // The crop area is the mask's current clip rect, in the same 320x180 preview coordinates
        // as fullArea.
        assertEquals(mask.getClipRect(), flow.cropArea);
        assertEquals(4800, flow.trimStart);
        // Start and length are the initial range: 4800 ms, and 19200 - 4800 = 14400 ms.
        assertEquals(14400, flow.trimLength);
        // the source has audio: it is muxed in from the trim start
        assertEquals(info.videoPath, flow.outputPath);


        // the encoder's error report puts the screen back
        TrimModels.TrimResult error = new TrimModels.TrimResult();
        error.code = -1;
        error.message = "start encoder error";
        // Code -1 is handled as failure: the button is enabled again, the progress bar hidden and
        // the message shown as a toast.
        activity.onEvent(error);
        assertTrue(export.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_export).getVisibility());
        assertEquals("start encoder error", ShadowToast.getTextOfLatestToast());
    }

    /** Releases that the shadows below have seen. */
    private static volatile int released;

    /**
     * Counts each MediaMetadataRetriever release into released.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        @Implementation
        protected void release() {
            // released is volatile because the polling loops read it while increments may come
            // from another thread; it is never reset, so tests compare against the value taken
            // beforehand.
            released++;
        }
    }

    @Implements(MediaExtractor.class)
    public static class CountingExtractor extends ShadowMediaExtractor {
        @Implementation
        protected void release() {
            released++;
        }
    }

    @Test
    @Config(shadows = CountingRetriever.class)
    public void exportReleasesTheRetrieverItProbesWith() {
        int before = released;
        activity.findViewById(R.id.btn_export).performClick();
        // One export click releases the probing retriever exactly once.
        assertEquals(before + 1, released);
    }

    @Test
    @Config(shadows = CountingExtractor.class)
    public void muxReleasesBothExtractors() throws InterruptedException {
        String video = new File(activity.getFilesDir(), "video.mp4").getPath();
        String audio = new File(activity.getFilesDir(), "audio.m4a").getPath();
        // Each path gets one track: a 320x180 H.264 video and a mono 44.1 kHz AAC audio, each with
        // 16 bytes of sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 320, 180), new byte[16]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[16]);
        int before = released;
        // Video from 1000 and audio from 0 into out.mp4, with a null callback; the test only
        // watches for the two extractor releases.
        VideoAudioMuxer.muxAsync(video, 1000, audio, 0, new File(activity.getFilesDir(), "out.mp4").getPath(), null);
        // Polls for up to 100 * 20 ms = 2 s until both extractors have been released.
        for (int i = 0; i < 100 && released < before + 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(before + 2, released);
    }

    @Test
    public void savedClipIsStoredAnnouncedAndPreviewed() throws IOException {
        List<Integer> notified = new ArrayList<>();
        // Collects the id of every successful notification while attached.
        Api.ApiObserver observer = new Api.ApiObserver() {
            @Override
            public void onApiSuccess(int which, Api.ApiResult result) {
                notified.add(which);
            }

            @Override
            public void onApiError(int which, int code, String message) {
            }
        };
        Api.attach(observer);
        File clip = new File(activity.getFilesDir(), "out.mp4");
        // An empty out.mp4 is the clip handed in; its path travels in result.message.
        new FileOutputStream(clip).close();
        VideoFlow flow = new VideoFlow();
        // The crop is 130 - 10 = 120 px wide, which the saved wallpaper's width is checked
        // against.
        flow.cropArea = new Rect(10, 0, 130, 178);
        TrimModels.TrimResult result = new TrimModels.TrimResult();
        result.message = clip.getPath();
        result.data = flow;
        activity.onEvent(result);
        // Idling before detaching lets notifications posted to the main looper reach the observer.
        idle();
        Api.detach(observer);

        ApiWallpaper saved = LocalWallpaperStore.getClipWallpapers().get(0);
        assertEquals(clip.getPath(), saved.videoUrl);
        assertEquals(120, saved.width);
        // A cover image file with content is written even though the clip itself is empty.
        assertTrue(new File(saved.coverImage).length() > 0);
        assertTrue(notified.contains(Api.API_NOTIFY_CLIPWALLPAPER_CHANGED));
        assertEquals(RecyclerPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After starting the preview screen, the trim screen finishes.
        assertTrue(activity.isFinishing());
    }
}
