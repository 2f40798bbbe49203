/*
 * Extends the gesture detector so its listener also hears each up or cancel event, before the base
 * detector handles it, which the stock gesture callbacks do not report.
 */
package com.cynefen.slideshow.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

class CustomGestureDetector extends GestureDetector {
    private CustomGestureListener mListener;

    CustomGestureDetector(Context context, CustomGestureListener listener) {
        super(context, listener);
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mListener.onCancelOrUp(event);
            }
        }
        return super.onTouchEvent(event);
    }
}
