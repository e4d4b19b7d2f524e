/*
 * Compares the travel between the fling's first and last touch and passes its larger axis to
 * onSwipe; subclasses override onSwipe, whose result becomes the fling's return value.
 */
package com.dallevex.smile.service;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that also reports a fling as a swipe in its main direction.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // A tie between |dx| and |dy| goes to the vertical branch; screen y grows downward, so a
        // positive dy is DOWN.
        if (Math.abs(dx) > Math.abs(dy)) {
            return onSwipe(dx > 0 ? Direction.RIGHT : Direction.LEFT);
        }
        return onSwipe(dy > 0 ? Direction.DOWN : Direction.UP);
    }

    public boolean onSwipe(Direction direction) {
        return false;
    }

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }
}
