/*
 * Paints a stack of translucent color bands, each over the view's full height and over a
 * horizontal slice of its width given by a Cover's start and end fractions. Covers are drawn in
 * the order they were added, so later bands sit on top of earlier ones. pushCoverCache moves the
 * newest cover into a back cache and popCoverCache puts it back, which gives undo and redo; adding
 * a new cover empties that cache. width and height come from a posted read of the measured size
 * and from every onSizeChanged, and onDraw scales the fractions by them.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个用来显示颜色的对象
 */
public class ColorCoverView extends View {
    private static final boolean isDebug = false;
    private static final String TAG = "ColorCoverView";
    /**
     * Covers taken off by pushCoverCache, with the most recently removed one at the end, so
     * popCoverCache restores them in reverse order of removal.
     */
    private List<Cover> mCoverBackCache = new ArrayList<>();
    private List<Cover> mCoverList = new ArrayList<>();
    private Paint mPaint;
    private Rect drawRect;
    /**
     * Pixel size used by onDraw; both stay 0 until the posted read or onSizeChanged sets them, and
     * nothing is drawn wide until then.
     */
    public int width;
    public int height;


    /**
     * 获得View的宽和高
     *
     * @param w    view w
     * @param h    view h
     * @param oldw old w
     * @param oldh old h
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        invalidate();
    }

    public ColorCoverView(Context context) {
        super(context);
        initView(context);
    }

    public ColorCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ColorCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Deferred with post so the read runs after the current message, when a measure pass may
        // already have happened; onSizeChanged overwrites these values on every resize.
        post(new Runnable() {
            @Override
            public void run() {
                width = getMeasuredWidth();
                height = getMeasuredHeight();
            }
        });
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        drawRect = new Rect();
    }


    //添加一个cover
    public void addCover(Cover cover) {
        // A fresh cover drops every undone cover, so popCoverCache cannot bring back a band from
        // before this change.
        mCoverBackCache.clear();
        mCoverList.add(cover);
    }

    public Cover getCover(int index) {
        // index + 1 <= size is the same as index < size; an index out of range returns null
        // instead of throwing.
        if (mCoverList != null && index >= 0 && index + 1 <= mCoverList.size()) {
            return mCoverList.get(index);
        }
        return null;
    }

    /**
     * Returns the live list, so changes made through it show on the next draw.
     */
    public List<Cover> getCovers() {
        return mCoverList;
    }


    //获得最后添加的cover
    public Cover getLastCover() {
        if (mCoverList != null && mCoverList.size() != 0) {
            return mCoverList.get(mCoverList.size() - 1);
        }
        return null;
    }

    //将反向缓存里最后一个cover取回到列表中
    public void popCoverCache() {
        if (mCoverList != null) {
            int size = mCoverBackCache.size();
            if (size > 0) {
                // For example, list [A, B] with push gives list [A] and cache [B]; pop then gives
                // list [A, B] and an empty cache.
                mCoverList.add(mCoverBackCache.remove(size - 1));
                invalidate();
            }
        } else {
            mCoverBackCache.clear();
        }
    }

    public void pushCoverCache() {
        if (mCoverList != null) {
            int size = mCoverList.size();
            if (size > 0) {
                mCoverBackCache.add(mCoverList.remove(size - 1));
            }
        }
        invalidate();
    }

    public void clear() {
        if (mCoverList != null) {
            mCoverList.clear();
        }
        mCoverBackCache.clear();
        invalidate();
    }

    public void clearCoverCache() {
        mCoverBackCache.clear();
    }


    @Override
    public void onDraw(final Canvas canvas) {
        // 170 out of 255, about two-thirds opaque; it is set after setColor because setColor also
        // replaces the paint's alpha with the color's own.
        final int alpha = 170;
        for (Cover cover : mCoverList) {
            if (cover == null) {
                continue;
            }
            mPaint.setColor(cover.color);
            //设置透明度
            mPaint.setAlpha(alpha);
            //首先要判断下，cover如果设置的大于1或者小于0，就不允许
            if (cover.start < 0) {
                // The clamping writes into the Cover itself, so the stored start and end stay
                // clamped after the first draw.
                cover.start = 0;
            }
            if (cover.end > 1) {
                cover.end = 1;
            }
            // A band with start after end is skipped; start equal to end gives a zero-width rect
            // that paints nothing visible.
            if (cover.start > cover.end) {
                continue;
            }
            // With width 400, start 0.25 and end 0.5 give left 100 and right 200.
            drawRect.left = (int) (cover.start * width);
            // An end of exactly 1 uses width directly, so float rounding cannot leave an unpainted
            // column at the right edge.
            if (cover.end == 1) {
                drawRect.right = width;
            } else {
                drawRect.right = (int) (cover.end * width);
            }
            drawRect.top = 0;
            drawRect.bottom = height;
            //draw
            canvas.drawRect(drawRect, mPaint);
        }
    }


    public static class Cover {
        /**
         * Color as an ARGB int; its own alpha is replaced by the fixed 170 when drawn.
         */
        int color;
        /**
         * cover开始的占比  0--1
         */
        public float start;
        /**
         * cover结束占比
         */
        public float end;

        public Cover(int color) {
            this.color = color;
        }
    }

}
