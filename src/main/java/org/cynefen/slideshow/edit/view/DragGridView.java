/*
 * A long press on an item starts a drag. dispatchTouchEvent watches every gesture and schedules
 * longPressRunnable, which copies the pressed child into a bitmap, hides the child and sets
 * isDrag. While isDrag is set, onTouchEvent takes all events: it reports each new position with
 * onChange and redraws, and dispatchDraw paints the copy under the finger. layoutChildren keeps
 * the cell at dragPosition hidden as the adapter rearranges. stopDrag undoes everything and calls
 * onNeedUpdate.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items can be reordered: a long press lifts an item, dragging it over another
 * position reports onChange(from, to) (the listener moves the data), and lifting the finger
 * reports onNeedUpdate().
 */
public class DragGridView extends GridView {

    /**
     * After onChange, dragPosition becomes to, so the listener must move the item from from to to
     * for the hidden cell to still be the dragged one.
     */
    public interface OnChanageListener {
        void onChange(int from, int to);

        void onPressDown();

        void onNeedUpdate();
    }

    private OnChanageListener onChanageListener;
    /**
     * Bound to the main looper, so the long-press runnable runs on the UI thread, where views may
     * be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * An alpha of 200 out of 255 draws the floating copy about 78% opaque.
     */
    private final Paint dragPaint = new Paint();
    /**
     * The adapter position of the item under the finger at the press, then of its latest slot
     * during a drag.
     */
    private int dragPosition = AdapterView.INVALID_POSITION;
    private boolean isDrag = false;
    private Bitmap dragBitmap;
    /**
     * downX and downY are fixed at the press and are used for the slop test and the grab offset;
     * moveX and moveY follow the finger during a drag.
     */
    private float downX, downY, moveX, moveY;
    /**
     * Keeps the copy at the point where it was grabbed. A press at (150,300) on a child at left
     * 100, top 260 gives (50,40), so a finger at (400,500) draws the copy at (350,460).
     */
    private int offsetX, offsetY;

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // The child index is the adapter position minus the first visible position; if the
            // item has scrolled out of view, no drag starts.
            View child = getChildAt(dragPosition - getFirstVisiblePosition());
            if (child == null) {
                return;
            }
            isDrag = true;
            offsetX = (int) downX - child.getLeft();
            offsetY = (int) downY - child.getTop();
            child.setDrawingCacheEnabled(true);
            Bitmap cache = child.getDrawingCache();
            if (cache != null) {
                // The cache is copied because destroyDrawingCache frees it next. With a null cache
                // the drag still runs, just without a floating image.
                dragBitmap = Bitmap.createBitmap(cache);
            }
            child.destroyDrawingCache();
            // The original cell is hidden so only the floating copy shows where the item is.
            child.setVisibility(View.INVISIBLE);
            if (onChanageListener != null) {
                onChanageListener.onPressDown();
            }
            invalidate();
        }
    };

    public DragGridView(Context context) {
        super(context);
        dragPaint.setAlpha(200);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragPaint.setAlpha(200);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragPaint.setAlpha(200);
    }

    public void setOnChangeListener(OnChanageListener listener) {
        this.onChanageListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = moveX = ev.getX();
                downY = moveY = ev.getY();
                // A press on empty grid space gives INVALID_POSITION, so no long press is
                // scheduled.
                dragPosition = pointToPosition((int) downX, (int) downY);
                if (dragPosition != AdapterView.INVALID_POSITION) {
                    // The runnable fires after the system long-press timeout unless a move past
                    // the slop, an up or a cancel removes it first.
                    handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDrag) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // Moving more than the touch slop in either axis before the timeout makes the
                    // gesture a scroll or tap, and cancels the drag.
                    if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                break;
        }
        // Every event still reaches the GridView, so scrolling and clicks work and a drag's events
        // arrive at onTouchEvent.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDrag) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveX = ev.getX();
                moveY = ev.getY();
                int to = pointToPosition((int) moveX, (int) moveY);
                // A change is reported only over a valid item other than the current slot; over
                // gaps between cells the position stays as it is.
                if (to != AdapterView.INVALID_POSITION && to != dragPosition) {
                    if (onChanageListener != null) {
                        onChanageListener.onChange(dragPosition, to);
                    }
                    dragPosition = to;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        // Consumes every event during a drag so the grid does not scroll or click under the
        // finger.
        return true;
    }

    private void stopDrag() {
        isDrag = false;
        // Makes every visible child visible again, including the one hidden at the start of the
        // drag.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        if (dragBitmap != null) {
            // The copy is recycled at the end of each drag; a new one is taken at the next long
            // press.
            dragBitmap.recycle();
            dragBitmap = null;
        }
        invalidate();
        if (onChanageListener != null) {
            onChanageListener.onNeedUpdate();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // After the adapter moves items, recycled views can sit at new positions, so hiding is
        // redone on each layout, by position.
        if (isDrag) {
            for (int i = 0; i < getChildCount(); i++) {
                boolean dragged = getFirstVisiblePosition() + i == dragPosition;
                getChildAt(i).setVisibility(dragged ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isDrag && dragBitmap != null) {
            // Drawn after the children so the copy lies above them, with its top-left at the
            // finger minus the grab offset.
            canvas.drawBitmap(dragBitmap, moveX - offsetX, moveY - offsetY, dragPaint);
        }
    }
}
