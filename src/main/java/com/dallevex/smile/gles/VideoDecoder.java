/*
 * Plays the first video track of a file into a Surface from a decoder thread that start() or a
 * seek launches. It can loop, seek, drop frames to reach a target rate and wait after each frame
 * until it has been consumed. Control methods set fields under lock and notify, and decode() reads
 * them between frames: pause blocks the loop, a pending seekMs is applied at the top of the next
 * iteration, and stop ends it. Audio tracks are separate MediaPlayers that are started, paused,
 * sped up and rewound on each loop alongside the video. The DecodeListener paces each frame before
 * it is shown and is told after.
 */
package com.dallevex.smile.gles;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseLongArray;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes a file's video track into a Surface on its own thread, paced by its DecodeListener, with
 * looping, seeking, an optional output frame rate and optional audio tracks played alongside.
 */
public class VideoDecoder implements Runnable {

    private static final String TAG = "VideoDecoder";
    /**
     * Microseconds for each input and output dequeue, kept short so the loop soon returns to its
     * checks of stop, pause and seek.
     */
    private static final long TIMEOUT_US = 10000;

    private final DecodeListener listener;
    private final Object lock = new Object();
    /**
     * Players are keyed by the caller's slot; audioOffsets keeps each slot's start offset, which
     * is applied again at every loop.
     */
    private final SparseArray<MediaPlayer> audioPlayers = new SparseArray<>();
    private final SparseLongArray audioOffsets = new SparseLongArray();
    private final Seeker seeker = new Seeker();
    private String path;
    private Surface surface;
    private boolean looping;
    /**
     * With accurate seek, decoding starts at the sync frame before the target and earlier frames
     * are decoded but not shown; otherwise play starts at the closest sync frame.
     */
    private boolean accurateSeek = true;
    private int frameRate;
    private volatile boolean waitForRender;
    private volatile RenderConfig renderConfig = new RenderConfig();
    /**
     * Guarded by lock; a consumer clears it through setRendering(false) to free a decoder waiting
     * after a frame.
     */
    private boolean rendering;
    private boolean paused;
    private volatile boolean stopped;
    /**
     * Pending seek position in ms, -1 when none; Seeker writes it and the decoder loop takes it,
     * both under lock.
     */
    private long seekMs = -1;
    private SeekCallback seekCallback;
    /**
     * Set once by start() and never cleared, so later start() calls, including those made by
     * seeks, return at once.
     */
    private Thread thread;

    public VideoDecoder(DecodeListener listener) {
        this.listener = listener;
    }

    public DecodeListener getDecodeListener() {
        return listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setAccurateSeek(boolean accurateSeek) {
        this.accurateSeek = accurateSeek;
    }

    /**
     * Frames are dropped to render at most this many per second; 0 renders every frame.
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoSource(String path, Surface surface) {
        this.path = path;
        this.surface = surface;
    }

    /**
     * Plays the audio of path from offsetMs at the given volume while the video plays.
     */
    public void addAudioSource(int slot, String path, long offsetMs, float volume) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setVolume(volume, volume);
            // prepare blocks the caller until the source is ready; on IOException the player is
            // released and the slot stays empty.
            player.prepare();
            // The offset is cast to int ms; the same value is stored so each loop rewinds this
            // player to it.
            player.seekTo((int) offsetMs);
            audioPlayers.put(slot, player);
            audioOffsets.put(slot, offsetMs);
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
        }
    }

    /**
     * Video picks up the new speed at the next frame's pacing; audio speed needs API 23, and only
     * players already playing are changed.
     */
    public void setRenderConfig(RenderConfig config) {
        renderConfig = config;
        if (Build.VERSION.SDK_INT >= 23) {
            for (int i = 0; i < audioPlayers.size(); i++) {
                MediaPlayer player = audioPlayers.valueAt(i);
                if (player.isPlaying()) {
                    player.setPlaybackParams(player.getPlaybackParams().setSpeed(config.speed));
                }
            }
        }
    }

    /**
     * When set, the decoder waits after each frame until setRendering(false).
     */
    public void setWaitForRender(boolean waitForRender) {
        this.waitForRender = waitForRender;
    }

    public void setRendering(boolean rendering) {
        synchronized (lock) {
            this.rendering = rendering;
            lock.notifyAll();
        }
    }

    public Seeker getSeeker() {
        return seeker;
    }

    /**
     * A repeat call returns before touching audio, so audio is started only by the first call.
     */
    public void start() {
        synchronized (lock) {
            if (thread != null) {
                return;
            }
            thread = new Thread(this, TAG);
            thread.start();
        }
        setAudioPlaying(true);
    }

    /**
     * Only the flag is set; the decoder finishes its current iteration and blocks at the top of
     * the next one.
     */
    public void pause(boolean withAudio) {
        synchronized (lock) {
            paused = true;
        }
        if (withAudio) {
            setAudioPlaying(false);
        }
    }

    public void resume(boolean withAudio) {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
        if (withAudio) {
            setAudioPlaying(true);
        }
    }

    /**
     * Ends decoding; with wait, returns only after the decoder thread has finished.
     */
    public VideoDecoder stop(boolean wait) {
        Thread t;
        synchronized (lock) {
            // notifyAll wakes a decoder blocked on pause or waiting for a render so it can see the
            // flag.
            stopped = true;
            lock.notifyAll();
            t = thread;
        }
        // Joining from the decoder thread itself would never return, so that case and a
        // never-started decoder return at once.
        if (wait && t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException ignored) {
            }
        }
        return this;
    }

    /**
     * Frees the audio players and the Surface given to setVideoSource; it neither stops nor waits
     * for the decoder thread.
     */
    public void release() {
        for (int i = 0; i < audioPlayers.size(); i++) {
            audioPlayers.valueAt(i).release();
        }
        audioPlayers.clear();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Starting calls start() on every player; pausing touches only players that are playing.
     */
    private void setAudioPlaying(boolean playing) {
        for (int i = 0; i < audioPlayers.size(); i++) {
            MediaPlayer player = audioPlayers.valueAt(i);
            if (playing) {
                player.start();
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    @Override
    public void run() {
        // Any failure is logged, and the codec and extractor are freed whatever happens.
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                // Only the first track whose MIME type starts with "video/" is decoded.
                if (f.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) {
                throw new IOException("no video track in " + path);
            }
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, surface, null, 0);
            codec.start();
            decode(extractor, codec);
        } catch (Exception e) {
            Log.e(TAG, "decode failed: " + path, e);
        } finally {
            if (codec != null) {
                try {
                    // An exception from stop is ignored so that release still runs.
                    codec.stop();
                } catch (Exception ignored) {
                }
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Each iteration honours pause and any pending seek, feeds at most one input sample, then
     * takes at most one output buffer and either handles end of stream or decides whether to show,
     * pace, release and report the frame.
     */
    private void decode(MediaExtractor extractor, MediaCodec codec) throws InterruptedException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] inputs = codec.getInputBuffers();
        boolean inputDone = false;
        // Counts shown frames for postRender, continuing across loops and seeks.
        int index = 0;
        // With a frame rate, a frame is shown only once its pts reaches nextRenderUs; frames
        // before seekTargetUs are skipped, and -1 skips none.
        long nextRenderUs = 0;
        long seekTargetUs = -1;
        long seekPosMs = 0;
        SeekCallback callback = null;
        while (!stopped) {
            synchronized (lock) {
                while (paused && !stopped) {
                    lock.wait();
                }
                if (seekMs >= 0) {
                    // A decode must begin at a sync frame, so accurate seek goes to the one at or
                    // before the target.
                    extractor.seekTo(seekMs * 1000, accurateSeek
                            ? MediaExtractor.SEEK_TO_PREVIOUS_SYNC : MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    // flush drops queued input and output so no frame from before the seek comes
                    // out.
                    codec.flush();
                    inputDone = false;
                    nextRenderUs = 0;
                    // Reset so DecodeListener does not sleep over the pts gap between the old and
                    // new positions.
                    listener.prevPtsUs = -1;
                    seekPosMs = seekMs;
                    // For example, an accurate seek to 1500 ms sets the target to 1500000 us, so
                    // frames decoded from the earlier sync frame are dropped until pts reaches it.
                    seekTargetUs = accurateSeek ? seekMs * 1000 : -1;
                    callback = seekCallback;
                    // A negative sample time means the extractor has nothing at that position, so
                    // the seek fails at once.
                    if (extractor.getSampleTime() < 0 && callback != null) {
                        callback.onSeekFailed(seekPosMs);
                        callback = null;
                    }
                    // Cleared here so that only a newer request triggers another seek.
                    seekMs = -1;
                }
            }
            if (!inputDone) {
                int in = codec.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = extractor.readSampleData(inputs[in], 0);
                    if (size < 0) {
                        // The end-of-stream flag goes in once and comes out after the last frame.
                        codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            // Negative results such as try-again and format or buffer changes need no handling,
            // since frames go straight to the surface.
            if (out < 0) {
                continue;
            }
            // A seek still pending at end of stream found no frame to show at or after its target,
            // so it is reported as failed.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                codec.releaseOutputBuffer(out, false);
                if (callback != null) {
                    callback.onSeekFailed(seekPosMs);
                    callback = null;
                }
                listener.loopEnd();
                if (!looping) {
                    break;
                }
                // Each loop rewinds the video and every audio player to its offset, and clears the
                // seek target so the first frames are shown.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                codec.flush();
                inputDone = false;
                nextRenderUs = 0;
                seekTargetUs = -1;
                for (int i = 0; i < audioPlayers.size(); i++) {
                    audioPlayers.valueAt(i).seekTo((int) audioOffsets.valueAt(i));
                }
                continue;
            }
            long pts = info.presentationTimeUs;
            // A frame is shown only if it has data, is at or after the seek target and, with a
            // frame rate, has reached nextRenderUs.
            boolean render = info.size > 0 && pts >= seekTargetUs && (frameRate <= 0 || pts >= nextRenderUs);
            if (render) {
                if (callback != null) {
                    callback.onSeekDone(pts / 1000);
                    callback = null;
                }
                // Pacing happens before release so the frame reaches the surface at its due time.
                listener.preRender(pts, renderConfig.speed);
            }
            // true sends the frame to the surface; false drops it.
            codec.releaseOutputBuffer(out, render);
            if (render) {
                // At 25 fps the step is 40000 us: starting from 0 after a frame at pts 100000,
                // nextRenderUs goes 40000, 80000, 120000, so the next frame shown needs pts of at
                // least 120000.
                while (frameRate > 0 && nextRenderUs <= pts) {
                    nextRenderUs += 1000000 / frameRate;
                }
                // rendering is set before postRender, so a setRendering(false) made during
                // postRender is not overwritten.
                synchronized (lock) {
                    rendering = true;
                }
                listener.postRender(pts, index++);
                synchronized (lock) {
                    // With waitForRender, blocks until setRendering(false) or stop.
                    while (waitForRender && rendering && !stopped) {
                        lock.wait();
                    }
                }
            }
        }
    }

    /**
     * Called on the decoder thread: onSeekDone gets the pts in ms of the first frame shown after
     * the seek, and onSeekFailed gets the requested position.
     */
    public interface SeekCallback {

        void onSeekDone(long posMs);

        void onSeekFailed(long posMs);

    }

    /**
     * What the current render asks of the decoder: the playback speed.
     */
    public static class RenderConfig {

        /**
         * Divides pts gaps in DecodeListener pacing and sets the audio playback speed on API 23
         * and later.
         */
        public float speed = 1f;

    }

    public class Seeker {

        /**
         * Seeks on the decoder thread, starting the decoder if it is not running yet; the
         * callback gets the position of the first frame rendered after the seek.
         */
        public void seek(long posMs, SeekCallback callback) {
            // A new seek made before the decoder takes the old one replaces it, and the old
            // callback is never called.
            synchronized (lock) {
                seekMs = posMs;
                seekCallback = callback;
            }
            start();
        }
    }
}
