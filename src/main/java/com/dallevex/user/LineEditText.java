/*
 * An edit text that draws a straight line near its bottom edge after the normal text drawing. The
 * stroke paint is set up only in the two-argument constructor, so the other constructors keep the
 * default Paint from the field initializer.
 */
package com.dallevex.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class LineEditText extends AppCompatEditText {
    private Paint linePaint = new Paint();

    public LineEditText(Context context) {
        super(context);
    }

    public LineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化画笔
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor(""));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line is drawn after super.onDraw so it sits on top of the text. It runs 2 pixels
        // above the bottom and stops 2 pixels short of the right edge.
        canvas.drawLine(0, getHeight() - 2, getWidth() - 2, getHeight() - 2, linePaint);
    }
}
