package com.qualano.videoeffect.magicfx.module_cole;

import android.graphics.Bitmap;

/**
 * A cached preview frame and its size in bytes, which the LRU cache counts.
 */
public class BitmapAndSize {
    public Bitmap mBitmap;
    public int size;
}
