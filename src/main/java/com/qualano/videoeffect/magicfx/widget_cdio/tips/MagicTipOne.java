/*
 * Shows a tip overlay inflated from a layout, sets the bottom margin of one inner view from the
 * screen size, and removes itself from its parent on any tap. All three constructors run the same
 * setup, so the layout and click handling are the same however the view is created. After the
 * overlay detaches itself, it notifies the optional listener set through setListener of the tap.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.qualano.videoeffect.magicfx.R;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class MagicTipOne extends FrameLayout {
    public Listener listener;
    public MagicTipOne(Context context) {
        super(context);
        init(context);
    }

    public MagicTipOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MagicTipOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_tips_magic_one, this, true);
        View tapsView = findViewById(R.id.taps_size);
        // The cast requires the taps_size view to sit directly inside a ConstraintLayout in the
        // inflated layout; otherwise it throws ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tapsView.getLayoutParams();
        // The margin is the screen height in pixels minus the pixel size of the screen width in dp
        // plus 100 dp. For example, on a 2000 px tall screen where dip2px turns 460 dp into 1380
        // px, the margin is 620 px.
        layoutParams.bottomMargin = BMScreenInfoUtil.screenHeight(context) -
                BMScreenInfoUtil.dip2px(context, BMScreenInfoUtil.screenWidthDp(context) + 50 + 50);
        tapsView.setLayoutParams(layoutParams);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup)getParent()).removeView(MagicTipOne.this);
                // The overlay is removed before the listener runs, so the callback sees it already
                // detached; a null listener just skips notification.
                if (listener != null) {
                    listener.magicTipClick();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void magicTipClick();
    }
}
