/*
 * Collapsible panel around a vertical seek bar, inflated from a layout, that reports progress to
 * an EffectSizeBarListener as a fraction from 0 to 1. showAnimation makes it visible and grows its
 * layout height from 30dp to 130dp over 200ms. dismissAnimation shrinks it back to 30dp and sets
 * it GONE when that animation ends or is cancelled. Losing focus starts a dismiss. The dismiss
 * animator is kept so that a later show can cancel it, and that cancel hides the view, so show
 * then runs its grow animation. setSeekbarScalar moves the seek bar to a given fraction of its
 * max.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.qualano.videoeffect.magicfx.R;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class MagicEffectSizeBar extends RelativeLayout implements View.OnFocusChangeListener,
        SimpleVerticalSeekBar.SimpleProgressListener {

    private SimpleVerticalSeekBar simpleVerticalSeekBar;

    /**
     * Kept only so showAnimation can stop a collapse that is still running.
     */
    private ValueAnimator dismissAnimator;

    public MagicEffectSizeBar(Context context) {
        super(context);
        init(context);
    }

    public MagicEffectSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MagicEffectSizeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOnFocusChangeListener(this);
        // Inflating with attachToRoot true puts the layout's views inside this one, so
        // findViewById on the next line can find the seek bar.
        LayoutInflater.from(context).inflate(R.layout.plus_view_magic_adjust_size, this, true);
        simpleVerticalSeekBar = findViewById(R.id.simple_ver_seek_bar);
        simpleVerticalSeekBar.setListener(this);
    }


    /**
     * 展开动画
     */
    public void showAnimation() {
        // Cancelling fires onAnimationCancel, which sets GONE, so the visibility check below then
        // sees a hidden view and starts the grow.
        if (dismissAnimator != null && dismissAnimator.isRunning()) {
            dismissAnimator.cancel();
        }
        // If the panel is already visible and no collapse is running, nothing happens.
        if (getVisibility()!=View.VISIBLE) {
            setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofInt(BMScreenInfoUtil.dip2px(getContext(), 30),BMScreenInfoUtil.dip2px(getContext(), 130));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    // The height is written into the existing layout params on every frame, and
                    // requestLayout makes the parent apply it.
                    params.height = (int) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }
    }


    /**
     * 折叠动画
     */
    public void dismissAnimation() {
        if (getVisibility() != View.GONE) {
            // Runs from the full 130dp no matter how far a grow animation got.
            ValueAnimator animator = ValueAnimator.ofInt(BMScreenInfoUtil.dip2px(getContext(), 130),BMScreenInfoUtil.dip2px(getContext(), 30));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = (int) animation.getAnimatedValue();
                    requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hiding only at the end keeps the shrink visible; the view stays VISIBLE
                    // until then.
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancel, as from showAnimation, also hides the view, and that is what lets
                    // showAnimation start its grow.
                    setVisibility(View.GONE);
                }
            });
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            dismissAnimator = animator;
            animator.start();
        }
    }


    private EffectSizeBarListener effectSizeBarListener;

    public interface EffectSizeBarListener {
        /**
         * precent is currentProgress divided by maxProgress, so it runs from 0 to 1.
         */
        public void seekBarProgress(float precent);
    }

    public void setEffectSizeBarListener(EffectSizeBarListener effectSizeBarListener) {
        this.effectSizeBarListener = effectSizeBarListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            dismissAnimation();
        }
    }

    @Override
    public void seekBarProgress(int currentProgress, int maxProgress) {
        // A max of 0 or less sends no callback, which also avoids dividing by zero; progress 25 of
        // 100 gives 0.25.
        if (maxProgress > 0) {
            if (effectSizeBarListener != null) {
                effectSizeBarListener.seekBarProgress((float) currentProgress / (float) maxProgress);
            }
        }
    }

    public void setSeekbarScalar(float scalar) {
        if (simpleVerticalSeekBar != null) {
            final int max = simpleVerticalSeekBar.getMax();
            // Values outside 0 to 1 are ignored. The product is truncated, so with a max of 100,
            // 0.37 gives 37 and 0.999 gives 99.
            if (scalar >= 0 && scalar <=1){
                simpleVerticalSeekBar.setProgress((int) (max*scalar));
            }
        }
    }
}
