package com.cynefen.slideshow.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * No-op CustomGestureListener, so callers override only the gestures they need.
 */
public class SimpleCustomGestureListener extends GestureDetector.SimpleOnGestureListener implements CustomGestureListener {
    @Override
    public void onCancelOrUp(MotionEvent event) {
    }
}
