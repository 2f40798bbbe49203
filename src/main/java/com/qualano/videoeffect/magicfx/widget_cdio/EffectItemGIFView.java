/*
 * GIF view that tells a FingerAction when a finger goes down and sends it exactly one up per
 * gesture. The up is sent when the finger lifts, when the gesture is cancelled, or when the finger
 * moves more than twice the touch slop to the right or downward from where it pressed.
 * isLongPressUp is reset on down and blocks any further up until the next down. Every event still
 * goes to GifImageView's own handling.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import pl.droidsonroids.gif.GifImageView;

public class EffectItemGIFView extends GifImageView {

    /**
     * True once up has been reported for the current gesture; only ACTION_DOWN sets it back to
     * false.
     */
    private boolean isLongPressUp = false;

    public EffectItemGIFView(Context context) {
        super(context);
        init(context);
    }

    public EffectItemGIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EffectItemGIFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private FingerAction fingerAction;

    public interface FingerAction {
        void down();
        void up();
    }

    private void init(Context context) {
        // With no context, the unscaled default slop is used instead of the density-scaled value.
        if (context==null) {
            touchSlop = ViewConfiguration.getTouchSlop();
        }else {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

    }

    private float startX, startY;

    private int touchSlop ;  //手指最小滑动距离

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
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // endX holds the vertical offset and endY the horizontal one, and both are tested
                // against the same limit. Only positive offsets count, so moving left or up never
                // ends the press; with a slop of 8 the limit is 16, and a 20-pixel drag downward
                // sends up.
                float endX = event.getY() - startY;
                float endY = event.getX() - startX;
                if(endX > touchSlop*2 || endY > touchSlop*2){
                    if(!isLongPressUp){
                        isLongPressUp = true;
                        if (fingerAction != null) {
                            fingerAction.up();
                        }
                        // Clears the pressed look at once, so the view stops showing as pressed
                        // while the finger is still down.
                        setPressed(false);
                        // Returns the same super result that the break path would reach.
                        return super.onTouchEvent(event);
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
                // A cancelled gesture is reported like a lift, so down is always followed by up.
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
