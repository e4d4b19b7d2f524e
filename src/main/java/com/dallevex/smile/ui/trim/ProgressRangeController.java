/*
 * Turns two-pin range slider positions over a horizontally scrolling thumbnail strip into start
 * and end times in milliseconds. Pin indexes are percentages of the strip's visible width; adding
 * the accumulated scroll offset and dividing by the full strip width gives a fraction of the video
 * duration. The constructor picks default pins and wires touch, scroll and slider callbacks, then
 * on first layout learns the visible width and caps the span at 15 s for long videos. Pin moves
 * report seek and confirm times, scrolling reports the left pin's time, and a scroll coming to
 * rest confirms the whole range.
 */
package com.dallevex.smile.ui.trim;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jy.base.util.DisplayUtil;

public class ProgressRangeController {

    private ProgressScrollListener progressListener;

    private RangSlider rangSlider;

    private final String TAG = "RangSliderController";

    private long videoDuration;
    /**
     * Pin positions in percent of the visible strip width; index 100 is the right edge of the
     * view, not the end of the video.
     */
    private int leftIndex;
    private int rightIndex;
    private int scrollState = -1;
    private float progressWidth;
    private VideoProgressView progressView;
    private RangeSelectionListener rangeListener;
    /**
     * Visible strip width in px, 0 until the first global layout; before then every index maps to
     * the scroll offset's time.
     */
    private float viewWidth;
    private boolean pendingUpdate;

    private boolean dragging;
    private RecyclerView recyclerView;
    private int scrollOffset;

    public ProgressRangeController(VideoProgressView progressView, RangSlider rangSlider) {
        this.progressView = progressView;
        recyclerView = this.progressView.getRecyclerView();
        // TrimManager must already hold a player, since the video info comes from it.
        videoDuration = TrimManager.getInstance().getVideoInfo().duration;
        this.rangSlider = rangSlider;
        initialize();
    }

    private void bindListeners() {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //手指按下，开始拖动
                        dragging = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //松开手指，拖动事件终止
                        dragging = false;
                        break;
                }
                // Returning false leaves the touch to RecyclerView, so the strip still scrolls;
                // only the drag flag is recorded.
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i(TAG, "onScrollStateChanged, new state = " + newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //SCROLL_STATE_IDLE 当列表停止滚动时
                        Log.i(TAG, "onScrollStateChanged, state idle, mCurrentTimeMs = " + indexToTimeMs(leftIndex));
                        // scrollState still holds the previous state here, so the callbacks fire
                        // once per move into idle; it starts at -1, so the first idle counts too.
                        if (progressListener != null && scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                            progressListener.onScrollIdle(indexToTimeMs(leftIndex));
                            rangeListener.onRangeConfirm(indexToTimeMs(leftIndex), indexToTimeMs(rightIndex));
                        }
                        break;
                }
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dx;
                // Reports only while a finger is down, while a fling settles, or once when
                // pendingUpdate is set, which is then cleared.
                if (dragging || pendingUpdate || scrollState == RecyclerView.SCROLL_STATE_SETTLING)
                {
                    pendingUpdate = false;
                    if (progressListener != null) {
                        progressListener.onScrolling(indexToTimeMs(leftIndex));
                    }
                }
            }
        });
    }

    private void initialize() {
        progressWidth = progressView.getThumbnailCount() * progressView.getSingleThumbnailWidth();
        scrollOffset = 0;
        int size = TrimPresenter.getFrameCount(TrimManager.getInstance().getVideoInfo());
        int dur = TrimPresenter.getFrameInterval(TrimManager.getInstance().getVideoInfo());
        // Defaults are 5–95 when TrimPresenter reports 5 frames or fewer, a 2000 ms frame
        // interval, or at most 5 thumbnails across the screen; otherwise 20–80. Example: a 1080 px
        // screen with 120 px thumbnails gives count 9, so 20–80.
        if (size <= 5) {
            leftIndex = 5;
            rightIndex = 95;
        } else {
            if (dur == 2000) {
                leftIndex = 5;
                rightIndex = 95;
            } else {
                int count = Math.round(DisplayUtil.getScreenWidth() * 1.0f / progressView.getSingleThumbnailWidth());
                if (count <= 5) {
                    leftIndex = 5;
                    rightIndex = 95;
                } else {
                    leftIndex = 20;
                    rightIndex = 80;
                }
            }
        }

        rangSlider.setRangeIndex(leftIndex, rightIndex);
        bindListeners();
        rangSlider.setRangeChangeListener(new RangSlider.SliderRangeListener() {
            @Override
            public void onRangeMoving(RangSlider rangSlider, int leftPinIndex, int rightPinIndex) {
                leftIndex = leftPinIndex;
                rightIndex = rightPinIndex;
                Log.e("-----", String.format("Left Index : %s, Right Index : %s ", leftIndex, rightIndex));
                rangeListener.onRangeSeek(indexToTimeMs(leftIndex), indexToTimeMs(rightIndex));
            }

            @Override
            public void onRangeSelected(RangSlider rangSlider, int leftPinIndex, int rightPinIndex) {
                leftIndex = leftPinIndex;
                rightIndex = rightPinIndex;
                Log.e("-----", String.format("Left Index : %s, Right Index : %s ", leftIndex, rightIndex));
                rangeListener.onRangeConfirm(indexToTimeMs(leftIndex), indexToTimeMs(rightIndex));
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = recyclerView.getWidth();
                applyRangeLimit();
                rangeListener.onRangeChange(indexToTimeMs(leftIndex), indexToTimeMs(rightIndex));
            }
        });
    }

    private void applyRangeLimit() {
        if (videoDuration >= 15000) {

            long leftTime = indexToTimeMs(leftIndex);
            long rightTime = indexToTimeMs(rightIndex);
            // Example: left 2000 ms and right 20000 ms are 18 s apart, so the right pin moves to
            // the index for 17000 ms.
            if (rightTime - leftTime > 15000) {
                rightIndex = timeMsToIndex(leftTime + 15000);
            }

            long stepMs = computeStepMs();

            // Number of index steps spanning 15 s. The long division truncates: stepMs = 300 gives
            // 50, stepMs = 400 gives 37.
            rangSlider.setRangLimit(Math.round(15000 / stepMs));
        } else {
            rangSlider.setRangLimit(0);
        }

        rangSlider.setRangeIndex(leftIndex, rightIndex);
    }

    /**
     * Milliseconds per index step, i.e. per 1% of the view. Example: 60000 ms over a 4000 px strip
     * is 15 ms/px; a 1000 px view gives 15 × 1000 / 100 = 150.
     */
    private long computeStepMs() {
        float msPerPx = 1.0f * videoDuration / progressWidth;
        return Math.round(msPerPx * viewWidth / 100);
    }

    /**
     * Index percent of viewWidth plus scrollOffset is an x on the strip; x over progressWidth is
     * the fraction of the duration. Example: view 1000, offset 200, strip 4000, duration 60000,
     * index 20 gives x 400, fraction 0.1, 6000 ms.
     */
    private long indexToTimeMs(int index) {
        float percent = index * 1.0f / 100;
        float width = viewWidth * percent;
        float x = width + scrollOffset;
        float fraction = x * 1.0f / progressWidth;
        return Math.round(videoDuration * fraction);
    }

    /**
     * Inverse of indexToTimeMs, rounded to the nearest index; -1 when the time's x lies in the
     * part scrolled off to the left. With the figures above, 6000 ms gives x 400, w 200, index 20.
     */
    private int timeMsToIndex(long time) {
        float pxPerMs = 1.0f * progressWidth / videoDuration;
        int x = Math.round(time * pxPerMs);
        if (x < scrollOffset) {
            return -1;
        }
        float w = x - scrollOffset;
        return Math.round(w / viewWidth * 100);
    }

    public void setProgressListener(ProgressScrollListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setRangeListener(RangeSelectionListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    /**
     * onRangeChange fires once after the first layout, onRangeSeek while a pin is dragged,
     * onRangeConfirm when a pin is released or a scroll comes to rest.
     */
    public interface RangeSelectionListener {
        void onRangeChange(long leftTime, long rightTime);
        void onRangeSeek(long leftTime, long rightTime);
        void onRangeConfirm(long leftTime, long rightTime);
    }

    public interface ProgressScrollListener {
        void onScrolling(long timeMs);
        void onScrollIdle(long timeMs);
    }
}
