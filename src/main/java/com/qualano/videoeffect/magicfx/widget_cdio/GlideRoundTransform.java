/*
 * Glide bitmap transformation that redraws an image with rounded corners of a set radius.
 * roundCrop paints the source through a BitmapShader into a bitmap of the same size, taken from
 * Glide's pool when one is available. updateDiskCacheKey puts a fixed ID and the radius into the
 * cache key, so results with different radii are cached apart.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideRoundTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels of the source bitmap; the constructor always replaces the 8.
     */
    private float radius = 8f;

    public GlideRoundTransform(float radius) {
        this.radius = radius;
    }


    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the result keeps the source's size.
        return roundCrop(pool, toTransform);
    }


    private  Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // Falls back to a new bitmap when the pool has none of this size and config.
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The clamp modes never come into play, because the rounded rect below covers exactly the
        // bitmap's bounds.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Only the rounded rect is painted, so pixels cut off at the corners stay as the target
        // bitmap holds them.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    private static final String ID = "com.qualano.videoeffect.magicfx.widget.GlideRoundTransform";
    /**
     * CHARSET is the UTF-8 charset from Glide's Key interface, so the ID bytes are the same on
     * every device.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        Log.i("uup----","ID_BYTES---"+ID_BYTES);
        // The full float radius enters the key, so 8.2f and 8.9f contribute different bytes.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
