package org.galmerix.lib.sticker.core;

import android.graphics.Bitmap;

/**
 * One sticker picture. The canvas gives it its id when it is added. maxWidth and maxHeight bound
 * the picture's size (0: no bound); flipH and degrees are the picture's own flip and turn.
 */
public class BMSticker {
    public int stickerId = -1;
    protected Bitmap mBitmap;
    protected int mMaxWidth;
    protected int mMaxHeight;
    protected boolean isFlipH;
    protected int mDegrees;

    public BMSticker(int degrees) {
        this(0, 0, false, degrees);
    }

    public BMSticker(boolean flipH, int degrees) {
        this(0, 0, flipH, degrees);
    }

    public BMSticker(int maxWidth, int maxHeight, int degrees) {
        this(maxWidth, maxHeight, false, degrees);
    }

    public BMSticker(int maxWidth, int maxHeight, boolean flipH, int degrees) {
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        isFlipH = flipH;
        mDegrees = degrees;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        int width = mBitmap != null ? mBitmap.getWidth() : 0;
        return mMaxWidth > 0 ? Math.min(width, mMaxWidth) : width;
    }

    public int getHeight() {
        int height = mBitmap != null ? mBitmap.getHeight() : 0;
        return mMaxHeight > 0 ? Math.min(height, mMaxHeight) : height;
    }

    public boolean isFlipH() {
        return isFlipH;
    }

    public int getDegrees() {
        return mDegrees;
    }

    /**
     * Lets the picture go; the caller owns and recycles the bitmap.
     */
    public void dispos() {
        mBitmap = null;
    }
}
