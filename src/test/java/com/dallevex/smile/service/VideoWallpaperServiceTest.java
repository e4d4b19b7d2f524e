/*
 * Robolectric tests of the video live-wallpaper service. They cover setWallpaper's path check and
 * the picker intent it starts, the handling of the picker result, the foreground start, engine
 * registration, the choice of render per stored effect, effect changes, double taps, clearing the
 * wallpaper on missing params, and starting the decoder when the surface changes. The
 * SystemWallpaper shadow stands in for WallpaperManager: tests set `live` to choose which
 * component is reported as the live wallpaper, and read `cleared`. Engines are attached through
 * attach(), and private members are reached through the reflective field helpers. setUp resets the
 * service's static pendingParams and engine and the shadow's statics, because statics would
 * otherwise carry state from an earlier test.
 */
package com.dallevex.smile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.dallevex.smile.common.EffectPrefs;
import com.dallevex.smile.gles.DecodeListener;
import com.dallevex.smile.gles.VideoDecoder;
import com.dallevex.smile.service.render.CubeRender;
import com.dallevex.smile.service.render.PlainRender;
import com.dallevex.smile.service.render.SpriteRender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoWallpaperServiceTest.SystemWallpaper.class)
public class VideoWallpaperServiceTest {

    /**
     * The system's wallpaper: Robolectric 4.18.1's own WallpaperManager shadow cannot load on SDK 35
     * (it refers to android.app.wallpaper.WallpaperDescription), and clear() needs the system service.
     */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        /**
         * Component reported as the current live wallpaper. While it is null, getWallpaperInfo
         * returns null.
         */
        static ComponentName live;
        /**
         * Set by clear() and checked by invalidParamsClearTheWallpaper.
         */
        static boolean cleared;

        /**
         * Builds a real WallpaperInfo for `live` by resolving its service with GET_META_DATA, so
         * the service's declared wallpaper meta-data is actually read. Any failure is turned into
         * an AssertionError, so a broken declaration fails the test instead of reading as "no
         * wallpaper".
         */
        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            if (live == null) {
                return null;
            }
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(live);
            try {
                return new WallpaperInfo(context, context.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Implementation
        protected void clear() {
            // Clearing records the call and forgets the live component, so a later
            // getWallpaperInfo returns null.
            cleared = true;
            live = null;
        }
    }

    private VideoWallpaperService service;

    @Before
    public void setUp() throws Exception {
        // Both fields are statics of VideoWallpaperService, so they are reset through the static
        // helper before each test.
        setStatic("pendingParams", null);
        setStatic("engine", null);
        SystemWallpaper.cleared = false;
        SystemWallpaper.live = null;
        // setupService also runs the service's onCreate, which the foreground-notification test
        // relies on.
        service = Robolectric.setupService(VideoWallpaperService.class);
    }

    @Test
    public void setWallpaperChecksPathThenOpensPickerForThisService() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        try {
            // A path with no file behind it must be rejected with the message "invalid video path"
            // before any picker is started.
            VideoWallpaperService.setWallpaper(activity, "/no/such/video.mp4", isSet -> { });
            // This line is reached only if the call above returned normally.
            throw new AssertionError("missing path accepted");
        } catch (RuntimeException e) {
            assertEquals("invalid video path", e.getMessage());
        }

        // video() creates a real file, so this call passes the path check.
        VideoWallpaperService.setWallpaper(activity, video("a.mp4").getPath(), isSet -> { });

        // The picker is started for a result, and pickerResultReportsAppliedAndKeepsACopy feeds
        // that result back with request code 1024.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The extra names this service's component, so the system picker opens on this wallpaper.
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void pickerResultReportsAppliedAndKeepsACopy() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        boolean[] result = new boolean[1];
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals.
        VideoWallpaperService.setWallpaper(activity, video("b.mp4").getPath(), false, isSet -> result[0] = isSet);
        attach(service.new GLEngine());
        // The shadow now reports this service as the live wallpaper, as it would after the user
        // confirmed in the picker.
        SystemWallpaper.live = new ComponentName(activity, VideoWallpaperService.class);

        // Request code 1024 with RESULT_OK and no data is the result the picker hands back.
        VideoWallpaperService.onActivityResult(activity, 1024, Activity.RESULT_OK, null);

        assertTrue(result[0]);
        // The stored params are expected to point at the service's own wallpaperFile copy, not at
        // the picked b.mp4, and that copy must exist.
        assertEquals(VideoWallpaperService.wallpaperFile.getPath(), EffectPrefs.getWallpaperParams().path);
        assertTrue(VideoWallpaperService.wallpaperFile.exists());
    }

    @Test
    public void serviceRunsInForegroundAndRegistersItsEngine() throws Exception {
        // Creating the service must already have posted a foreground notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        WallpaperService.Engine engine = service.onCreateEngine();
        assertTrue(engine instanceof VideoWallpaperService.GLEngine);

        attach(engine);

        // Creating an engine through attach() is expected to store it in the service's static
        // `engine` field.
        assertSame(engine, getStatic("engine"));
    }

    @Test
    public void storedRenderTypeChoosesTheRender() throws Exception {
        VideoWallpaperService.GLEngine engine = service.new GLEngine();
        Method createRender = VideoWallpaperService.GLEngine.class.getDeclaredMethod("createRender", int.class);
        createRender.setAccessible(true);
        // The array index equals the render type: 0 gives PlainRender, 1 gives CubeRender and 2
        // gives SpriteRender. The loop visits 1, 2, 0, so the stored effect ends at 0.
        Class<?>[] expected = {PlainRender.class, CubeRender.class, SpriteRender.class};
        for (int type : new int[]{1, 2, 0}) {
            EffectPrefs.setCurrentEffect(type);
            // The type is read back from EffectPrefs before createRender is invoked, so the stored
            // round trip is tested along with the mapping.
            assertEquals(expected[type], createRender.invoke(engine, EffectPrefs.getCurrentEffect()).getClass());
        }
    }

    @Test
    public void effectChangeReachesTheEngine() throws Exception {
        int[] changed = {-1};
        // The anonymous subclass overrides the package-private changeWallpaperRender to record the
        // type instead of switching renders.
        attach(service.new GLEngine() {
            @Override
            void changeWallpaperRender(int renderType) {
                changed[0] = renderType;
            }
        });

        EffectPrefs.setCurrentEffect(2);
        // Idling the main looper runs any work the effect change posted before the engine is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, changed[0]);
    }

    @Test
    public void doubleTapReachesTheRenderAndTheDecoder() throws Exception {
        CountDownLatch tapped = new CountDownLatch(1);
        WallpaperRender render = new PlainRender();
        // This decoder subclass releases the latch only after the real setRenderConfig has run, so
        // waiting on the latch proves that the config reached the decoder.
        VideoDecoder decoder = new VideoDecoder(new DecodeListener()) {
            @Override
            public void setRenderConfig(RenderConfig config) {
                super.setRenderConfig(config);
                tapped.countDown();
            }
        };
        VideoWallpaperService.GLEngine engine = attach(service.new GLEngine());
        set(engine, "mRender", render);
        set(engine, "mPlayer", decoder);
        Method start = VideoWallpaperService.GLEngine.class.getDeclaredMethod("startThreadWait");
        start.setAccessible(true);
        start.invoke(engine);

        long t = SystemClock.uptimeMillis();
        // The sequence is down at t, up at t+50 and down again at t+150, all at point (100, 100).
        // The second down comes 150 ms after the first, close enough to count as a double tap.
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));

        // The latch is awaited with a two-second timeout because the config reaches the decoder on
        // a thread other than the test's.
        assertTrue(tapped.await(2, TimeUnit.SECONDS));
        // A double tap is expected to set the render's speed to exactly 0.5.
        assertEquals(0.5f, render.getRenderConfig().speed, 0f);
        // The decoder must hold the render's own config object, not a copy.
        assertSame(render.getRenderConfig(), get(decoder, "renderConfig"));
        engine.onDestroy();
    }

    @Test
    public void invalidParamsClearTheWallpaper() throws Exception {
        // pendingParams was nulled in setUp, so the surface change below finds no usable params.
        VideoWallpaperService.GLEngine engine = attach(service.new GLEngine());

        // The arguments are no surface holder, format 0 and a 1080×1920 size.
        engine.onSurfaceChanged(null, 0, 1080, 1920);

        assertTrue(SystemWallpaper.cleared);
    }

    @Test
    public void surfaceChangeStartsTheDecoderOnTheAppliedVideo() throws Exception {
        VideoWallpaperService.Params params = new VideoWallpaperService.Params();
        params.path = video("c.mp4").getPath();
        VideoWallpaperService.GLEngine engine = attach(service.new GLEngine());
        PlainRender render = new PlainRender();
        set(engine, "mRender", render);
        set(engine, "mSurfaceTexture", new SurfaceTexture(0));
        Method changed = VideoWallpaperService.GLEngine.class.getDeclaredMethod("handleSurfaceChanged",
                VideoWallpaperService.Params.class, int.class, int.class);
        changed.setAccessible(true);

        // handleSurfaceChanged is called directly, with mRender and mSurfaceTexture filled in by
        // hand above.
        changed.invoke(engine, params, 1080, 1920);

        VideoDecoder decoder = (VideoDecoder) get(engine, "mPlayer");
        // The decoder is stopped before its private fields are read.
        decoder.stop(true);
        assertEquals(params.path, get(decoder, "path"));
        // The decoder is expected to loop the applied video and to share the render's config
        // object.
        assertEquals(true, get(decoder, "looping"));
        assertSame(render.getRenderConfig(), get(decoder, "renderConfig"));
    }

    @Test
    public void effectSwitchWithoutAVideoStartsNoDecoder() throws Exception {
        VideoWallpaperService.GLEngine engine = attach(service.new GLEngine());
        Method change = VideoWallpaperService.GLEngine.class.getDeclaredMethod("handleChangeWallpaperRender", int.class);
        change.setAccessible(true);

        // Effect type 1 is expected to switch the render to CubeRender. With no video applied, no
        // decoder is created and mPlayer stays null.
        change.invoke(engine, 1);

        assertTrue(get(engine, "mRender") instanceof CubeRender);
        assertNull(get(engine, "mPlayer"));
    }

    /**
     * Creates a short file under the app's cache directory and returns it. The tests use its path
     * as a video that exists.
     */
    private static File video(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    /** Attaches an engine as the system would for a non-preview wallpaper, then creates it. */
    private static <E extends WallpaperService.Engine> E attach(E engine) throws Exception {
        // Unsafe.allocateInstance creates an IWallpaperEngineWrapper without running any
        // constructor, so all of its fields keep their default null, zero or false values. Storing
        // it in mIWallpaperEngine gives the engine a wrapper, as the system does, before
        // onCreate(null) runs without a surface holder.
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Object unsafe = theUnsafe.get(null);
        Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        set(engine, "mIWallpaperEngine", wrapper);
        engine.onCreate(null);
        return engine;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // The search walks from the given class up through its superclasses, so fields declared on
        // WallpaperService.Engine, or on GLEngine under an anonymous subclass, are found. The
        // first class that declares the name wins.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Thrown only after every class in the chain has been searched without a match.
        throw new NoSuchFieldException(name);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // The lookup starts from the runtime class, so anonymous engine subclasses work too.
        field(target.getClass(), name).set(target, value);
    }

    private static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    private static void setStatic(String name, Object value) throws Exception {
        // A null target reads or writes the static field itself.
        field(VideoWallpaperService.class, name).set(null, value);
    }

    private static Object getStatic(String name) throws Exception {
        return field(VideoWallpaperService.class, name).get(null);
    }
}
