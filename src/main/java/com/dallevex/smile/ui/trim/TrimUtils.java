/*
 * Helpers around a trimmed video: formatting a duration for display, reading a file's metadata
 * into a VideoInfo, saving an export result as a local wallpaper and opening its preview, and
 * asking the media scanner to index a file on external storage.
 */
package com.dallevex.smile.ui.trim;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import com.dallevex.smile.diy.VideoFlow;
import com.dallevex.smile.gson.ApiWallpaper;
import com.dallevex.smile.ui.local.LocalWallpaperStore;
import com.dallevex.smile.ui.preview.RecyclerPreviewActivity;
import com.dallevex.smile.ui.select.VideoInfo;
import com.jy.base.api.Api;
import com.jy.base.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class TrimUtils {

    public static String formatDuration(long milliseconds) {
        // Rounds up to whole seconds, and hours appear only when non-zero: 61001 ms becomes 62 s
        // and "01:02", 3725000 ms becomes "01:02:05", and 0 gives "00:00".
        int durationInSeconds = (int) Math.ceil(milliseconds * 1.0f / 1000);
        long hours = durationInSeconds / 3600;
        long remain = durationInSeconds - hours * 3600;
        long mins = remain / 60;
        remain = durationInSeconds - (hours * 3600 + mins * 60);
        long secs = remain;
        return hours == 0 ? (padTwoDigits(mins) + ":" + padTwoDigits(secs)) : (padTwoDigits(hours) + ":" + padTwoDigits(mins) + ":"
                + padTwoDigits(secs));
    }

    public static String padTwoDigits(long val) {
        // Adds at most one leading zero, so values of 100 or more print in full.
        return (val < 10 ? "0" : "") + String.valueOf(val);
    }

    public static void shareWallpaper(Activity activity, TrimModels.TrimResult result, String coverPath) {
        // Expects the result built by the encoder's completion callback, with the VideoFlow in
        // data and the output path in message; the wallpaper's size comes from the crop rectangle.
        VideoFlow video = (VideoFlow) result.data;

        ApiWallpaper wallpaper = new ApiWallpaper();
        wallpaper.videoUrl = result.message;

        wallpaper.coverImage = coverPath;
        wallpaper.width = video.cropArea.width();
        wallpaper.height = video.cropArea.height();
        wallpaper.type = 2;
        wallpaper.createdTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        wallpaper.selectedVideoPath = wallpaper.videoUrl;

        LocalWallpaperStore.add(wallpaper, 3);

        Api.notifySuccess(Api.API_NOTIFY_CLIPWALLPAPER_CHANGED, null);

        RecyclerPreviewActivity.startSingle(activity, wallpaper);
        // The calling activity is closed once the preview has been started.
        activity.finish();
    }

    public static VideoInfo readVideoInfo(String path) {
        VideoInfo info = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure returns null, for example missing width metadata makes parseInt throw;
            // rotation alone is optional and stays at its default when absent.
            retriever.setDataSource(path);

            info = new VideoInfo();
            info.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.fileSize = new File(path).length();
            info.mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String rotationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotationValue != null) {
                info.rotation = Integer.parseInt(rotationValue);
            }
            // Swap dimensions for portrait-rotated videos
            if (info.rotation == 90 || info.rotation == 270) {
                // For 90 or 270 degrees width and height are swapped to give the displayed size:
                // 1920x1080 rotated 90 becomes 1080x1920.
                int temp = info.height;
                info.height = info.width;
                info.width = temp;
            }
            info.videoPath = path;
            Timber.d("get info:%s of path:%s", info, path);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        } finally {
            // Released on both the success and the failure path.
            VideoFlow.release(retriever);
        }
        return info;
    }

    public static void scanMediaFile(Activity activity, String path) {
        Uri uri = Uri.fromFile(new File(path));
        String root = Environment.getExternalStorageDirectory().getPath();
        // The scan broadcast is sent only for a non-empty path lying under the external storage
        // root, with the slash keeping a sibling folder that merely shares the prefix out.
        if (!StringUtils.isEmpty(path) && path.startsWith(root + "/"))
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
