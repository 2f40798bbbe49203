/*
 * Image view that shows images with rounded corners of radius cornerw, read from the first
 * RoundImageView attribute with 10 as default. Bitmaps are wrapped directly in a
 * RoundedBitmapDrawable, while other drawables are first drawn into an ARGB_8888 bitmap and then
 * wrapped. The wrapped drawable passes straight through setImageDrawable to the base class.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.qualano.videoeffect.magicfx.R;

public class RoundImageView extends AppCompatImageView {
    /**
     * Corner radius in pixels; 0 or less makes setImageDrawable pass drawables through unrounded.
     */
    float cornerw;
    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // corner radius attribute
        this.cornerw= typedArray.getDimension(0,10.0f);
        typedArray.recycle();
        // Any src drawable set by the base constructor went through the overridden
        // setImageDrawable while cornerw was still 0, so it was not rounded; setting it again now
        // rounds it.
        Drawable initial = getDrawable();
        if (initial != null) {
            setImageDrawable(initial);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Bitmaps skip the rasterizing step in setImageDrawable and are wrapped directly.
        final RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(this.getResources(),bm);
        Log.i("ttu--","cornerw--11--"+cornerw);
        drawable.setCornerRadius(cornerw);
        setImageDrawable(drawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Already-rounded drawables end the recursion from the last line; null and a non-positive
        // radius are also passed through as is.
        if (drawable == null || drawable instanceof RoundedBitmapDrawable || cornerw <= 0) {
            super.setImageDrawable(drawable);
            return;
        }


        // The bitmap takes the drawable's intrinsic size, falling back to the view's size for
        // drawables that report none, such as colours; if both are 0, as before layout, the call
        // returns and the previous image stays.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();

        if (w <= 0 || h <= 0) return;

        drawable.setBounds(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        final RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(this.getResources(),bitmap);
        Log.i("ttu--","cornerw--22--"+cornerw);
        roundedBitmapDrawable.setCornerRadius(cornerw);
        setImageDrawable(roundedBitmapDrawable);
    }




    /**
     * Rasterized at the drawable's intrinsic size and rounded, whatever cornerw is. Drawables
     * without an intrinsic size go through setImageDrawable instead.
     */
    @Override
    public void setImageResource(int resid) {
        Drawable drawable = getContext().getResources().getDrawable(resid);
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageDrawable(drawable);
            return;
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        final RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(this.getResources(),bitmap);
        Log.i("ttu--","cornerw--33--"+cornerw);
        d.setCornerRadius(cornerw);
        // d is already a RoundedBitmapDrawable, so setImageDrawable hands it to the base class
        // unchanged.
        setImageDrawable(d);
    }
}
