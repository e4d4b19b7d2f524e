package com.dallevex.smile.gles;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Drains an Mp4Encoder on its own thread after each frame drawn into its input surface.
 */
public class EncoderWorker {

    private final Mp4Encoder encoder;
    private final HandlerThread thread = new HandlerThread("EncoderWorker");
    private final Handler handler;
    private Runnable errorCallback;

    public EncoderWorker(Mp4Encoder encoder) {
        this.encoder = encoder;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setErrorCallback(Runnable errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void encodeFrame() {
        handler.post(() -> {
            try {
                encoder.drain(false);
            } catch (Exception e) {
                e.printStackTrace();
                if (errorCallback != null) {
                    errorCallback.run();
                }
            }
        });
    }

    /**
     * Ends the stream, finishes and releases the file, then runs onStopped on this worker's thread.
     */
    public void stop(Runnable onStopped) {
        handler.post(() -> {
            try {
                encoder.drain(true);
                encoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onStopped.run();
            thread.quit();
        });
    }
}
