/*
 * Keeps an integer progress between 0 and max, draws it as a thumb on a vertical line, and turns
 * touches into progress. Each touch position is mapped onto the track, clamped by setProgress and
 * then sent to the listener together with max.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical seek bar: 0 at the bottom, max at the top. Dragging reports the progress to the
 * listener.
 */
public class SimpleVerticalSeekBar extends View {

    public interface SimpleProgressListener {
        void seekBarProgress(int cur, int max);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    /**
     * max stays 100 because nothing here changes it; the thumb starts halfway.
     */
    private int max = 100;
    private int progress = 50;
    private SimpleProgressListener listener;

    public SimpleVerticalSeekBar(Context context) {
        this(context, null);
    }

    public SimpleVerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 6 * density;
        trackPaint.setColor(0x88FFFFFF);
        trackPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setListener(SimpleProgressListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamps to 0..max, so a drag past either end stops at the limit.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    /**
     * Both track ends are inset by the thumb radius so the whole thumb stays visible at 0 and at
     * max.
     */
    private float trackTop() {
        return getPaddingTop() + thumbRadius;
    }

    private float trackBottom() {
        return getHeight() - getPaddingBottom() - thumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float top = trackTop();
        float bottom = trackBottom();
        canvas.drawLine(cx, top, cx, bottom, trackPaint);
        // Progress 0 puts the thumb at the bottom end and max puts it at the top.
        float cy = bottom - (bottom - top) * progress / max;
        canvas.drawCircle(cx, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float top = trackTop();
                float bottom = trackBottom();
                // A view too short to hold the track gives a zero or negative span; the touch is
                // consumed but changes nothing.
                if (bottom <= top) {
                    return true;
                }
                // With top 10, bottom 110, max 100 and a touch at y 60, progress is round(50 / 100
                // × 100) = 50; a touch above the top gives more than max and is clamped.
                setProgress(Math.round((bottom - event.getY()) / (bottom - top) * max));
                if (listener != null) {
                    listener.seekBarProgress(progress, max);
                }
                return true;
            default:
                // Other actions, such as cancel, go to the default handling.
                return super.onTouchEvent(event);
        }
    }
}
