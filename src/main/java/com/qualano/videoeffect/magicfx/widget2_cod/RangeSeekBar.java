/*
 * Inflates a layout holding a left handle, a right handle, a center block and two masks, and lets
 * the user drag them with a ViewDragHelper to choose a range. Touches go to the helper through
 * onInterceptTouchEvent and onTouchEvent. The callback clamps each horizontal position, then
 * rewrites the left handle's START margin and the right handle's END margin in a cloned
 * ConstraintSet so the layout follows the drag. After every move and on release, the handle
 * positions become fractions of the width left over once both handle widths are removed, and go to
 * the listener. startInit and setRange post their work so that it runs once the view has a width.
 */
package com.qualano.videoeffect.magicfx.widget2_cod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.customview.widget.ViewDragHelper;

import com.qualano.videoeffect.magicfx.R;

public class RangeSeekBar extends ConstraintLayout {

    public static final float MAX_RIGHT = 1f; // 最大的右边位置
    private static final float MIN_LEFT = 0f; // 最小的左边位置
    /**
     * Pixels; startInit sets it to 0. When a handle drag shrinks the gap between the handles below
     * this, no margin is changed.
     */
    public float minDragSpace; // 最小可拖拽的距离
    /**
     * Pixels; startInit sets it to the full track width. When the gap between the handles grows
     * past this, the opposite handle is pulled along by the excess.
     */
    public float curMaxDragSpace; // 当前最大能拖拽的距离


    private View lMask; // 左边蒙版
    private View rMask; // 右边蒙版
    public View lDragView; // 左边拖拽块
    public View rDragView; // 右边拖拽块

    public View centerDragView; // 中间拖拽块
    public ConstraintLayout rangeControl; // 区间选择控件
    /**
     * Pointer position from the previous touch event. The next MOVE uses it to tell vertical
     * movement from horizontal.
     */
    private int mLastX, mLastY; // 滑动上次坐标
    private ViewDragHelper mViewDragHelper; // 拖拽帮助类
    public RangeStateChangeListener mRangeStateChangeListener; // 回调拖拽的百分比

    public RangeSeekBar(Context context) {
        super(context);
        initView();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    // 整体拖拽回调
    private ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {

        // Only the two handles and the center block can be dragged; touches on the masks start no
        // drag.
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == rDragView || child == lDragView || child == centerDragView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == rDragView) {
                // The right handle stays between the left handle's right edge and the view's right
                // edge.
                return Math.min(Math.max(lDragView.getRight(), left), getWidth() - rDragView.getWidth());
            } else if (child != lDragView) {
                // Any captured view other than the two handles is the center block. It stays
                // between the left handle's width and the view width minus the center and right
                // handle widths.
                return Math.min(Math.max(lDragView.getWidth(), left), getWidth() - centerDragView.getWidth() - rDragView.getWidth());
            } else {
                // The left handle stays between 0 and the point where it would touch the right
                // handle.
                return Math.min(Math.max(left, 0), rDragView.getLeft() - lDragView.getWidth());
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rangeControl);
            if (changedView == rDragView) {
                // rightSpace is the right handle's new END margin. dragSpace is the gap between
                // the handles, and diffDrag is how far that gap exceeds curMaxDragSpace. Example:
                // curMaxDragSpace 500, left handle's right edge at 140, right handle dragged to
                // 700. The gap is 560 and diffDrag is 60, so the left handle's START margin grows
                // by 60 and it follows.
                int rightSpace = getWidth() - rDragView.getWidth() - left;
                float dragSpace = left - lDragView.getRight();
                int diffDrag = (int) (dragSpace - curMaxDragSpace);
                if (diffDrag > 0) { // 可以开始拖动其他View
                    constraintSet.setMargin(lDragView.getId(), ConstraintSet.START, lDragView.getLeft() + diffDrag);
                    constraintSet.setMargin(rDragView.getId(), ConstraintSet.END, rightSpace);
                } else if (dragSpace >= minDragSpace) {
                    constraintSet.setMargin(rDragView.getId(), ConstraintSet.END, rightSpace);
                }
            } else if (changedView == lDragView) {
                // Mirror of the right-handle branch. The gap is measured from the new left edge
                // plus the handle width up to the right handle's left edge.
                float dragSpace = rDragView.getLeft() - left - lDragView.getWidth();
                int diffDrag = (int) (dragSpace - curMaxDragSpace);
                if (diffDrag > 0) {
                    constraintSet.setMargin(rDragView.getId(), ConstraintSet.END, getWidth() - rDragView.getRight() + diffDrag);
                    constraintSet.setMargin(lDragView.getId(), ConstraintSet.START, left);
                } else if (dragSpace >= minDragSpace) {
                    constraintSet.setMargin(lDragView.getId(), ConstraintSet.START, left);
                }
            } else if (changedView == centerDragView) { // 移动中心两边同时滑动
                // The center block sits right after the left handle, so the left START margin is
                // its left minus the handle width. The right END margin shifts by the same amount
                // in the opposite sense, which keeps the selection width fixed. For example, with
                // width 1000, 40px handles, the left handle at 100 and center dragged to 160,
                // startMargin is 120 and the END margin drops by 20.
                int startMargin = left - lDragView.getWidth();
                int endMargin = getWidth() - rDragView.getRight() - (startMargin - lDragView.getLeft());
                constraintSet.setMargin(rDragView.getId(), ConstraintSet.END, endMargin);
                constraintSet.setMargin(lDragView.getId(), ConstraintSet.START, startMargin);
            }
            // applyTo runs on every callback, even when no margin was changed above.
            constraintSet.applyTo(rangeControl);
            if (mRangeStateChangeListener != null) { // 通知拖拽百分比
                // Example: width 1080 with 40px handles gives measureWidth 1000. A left handle at
                // 100 gives 0.1. A right handle whose right edge is at 880 leaves 200, or 0.2, so
                // onSeekMoving gets 0.1 and 0.8.
                float measureWidth = getWidth() - lDragView.getWidth() - rDragView.getWidth();
                float leftPercent = lDragView.getLeft() / measureWidth;
                float rightPercent = (getWidth() - rDragView.getRight()) / measureWidth;
                mRangeStateChangeListener.onSeekMoving(leftPercent, MAX_RIGHT - rightPercent);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Uses the same fraction formula as the move callback, reported once when the finger
            // lifts.
            if (mRangeStateChangeListener != null) {
                float measureWidth = getWidth() - lDragView.getWidth() - rDragView.getWidth();
                float leftPercent = lDragView.getLeft() / measureWidth;
                float rightPercent = (getWidth() - rDragView.getRight()) / measureWidth;
                mRangeStateChangeListener.onSeekStop(leftPercent, MAX_RIGHT - rightPercent);
            }
        }
    };


    private void initView() {
        // inflate with attachToRoot true returns the root passed in, so rangeControl is this
        // layout itself. The ConstraintSet calls below therefore edit this view's own children.
        rangeControl = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_range_seek_bar, this, true);
        lMask = rangeControl.findViewById(R.id.left_mask);
        rMask = rangeControl.findViewById(R.id.right_mask);
        lDragView = rangeControl.findViewById(R.id.left_drag);
        rDragView = rangeControl.findViewById(R.id.right_drag);
        centerDragView = rangeControl.findViewById(R.id.center_drag);
        // Runs after the child views are found, because it touches all of them. Inside the
        // constructor no listener has been set yet, so no onSeekStart is sent from here.
        onFrameLoadFinish();
        // mCallback is a field initializer, so it is already assigned when the constructor body
        // reaches this line.
        mViewDragHelper = ViewDragHelper.create(this, mCallback);
        startInit();
    }

    /**
     * Makes the handles, masks and center block visible. If a listener is set, it reports the full
     * range 0 to 1.
     */
    public void onFrameLoadFinish() {
        lDragView.setVisibility(View.VISIBLE);
        lMask.setVisibility(View.VISIBLE);
        rMask.setVisibility(View.VISIBLE);
        rDragView.setVisibility(View.VISIBLE);
        rDragView.setVisibility(View.VISIBLE);
        centerDragView.setVisibility(View.VISIBLE);
        if (mRangeStateChangeListener != null) {
            mRangeStateChangeListener.onSeekStart(MIN_LEFT, MAX_RIGHT);
        }
    }

    public void startInit() {
        // Posted so that getWidth and the handle widths are measured. With defaultLeft at 0,
        // minDragSpace becomes 0, curMaxDragSpace becomes the full measured width, and the right
        // END margin becomes 0.
        post(new Runnable() {
            @Override
            public void run() {
                float defaultLeft = 0f; // 左边默认拖拽百分比
                float measureWidth = getWidth() - rDragView.getWidth() - rDragView.getWidth();
                float defaultLeftSpace = measureWidth * defaultLeft;
                curMaxDragSpace = measureWidth - defaultLeftSpace;
                minDragSpace = defaultLeftSpace;
                ConstraintSet set = new ConstraintSet(); // 动态设置整个滑动区域的范围
                set.clone(rangeControl);
                set.setMargin(rDragView.getId(), ConstraintSet.END, (int) defaultLeftSpace);
                set.applyTo(rangeControl);
            }
        });

    }

    // 手动设置拖拽位置
    public void setRange(float min, float max) {
        // min and max are fractions of the width minus twice the right handle's width. Example:
        // that width is 1000, min is 0.2 and max is 0.7. The START margin becomes 200 and the END
        // margin 300. Nothing is reported to the listener.
        post(new Runnable() {
            @Override
            public void run() {
                float measureWidth = getWidth() - rDragView.getWidth() - rDragView.getWidth();
                float defaultRightSpace = measureWidth * (MAX_RIGHT - max);
                float defaultLeftSpace = measureWidth * min;
                ConstraintSet set = new ConstraintSet(); // 动态设置整个滑动区域的范围
                set.clone(rangeControl);
                set.setMargin(lDragView.getId(), ConstraintSet.START, (int) defaultLeftSpace);
                set.setMargin(rDragView.getId(), ConstraintSet.END, (int) defaultRightSpace);
                set.applyTo(rangeControl);
            }
        });


    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether a touch on a child starts a drag that this layout should take
        // over.
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Blocks the parent from intercepting by default. The MOVE branch below lifts that block
        // again for mostly vertical movement.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                //判断是否是垂直滑动事件,如果是，去掉父控件的拦截事件并不分发，如果不是，不做处理
                if (Math.abs(x - mLastX) < Math.abs(y - mLastY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        mLastX = x;
        mLastY = y;

        // Returning true keeps the rest of the gesture coming to this view, so the helper sees
        // every MOVE and UP.
        mViewDragHelper.processTouchEvent(ev);
        return true;
    }

    public void setRangeStateChangeListener(RangeStateChangeListener mRangeStateChangeListener) {
        this.mRangeStateChangeListener = mRangeStateChangeListener;
    }

    /**
     * Every value is a fraction from 0 to 1 of the track width. onSeekStart comes from
     * onFrameLoadFinish, onSeekMoving from every position change, and onSeekStop from release.
     */
    public interface RangeStateChangeListener {
        void onSeekStart(float leftProgress, float rightProgress);

        void onSeekMoving(float leftProgress, float rightProgress);

        void onSeekStop(float leftProgress, float rightProgress);
    }

}
