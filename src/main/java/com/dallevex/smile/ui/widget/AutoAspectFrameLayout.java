/*
 * Forces a FrameLayout to a fixed width-to-height ratio by rewriting the measure specs before
 * normal FrameLayout measuring runs. The ratio and a mode flag come from XML attributes at
 * inflation, or from the two setters later. Each setter stores its value and requests a new layout
 * pass. In mode 1 the height drives the width, in mode 2 the width drives the height, and any
 * other mode leaves the incoming specs untouched.
 */
package com.dallevex.smile.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dallevex.smile.R;

public class AutoAspectFrameLayout extends FrameLayout {

    /**
     * 0 means no adjustment, while 1 and 2 pick which side drives the other in onMeasure. The
     * one-argument constructor reads no attributes, so it keeps these defaults.
     */
    private int autoAspect = 0;
    private int aspectWidth = 1;
    private int aspectHeight = 1;

    public AutoAspectFrameLayout(Context context) {
        super(context);
    }

    public AutoAspectFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoAspectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources.Theme theme = context.getTheme();
        final TypedArray a = theme.obtainStyledAttributes(
                attrs, R.styleable.AutoAspectFrameLayout, 0, 0);
        int aspect = a.getInt(R.styleable.AutoAspectFrameLayout_autoAspect, 0);
        String aspectRatio = a.getString(R.styleable.AutoAspectFrameLayout_aspectRatio);
        int aw = 1;
        int ah = 1;
        if (aspectRatio != null) {
            // Text without a colon leaves splits with one element, so splits[1] throws and the
            // height part falls back to 1. A non-numeric part falls back to 1 the same way. For
            // example, "16:9" gives 16 and 9.
            String[] splits = aspectRatio.split(":");
            try {
                aw = Integer.valueOf(splits[0]);
            } catch (Exception e) {
                aw = 1;
            }
            try {
                ah = Integer.valueOf(splits[1]);
            } catch (Exception e) {
                ah = 1;
            }
        }
        // Both values are copied out before recycling, because the TypedArray must not be read
        // after recycle().
        a.recycle();
        setAspectRatio(aw, ah);
        setAutoAspect(aspect);
    }

    public void setAutoAspect(int autoAspect) {
        this.autoAspect = autoAspect;
        requestLayout();
    }

    public void setAspectRatio(int width, int height) {
        this.aspectWidth = width;
        this.aspectHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Mode 1 takes the height as exact and scales the width from it with integer division; for
        // example, height 900 at 16:9 gives width 900*16/9 = 1600. It is skipped when the height
        // is UNSPECIFIED, because that size gives no bound to scale from.
        if (this.autoAspect == 1 && heightMode != MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(height * aspectWidth / aspectHeight, MeasureSpec.EXACTLY);
        } else if (this.autoAspect == 2 && widthMode != MeasureSpec.UNSPECIFIED) {
            // Mode 2 lets the width drive the height and truncates the result; for example, width
            // 1080 at 16:9 gives height 1080*9/16 = 607.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * aspectHeight / aspectWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
