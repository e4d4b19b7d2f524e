package com.dallevex.smile.ui.trim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallevex.smile.R;
import com.dallevex.smile.ui.select.VideoInfo;
import com.jy.base.ui.BaseCompatActivity;
import com.jy.base.util.DisplayUtil;
import com.jy.base.util.LogUtils;
import com.jy.base.util.ToastUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The trim screen: plays the chosen video inside the selected range, lets the user pick the range
 * on the thumbnail strip and the area to keep, then exports the clip and opens it in the preview.
 */
public class TrimActivity extends BaseCompatActivity implements TrimPlayer.ThumbnailCallback, TrimPlayer.PlaybackListener, ProgressRangeController.RangeSelectionListener,
        ProgressRangeController.ProgressScrollListener, View.OnClickListener {
    private static final String EXTRA_VIDEO_INFO = "video_info";

    private TrimPresenter presenter;
    private MaskLayout maskLayout;
    private VideoProgressView progressView;
    private TextView durationText;
    private ProgressBar exportProgress;
    private View exportButton;
    /** Where the video shows inside the mask layout. */
    private Rect videoRect;

    public static void start(Context context, VideoInfo info) {
        context.startActivity(new Intent(context, TrimActivity.class).putExtra(EXTRA_VIDEO_INFO, info));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim);
        maskLayout = findViewById(R.id.mask_layout);
        progressView = findViewById(R.id.progress_view);
        durationText = findViewById(R.id.tv_duration);
        exportProgress = findViewById(R.id.pb_export);
        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(this);

        VideoInfo info = (VideoInfo) getIntent().getSerializableExtra(EXTRA_VIDEO_INFO);
        presenter = new TrimPresenter(info, this);
        // The controller below reads the video info through TrimManager.
        TrimManager.getInstance().setPlayer(presenter);
        TrimManager.getInstance().addListener(new VideoStateListener());
        TrimModels.FrameInfo frameInfo = new TrimModels.FrameInfo();
        frameInfo.frame = findViewById(R.id.video_frame);
        presenter.setFrameInfo(frameInfo);

        progressView.setThumbnailCount(TrimPresenter.getFrameCount(info));
        presenter.setThumbnailCallback(this);
        presenter.loadThumbnails();
        ProgressRangeController controller = new ProgressRangeController(progressView, findViewById(R.id.rang_slider));
        controller.setRangeListener(this);
        controller.setProgressListener(this);
        presenter.setPlaybackListener(this);
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        presenter.releaseTimerAndTask();
        presenter.stop();
        TrimManager.getInstance().reset();
        super.onDestroy();
    }

    /**
     * Called once with the laid-out size of the video view: the video fits inside it, and the
     * selection starts as the largest centred area with the screen's shape.
     */
    private void layoutMask(int width, int height) {
        VideoInfo info = presenter.getVideoInfo();
        Point video = LogUtils.scaleToFit(info.width, info.height, width, height, true);
        videoRect = new Rect((width - video.x) / 2, (height - video.y) / 2, (width + video.x) / 2, (height + video.y) / 2);
        float screenRatio = DisplayUtil.getScreenWidth() * 1f / DisplayUtil.getScreenHeight();
        // 1 px inside the video on each side: the mask moves only while strictly inside it.
        int w = Math.min(video.x, Math.round(video.y * screenRatio)) - 2;
        int h = Math.min(video.y, Math.round(video.x / screenRatio)) - 2;
        maskLayout.setMoveRect(videoRect);
        maskLayout.setMaskBounds(videoRect.centerX() - w / 2, videoRect.centerY() - h / 2,
                videoRect.centerX() - w / 2 + w, videoRect.centerY() - h / 2 + h);
    }

    @Override
    public void onThumbnailReady(int index, long timeMs, Bitmap image) {
        progressView.setThumbnail(index, image);
        TrimManager.getInstance().addThumbnail(timeMs, image);
    }

    private void applyRange(long leftTime, long rightTime) {
        TrimManager.getInstance().setRange(leftTime, rightTime);
        presenter.setRange(leftTime, rightTime);
        durationText.setText(TrimUtils.formatDuration(TrimManager.getInstance().getSelectedDuration()));
    }

    @Override
    public void onRangeChange(long leftTime, long rightTime) {
        applyRange(leftTime, rightTime);
    }

    @Override
    public void onRangeSeek(long leftTime, long rightTime) {
        applyRange(leftTime, rightTime);
        presenter.seekTo(leftTime);
    }

    @Override
    public void onRangeConfirm(long leftTime, long rightTime) {
        applyRange(leftTime, rightTime);
        presenter.applyRange(leftTime, rightTime);
    }

    @Override
    public void onScrolling(long timeMs) {
        presenter.seekTo(timeMs);
    }

    @Override
    public void onScrollIdle(long timeMs) {
    }

    @Override
    public void onClick(View v) {
        exportButton.setEnabled(false);
        exportProgress.setVisibility(View.VISIBLE);
        // The whole video as shown, and the selection inside it.
        presenter.setMoveRect(new Rect(0, 0, videoRect.width(), videoRect.height()));
        presenter.setClipRect(maskLayout.getClipRect());
        presenter.exportVideo(0, null);
    }

    @Override
    public void onProgress(float percent) {
        exportProgress.setProgress((int) percent);
    }

    @Override
    public void onEvent(TrimModels.TrimResult result) {
        if (result.code == 0) {
            TrimUtils.shareWallpaper(this, result, saveCover(result.message));
        } else {
            exportButton.setEnabled(true);
            exportProgress.setVisibility(View.GONE);
            ToastUtils.show(this, result.message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The thumbnail at the range start becomes the cover, saved beside the clip; null without one.
     */
    private String saveCover(String videoPath) {
        Bitmap cover = TrimManager.getInstance().getCurrentThumbnail();
        if (cover == null) {
            return null;
        }
        String coverPath = videoPath + ".jpg";
        try (FileOutputStream out = new FileOutputStream(coverPath)) {
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return coverPath;
    }

    /** A class of its own: the listener's onStart is not the activity's. */
    private class VideoStateListener implements TrimManager.TrimStateListener {
        @Override
        public void onStart() {
        }

        @Override
        public void onSeek(int position) {
        }

        @Override
        public void onRangeChanged(int width, int height) {
            layoutMask(width, height);
        }
    }
}
