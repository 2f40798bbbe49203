/*
 * ImageView based on MyImageView that sets its height from the drawable's aspect ratio and loads
 * its image from a URL through AsyncImageLoader, with an optional placeholder resource, or from a
 * local file through BMBitmapUtil. clearBitmap recycles the bitmap it currently shows.
 */
package com.cynefen.slideshow.gif.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cynefen.slideshow.gif.AsyncImageLoader;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.cynefen.slideshow.view.MyImageView;

public class MaterialItemImageView extends MyImageView {

    public MaterialItemImageView(Context context) {
        this(context, null);
    }

    public MaterialItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public MaterialItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the measured width and sets height to width times intrinsic height over width, e.g. a
     * 200×100 drawable at width 300 gives height 150; a drawable whose size is -1 both ways gives
     * ratio 1, a square.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getDrawable() != null) {
            float TempX = (float) getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            if (getMeasuredWidth() >= 0) {
                setMeasuredDimension(getMeasuredWidth(), (int) ((getMeasuredWidth()) * TempX));
            }
        }
    }

    public void setImageBitmapFromUrl(String imageUrl, boolean enable) {
        // -1 means no placeholder.
        setImageBitmapFromUrl(imageUrl, enable, -1);
    }

    public void setImageBitmapFromUrl(String imageUrl, boolean enable, final int defaultResource) {
        // When enable is false nothing is loaded and the current image stays.
        if (enable) {
            if (defaultResource != -1) {
                // Placeholder goes in first; running out of memory while setting it abandons the
                // whole load.
                try {
                    setImageResource(defaultResource);
                } catch (OutOfMemoryError oom) {
                    return;
                }
            }
            AsyncImageLoader.getInstance().loadImageBitamp(getContext(), imageUrl, new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(Bitmap bitmap) {

                    // The old drawable is cleared before the loaded bitmap is set.
                    setImageDrawable(null);
                    setImageBitmap(bitmap);
                }

                @Override
                public void imageLoadedError(Exception e) {
                    // On failure the placeholder is set again, if one was given.
                    if (defaultResource != -1) {
                        setImageResource(defaultResource);
                    }
                }
            });
        }
    }

    /**
     * An empty path does nothing; otherwise the drawable is cleared first, so an out-of-memory
     * decode leaves the view empty.
     */
    public void setImageBitmapFromSD(Context context, String path) {
        if (!TextUtils.isEmpty(path)) {
            setImageDrawable(null);
            try {
                setImageBitmap(BMBitmapUtil.getImageFromSDFile(context, path, 2));
            } catch (OutOfMemoryError oom) {
            }
        }
    }

    /**
     * The recycled bitmap stays set as the drawable, so call this only when the view will not draw
     * again.
     */
    public void clearBitmap() {
        Drawable d = getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) d).getBitmap();
            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }
        System.gc();
    }
}
