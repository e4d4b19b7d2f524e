/*
 * View helpers for a looping shake animation, which stopShake ends, and for dimming views while a
 * finger is on them.
 */
package com.jy.base.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class ViewUtils {

    public static void startShake(View view) {
        // Swings between -2 and +2 degrees around the view's centre; each 100 ms pass reverses
        // direction, and INFINITE repeats never stop on their own, so stopShake must be called to
        // end it.
        RotateAnimation shake = new RotateAnimation(-2f, 2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shake.setDuration(100);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(Animation.INFINITE);
        view.startAnimation(shake);
    }

    public static void stopShake(View view) {
        view.clearAnimation();
    }

    /**
     * Dims each view while it is pressed.
     */
    public static void applyClickFeedback(View... views) {
        for (View view : views) {
            // Each view gets its own listener, which replaces any touch listener set on it before.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        v.setAlpha(0.6f);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setAlpha(1f);
                    }
                    // Returning false leaves the event unconsumed, so the view's own click
                    // handling still runs; ACTION_MOVE leaves the alpha as it is.
                    return false;
                }
            });
        }
    }
}
