/*
 * Draws a repeating row of vertical gradient bars as a waveform backdrop, with two rounded handles
 * framing a selected range and joined by top and bottom frame lines. Handle positions are kept in
 * pixels as each handle's left edge. A touch picks a handle and drags it, keeping the start handle
 * left of the end handle and the gap no wider than maxRangeW. Each change reports start and end to
 * the Listener as fractions of the width minus both handles. setHandlePosition stores default
 * fractions and posts viewMeasured, which retries until the view has a width and then places the
 * handles.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.qualano.videoeffect.magicfx.R;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class MusicClipView extends View {
    public Runnable viewMeasured;
    public float handleWidth;
    /**
     * defaultL and defaultR are fractions from setHandlePosition. maxRange is the largest allowed
     * gap as a fraction of usable width; the default 2 never binds, since the gap cannot exceed
     * the usable width. maxRangeW is that limit in pixels.
     */
    float defaultL,defaultR, maxRange = 2, maxRangeW;
    /**
     * clickRange widens each handle's hit area by 10dp on both sides.
     */
    private int lineSpace,handleConner,strokeWidth,clickRange;
    /**
     * Radius pairs run top-left, top-right, bottom-right, bottom-left, so the start handle rounds
     * its left corners and the end handle its right corners.
     */
    private float[] handleOneCornerArray,handleTwoCornerArray;
    private Paint linePaint,framePaint = new Paint(),handlePaint = new Paint();
    private Path handlePath = new Path();
    private RectF handleRect = new RectF();
    /**
     * Bar heights as fractions of the view height. The pattern repeats every nine bars.
     */
    private float[] lineHeights = {
            0.3f, 0.45f, 0.15f,
            0.3f, 0.6f, 0.15f,
            0.3f, 0.45f, 0.6f
    };
    /**
     * -1 means unplaced; the first onDraw or viewMeasured replaces it.
     */
    public float handleOneX = -1, handleTwoX = -1;
    /**
     * Which handle the current gesture drags; set on down and cleared on cancel.
     */
    private boolean left = false, right = false;
    private int startColor, endColor;

    public Listener listener;

    public interface Listener {
        /**
         * The third argument is true on touch down and up, and false for moves and the initial
         * placement.
         */
        void range(float start, float end, boolean Left);
    }


    public MusicClipView(Context context) {
        super(context);
        init(context);
    }

    public MusicClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Being clickable makes super.onTouchEvent consume the down event, so move and up events
        // keep arriving.
        setClickable(true);
        startColor = context.getResources().getColor(R.color.gradient_color_one);
        endColor = context.getResources().getColor(R.color.gradient_color_two);
        linePaint = new Paint();
        lineSpace = (int) context.getResources().getDimension(R.dimen.line_space);

        handleWidth = context.getResources().getDimension(R.dimen.handle_width);
        handleConner = (int) context.getResources().getDimension(R.dimen.handle_corner);
        strokeWidth = (int) context.getResources().getDimension(R.dimen.line_width);
        clickRange = BMScreenInfoUtil.dip2px(getContext(), 10);
        handleOneCornerArray = new float[]{
                handleConner, handleConner,
                0, 0,
                0, 0,
                handleConner, handleConner
        };
        handleTwoCornerArray = new float[]{
                0, 0,
                handleConner, handleConner,
                handleConner, handleConner,
                0, 0
        };
        linePaint.setStrokeWidth(strokeWidth);
        framePaint.setStrokeWidth(strokeWidth);
        linePaint.setDither(true);
        framePaint.setDither(true);
        handlePaint.setDither(true);
        linePaint.setAntiAlias(true);
        framePaint.setAntiAlias(true);
        handlePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStyle(Paint.Style.FILL);

        viewMeasured = new Runnable() {
            @Override
            public void run() {
                Log.i("zzz", "getWidth-" + getWidth());
                if (getWidth() > 0) {
                    // Example: width 1000, handleWidth 40, defaults 0.1 and 0.9, maxRange 0.5.
                    // Usable width is 920, so handleOneX = 92 and handleTwoX = 868. maxRangeW is
                    // 460, the gap 736 exceeds it, and handleTwoX becomes 592. The listener gets
                    // 0.1 and 0.6.
                    handleOneX = (getWidth() - handleWidth * 2) * defaultL;
                    handleTwoX = (getWidth() - handleWidth * 2) * defaultR + handleWidth;
                    maxRangeW = (getWidth() - handleWidth*2) * maxRange;
                    if (handleTwoX - (handleOneX + handleWidth) >= maxRangeW) {
                        handleTwoX = handleOneX + maxRangeW + handleWidth;
                    }
                    invalidate();
                    float usableSpace = getWidth() - 2 * handleWidth;
                    if (listener != null) {
                        listener.range(handleOneX / usableSpace, (handleTwoX - handleWidth) / usableSpace, false);
                    }
                } else {
                    // Width is still 0 before layout, so it tries again every 50 ms until
                    // measured.
                    MusicClipView.this.postDelayed(viewMeasured, 50);
                }
            }
        };

    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("zzz", "event.getAction()--->" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指触到控件，去判定在哪个滑块的范围内
                float x = event.getX();
                left = false;
                right = false;
                if (x >= handleOneX - clickRange && x <= handleOneX + handleWidth + clickRange) {
                    left = true;
                    right = false;
                }
                // When both hit areas contain the touch, the end handle wins here, before the
                // overlap rules below.
                if(  x >= handleTwoX - clickRange && x <= handleTwoX + handleWidth + clickRange){
                    right = true;
                    left = false;
                }
                // True when the left edges are within one handle width plus the touch margin,
                // where both hit areas overlap.
                boolean isConnect = (int)(handleTwoX - handleOneX)<=handleWidth+clickRange;
                if(handleOneX >= getWidth()/2 && isConnect){ //处理2个重叠了，不好区分的情况
                    if(right){
                        left = true;
                        right = false;
                    }
                }
                // In the left half the end handle is preferred, since it has room to move right.
                // The break skips the range report for this down event.
                if(handleOneX < getWidth()/2 && isConnect){
                    if(left){
                        right = true;
                        left = false;
                        break;
                    }
                }
                // falls through to report the current range
            case MotionEvent.ACTION_UP:
                // Reports with true only when a handle was picked, so taps on the bars send
                // nothing.
                if (left || right) {
                    float usableSpace = getWidth() - 2 * handleWidth;
                    if (listener != null) {
                        listener.range(handleOneX / usableSpace, (handleTwoX - handleWidth) / usableSpace, true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                Log.i("zzz", "--left--" + left + "--right--" + right);
                if (left ) {
                    // The start handle stays between 0 and the end handle's left edge minus one
                    // handle width, so the handles can touch but not cross.
                    if(moveX <=  0){
                        moveX = 0;
                    }
                    if(moveX + handleWidth >= handleTwoX){
                        moveX = handleTwoX - handleWidth;
                    }
                    handleOneX = moveX;

                    // Dragging the start handle left can pull the end handle along so the gap
                    // stays within maxRangeW.
                    if (handleTwoX - (handleOneX + handleWidth) >= maxRangeW) {
                        handleTwoX = handleOneX + maxRangeW + handleWidth;
                    }
                    invalidate();
                }
                if (right) {
                    if(moveX >= getWidth()- handleWidth){
                        moveX = getWidth() - handleWidth;
                    }
                    // The finger x becomes the end handle's left edge, but never less than one
                    // handle width right of the start handle. For example, handleOneX 100, width
                    // 40 and moveX 120 give 140.
                    handleTwoX = moveX-handleWidth > handleOneX?moveX:handleOneX+handleWidth;
                    if (handleTwoX - (handleOneX + handleWidth) >= maxRangeW) {
                        // Dragging the end handle right pushes the start handle along to keep the
                        // gap within maxRangeW.
                        handleOneX = handleTwoX - maxRangeW - handleWidth;
                    }
                    invalidate();
                }
                if (left || right) {
                    float usableSpace = getWidth() - 2 * handleWidth;
                    if (listener != null) {

                        Log.i("zzz", "range-");
                        listener.range(handleOneX / usableSpace, (handleTwoX - handleWidth) / usableSpace, false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the selection without reporting a range.
                left = false;
                right = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // 设置一个渐变Shader
        linePaint.setShader(new LinearGradient(0,0,0,getHeight(), startColor, endColor, Shader.TileMode.CLAMP));

        int halfHeight = getHeight() / 2;
        int startX = 0, endX = 0;
        int i = 0;
        // Bars start at x 0 and step by lineSpace until past the width. Each bar has equal x ends,
        // so it is vertical and centred by top.
        while (startX <= getWidth()) {
            int curHeight = (int) (getHeight() * lineHeights[i]);
            int top = (getHeight() - curHeight) / 2;
            canvas.drawLine(startX, top, endX, top + curHeight, linePaint);
            startX += lineSpace;
            endX += lineSpace;
            i++;
            if (i >= lineHeights.length) {
                i = 0;
            }
        }
        // The first draw places unset handles at the two ends and derives maxRangeW from the
        // measured width.
        if (handleOneX == -1) {
            handleOneX = 0;
        }
        if (handleTwoX == -1) {
            handleTwoX = getWidth() - handleWidth;
            maxRangeW = (getWidth() - handleWidth * 2) * maxRange;
        }
        framePaint.setColor(startColor);
        // Frame lines are inset by half the stroke so they are not clipped at the top and bottom
        // edges.
        canvas.drawLine(handleOneX + handleWidth, strokeWidth / 2f, handleTwoX, strokeWidth /2f, framePaint);
        framePaint.setColor(endColor);
        canvas.drawLine(handleOneX + handleWidth, getHeight() - strokeWidth / 2f, handleTwoX, getHeight() - strokeWidth / 2f, framePaint);
        handlePaint.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        handlePath.reset();
        handleRect.set(handleOneX, 0, handleOneX + handleWidth, getHeight());
        handlePath.addRoundRect(handleRect, handleOneCornerArray, Path.Direction.CW);
        canvas.drawPath(handlePath, handlePaint);
        handlePath.reset();
        handleRect.set(handleTwoX, 0, handleTwoX + handleWidth, getHeight());
        handlePath.addRoundRect(handleRect, handleTwoCornerArray, Path.Direction.CW);
        canvas.drawPath(handlePath, handlePaint);
    }


    public void setHandlePosition(float ds, float de) {
        // -2 fails the positive check, so the current maxRange is kept.
        setHandlePosition(ds, de,-2);
    }

    public void setHandlePosition(float ds, float de,float range) {
        defaultL = ds;
        defaultR = de;
        if(range >0 ){
            // Caps the range at 1, the full usable width.
            maxRange = range>1?1:range;
        }
        // Posting runs placement on the UI thread after the current pass, and viewMeasured reposts
        // itself if the width is still 0.
        this.post(viewMeasured);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
