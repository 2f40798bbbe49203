/*
 * Solid color drawable that reports a fixed square intrinsic size from a dimension resource, so
 * views that size to their drawable get a visible swatch.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.annotation.ColorInt;

import com.qualano.videoeffect.magicfx.R;

public class PlusColorDrawable extends ColorDrawable {
    private Context context;

    public PlusColorDrawable(Context context, @ColorInt int color) {
        super(color);
        // The application context is kept so the drawable holds no reference to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) context.getResources().getDimension(R.dimen.video_background_icon_size);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) context.getResources().getDimension(R.dimen.video_background_icon_size);
    }
}
