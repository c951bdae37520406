package com.galvotec.ztube.activities.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that sends a double tap to doubleTap and a confirmed single tap to singleTap.
 */
public abstract class DoubleTaplistener extends GestureDetector.SimpleOnGestureListener {
    public abstract void doubleTap(MotionEvent e);
    public abstract void singleTap(MotionEvent e);
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        doubleTap(e);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        singleTap(e);
        return  true;
    }
}
