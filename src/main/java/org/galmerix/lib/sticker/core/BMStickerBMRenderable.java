package org.galmerix.lib.sticker.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A sticker placed on a canvas. Its place is three matrices applied in turn to the picture: the
 * flip/turn matrix, the scale matrix and the pan (a translation on the canvas).
 */
public class BMStickerBMRenderable {
    private final BMSticker mSticker;
    private final Matrix mFlipMatrix = new Matrix();
    private final Matrix mScaleMatrix = new Matrix();
    private final Matrix mPanMatrix = new Matrix();
    private boolean isVisible = true;

    public BMStickerBMRenderable(BMSticker sticker, Matrix flip, Matrix pan, Matrix scale) {
        mSticker = sticker;
        if (flip != null) {
            mFlipMatrix.set(flip);
        }
        if (pan != null) {
            mPanMatrix.set(pan);
        }
        if (scale != null) {
            mScaleMatrix.set(scale);
        }
    }

    public BMSticker getSticker() {
        return mSticker;
    }

    /**
     * The pan: where the sticker has been moved to on the canvas.
     */
    public Matrix lastPanTransform() {
        return new Matrix(mPanMatrix);
    }

    /**
     * Moves the sticker further by the given translation (added to its pan).
     */
    public void setLastPanTransform(Matrix transform) {
        if (transform != null) {
            mPanMatrix.postConcat(transform);
        }
    }

    public void postTranslate(float dx, float dy) {
        mPanMatrix.postTranslate(dx, dy);
    }

    /**
     * Scales about the sticker's centre.
     */
    public void postScale(float scale) {
        RectF bounds = getBounds();
        mScaleMatrix.postScale(scale, scale);
        RectF after = getBounds();
        mPanMatrix.postTranslate(bounds.centerX() - after.centerX(), bounds.centerY() - after.centerY());
    }

    public Matrix getMatrix() {
        Matrix matrix = new Matrix(mFlipMatrix);
        matrix.postConcat(mScaleMatrix);
        matrix.postConcat(mPanMatrix);
        return matrix;
    }

    /**
     * The sticker's rectangle on the canvas.
     */
    public RectF getBounds() {
        RectF rect = new RectF(0, 0, mSticker.getWidth(), mSticker.getHeight());
        getMatrix().mapRect(rect);
        return rect;
    }

    public boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void draw(Canvas canvas, Paint paint) {
        Bitmap bitmap = mSticker.getBitmap();
        if (!isVisible || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Matrix matrix = new Matrix();
        if (mSticker.getDegrees() != 0 || mSticker.isFlipH()) {
            float cx = bitmap.getWidth() / 2f;
            float cy = bitmap.getHeight() / 2f;
            if (mSticker.isFlipH()) {
                matrix.postScale(-1, 1, cx, cy);
            }
            matrix.postRotate(mSticker.getDegrees(), cx, cy);
        }
        matrix.postScale(mSticker.getWidth() * 1f / bitmap.getWidth(), mSticker.getHeight() * 1f / bitmap.getHeight());
        matrix.postConcat(getMatrix());
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
