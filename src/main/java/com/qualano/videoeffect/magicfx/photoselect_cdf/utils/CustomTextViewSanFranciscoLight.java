/*
 * Gives a TextView one fixed light-weight font loaded from assets through FontCache, applied in
 * every constructor so views built in code and views inflated from XML look the same.
 */
package com.qualano.videoeffect.magicfx.photoselect_cdf.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextViewSanFranciscoLight extends TextView {
    public CustomTextViewSanFranciscoLight(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public CustomTextViewSanFranciscoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public CustomTextViewSanFranciscoLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    /**
     * Runs after the super constructor, so this typeface replaces any set by XML attributes or
     * style; a null from FontCache is passed on to setTypeface.
     */
    private void applyCustomFont(Context context) {
        Typeface textFont = FontCache.getTypeface("SanFranciscoLight.ttf", context);
        setTypeface(textFont);
    }
}
