/*
 * Places two handle views at their indexes scaled to its width, each centred on its mark, and lets
 * a drag move whichever handle the press landed on. Each move clamps the index to 0..100, keeps
 * the handles at least one step apart and, with a limit set, no more than that many steps apart,
 * then lays out again and reports onRangeMoving. Release or cancel applies the last position and
 * reports onRangeSelected. A listener must be set before the user drags a handle.
 */
package com.dallevex.smile.ui.trim;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dallevex.smile.R;

/**
 * Two handles over the thumbnail strip. Their indexes are percents (0..100) of this view's width;
 * a nonzero limit caps the distance between them in index steps.
 */
public class RangSlider extends ViewGroup {
    private final SliderHandleView leftHandle;
    private final SliderHandleView rightHandle;
    private SliderRangeListener rangeListener;
    private int rangLimit;

    public RangSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        int handleWidth = getResources().getDimensionPixelSize(R.dimen.trim_handle_width);
        leftHandle = new SliderHandleView(context, handleWidth, ContextCompat.getDrawable(context, R.drawable.trim_slider_handle));
        rightHandle = new SliderHandleView(context, handleWidth, ContextCompat.getDrawable(context, R.drawable.trim_slider_handle));
        addView(leftHandle);
        addView(rightHandle);
    }

    public void setRangeIndex(int leftIdx, int rightIdx) {
        leftHandle.setIndex(leftIdx);
        rightHandle.setIndex(rightIdx);
        requestLayout();
    }

    public void setRangeChangeListener(SliderRangeListener listener) {
        rangeListener = listener;
    }

    public void setRangLimit(int steps) {
        rangLimit = steps;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureChildren gives the handles their widths; layoutHandle then stretches each to the
        // full height of this view.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // No width of its own, so a wrap_content parent takes the strip's width.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutHandle(leftHandle);
        layoutHandle(rightHandle);
    }

    private void layoutHandle(SliderHandleView handle) {
        // Example: index 25 on a 400 px view with a 40 px handle gives x = 100 - 20 = 80, centring
        // the handle on the 25% mark; at index 0, half the handle lies left of the view.
        int x = handle.getIndex() * getWidth() / 100 - handle.getMeasuredWidth() / 2;
        handle.layout(x, 0, x + handle.getMeasuredWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touches that miss both handles go on to the strip below, which scrolls.
                if (rightHandle.isHit(x, y)) {
                    rightHandle.setPressed(true);
                } else if (leftHandle.isHit(x, y)) {
                    leftHandle.setPressed(true);
                } else {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a pressed handle moves, and a drag reaches here only after ACTION_DOWN
                // pressed one.
                moveTo(x);
                rangeListener.onRangeMoving(this, leftHandle.getIndex(), rightHandle.getIndex());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before pressed is cleared, so the next press
                // starts with neither handle held.
                moveTo(x);
                leftHandle.setPressed(false);
                rightHandle.setPressed(false);
                rangeListener.onRangeSelected(this, leftHandle.getIndex(), rightHandle.getIndex());
                return true;
            default:
                return false;
        }
    }

    private void moveTo(int x) {
        // Example: x = 123 on a 400 px view gives round(30.75) = 31.
        int index = Math.max(0, Math.min(100, Math.round(x * 100f / getWidth())));
        if (leftHandle.isPressed()) {
            index = Math.min(index, rightHandle.getIndex() - 1);
            // With the right handle at 60 and a limit of 20, the left stays within 40..59: a drag
            // to 10 gives min(10, 59) = 10, then max(10, 40) = 40.
            leftHandle.setIndex(rangLimit > 0 ? Math.max(index, rightHandle.getIndex() - rangLimit) : index);
        } else if (rightHandle.isPressed()) {
            index = Math.max(index, leftHandle.getIndex() + 1);
            // The mirror of the left case: with the left handle at 40 and a limit of 20, the right
            // stays within 41..60.
            rightHandle.setIndex(rangLimit > 0 ? Math.min(index, leftHandle.getIndex() + rangLimit) : index);
        }
        requestLayout();
    }

    public interface SliderRangeListener {
        void onRangeMoving(RangSlider rangSlider, int leftPinIndex, int rightPinIndex);

        void onRangeSelected(RangSlider rangSlider, int leftPinIndex, int rightPinIndex);
    }
}
