/*
 * Adds an up-or-cancel callback to the gesture listener contract.
 */
package com.cynefen.slideshow.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

interface CustomGestureListener extends GestureDetector.OnGestureListener{
    void onCancelOrUp(MotionEvent event);
}
