/*
 * Shows a tip overlay that displays a caller-supplied bitmap and removes itself from its parent
 * when tapped. Each constructor runs the same setup. Setup inflates the layout, installs the
 * dismiss-on-click handler and looks up the icon view that setResource later fills.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualano.videoeffect.magicfx.R;

public class MagicTipTwo extends FrameLayout {

    private ImageView magicEffectIcon;

    public MagicTipTwo(Context context) {
        super(context);
        init(context);
    }

    public MagicTipTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MagicTipTwo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_tips_magic_two, this, true);
        // Tapping anywhere on the overlay detaches it; getParent must be a ViewGroup at that
        // moment, so the view has to be attached when clicked.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup)getParent()).removeView(MagicTipTwo.this);
            }
        });
        magicEffectIcon = findViewById(R.id.magic_effect_icon);
    }

    public void setResource(Bitmap bitmap) {
        if (magicEffectIcon != null) {
            // Null or recycled bitmaps are ignored, leaving whatever image the icon already shows,
            // since drawing a recycled bitmap fails.
            if (bitmap != null && !bitmap.isRecycled()) {
                magicEffectIcon.setImageBitmap(bitmap);
            }
        }
    }
}
