/*
 * Draws a translucent dark overlay over a movable area with a see-through hole where the selection
 * rectangle sits. Callers set the area with setMoveRect and the selection with setSelection, then
 * shift it with moveHorizontal or moveVertical, which accept only moves that keep it strictly
 * inside the area. getClipRect reports the selection relative to the area's top-left corner.
 */
package com.dallevex.smile.ui.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dallevex.smile.R;

public class TrimMaskView extends View {
    private int selectTop;
    private int selectLeft;
    private int selectWidth;
    private int selectHeight;
    /**
     * Selects the darker of the two overlay colors; flipped by toggleMask.
     */
    private boolean darkMask = false;
    private Rect moveRect;
    private Paint paint;

    public TrimMaskView(Context context) {
        this(context, null);
    }

    public TrimMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        paint = new Paint();
    }

    /**
     * Stores position and size but does not invalidate, so the new selection appears only on the
     * next redraw.
     */
    public void setSelection(int left, int top, int right, int bottom) {
        selectLeft = left;
        selectTop = top;
        selectWidth = right - left;
        selectHeight = bottom - top;
    }

    public void setPosition(int x, int y) {
        selectLeft = x;
        selectTop = y;
    }

    public void toggleMask() {
        darkMask = !darkMask;
        invalidate();
    }

    public void setMoveRect(Rect rect) {
        moveRect = rect;
    }

    /**
     * 在可移动区域内纵向移动选区
     * @param dy y 方向偏移
     * @return 0
     */
    public int moveVertical(int top, int dy) {
        // top is ignored and dy is a signed offset. Needs moveRect set first. The move is
        // applied only if the selection stays strictly inside moveRect; touching an edge rejects
        // it and nothing changes.
        if (selectTop + dy > moveRect.top && selectTop + dy + selectHeight < moveRect.bottom) {
            selectTop += dy;
            setPosition(selectLeft, selectTop);
            invalidate();
        }

        return 0;
    }

    /**
     * 在可移动区域内横向移动选区
     * @param dx x 方向偏移
     * @return 0
     */
    public int moveHorizontal(int left, int dx) {
        // Same rule as moveVertical on the x axis: left is ignored and dx is applied only if the
        // selection stays strictly inside moveRect.
        if (selectLeft + dx > moveRect.left && selectLeft + dx + selectWidth < moveRect.right) {
            selectLeft += dx;
            setPosition(selectLeft, selectTop);
            invalidate();
        }

        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until moveRect is set.
        if (moveRect != null) {
            // An offscreen layer confines the DST_OUT erase below to the overlay just drawn,
            // instead of punching through to what lies under the view.
            int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

            // draw dark background
            if (darkMask) {
                paint.setColor(getResources().getColor(R.color.gray_D0000000));
            } else {
                paint.setColor(getResources().getColor(R.color.gray_99000000));
            }

            canvas.drawRect(moveRect, paint);

            // clear clip area
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Under DST_OUT only the source alpha matters, so this opaque paint makes the
            // selection area fully transparent.
            paint.setColor(getContext().getResources().getColor(R.color.white_ffffff));
            canvas.drawRect(selectLeft, selectTop, selectLeft + selectWidth, selectTop + selectHeight, paint);

            // reset xfer
            paint.setXfermode(null);

            canvas.restoreToCount(layerId);
        }
    }

    /**
     * Offsets by moveRect's origin plus 1 px. Example: moveRect at (40, 100) and a 200 × 100
     * selection at (60, 150) give (21, 51, 221, 151). Needs moveRect set.
     */
    public Rect getClipRect() {
        return new Rect(selectLeft + 1 - moveRect.left, selectTop + 1 - moveRect.top, selectLeft + 1 - moveRect.left + selectWidth, selectTop + 1 - moveRect.top + selectHeight);
    }
}
