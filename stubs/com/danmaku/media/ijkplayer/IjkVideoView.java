/*
 * Stand-in for ijkplayer's sample widget com.danmaku.media.ijkplayer.IjkVideoView, which no
 * registry serves: a FrameLayout that holds Android's own VideoView and hands the app's calls to
 * it (and so to Android's MediaPlayer). Only the members that the app calls.
 */
package com.danmaku.media.ijkplayer;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class IjkVideoView extends FrameLayout {

    private final VideoView videoView;

    public IjkVideoView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void start() {
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    /**
     * Frees the media player; VideoView's stopPlayback also clears the target state, which is
     * what every caller asks for (clearTargetState true).
     */
    public void release(boolean clearTargetState) {
        videoView.stopPlayback();
    }
}
