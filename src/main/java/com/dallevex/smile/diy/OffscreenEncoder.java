/*
 * Re-encodes the video of a VideoFlow offscreen through one shared instance. A dedicated Looper
 * thread owns an EGL context: it decodes the source into a SurfaceTexture, draws each frame with
 * FlowRender into an MP4 encoder's input surface, and either reports the encoded file or passes it
 * to VideoAudioMuxer together with the audio in flow.outputPath. Control moves only by messages to
 * that thread, handled in order: start posts setup and encoder start. Decoder callbacks wait for
 * the SurfaceTexture frame signal and then post render messages. An end-of-range or end-of-stream
 * render stops the encoder and leads to completion. Listener calls are posted to the main thread
 * and skipped once release has run.
 */
package com.dallevex.smile.diy;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.dallevex.smile.analytics.AnalyticsManager;
import com.dallevex.smile.common.StorageUtil;
import com.dallevex.smile.gles.DecodeListener;
import com.dallevex.smile.gles.EglCore;
import com.dallevex.smile.gles.EglWindowSurface;
import com.dallevex.smile.gles.EncoderWorker;
import com.dallevex.smile.gles.Mp4Encoder;
import com.dallevex.smile.gles.VideoDecoder;
import com.dallevex.smile.gles.WindowSurface;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 *
 * 音视频混合编码
 *
 */
public class OffscreenEncoder implements SurfaceTexture.OnFrameAvailableListener, Runnable {

    private static final String TAG = OffscreenEncoder.class.getSimpleName();

    /**
     * Created lazily by getInstance; its fields carry state from one flow to the next, so start
     * resets them.
     */
    private static OffscreenEncoder instance;

    /**
     * The flow being encoded; release sets it to null, so start only waits for an old thread while
     * a run is still live.
     */
    private VideoFlow flow;

    private EncoderListener listener;

    private String videoPath;

    /**
     * Set before the thread starts and cleared when its loop exits; guarded by threadLock, like
     * threadReady and encoderHandler.
     */
    private boolean threadRunning;

    /**
     * Set by run once encoderHandler exists, which is what startThread waits for.
     */
    private boolean threadReady;

    private final Object threadLock = new Object();

    private Thread thread;

    /**
     * Bound to the encoder thread's Looper; EGL setup, encoder start, rendering and release all
     * run through it, in the order sent.
     */
    private EncoderHandler encoderHandler;

    private boolean started;

    // Cleared by the encoder worker's error callback on its own thread, read on this one.
    private volatile boolean encoding;

    private WindowSurface windowSurface;

    private EglCore eglCore;

    private EncoderWorker encoderWorker;

    private EglWindowSurface encoderSurface;

    private VideoDecoder decoderRef;

    /**
     * Written by the seek callback before it releases the semaphore, then read by startEncoder
     * after the wait.
     */
    private boolean seekFailed;

    private Handler mainHandler;

    /**
     * Set at the end of release; runnables posted to the main thread check it so that no listener
     * is called after a stop.
     */
    private boolean destroyed;

    private long startTime;

    /**
     * Highest percent reported so far, shared by the encoding and muxing stages so that reported
     * progress only rises.
     */
    private int lastProgress;

    /**
     * When muxing follows, encoding fills 0 to 95 (weight 0.95) and muxing fills 95 to 100 (offset
     * 0.05); otherwise encoding alone fills 0 to 100.
     */
    private float progressWeight, progressOffset;

    /**
     * Reset when encoding begins and logged when it ends; encoded plus dropped equals the render
     * messages drawn while encoding.
     */
    private int encodedFrames;

    private int droppedFrames;

    private int failedFrames;

    private int renderedFrames;

    private FlowRender renderer;

    private Surface surface;

    /**
     * Set by onFrameAvailable and consumed by waitForFrame, always under frameLock.
     */
    private boolean frameAvailable;

    private final Object frameLock = new Object();

    private SurfaceTexture surfaceTexture;

    public static synchronized OffscreenEncoder getInstance() {
        if (instance == null) {
            instance = new OffscreenEncoder();
        }
        return instance;
    }

    private OffscreenEncoder() {
        progressWeight = 1f;
        progressOffset = 0f;
    }

    /**
     * Sets up the fields for a new flow and launches the pipeline; it returns before any frame is
     * encoded, and results come through the listener.
     */
    public void start(VideoFlow flow, EncoderListener listener) {
        // Passing the same flow object again while it is held only swaps the listener and does not
        // restart anything.
        if (this.flow != null && flow == this.flow) {
            // just refresh listener when same flow
            this.listener = listener;
            return;
        }
        // A previous run is still held, so it is stopped and its thread joined before the shared
        // fields are overwritten.
        if (this.flow != null) {
            Log.w(TAG, "wait for last flow stopped");
            joinThread();
        }
        Log.d(TAG, "will start with flow:" + flow);
        AnalyticsManager.getInstance().logEventWithDesc("event_offscreen_encoder_start", flow.toString());
        this.flow = flow;
        started = false;
        this.listener = listener;
        // Every listener call is posted through this handler, so listeners always run on the main
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
        encoding = false;
        destroyed = false;
        lastProgress = 0;

        // A separate output means a muxing stage will follow, so encoding gets 95 percent of the
        // progress range.
        if (flow.outputExists()) {
            progressWeight = 0.95f;
            progressOffset = 1f - progressWeight;
        } else {
            progressWeight = 1f;
            progressOffset = 0f;
        }

        // A frame rate of 0 would reach the decoder and the encoder, so it defaults to 20.
        if (this.flow.frameRate == 0) {
            this.flow.frameRate = 20;
        }

        startTime = System.currentTimeMillis();
        initPipeline();
    }

    // region thread

    private void initPipeline() {
        // The thread must exist before anything is posted, because encoderHandler is created on
        // it; setup is queued before encoder start, so startEncoder sees the EGL objects.
        startThread();
        postSetup();
        postStartEncoder();
    }

    /**
     * Blocks the caller until run has published encoderHandler; an interrupt is ignored and the
     * wait goes on.
     */
    private void startThread() {
        synchronized (threadLock) {
            if (threadRunning) {
                Log.w(TAG, "OffscreenEncoder thread already running");
            } else {
                threadRunning = true;
                thread = new Thread(this, "OffscreenEncoder");
                thread.start();
                while (!threadReady) {
                    try {
                        threadLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        // prepare must come before the handler is created, because the handler's no-argument
        // constructor binds to the current thread's Looper.
        Looper.prepare();
        synchronized (threadLock) {
            encoderHandler = new EncoderHandler(this);
            threadReady = true;
            threadLock.notify();
        }
        // Runs until MSG_STOP quits the looper; the flags are then reset so that a later start can
        // spawn a fresh thread.
        Looper.loop();
        Log.d(TAG, "OffscreenEncoder thread exiting");
        synchronized (threadLock) {
            threadRunning = false;
            threadReady = false;
            encoderHandler = null;
        }
    }

    /**
     * Requests a stop and waits for the encoder thread to end; if the thread was never started,
     * stop releases at once and there is nothing to join.
     */
    private void joinThread() {
        stop();

        try {
            if (thread != null) {
                thread.join();
                thread = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        requestStop();
    }

    public boolean isRunning() {
        synchronized (threadLock) {
            return threadRunning;
        }
    }

    //endregion

    //region egl

    private void postSetup() {
        // With no running thread the message is dropped, and the same holds for every post helper.
        if (isRunning()) {
            encoderHandler.sendMessage(encoderHandler.obtainMessage(EncoderHandler.MSG_SETUP_EGL));
        }
    }

    /**
     * If EglCore fails, eglCore stays null and startEncoder later reports the failure as an
     * encoder error.
     */
    private void setupEgl() {
        try {
            eglCore = new EglCore(null, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The offscreen surface spans the full area, while the encoder is sized to the crop area;
        // drawFrame bridges the two with its viewport.
        final int width = flow.getAlignedWidth(flow.fullArea, true);
        final int height = flow.getAlignedHeight(flow.fullArea, true);
        windowSurface = new WindowSurface(eglCore, width, height);
        // Made current before the texture and SurfaceTexture are created, so both belong to this
        // context.
        windowSurface.makeCurrent();
        Log.d(TAG, "offscreen surface w:" + width + ", h:" + height);
        renderer = new FlowRender();
        renderer.setFlow(flow);
        renderer.setFilter(flow.filter);
        renderer.createTexture();
        Log.d(TAG, "textureID=" + renderer.getTextureId());

        // The decoder writes into surface; each decoded frame then fires onFrameAvailable on this
        // object.
        surfaceTexture = new SurfaceTexture(renderer.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        Log.d(TAG, "setup egl done");
    }

    // endregion

    // region mux

    private void postStartEncoder() {
        if (isRunning()) {
            encoderHandler.sendMessage(encoderHandler.obtainMessage(EncoderHandler.MSG_START_ENCODER));
        }
    }

    /**
     * Runs on the encoder thread: it builds the decoder and the encoder, seeks to trimStart, and
     * only then turns encoding on.
     */
    private void startEncoder() {
        if (eglCore == null) {
            Log.e(TAG, "start encoder failed");
            handleEncoderError("eglcore not created");
            return;
        }

        createDecoder();

        videoPath = StorageUtil.newFilePath(StorageUtil.getStorageDir("Video", true));
        int w = flow.getAlignedWidth(flow.cropArea, true);
        int h = flow.getAlignedHeight(flow.cropArea, true);
        int frameRate = flow.frameRate;
        // Source bitrate capped at 2,000,000; for example, a 5,000,000 source is encoded at
        // 2,000,000.
        int bitRate = Math.min(flow.info.bitrate, 2000000);
        Log.d(TAG, "start encoder, w:" + w + ", h:" + h + ", fps:" + frameRate + ", bitrate:" + bitRate + ", path:" + videoPath);

        if (!prepareVideoEncoder(videoPath, w, h, frameRate, bitRate)) {
            Log.e(TAG, "start encoder failed");
            handleEncoderError("start encoder error");
            return;
        }

        Log.d(TAG, "start encoder ready");

        // The encoder thread blocks here until a seek callback releases the semaphore, for at most
        // 5 seconds.
        final Semaphore semaphore = new Semaphore(0);
        final long startMs = System.currentTimeMillis();
        seekFailed = false;
        // Preset to trimStart and replaced by the position the seek actually reached; startMuxing
        // uses the difference to seek the audio.
        flow.timestamp = flow.trimStart;
        decoderRef.getSeeker().seek(flow.trimStart, new VideoDecoder.SeekCallback() {

            @Override
            public void onSeekDone(long pos) {
                long cost = System.currentTimeMillis() - startMs;
                Log.d(TAG, String.format("seek to pos[expected:%d / real:%d] costs %dms", flow.trimStart, pos, cost));
                flow.timestamp = pos;
                semaphore.release();
            }

            @Override
            public void onSeekFailed(long pos) {
                seekFailed = true;
                semaphore.release();
            }
        });
        try {
            semaphore.tryAcquire(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }

        // If release already ran, the start ends here with no error callback.
        if (destroyed) {
            Log.w(TAG, "ready to encode frame but destroyed");
            return;
        }

        if (seekFailed) {
            Log.e(TAG, "seek failed to start encoding frames");
            handleEncoderError("seek error");
            return;
        }

        Log.d(TAG, "start encoder done");

        decoderRef.getDecodeListener().setFastestMode(true);

        // Counters start from zero for each encoding pass.
        encoding = true;
        encodedFrames = droppedFrames = failedFrames = renderedFrames = 0;
    }

    /**
     * Decodes flow.path into the SurfaceTexture's surface; its callbacks feed render messages to
     * the encoder thread.
     */
    private void createDecoder() {
        decoderRef = new VideoDecoder(new DecodeListener() {

            @Override
            public void postRender(long pts, int index) {
                super.postRender(pts, index);
                // Progress is reported from the decoded pts before the frame is drawn.
                updateProgress(pts);
                // Blocks this callback until the SurfaceTexture has the frame, or for 500 ms.
                waitForFrame();
                RenderMessage message = new RenderMessage();
                message.needsTexUpdate = true;
                message.ptsMs = pts;
                postRenderMessage(message);
                decoderRef.setWaitForRender(false);
            }

            @Override
            public void loopEnd() {
                super.loopEnd();
                RenderMessage message = new RenderMessage();
                message.endOfStream = true;
                postRenderMessage(message);
            }

        });
        decoderRef.setAccurateSeek(false);
        decoderRef.setVideoSource(flow.path, surface);
        decoderRef.setFrameRate(flow.frameRate);
    }

    /**
     * Returns false only when Mp4Encoder throws IOException; on success it sets encoderSurface and
     * encoderWorker.
     */
    private boolean prepareVideoEncoder(String outputPath, int w, int h, int frameRate, int bitRate) {
        Mp4Encoder mp4Encoder;
        try {
            mp4Encoder = new Mp4Encoder(w, h, frameRate, bitRate, new File(outputPath));
        } catch (IOException ioe) {
            Log.e(TAG, "could not setup video encoder!");
            ioe.printStackTrace();
            return false;
        }

        videoPath = outputPath;

        // The encoder's input surface shares eglCore, so the renderer's texture can be drawn into
        // it.
        encoderSurface = new EglWindowSurface(eglCore, mp4Encoder.getInputSurface(), true);

        this.encoderWorker = new EncoderWorker(mp4Encoder);
        this.encoderWorker.setErrorCallback(new Runnable() {

            @Override
            public void run() {
                handleEncoderError("error in encoder");
            }

        });

        return true;
    }

    /**
     * The callback runs through the worker's stop. encoderWorker is set to null at once, so a
     * second call skips the callback; that is why release keeps a file whose encoding had already
     * finished.
     */
    private void releaseEncoder(Runnable callback) {
        if (encoderWorker != null) {
            encoderWorker.stop(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        callback.run();
                    }
                }

            });
            encoderWorker = null;
        }

        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
    }

    private void deleteVideoFile() {
        File file = new File(videoPath);
        if (file.exists()) {
            file.delete();
        }
    }

    // endregion

    // region progress callback

    private void updateProgress(long pts) {
        int progress;
        // For example, pts/1000 at 5000 past trimStart, an effective length of 10000 and a weight
        // of 0.95 give 5000*100*0.95/10000 = 47.
        progress = (int) ((pts / 1000 - flow.trimStart) * 100L * progressWeight / flow.getEffectiveLength());
        if (progress > lastProgress && lastProgress <= 100) {
            lastProgress = progress;
            notifyProgress();
        }
    }

    /**
     * The posted runnable reads lastProgress when it runs, so it may report a value newer than the
     * one that triggered it.
     */
    private void notifyProgress() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onProgress(flow, lastProgress);
                }
            }

        });
    }

    /**
     * May run on the encoder thread or from the worker's error callback; it deletes the partial
     * file and reports on the main thread.
     */
    private void handleEncoderError(final String msg) {
        Log.e(TAG, "handle encoder error:" + msg);
        // Frames still arriving are then skipped rather than drawn into the released surface.
        encoding = false;
        releaseEncoder(new Runnable() {

            @Override
            public void run() {
                deleteVideoFile();
            }

        });
        // The error goes to the listener before the stop; both are skipped if release already ran.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!destroyed) {
                    if (listener != null) {
                        listener.onError(flow, msg);
                    }
                    requestStop();
                }
            }

        });
        AnalyticsManager.getInstance().logEventWithParams("event_offscreen_encoder_error", new HashMap<String, String>() {

            {
                put("flow", flow.toString());
                put("msg", msg);
            }

        });
    }

    /**
     * Called from the encoder stop callback once encoding has ended.
     */
    private void handleEncodeDone() {
        Log.d(TAG, "handle encoder done, out video:" + videoPath);
        final long duration = System.currentTimeMillis() - startTime;
        Log.d(TAG, String.format("encode complete, video duration:%.1fs and consumed:%.1fs", (flow.getEffectiveLength() / 1000f), duration / 1000f));
        AnalyticsManager.getInstance().logEventWithParams("event_offscreen_encoder_done", new HashMap<String, String>() {

            {
                put("flow", flow.toString());
                put("time", String.format(Locale.ENGLISH, "%.1fs", duration / 1000f));
            }

        });
        // With a separate output, the encoded video still needs its audio, so completion waits for
        // muxing.
        if (flow.outputExists()) {
            startMuxing();
        } else {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!destroyed) {
                        if (listener != null) {
                            listener.onComplete(flow, videoPath);
                        }
                        requestStop();
                    }
                }

            });
        }
    }

    private void startMuxing() {
        String outputPath = StorageUtil.newFilePath(StorageUtil.getStorageDir("Video", true));
        // For example, duration 3000, a seek that reached 10200 and a trimStart of 10000 give an
        // audio seek of 3200 ms; a negative result becomes 0.
        long maxAudioSeek = Math.max(0, flow.duration + flow.timestamp - flow.trimStart);
        VideoAudioMuxer.muxAsync(videoPath, flow.getEffectiveLength(), flow.outputPath, maxAudioSeek, outputPath, new VideoAudioMuxer.MuxerCallback() {

            @Override
            public void onProgress(String path, int progress) {
                // Muxer progress 0 to 100 maps onto 95 to 100; for example, 40 gives 0.05*40 + 95
                // = 97.
                int percent = (int) (progressOffset * progress + 100 * progressWeight);
                if (percent > lastProgress) {
                    lastProgress = percent;
                    notifyProgress();
                }
            }

            @Override
            public void onDone(String path) {
                Log.d(TAG, "onMuxerDone path:" + path);
                // The intermediate encoded video is deleted and videoPath now names the muxed
                // file; encoderWorker is already null, so the following release does not delete
                // it.
                new File(videoPath).delete();
                videoPath = path;
                if (!destroyed) {
                    if (listener != null) {
                        listener.onComplete(flow, videoPath);
                    }
                    requestStop();
                }
            }

            @Override
            public void onError(String path, String msg) {
                Log.d(TAG, "onMuxerError msg:" + msg);
                new File(videoPath).delete();
                // The intermediate file is deleted here as well, and videoPath is moved to the
                // muxer's output path.
                videoPath = path;
                if (!destroyed) {
                    if (listener != null) {
                        listener.onError(flow, msg);
                    }
                    requestStop();
                }
            }

        });
    }

    // endregion

    // region surface

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // A flag still set means the previous frame was never consumed by waitForFrame.
        synchronized (frameLock) {
            if (frameAvailable) {
                Log.w(TAG, "mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /**
     * Waits up to 500 ms; if the flag is still clear after one wait, the frame counts as lost and
     * the render is posted anyway.
     */
    private void waitForFrame() {
        // Wait for frame arrival or a time out
        synchronized (frameLock) {
            while(!frameAvailable) {
                try {
                    frameLock.wait(500L);
                    if (!frameAvailable) {
                        Log.e(TAG, "surface frame wait timed out, drop frame");
                        break;
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Cleared in both cases, so the next wait needs a new frame signal.
            frameAvailable = false;
        }
    }

    // endregion

    // region encode

    private void postRenderMessage(final RenderMessage message) {
        if (isRunning()) {
            Message msg = encoderHandler.obtainMessage(EncoderHandler.MSG_RENDER);
            msg.obj = message;
            encoderHandler.sendMessage(msg);
        }
    }

    /**
     * Draws or ends the stream, then clears the decoder's rendering state, whatever the outcome.
     */
    private void handleRender(RenderMessage message) {
        renderFrame(message);
        decoderRef.setRendering(false);
    }

    private void renderFrame(RenderMessage message) {
        // End comes from the decoder's end of stream, or from passing the trim end while encoding.
        boolean endReached = message.endOfStream;
        if (!endReached) {
            // For example, trimStart 2000 and trimLength 5000 give 7000; a frame whose pts/1000 is
            // 7033 ends the encoding, and a trimLength of 0 leaves only end of stream.
            long endPos = flow.trimLength > 0 ? flow.trimStart + flow.trimLength : -1;
            endReached = encoding && endPos > 0 && message.ptsMs / 1000 > endPos;
        }
        if (endReached) {
            Log.d(TAG, String.format("render frame reach end of encoding, renderedFrames[%d], failedFrames[%d], EncodedFrames[%d], DroppedFrames[%d]",
                    renderedFrames, failedFrames, encodedFrames, droppedFrames));
            float fps = encodedFrames * 1000f / flow.getEffectiveLength();
            Log.d(TAG, String.format("end of encoding with real fps:%.1f vs expected fps:%d", fps, flow.frameRate));
            encoding = false;

            // handleEncodeDone runs only from the encoder stop callback, so a later end message,
            // arriving with encoderWorker already null, cannot repeat it.
            releaseEncoder(new Runnable() {

                @Override
                public void run() {
                    handleEncodeDone();
                }

            });

            return;
        }

        // Frames after the end, after an error, or before encoding began are skipped here.
        if (!encoding) {
            Log.w(TAG, "render frame but not encoding");
            return;
        }

        // Switches drawing to the encoder's input surface; the texture is shared through eglCore.
        encoderSurface.makeCurrent();
        boolean dropFrame = false;
        boolean drawn = drawFrame(message);
        if (!drawn) {
            dropFrame = true;
            Log.e(TAG, "will drop frame due to failed render at pts:" + message.ptsMs);
        }

        if (!dropFrame) {
            // Scales ptsMs by 1000 for the encoder surface's presentation time.
            encoderSurface.setPresentationTime(message.ptsMs * 1000);
            encoderSurface.swapBuffers();
            encoderWorker.encodeFrame();
        }
        if (drawn) renderedFrames++; else failedFrames++;
        if (dropFrame) droppedFrames++; else encodedFrames++;
    }

    /**
     * Latches the newest decoded image when asked, then draws the full frame into the encoder
     * surface.
     */
    private boolean drawFrame(RenderMessage message) {
        if (message.needsTexUpdate) {
            renderer.checkGlError("before updateTexImage");
            surfaceTexture.updateTexImage();
        }
        int w = flow.getAlignedWidth(flow.fullArea, true);
        int h = flow.getAlignedHeight(flow.fullArea, true);
        // Shifts the full-size viewport by the crop offset; for example, a crop at left 160 puts
        // column 160 of the frame at column 0 of the encoder surface.
        GLES20.glViewport(-flow.cropArea.left, -flow.cropArea.top, w, h);
        renderer.drawFrame(surfaceTexture, flow.index);

        return true;
    }

    // endregion

    // region stop

    private void requestStop() {
        // When the thread is running, release happens on it after the messages already queued;
        // otherwise it happens at once on the caller.
        if (isRunning()) {
            encoderHandler.sendMessage(encoderHandler.obtainMessage(EncoderHandler.MSG_STOP));
        } else {
            release();
        }
    }

    private void release() {
        // Deletes the output only if the encoder worker still existed, which means encoding never
        // finished.
        releaseEncoder(new Runnable() {

            @Override
            public void run() {
                deleteVideoFile();
            }

        });

        if (decoderRef != null) {
            decoderRef.stop(true).release();
            decoderRef = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }

        // Clearing flow and listener and setting destroyed lets a new start proceed and silences
        // pending main-thread callbacks.
        flow = null;
        this.listener = null;
        destroyed = true;
    }

    // endregion

    //region enclass

    public interface EncoderListener {

        /**
         * A percent from 0 to 100 spanning both encoding and muxing; it only rises and is called
         * on the main thread.
         */
        void onProgress(VideoFlow flow, int progress);

        void onError(VideoFlow flow, String msg);

        void onComplete(VideoFlow flow, String video);

    }

    /**
     * A render request posted from decoder callbacks; it either carries a frame's pts or marks the
     * end of the stream.
     */
    static class RenderMessage {

        boolean needsTexUpdate;

        boolean endOfStream;

        long ptsMs;

    }

    private static class EncoderHandler extends Handler {

        /**
         * Other codes are ignored by handleMessage.
         */
        private static final int MSG_STOP = 100;

        private static final int MSG_SETUP_EGL = 1;

        private static final int MSG_START_ENCODER = 2;

        private static final int MSG_RENDER = 4;

        /**
         * A weak reference, so the handler does not keep the encoder alive; messages arriving
         * after collection are dropped.
         */
        private WeakReference<OffscreenEncoder> ownerRef;

        EncoderHandler(OffscreenEncoder owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            OffscreenEncoder owner = ownerRef.get();

            if (owner == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            if (what != MSG_RENDER) { // verbose
                Log.d(TAG, "will handle msg:" + what);
            }

            switch (what) {
                // Releases all resources, then quits this thread's looper, so run resets the
                // thread flags.
                case MSG_STOP:
                    owner.release();
                    Looper.myLooper().quit();
                    break;
                case MSG_SETUP_EGL:
                    owner.setupEgl();
                    break;
                case MSG_START_ENCODER:
                    owner.startEncoder();
                    break;
                case MSG_RENDER:
                    owner.handleRender((RenderMessage) msg.obj);
                    break;
                default:
                    break;
            }

            if (what != MSG_RENDER) { // verbose
                Log.d(TAG, "did handle msg:" + what);
            }
        }

    }

    // endregion

}
