/*
 * Contract for a video trim player covering playback, seeking, range and crop settings, export and
 * thumbnail loading, reporting back through three callback interfaces. TrimManager attaches its
 * PlayerEventListener through setEventListener and clears it with null on reset.
 */
package com.dallevex.smile.ui.trim;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.dallevex.smile.ui.select.VideoInfo;

interface TrimPlayer {

    void play();

    void pause();

    void stop();

    void release();

    void loadThumbnails();

    boolean isPlaying();

    void seekTo(long timeMs);

    boolean applyRange(long startMs, long endMs);

    void setClipRect(Rect rect);

    void setMoveRect(Rect rect);

    void exportVideo(int duration, String path);

    void setPlaybackListener(PlaybackListener listener);

    void setEventListener(PlayerEventListener listener);

    void setRange(long start, long end);

    void setFrameInfo(TrimModels.FrameInfo frameInfo);

    VideoInfo getVideoInfo();

    void setThumbnailCallback(ThumbnailCallback callback);

    interface ThumbnailCallback {

        /**
         * Receives each thumbnail with its position index and its time in ms.
         */
        void onThumbnailReady(int index, long timeMs, Bitmap image);
    }

    interface PlaybackListener {
        void onEvent(TrimModels.TrimResult result);
        void onProgress(float percent);
    }

    interface PlayerEventListener {
        void onStart();

        void onSeek(int position);

        void onRangeChanged(int left, int right);
    }
}
