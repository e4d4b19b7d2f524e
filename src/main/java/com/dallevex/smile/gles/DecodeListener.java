package com.dallevex.smile.gles;

/**
 * Frame callbacks of a VideoDecoder, called on the decoder's thread. Unless in fastest mode it
 * paces frames to their presentation times.
 */
public class DecodeListener {

    private boolean fastestMode;
    long prevPtsUs = -1;
    private long prevTimeUs;

    public void setFastestMode(boolean fastestMode) {
        this.fastestMode = fastestMode;
    }

    /**
     * Sleeps until the frame is due, at the given playback speed.
     */
    void preRender(long ptsUs, float speed) {
        long now = System.nanoTime() / 1000;
        if (!fastestMode && prevPtsUs >= 0 && ptsUs > prevPtsUs) {
            long wait = prevTimeUs + (long) ((ptsUs - prevPtsUs) / speed) - now;
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000, (int) (wait % 1000) * 1000);
                } catch (InterruptedException ignored) {
                }
                now += wait;
            }
        }
        prevPtsUs = ptsUs;
        prevTimeUs = now;
    }

    /**
     * A frame was released to the output surface; index counts rendered frames from 0.
     */
    public void postRender(long ptsUs, int index) {
    }

    /**
     * The stream reached its end (one loop when looping).
     */
    public void loopEnd() {
        prevPtsUs = -1;
    }
}
