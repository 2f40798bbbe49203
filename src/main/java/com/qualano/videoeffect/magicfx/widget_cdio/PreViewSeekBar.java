/*
 * Draws a horizontal strip of square video thumbnails, each two thirds of the view height wide.
 * Over the strip it draws either a seek bar or a pair of clip handles, chosen by the control flag.
 * beginPreView posts a runnable that waits until the view is measured, extracts one frame per slot
 * on a new thread, and hands each frame to setPreBitmap on the main thread, which appends it and
 * redraws. In seek mode touches become a fraction of the width reported to ActionListener; in clip
 * mode dragging a handle reports a start/end range to ClipListener.
 */
package com.qualano.videoeffect.magicfx.widget_cdio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.util_cdi.MediaUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

/**
 * 底部 裁剪/进度条
 */
@Deprecated
public class PreViewSeekBar extends View {
    private Paint mPaint;
    /**
     * Index of the last thumbnail appended, so one less than the count; -1 means none yet, and
     * onDraw then draws nothing at all, not even the bar or handles.
     */
    private int preViewBitmapIndex = -1;
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * True selects seek-bar mode, false selects clip-handle mode; onDraw and onTouchEvent both
     * branch on it.
     */
    private boolean control = true;
    private ActionListener actionListener;
    //滑动位置
    private float seekBarPosition = 0;
    private Rect shadowRect = new Rect();
    private int shadowColor = 0x88000000;
    private Rect bitmapRect = new Rect();
    private Rect srcRect = new Rect();
    //seekbar
    private int ballWidth = 6;
    private int ballColor = 0xffaa66cc;
    private Rect ballRect = new Rect();
    //裁剪
    private Drawable clipLeftDrawable;
    private Drawable clipRightDrawable;
    private Rect handleRect = new Rect();
    /**
     * Width-to-height ratio of the left handle drawable, so a handle is drawn as wide as the slot
     * size times this; it stays 1 when no left drawable is set.
     */
    public float handleRadio = 1f;
    public int handleWidth;
    /**
     * Left edges, in pixels, of the two handles; -1 means not placed yet, and onDraw then puts
     * them at the two ends of the view on the next draw.
     */
    public int handleOneX = -1;
    public int handleTwoX = -1;
    /**
     * Which handle the current gesture drags; clipDown leaves at most one of them true, and clipUp
     * or clipCancel clears both.
     */
    private boolean left = false;
    private boolean right = false;

    /**
     * Number of square slots needed to cover the width, rounded up so a partial slot at the right
     * edge still gets one: for width 1000 and height 120 the slot is 80, and 1000 / 80 is 12 with
     * remainder 40, so 13. Returns 0 until the view has a size.
     */
    public int getBitmapCount() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return 0;
        }
        int bitmapSize = height * 2 / 3;
        int remainder = width % bitmapSize;
        int bitmapCount = width / bitmapSize;
        if (remainder != 0) {
            bitmapCount = bitmapCount + 1;
        }
        return bitmapCount;
    }

    /**
     * Returns null for an index past the loaded thumbnails instead of throwing.
     */
    private Bitmap getCorrectBitmap(int i) {
        if (bitmaps != null && i < bitmaps.size()) {
            return bitmaps.get(i);
        }
        return null;
    }

    /**
     * Slot size used when extracting frames, the same square of two thirds of the height that
     * onDraw and getBitmapCount use.
     */
    private Size getBitmapSize() {
        return new Size(getHeight() * 2 / 3, getHeight() * 2 / 3);
    }

    public PreViewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreViewSeekBar2);
        ballColor = typedArray.getColor(R.styleable.PreViewSeekBar2_seekBallColor, Color.parseColor("#ff0066"));
        ballWidth = (int) typedArray.getDimension(R.styleable.PreViewSeekBar2_seekBallWidth, 3);
        control = typedArray.getBoolean(R.styleable.PreViewSeekBar2_control, true);
        clipLeftDrawable = typedArray.getDrawable(R.styleable.PreViewSeekBar2_clipLeftDrawable);
        clipRightDrawable = typedArray.getDrawable(R.styleable.PreViewSeekBar2_clipRightDrawable);
        shadowColor = typedArray.getColor(R.styleable.PreViewSeekBar2_shadowColor, 0x88000000);

        // Extra touch width added on each side of a handle when clipDown decides whether a press
        // lands on it.
        clickRange = BMScreenInfoUtil.dip2px(getContext(), 10f);

        if (clipLeftDrawable != null) {
            // Adding 0.0f forces float division so the ratio keeps its fraction.
            handleRadio = (clipLeftDrawable.getIntrinsicWidth() / (clipLeftDrawable.getIntrinsicHeight() + 0.0f));
        }
        typedArray.recycle();
        // An empty click listener makes the view clickable, so super.onTouchEvent returns true for
        // the down event and the view keeps receiving the move and up events that the seek and
        // clip logic need.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the view has a size, and nothing at all is drawn, bar and handles
        // included, until at least one thumbnail has arrived.
        int bitmapCount = getBitmapCount();
        if (bitmapCount <= 0) {
            return;
        }
        int width = getWidth();
        int bitmapSize = getHeight() * 2 / 3;

        int i = 0;
        if (preViewBitmapIndex != -1) {
            while (i < bitmapCount) {
                // Slots whose thumbnail has not arrived, or was skipped during extraction, reuse
                // the first thumbnail so the strip has no gaps.
                Bitmap bitmap = i <= preViewBitmapIndex ? getCorrectBitmap(i) : getCorrectBitmap(0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    // Each slot is a square of the slot size, vertically centred from height/6 to
                    // 5*height/6; for height 120 that is 20 to 100.
                    bitmapRect.set(i * bitmapSize, getHeight() / 6, (i + 1) * bitmapSize, getHeight() * 5 / 6);
                    int sourceWidth = bitmap.getWidth();
                    int sourceHeight = bitmap.getHeight();
                    float radioWidth = (sourceWidth + 0.0f) / bitmapSize;
                    float radioHeight = (sourceHeight + 0.0f) / bitmapSize;
                    if (radioHeight < 1 || radioWidth <= 1) {
                        if (radioHeight > radioWidth) {
                            radioWidth = radioHeight;
                        }
                        if (radioWidth == 0) radioWidth = 1;
                        int computeWidth = (int) (sourceWidth / radioWidth);
                        int computeHeight = (int) (sourceHeight / radioWidth);
                        int left = (computeWidth - bitmapSize) / 2;
                        int top = (computeHeight - bitmapSize) / 2;
                        srcRect.set(left, top, left + bitmapSize, top + bitmapSize);
                    } else {
                        if (radioHeight > radioWidth) {
                            radioHeight = radioWidth;
                        }
                        int cropSize = (int) (bitmapSize * radioHeight);
                        int l = (sourceWidth - cropSize) / 2;
                        int t = (sourceHeight - cropSize) / 2;
                        srcRect.set(l, t, l + cropSize, t + cropSize);
                    }
                    // The whole bitmap is scaled into the slot rect.
                    canvas.drawBitmap(bitmap, null, bitmapRect, null);
                }
                i++;
            }
            if (control) {
                mPaint.setColor(ballColor);
                // The bar's left edge is the position times the width, pulled back so the bar
                // stays inside: width 1000, ballWidth 6 and position 1 give 1000, which overflows,
                // so 994.
                int left = (int) (width * seekBarPosition) + ballWidth > width ? width - ballWidth : (int) (width * seekBarPosition);
                ballRect.set(left, 0, left + ballWidth, getHeight());
                canvas.drawRect(ballRect, mPaint);
            } else {
                // Handles are as tall as a slot and handleRadio times as wide; unplaced handles
                // start at the far left and far right.
                handleWidth = (int) (bitmapSize * handleRadio);
                if (handleOneX == -1) handleOneX = 0;
                if (handleTwoX == -1) handleTwoX = getWidth() - handleWidth;

                handleRect.set(handleOneX, getHeight() / 6, handleOneX + handleWidth, getHeight() * 5 / 6);
                if (clipLeftDrawable != null) {
                    clipLeftDrawable.setBounds(handleRect);
                    clipLeftDrawable.draw(canvas);
                }
                handleRect.set(handleTwoX, getHeight() / 6, handleTwoX + handleWidth, getHeight() * 5 / 6);
                if (clipRightDrawable != null) {
                    clipRightDrawable.setBounds(handleRect);
                    clipRightDrawable.draw(canvas);
                }
                // Shades what lies outside the handles, from 0 to the left handle's left edge and
                // from the right handle's right edge to the end, leaving the chosen range and both
                // handles unshaded.
                mPaint.setColor(shadowColor);
                shadowRect.set(0, getHeight() / 6, handleOneX, getHeight() * 5 / 6);
                canvas.drawRect(shadowRect, mPaint);

                shadowRect.set(handleTwoX + handleWidth, getHeight() / 6, getWidth(), getHeight() * 5 / 6);
                canvas.drawRect(shadowRect, mPaint);
            }
        }
    }

    /**
     * 缩略图列表
     *
     * @param bitmap
     */
    public void setPreBitmap(Bitmap bitmap) {
        // Null or recycled frames are dropped, so preViewBitmapIndex counts only usable
        // thumbnails; accepted ones are appended, so order of arrival sets slot order.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmaps.add(bitmap);
            preViewBitmapIndex++;
            invalidate();
        }
    }


    /**
     * Seek-mode callbacks: fingerDown comes once per press before the first seek, and seek carries
     * the touch x as a fraction of the width, with up true only for the release.
     */
    public interface ActionListener {
        void fingerDown();

        void seek(float x, boolean up);
    }


    /**
     * Called by preBitmapRunnable once frame extraction has been started, not when it has
     * finished.
     */
    public interface VisibleListener {
        void viewVisible();

    }

    /**
     * Receives the clip range as start and end fractions of the track the handles can travel,
     * which is the width minus two handle widths.
     */
    public interface ClipListener {
        void range(float start, float end);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }


    public void setVisibleListener(VisibleListener visibleListener) {
        this.visibleListener = visibleListener;
    }


    public void setClipListener(ClipListener clipListener) {
        this.clipListener = clipListener;
    }


    private int clickRange;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int allW = getWidth();
        // After masking, actions of extra fingers match no case and are ignored.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (control) {
                    controlDown(event, allW);
                } else {
                    clipDown(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (control) {
                    controlMove(event, allW);
                } else {
                    clipMove(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (control) {
                    controlUp(event, allW);
                } else {
                    clipUp();
                }

                break;
            }
            // In seek mode a cancel sends no final seek with up true, and the bar stays where the
            // last move left it.
            case MotionEvent.ACTION_CANCEL: {
                if (!control) {
                    clipCancel();
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void clipCancel() {
        left = false;
        right = false;
    }

    private void clipUp() {
        left = false;
        right = false;
    }

    /**
     * Moves whichever handle clipDown picked to the raw touch x, used as that handle's left edge,
     * then reports the range.
     */
    private void clipMove(MotionEvent event) {
        float x = event.getX();
        if (left) {
            // The left handle is kept at or right of 0 and at least one handle width left of the
            // right handle, so the two never overlap.
            if (x <= 0) x = 0;
            if ((handleWidth + x >= handleTwoX)) {
                //让掉一个宽度
                x = handleTwoX - handleWidth;
            }
            this.handleOneX = (int) x;
            invalidate();
        }
        if (right) {
            // The right handle is kept inside the view and at least one handle width right of the
            // left handle.
            if ((x >= getWidth() - handleWidth)) x = getWidth() - handleWidth;
            if (x - handleWidth <= handleOneX) {
                //让掉一个宽度
                x = handleOneX + handleWidth;
            }
            this.handleTwoX = (int) x;
            invalidate();
        }

        if (left || right) {
            int allW = getWidth();

            // Maps each handle onto the track of width minus two handle widths: for width 1000 and
            // handles 40 wide the track is 920, so handles at 0 and 960 give 0/920 and 920/920,
            // that is 0 and 1.
            int moveWidth = allW - handleWidth * 2;
            if (clipListener != null) {
                clipListener.range(handleOneX / (moveWidth + 0.0f), (handleTwoX - handleWidth) / (moveWidth + 0.0f));

            }
        }
    }

    /**
     * Picks the handle under the finger, widening each by clickRange on both sides; if a press
     * matches both, the later test makes it the right one.
     */
    private void clipDown(MotionEvent event) {
        float x = event.getX();
        if (x >= (handleOneX - clickRange) && x <= (handleOneX + handleWidth + clickRange)) {
            //在拖动左边
            left = true;
            right = false;
        }
        if (x >= (handleTwoX - clickRange) && x <= (handleTwoX + handleWidth + clickRange)) {
            //在拖动右边
            right = true;
            left = false;
        }
        //如果left和right 离太近,按左边位置决定拖动哪一边
        boolean lessThan = handleTwoX - handleOneX <= handleWidth + clickRange;
        if (handleOneX >= getWidth() / 2 && lessThan && right) {
            left = true;
            right = false;
        }

        if (handleOneX < getWidth() / 2 && lessThan && left) {
            //在拖动右边
            right = true;
            left = false;
        }
    }


    /**
     * Down, move and up all set seekBarPosition to touch x over the width and redraw; only this
     * path passes true to seek, and controlDown also calls fingerDown first.
     */
    private void controlUp(MotionEvent event, int allW) {
        if (allW > 0) {
            seekBarPosition = event.getX() / allW;
            if (actionListener != null) {
                actionListener.seek(seekBarPosition, true);
            }
        }
        invalidate();
    }

    private void controlMove(MotionEvent event, int allW) {
        if (allW > 0) {
            seekBarPosition = event.getX() / allW;
            if (actionListener != null) {
                actionListener.seek(seekBarPosition, false);
            }
        }
        invalidate();
    }

    private void controlDown(MotionEvent event, int allW) {
        if (actionListener != null) actionListener.fingerDown();
        if (allW > 0) {
            seekBarPosition = event.getX() / allW;
            if (actionListener != null) {
                actionListener.seek(seekBarPosition, false);
            }
        }
        invalidate();
    }

    public void setSeekBarPosition(float currentPosition) {
        // Written as a negated range test so that NaN, which fails both comparisons, is rejected
        // along with values below 0 or above 1.
        if (!(currentPosition >= 0 && currentPosition <= 1)) {
            return;
        }

        this.seekBarPosition = currentPosition;
        invalidate();
    }

    public float getSeekBarPosition() {
        return seekBarPosition;
    }

    private long videoDuration;
    public String videoPath;
    public VisibleListener visibleListener;
    public ClipListener clipListener;
    /**
     * Requested handle positions as fractions of the handle track, kept until viewMeasured can
     * apply them.
     */
    float defaultL;
    float defaultR;

    /**
     * The fractions are of the track, not of the full width, and are applied by viewMeasured once
     * the view has a width.
     */
    public void setHandlePosition(float l, float r) {
        defaultL = l;
        defaultR = r;
        post(viewMeasured);
    }

    /**
     * Inverse of the range formula in clipMove: with width 1000 and handles 40 wide the track is
     * 920, so l 0.25 puts the left handle at 230 and r 0.75 puts the right one at 690 + 40 = 730,
     * and the range reported is 0.25 and 0.75 again. Reposts itself every 50 ms while the width is
     * 0.
     */
    public Runnable viewMeasured = new Runnable() {
        @Override
        public void run() {
            int width = getWidth();
            if (width > 0) {
                // Computed as in onDraw, where the slot size is height * 2 / 3 in integer
                // arithmetic, so this agrees with the width the next draw sets.
                handleWidth = (int) (getHeight() * 2 / 3 * handleRadio);
                handleOneX = (int) ((getWidth() - handleWidth * 2) * defaultL);
                handleTwoX = (int) ((getWidth() - handleWidth * 2) * defaultR + handleWidth);
                invalidate();
                int moveWidth = getWidth() - handleWidth * 2;
                if (clipListener != null) {
                    clipListener.range(handleOneX / (moveWidth + 0.0f), (handleTwoX - handleWidth) / (moveWidth + 0.0f));
                }
            } else {
                postDelayed(viewMeasured, 50);
            }

        }
    };

    public void beginPreView(String videoPath, long videoDuration) {
        // Empty paths and durations below 1 are ignored, leaving any earlier path and duration in
        // place.
        if (TextUtils.isEmpty(videoPath) || videoDuration < 1) {
            return;
        }
        this.videoPath = videoPath;
        this.videoDuration = videoDuration;

        post(preBitmapRunnable);
    }

    /**
     * Polls every 100 ms until getBitmapCount sees a measured view, then starts extraction for
     * that many slots.
     */
    public Runnable preBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            int bitmapCount = getBitmapCount();
            if (bitmapCount <= 0) {
                //没有测量出来,暂停队列,重试
                postDelayed(preBitmapRunnable, 100);
                return;
            }
            setPreBitmaps(bitmapCount);
            if (visibleListener != null) {
                visibleListener.viewVisible();
            }
        }
    };

    public void setPreBitmaps(int bitmapCount) {
        Size size = getBitmapSize();
        Log.i("gg0--", "width---" + size.getWidth());
        Log.i("gg0--", "height---" + size.getHeight());
        if (size != null && size.getHeight() > 0 && size.getWidth() > 0) {
            // Frames are spaced evenly from the start: duration 13000 over 13 slots gives a step
            // of 1000, so frames are taken at 0, 1000, up to 12000, never at the very end.
            int time = (int) (videoDuration / bitmapCount);
            int width = size.getWidth();
            int height = size.getHeight();
            Observable.create(new ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                    // Runs on a new thread; frames that MediaUtil returns as null are skipped, so
                    // fewer thumbnails than slots may arrive and onDraw fills the rest with the
                    // first one.
                    for (int i = 0; i < bitmapCount; i++) {
                        Bitmap bitmap = MediaUtil.getBitmapAtTime(videoPath, time * i, width, height);
                        if (bitmap != null) {
                            e.onNext(bitmap);
                        }
                    }
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) throws Exception {
                    // Delivered on the main thread through observeOn, so setPreBitmap changes the
                    // list and invalidates from the UI thread.
                    setPreBitmap(bitmap);
                }
            });
        }
    }


    /**
     * Plain width and height holder, used only for the extraction slot size.
     */
    public class Size {
        int width;
        int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Recycles every loaded thumbnail but keeps them in the list; onDraw skips recycled ones, so
     * the strip stops drawing thumbnails.
     */
    public void dispose() {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
