package com.dallevex.smile.ui.select;

import java.io.Serializable;

/**
 * What TrimUtils.readVideoInfo reads from a video file; handed from the picker to the trim screen.
 */
public class VideoInfo implements Serializable {
    public String videoPath;
    /** In milliseconds. */
    public long duration;
    /** As displayed: swapped for a rotation of 90 or 270. */
    public int width;
    public int height;
    public long fileSize;
    public String mimeType;
    public int rotation;

    @Override
    public String toString() {
        return "VideoInfo{path:" + videoPath + ", duration:" + duration + ", w:" + width + ", h:" + height
                + ", size:" + fileSize + ", mime:" + mimeType + ", rotation:" + rotation + "}";
    }
}
