/*
 * ImageView that rounds the corners of bitmaps passed to setImageBitmap by wrapping them in a
 * RoundedBitmapDrawable; the radius comes from a style attribute, default 0.
 */
package com.cynefen.slideshow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.qualano.videoeffect.magicfx.R;

public class RoundedCornerImageView extends AppCompatImageView {

    private float mCornerRadius;

    public RoundedCornerImageView(Context context) {
        this(context, null);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, defStyleAttr, 0);
        // Index 0 is the styleable's first attribute; when it is missing the radius is 0, so
        // corners stay square.
        mCornerRadius = array.getDimension(0, 0.0f);
        array.recycle();
    }

    /**
     * The radius is read when a bitmap is set, so it applies to bitmaps set after this call; the
     * drawable already shown keeps its radius.
     */
    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        postInvalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        RoundedBitmapDrawable roundedBitmapDrawable;
        roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
        roundedBitmapDrawable.setCornerRadius(mCornerRadius);
        setImageDrawable(roundedBitmapDrawable);
    }
}
