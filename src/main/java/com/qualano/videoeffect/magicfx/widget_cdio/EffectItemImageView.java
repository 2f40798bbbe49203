/*
 * Rounded image view that tells a FingerAction when a finger goes down and sends it exactly one up
 * per gesture. The up is sent when the finger lifts, when the gesture is cancelled, or when the
 * finger moves more than twice the touch slop to the right or downward from its press point.
 * isLongPressUp is reset on down and stops duplicate ups for the rest of the gesture. Every event
 * is still passed on to RoundImageView's touch handling.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class EffectItemImageView extends RoundImageView {
    /**
     * True after up has been sent for the current gesture; ACTION_DOWN resets it.
     */
    private boolean isLongPressUp = false;
    private float startX, startY;
    /**
     * Touch slop in pixels, read once in init; twice this value is the drag distance that ends a
     * press.
     */
    private int touchSlop ;  //手指最小滑动距离

    public EffectItemImageView(Context context) {
        super(context);
        init(context);
    }

    public EffectItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EffectItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private FingerAction fingerAction;

    public interface FingerAction {
        void down();

        void up();
    }

    private void init(Context context) {
        // With no context, the unscaled default slop is used instead of the density-scaled one.
        if (context==null) {
            touchSlop = ViewConfiguration.getTouchSlop();
        }else {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();
                isLongPressUp = false;
                if (fingerAction != null) {
                    fingerAction.down();
                }
                Log.e("tag","action_down");
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float endX = event.getX();
                float endY = event.getY();
                // Only rightward or downward movement counts because the differences are not made
                // absolute; with a slop of 8, moving 17 pixels right sends up, while moving 40
                // pixels left does not.
                if((endX -startX) > touchSlop*2 || (endY -startY ) > touchSlop*2){
                    if(!isLongPressUp){
                        isLongPressUp = true;
                        if (fingerAction != null) {
                            fingerAction.up();
                        }
                        // Clears the pressed look while the finger is still down; the event then
                        // falls through to the super call.
                        setPressed(false);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if(!isLongPressUp){
                    isLongPressUp = true;
                    if (fingerAction != null) {
                        fingerAction.up();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture is reported like a lift, so every down is followed by one
                // up.
                if(!isLongPressUp){
                    isLongPressUp = true;
                    if (fingerAction != null) {
                        fingerAction.up();
                    }
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setFingerAction(FingerAction fingerAction) {
        this.fingerAction = fingerAction;
    }

}
