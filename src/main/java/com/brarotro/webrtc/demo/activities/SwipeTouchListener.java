/*
 * Turns touches on a view into swipe and long-press callbacks. onTouch feeds each event to a
 * GestureDetector, whose inner listener classifies a fling as a left or right swipe and reports
 * long presses with their coordinates. Subclasses override onSwipeRight, onSwipeLeft and
 * onLongPressAt to act on them.
 */
package com.brarotro.webrtc.demo.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    /**
     * Returned from onDown, which becomes onTouch's result for the down event; false leaves the
     * gesture unclaimed by this listener.
     */
    private boolean gesturesEnabled;

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MIN_DISTANCE = 100;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        private boolean isSwipe(float velocityX, float dX, float dY) {
            // A fling counts only when it is mostly horizontal and both its distance and its
            // horizontal speed exceed 100: dX=150, dY=40, vX=300 is a swipe, but dX=150, dY=200 is
            // not.
            return Math.abs(dX) > Math.abs(dY) && Math.abs(dX) > SWIPE_MIN_DISTANCE &&
                    Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return gesturesEnabled;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float dX = e2.getX() - e1.getX();
            float dY = e2.getY() - e1.getY();
            if (isSwipe(velocityX, dX, dY)) {
                // Positive dX means the finger ended to the right of where it went down.
                if (dX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            onLongPressAt(e.getX(), e.getY());
        }
    }

    SwipeTouchListener(Context context, boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
        this.gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    // The base implementation fails; users of a right swipe override it.
    public void onSwipeRight() {
        throw null;
    }

    public void onSwipeLeft() {}

    public void onLongPressAt(float x, float y) {}
}
