/*
 * Keeps a list of placed stickers and draws them in list order once startRender has been called.
 * Touch events become selection, moves and two-finger scaling of the selected sticker, and each
 * step is reported to a BMStickerStateCallback. Hit tests and drawing both use each renderable's
 * bounds, the axis-aligned box of its mapped picture. Ids come from a counter that only grows, and
 * the hide, show and select calls find stickers by that id. The finished layout can be exported as
 * one bitmap, as one bitmap per sticker with percent positions, or as image files.
 */
package org.galmerix.lib.sticker.drawonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.bitmap.output.save.BMSaveDoneListener;
import org.galmerix.lib.sticker.core.BMSticker;
import org.galmerix.lib.sticker.core.BMStickerBMRenderable;
import org.galmerix.lib.sticker.resource.BMSingleStickerRes;
import org.galmerix.lib.sticker.util.BMStickerStateCallback;

/**
 * A transparent view that holds stickers over a picture. A tap selects the sticker under the
 * finger (the newest on top), a drag moves it, two fingers scale it; the selected sticker has a
 * frame and, on its top-right corner, a button that reports editButtonClicked (its callers
 * delete the sticker there). A second tap on the same sticker within DOUBLE_TAP_MS is a double
 * click.
 */
public class BMStickerCanvasView extends View {
    /**
     * Compared with the uptime gap between two downs on the same sticker, using a strict
     * less-than, so a gap of exactly 300 ms is not a double click.
     */
    private static final long DOUBLE_TAP_MS = 300;
    /**
     * List order is draw order: later entries are painted over earlier ones, and hit() scans from
     * the end so the topmost sticker wins.
     */
    private final List<BMStickerBMRenderable> mStickers = new ArrayList<>();
    /**
     * The sticker that moves, scales and gets the frame; null when nothing is selected.
     */
    private BMStickerBMRenderable mSelected;
    private BMStickerStateCallback mCallback;
    /**
     * Never decremented on removal, so within one view an id is never given out twice.
     */
    private int mNextStickerId = 0;
    /**
     * Gates only onDraw; getResultBitmap and the other exports draw regardless.
     */
    private boolean isRendering = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels, for example 24 px at density 2; used both to draw the button and, doubled,
     * to hit-test it.
     */
    private final float mButtonRadius;

    private float mLastX;
    private float mLastY;
    /**
     * A value of 0 means there is no usable previous span, so the next two-finger move only
     * records one.
     */
    private float mLastSpan;
    /**
     * Set by any move or scale during a gesture and reported once when the gesture ends.
     */
    private boolean isMoved;
    private long mLastDownTime;
    private BMStickerBMRenderable mLastDownSticker;

    public BMStickerCanvasView(Context context) {
        this(context, null);
    }

    public BMStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButtonRadius = 12 * context.getResources().getDisplayMetrics().density;
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mFramePaint.setColor(Color.WHITE);
    }

    /**
     * Stickers are drawn only after this.
     */
    public void startRender() {
        isRendering = true;
        invalidate();
    }

    public void onShow() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public void setStickerCallBack(BMStickerStateCallback callback) {
        mCallback = callback;
    }

    /**
     * Adds a sticker placed by flip, pan (translation) and scale; returns the id it gets.
     */
    public int addSticker(BMSticker sticker, Matrix flipMatrix, Matrix panMatrix, Matrix scaleMatrix) {
        // Post-increment: the first sticker gets id 0, the next 1, and so on.
        sticker.stickerId = mNextStickerId++;
        mStickers.add(new BMStickerBMRenderable(sticker, flipMatrix, panMatrix, scaleMatrix));
        invalidate();
        return sticker.stickerId;
    }

    /**
     * Returns the view's own list, so changes made through it alter drawing and hit tests without
     * an invalidate.
     */
    public List<BMStickerBMRenderable> getStickers() {
        return mStickers;
    }

    public int getStickersCount() {
        return mStickers.size();
    }

    /**
     * Linear search by id; returns null once the sticker has been removed.
     */
    private BMStickerBMRenderable find(int stickerId) {
        for (BMStickerBMRenderable renderable : mStickers) {
            if (renderable.getSticker().stickerId == stickerId) {
                return renderable;
            }
        }
        return null;
    }

    public void cancelSelected() {
        mSelected = null;
        invalidate();
    }

    public void setCurSelected(int stickerId) {
        // An unknown id yields null, which clears the selection.
        mSelected = find(stickerId);
        invalidate();
    }

    /**
     * The selected sticker: the one removeCurSelectedSticker would take off.
     */
    public BMSticker getCurRemoveSticker() {
        return mSelected != null ? mSelected.getSticker() : null;
    }

    public void removeCurSelectedSticker() {
        if (mSelected != null) {
            // Takes the sticker off this view only; its BMSticker and bitmap stay with the caller.
            mStickers.remove(mSelected);
            mSelected = null;
            invalidate();
        }
    }

    public void hideSticker(int stickerId) {
        BMStickerBMRenderable renderable = find(stickerId);
        if (renderable != null) {
            // A hidden sticker keeps its place but is skipped by drawing, hit tests, the button
            // and the exports; a selected one keeps its selection without a frame.
            renderable.setVisible(false);
            invalidate();
        }
    }

    public void showSticker(int stickerId) {
        BMStickerBMRenderable renderable = find(stickerId);
        if (renderable != null) {
            renderable.setVisible(true);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isRendering) {
            return;
        }
        // Each renderable's draw() itself skips invisible stickers and missing or recycled
        // bitmaps.
        for (BMStickerBMRenderable renderable : mStickers) {
            renderable.draw(canvas, mPaint);
        }
        if (mSelected != null && mSelected.isVisible()) {
            RectF bounds = mSelected.getBounds();
            canvas.drawRect(bounds, mFramePaint);
            // The delete button is a circle centred on the bounds' top-right corner, with an X of
            // half-radius arms drawn inside it.
            canvas.drawCircle(bounds.right, bounds.top, mButtonRadius, mFramePaint);
            float d = mButtonRadius / 2;
            canvas.drawLine(bounds.right - d, bounds.top - d, bounds.right + d, bounds.top + d, mFramePaint);
            canvas.drawLine(bounds.right - d, bounds.top + d, bounds.right + d, bounds.top - d, mFramePaint);
        }
    }

    private boolean onButton(float x, float y) {
        if (mSelected == null || !mSelected.isVisible()) {
            return false;
        }
        RectF bounds = mSelected.getBounds();
        float dx = x - bounds.right;
        float dy = y - bounds.top;
        // Compares squared distance against (2 × radius)², so the touch area is twice the drawn
        // radius; with a 24 px radius, touches within 48 px of the corner count.
        return dx * dx + dy * dy <= mButtonRadius * mButtonRadius * 4;
    }

    private BMStickerBMRenderable hit(float x, float y) {
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            BMStickerBMRenderable renderable = mStickers.get(i);
            if (renderable.isVisible() && renderable.contains(x, y)) {
                return renderable;
            }
        }
        return null;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        // Distance between the first two pointers, whatever their ids.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These are the coordinates of pointer index 0.
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                isMoved = false;
                mLastX = x;
                mLastY = y;
                // The button is tested before stickers, so a tap on it never selects a sticker
                // lying underneath.
                if (onButton(x, y)) {
                    if (mCallback != null) {
                        mCallback.editButtonClicked();
                    }
                    invalidate();
                    return true;
                }
                BMStickerBMRenderable touched = hit(x, y);
                long now = SystemClock.uptimeMillis();
                if (touched == null) {
                    mSelected = null;
                    mLastDownSticker = null;
                    if (mCallback != null) {
                        mCallback.noStickerSelected();
                    }
                    invalidate();
                    // Returning false on an empty tap declines the gesture, so this view receives
                    // no further events of it.
                    return false;
                }
                // A double click needs the same renderable as the previous down and a gap under
                // DOUBLE_TAP_MS; any down elsewhere resets the pair.
                boolean isDouble = touched == mLastDownSticker && now - mLastDownTime < DOUBLE_TAP_MS;
                mLastDownSticker = touched;
                mLastDownTime = now;
                mSelected = touched;
                if (mCallback != null) {
                    mCallback.onImageDown(touched.getSticker());
                    mCallback.stickerSelected(touched.getSticker());
                    if (isDouble) {
                        mCallback.onDoubleClicked();
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    mLastSpan = span(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mSelected == null) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (mLastSpan > 0 && span > 0) {
                        // Scales by the ratio of spans between events, about the sticker's centre;
                        // for example going from 200 px to 250 px scales by 1.25.
                        mSelected.postScale(span / mLastSpan);
                        isMoved = true;
                    }
                    mLastSpan = span;
                } else {
                    // Moves by the delta since the last event, so the sticker follows the finger
                    // without jumping to it.
                    mSelected.postTranslate(x - mLastX, y - mLastY);
                    isMoved = isMoved || x != mLastX || y != mLastY;
                    mLastX = x;
                    mLastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left down goes on moving from where it is
                int left = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(left);
                mLastY = event.getY(left);
                // Clearing the span stops the next two-finger move from scaling against a stale
                // distance.
                mLastSpan = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Fires once per gesture and only if something changed; a plain tap selects
                // without reporting a change.
                if (isMoved && mCallback != null) {
                    mCallback.onStickerChanged();
                }
                isMoved = false;
                return true;
        }
        // Other actions, such as hover or outside events, go to View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * The visible stickers drawn on a transparent bitmap of this view's size (null before the
     * view has a size).
     */
    public Bitmap getResultBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        // The bitmap starts fully transparent and receives no selection frame, so only the
        // stickers appear in it.
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (BMStickerBMRenderable renderable : mStickers) {
            renderable.draw(canvas, mPaint);
        }
        return result;
    }

    /**
     * Each visible sticker as its own bitmap, its longer side size pixels, with its place as
     * percentages of this view.
     */
    public List<BMSingleStickerRes> getResultBitmapSingle(int size) {
        List<BMSingleStickerRes> list = new ArrayList<>();
        if (getWidth() <= 0 || getHeight() <= 0) {
            return list;
        }
        for (BMStickerBMRenderable renderable : mStickers) {
            if (!renderable.isVisible() || renderable.getSticker().getBitmap() == null) {
                continue;
            }
            RectF bounds = renderable.getBounds();
            if (bounds.width() <= 0 || bounds.height() <= 0) {
                continue;
            }
            // The longer side is mapped to size; for example 200×100 bounds with size 400 give
            // scale 2 and a 400×200 bitmap, and each side is at least 1 px.
            float scale = size / Math.max(bounds.width(), bounds.height());
            int width = Math.max(1, Math.round(bounds.width() * scale));
            int height = Math.max(1, Math.round(bounds.height() * scale));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(scale, scale);
            // The canvas scales first and translates second, so each point maps to scale × (p −
            // bounds.topLeft) and the sticker's box lands at the bitmap's origin.
            canvas.translate(-bounds.left, -bounds.top);
            renderable.draw(canvas, mPaint);
            BMSingleStickerRes res = new BMSingleStickerRes();
            res.stickerId = renderable.getSticker().stickerId;
            res.bitmap = bitmap;
            // Percentages of the view size; for example a left of 54 px on a 540 px wide view
            // gives 10.
            res.leftPercent = bounds.left * 100f / getWidth();
            res.topPercent = bounds.top * 100f / getHeight();
            res.widthPercent = bounds.width() * 100f / getWidth();
            res.heightPercent = bounds.height() * 100f / getHeight();
            // Only the sticker's own turn is reported; scaling and panning are already in the
            // percent box.
            res.rotateDegrees = renderable.getSticker().getDegrees();
            list.add(res);
        }
        return list;
    }

    /**
     * Writes each visible sticker (its longer side maxSize) to dir/fileName_index, PNG for
     * format 0 and JPEG otherwise, at quality; returns them with their files.
     */
    public List<BMSingleStickerRes> saveStickerToSD(Context context, String dir, String fileName,
                                                    int format, int maxSize, int quality,
                                                    BMSaveDoneListener listener) {
        // Files are numbered by position in this list, not by stickerId, and the positions skip
        // invisible stickers.
        List<BMSingleStickerRes> list = getResultBitmapSingle(maxSize);
        File folder = new File(dir);
        // The result of mkdirs is not checked; a missing folder shows up as an exception when the
        // file is opened.
        folder.mkdirs();
        try {
            for (int i = 0; i < list.size(); i++) {
                BMSingleStickerRes res = list.get(i);
                File file = new File(folder, fileName + "_" + i + (format == 0 ? ".png" : ".jpg"));
                FileOutputStream out = new FileOutputStream(file);
                try {
                    res.bitmap.compress(format == 0 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
                } finally {
                    out.close();
                }
                res.filePath = file.getAbsolutePath();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onSavingException(e);
            }
            return list;
        }
        if (listener != null) {
            // On success the listener gets the folder and a null second argument, since several
            // files were written.
            listener.onSaveDone(dir, null);
        }
        return list;
    }
}
