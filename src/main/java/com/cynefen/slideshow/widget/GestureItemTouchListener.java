/*
 * Turns touches on a RecyclerView into item tap, long-press and release callbacks. Each down
 * records the adapter position and holder under the finger. The detector's callbacks then report
 * that recorded item to the OnItemClickListener.
 */
package com.cynefen.slideshow.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GestureItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {
    private CustomGestureDetector mDetector;
    /**
     * Holds the position from the latest down event and starts at -1; mChildHolder is taken from
     * the same event.
     */
    public int mPosition = -1;
    public RecyclerView.ViewHolder mChildHolder;

    public GestureItemTouchListener(Context context, final OnItemClickListener onItemClickListener) {
        mDetector = new CustomGestureDetector(context, new SimpleCustomGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onItemClickListener.onItemClick(mChildHolder, mPosition);
                return super.onSingleTapUp(e);
            }

            @Override
            public void onCancelOrUp(MotionEvent e) {
                onItemClickListener.onItemUp(mChildHolder);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onItemClickListener.onItemLongClick(mChildHolder, mPosition);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView;
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                childView = rv.findChildViewUnder(e.getX(), e.getY());
                mPosition = rv.getChildAdapterPosition(childView);
                mChildHolder = rv.findViewHolderForAdapterPosition(mPosition);
                break;
            case MotionEvent.ACTION_MOVE:
                childView = rv.findChildViewUnder(e.getX(), e.getY());
                int calPosition = rv.getChildAdapterPosition(childView);
                if (calPosition != mPosition) {
                    // Sliding onto another item is fed to the detector as a cancel, so no tap
                    // fires. For example, a down on item 3 and a move over item 4 ends that
                    // gesture and calls onItemUp. mPosition keeps the down's position.
                    e = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), MotionEvent.ACTION_CANCEL, e.getX(), e.getY(), e.getMetaState());
                }
                break;
        }
        // The detector's result decides interception; true makes RecyclerView send the rest of the
        // gesture to this listener instead of its children.
        return mDetector.onTouchEvent(e);
    }
}
