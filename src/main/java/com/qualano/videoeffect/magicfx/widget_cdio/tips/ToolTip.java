/*
 * Shows a dismissible tip overlay with an icon and a container whose left padding the caller can
 * adjust. Setup inflates the layout, caches the icon and container views, and makes any tap remove
 * the overlay from its parent. setResource and setTipsPaddingLeft then act on those cached views
 * and do nothing if a lookup found no view.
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

public class ToolTip extends FrameLayout {

    private ImageView effectIcon;
    private View tips;

    public ToolTip(Context context) {
        super(context);
        init(context);
    }

    public ToolTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToolTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_tips_tool, this, true);
        effectIcon = findViewById(R.id.tips_icon);
        tips = findViewById(R.id.tips_container);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup)getParent()).removeView(ToolTip.this);
            }
        });
    }

    public void setResource(Bitmap bitmap) {
        if (effectIcon != null) {
            // A null or recycled bitmap is skipped, so the previous image stays.
            if (bitmap != null && !bitmap.isRecycled()) {
                effectIcon.setImageBitmap(bitmap);
            }
        }
    }

    public void setTipsPaddingLeft(int padding) {
        if (tips != null) {
            // Only the left padding changes; the other three sides are read back from the view so
            // they keep their values, e.g. padding 24 on an 8/8/8/8 container gives 24/8/8/8.
            tips.setPadding(padding, tips.getPaddingTop(), tips.getPaddingRight(), tips.getPaddingBottom());
        }
    }
}
