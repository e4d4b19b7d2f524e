/*
 * A fixed-width slider handle that shows a drawable as its background at the height the parent
 * offers, with a 12 dp enlarged touch area and its own index and pressed flag for the owner to
 * track.
 */
package com.dallevex.smile.ui.trim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

@SuppressLint("ViewConstructor")
class SliderHandleView extends View {
    private boolean pressed;

    private int index;

    private int handleWidth;

    private final int hitPadding;

    private Drawable drawable;

    public SliderHandleView(Context context, int handleWidth, Drawable drawable) {
        super(context);
        this.handleWidth = handleWidth;
        this.drawable = drawable;
        // 12 dp converted to px for the display density; isHit adds it on every side.
        hitPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        setBackground(this.drawable);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Width is forced to handleWidth and height to whatever size the parent offers, both
        // EXACTLY.
        super.onMeasure(MeasureSpec.makeMeasureSpec(handleWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
        drawable.setBounds(0, 0, handleWidth, getMeasuredHeight());
    }

    /**
     * Takes effect only on the next measure pass; no layout is requested here.
     */
    public void setHandleWidth(int width) {
        this.handleWidth = width;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        setBackground(this.drawable);
    }

    /**
     * x and y are in the parent's coordinates, since getHitRect reports the view's bounds in its
     * parent.
     */
    public boolean isHit(int x, int y) {
        //向四周扩大可触摸区域
        Rect rect = new Rect();
        this.getHitRect(rect);
        rect.left -= hitPadding;
        rect.right += hitPadding;
        rect.top -= hitPadding;
        rect.bottom += hitPadding;
        return rect.contains(x, y);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    /**
     * Stores the flag without calling super, so View's own pressed state is left unchanged and
     * only isPressed sees it.
     */
    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
