/*
 * Holds one input video's path, probed metadata and editing settings such as crop area, trim,
 * output path and filter. fromPath checks that the file exists, probes it with
 * MediaMetadataRetriever, and sizes fullArea from the video and screen sizes. probeMediaInfo
 * returns null on any failure, and fromPath then returns null. MediaInfo width and height are in
 * display orientation, swapped for 90 and 270 degree rotations.
 */
package com.dallevex.smile.diy;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.jy.base.util.DisplayUtil;
import com.jy.base.util.LogUtils;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

public class VideoFlow
{
  public String path;
  public int index;
  public MediaInfo info;
  public Rect fullArea;
  public Rect cropArea;
  public long trimStart;
  public long trimLength;
  public long duration;
  public String outputPath;
  long timestamp;
   /**
    * Starts at 20; nothing here reads it from the file.
    */
   public int frameRate = 20;

  public Filter filter;

  @Override
  public String toString()
  {
    return "Flow { path:" + this.path + ", info:" + this.info + ", cropArea:" + this.cropArea + ", fullArea:" + this.fullArea + ", trimStart:" + this.trimStart + ", trimLength:" + this.trimLength + " }";
  }

  public static VideoFlow fromPath(String path)
  {
    // An empty or missing path throws, but a file that cannot be probed makes the method return
    // null instead.
    if ((TextUtils.isEmpty(path)) || (!new File(path).exists())) {
      throw new RuntimeException("invalid flow path");
    }
    VideoFlow flow = new VideoFlow();
    flow.path = path;
    flow.info = probeMediaInfo(path);
    if (!flow.isValid()) {
      flow = null;
    } else {
      int screenWidth = DisplayUtil.getScreenWidth();
      int screenHeight = DisplayUtil.getScreenHeight();
      // The display-oriented video size and the screen size go through scaleToFit, and the result
      // becomes fullArea with its corner at the origin.
      Point videoSize = LogUtils.scaleToFit(flow.info.width, flow.info.height, screenWidth, screenHeight, true);
      flow.fullArea = new Rect(0, 0, videoSize.x, videoSize.y);
    }
    return flow;
  }

  public boolean isValid() {
    return (!TextUtils.isEmpty(this.path)) && (new File(this.path).exists()) && (this.info != null);
  }

  public boolean outputExists() {
    return (!TextUtils.isEmpty(this.outputPath)) && (new File(this.outputPath).exists());
  }

  /**
   * Needs info to be set. With no trim length, the result is duration minus trimStart: 10000 with
   * trimStart 2000 gives 8000. With trimLength 3000 it gives 3000.
   */
  public long getEffectiveLength() {
    long end = this.info.duration;
    if (this.trimLength > 0L)
      end = this.trimStart + this.trimLength;
    return end - this.trimStart;
  }

  public int getAlignedWidth(Rect rc, boolean align) {
    // Rounds down to an even value when align is set: a width of 641 gives 640.
    return align ? rc.width() / 2 * 2 : rc.width();
  }

  public int getAlignedHeight(Rect rc, boolean align) {
    return align ? rc.height() / 2 * 2 : rc.height();
  }

  public static MediaInfo probeMediaInfo(String path) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      MediaInfo info = new MediaInfo();
      String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
      // Only the exact value "yes" counts as having audio.
      info.hasAudio = ((hasAudio != null) && (hasAudio.equals("yes")));
      // Missing width or height metadata makes parseInt throw, so the whole probe returns null.
      info.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
      info.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

      String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
      if (rotation != null) {
        info.rotation = Integer.parseInt(rotation);
      }
      // Swap dimensions for portrait-rotated videos
      if ((info.rotation == 90) || (info.rotation == 270)) {
        // For example, 1920x1080 with rotation 90 is stored as 1080x1920.
        int temp = info.width;
        info.width = info.height;
        info.height = temp;
      }

      // Missing bitrate metadata also makes the whole probe fail.
      info.bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

      // The frame rate is fixed at 20 rather than read from metadata.
      info.fps = 20.0F;
      info.duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      Timber.d("get info:%s of path:%s", info, path);
      return info; } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The retriever is released on both the success and the failure path.
      release(retriever);
    }return null;
  }

  /** Releases a retriever; release() declares IOException from API 29 on. */
  public static void release(MediaMetadataRetriever retriever) {
    try {
      retriever.release();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static class MediaInfo
  {
    public boolean hasAudio;
    public int width;
    public int height;
    public int bitrate;
    public float fps;
    public long duration;
    /**
     * Stays 0 when the file has no rotation metadata.
     */
    public int rotation;

    @Override
    public String toString()
    {
      return "{  w:" + this.width + ", h:" + this.height + ", bitrate:" + this.bitrate + ", fps:" + this.fps + ", duration:" + this.duration + ", rotation:" + this.rotation + "  }";
    }
  }
}
