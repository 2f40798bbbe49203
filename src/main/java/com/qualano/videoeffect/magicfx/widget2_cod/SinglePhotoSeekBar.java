/*
 * Draws a background strip, two handle drawables and shaded areas outside them, and lets the user
 * drag either handle horizontally to choose a range. ACTION_DOWN picks a handle in clipDown, MOVE
 * repositions it in clipMove, and UP or CANCEL releases it. Each move, and each layout pass after
 * setHandlePosition, reports the range as two fractions through ClipListener. handleOneX and
 * handleTwoX are the left x of each handle, with -1 meaning not placed yet. handleWidth is
 * recomputed in both onDraw and viewMeasured as two thirds of the height times the left drawable's
 * aspect ratio.
 */
package com.qualano.videoeffect.magicfx.widget2_cod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualano.videoeffect.magicfx.R;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class SinglePhotoSeekBar extends View {

	private static final String TAG = "PreViewSeekBar";

	public class Size {
		int width, height;

		public Size(int width, int height) {
			super();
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


	private Drawable leftDrawable, rightDrawable, backDrawable;

    private Rect bitmapRect = new Rect();

	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private boolean center = false;

	private boolean left = false, right = false;

	float defaultL = 0f, defaultR = 1f;
	public int handleWidth;//手柄宽度
	/**
	 * Width-to-height ratio of the left drawable. It stays 1 when no left drawable is given.
	 */
	public float handleRadio = 1f;
	/**
	 * Left x of the left handle. -1 means unset, and onDraw replaces it with 0.
	 */
	public int handleOneX = -1;
	/**
	 * Left x of the right handle. -1 means unset, and onDraw replaces it with the view width minus
	 * handleWidth.
	 */
	public int handleTwoX = -1;
	private int shadowColor = 0x88000000;
	private Rect shadowRect = new Rect();
	private Rect handleRect = new Rect();
	private Paint mPaint = new Paint();
	/**
	 * Extra touch tolerance on each side of a handle, 10dp converted to pixels.
	 */
	private int clickRange; //容差

	/**
	 * Retries every 50ms until the view has a width. Example: height 60 and ratio 0.5 give
	 * handleWidth 20. Width 540 then gives frameWidth 500. defaultL 0.2 puts handleOneX at 100,
	 * and defaultR 0.8 puts handleTwoX at 420. The listener gets 100/500 and (420-20)/500, that is
	 * 0.2 and 0.8.
	 */
	public Runnable viewMeasured = new Runnable() {

		@Override
		public void run() {
			if (getWidth() > 0) {
				handleWidth = (int) ((getHeight() * 2 / 3) * handleRadio);

				handleOneX = (int) ((getWidth() - handleWidth * 2) * defaultL);
				handleTwoX = (int) ((getWidth() - handleWidth * 2) * defaultR + handleWidth);

				invalidate();

				final int frameWidth = getWidth() - handleWidth * 2;
				if (clipListener != null) {
					clipListener.range(handleOneX / (float) frameWidth, 	//left percent
						(handleTwoX - handleWidth) / (float) frameWidth);	//right percent
				}

			} else {
				postDelayed(viewMeasured, 50);

			}

		}

	};

	public SinglePhotoSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Reads attributes by index: 0 is the background, 1 the left handle, 2 the right handle,
		// and 3 the shadow color with a semi-transparent black default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SinglePhotoSeekBar);

		leftDrawable = a.getDrawable(1);

		rightDrawable = a.getDrawable(2);

		backDrawable = a.getDrawable(0);

		shadowColor = a.getColor(3, 0x88000000);

		clickRange = BMScreenInfoUtil.dip2px(getContext(), 10.0f);

		if (leftDrawable != null) {
			handleRadio = (float) leftDrawable.getIntrinsicWidth() /  (float) leftDrawable.getIntrinsicHeight();
		}

		a.recycle();

		// Setting a click listener makes the view clickable, so super.onTouchEvent returns true
		// and the view keeps getting MOVE and UP events.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});


	}

	private int mLastX;
	private int mLastY;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		getParent().requestDisallowInterceptTouchEvent(true);
		// Masking drops the pointer index bits, so multi-touch actions still match these cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				clipDown(event);
				break;
			case MotionEvent.ACTION_UP:
				clipUp();
				break;
			case MotionEvent.ACTION_MOVE:
				//判断是否是垂直滑动事件,如果是，去掉父控件的拦截事件并不分发，如果不是，不做处理
				if (Math.abs(x - mLastX) < Math.abs(y - mLastY)) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				clipMove(event);
				break;
			case MotionEvent.ACTION_CANCEL:
				clipCancel();
				break;
		}

		mLastX = x;
		mLastY = y;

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
	 * The pointer x becomes the dragged handle's left edge. The left handle is kept between 0 and
	 * handleTwoX minus handleWidth. The right handle is kept between handleOneX plus handleWidth
	 * and the view width minus handleWidth.
	 */
	private void clipMove(MotionEvent event) {
		float pointX = event.getX();
		if (left) {
			if (pointX <= 0) {
				pointX = 0;
			}
			if (pointX + handleWidth >= handleTwoX) {
				pointX = handleTwoX - handleWidth;
			}
			handleOneX = (int) pointX;

			invalidate();
		}

		if (right) {
			if (pointX >= getWidth() - handleWidth) {
				pointX = getWidth() - handleWidth;
			}

			if (pointX - handleWidth <= handleOneX) {
				pointX = handleOneX + handleWidth;
			}

			handleTwoX = (int) pointX;

			invalidate();
		}

		if (left || right) {
			final int frameWidth = getWidth() - handleWidth * 2;
			if (clipListener != null) {
				clipListener.range(handleOneX / (float) frameWidth, 	//left percent
					(handleTwoX - handleWidth) / (float) frameWidth);	//right percent
			}

		}

	}

	/**
	 * Hit-tests each handle with clickRange added on both sides. The right test runs second, so it
	 * wins when both handles are hit.
	 */
	private void clipDown(MotionEvent event) {
		float pointX = event.getX();

		if (pointX >= handleOneX - clickRange && pointX <= handleOneX + handleWidth + clickRange) {
			left = true;
			right = false;
		}

		if (pointX >= handleTwoX - clickRange && pointX <= handleTwoX + handleWidth + clickRange) {
			right = true;
			left = false;
		}

		// When the handles nearly touch, the grab goes to whichever handle can still move.
		// Example: width 540, handleWidth 20, clickRange 30, handles at 480 and 500. The gap of 20
		// is within 50. A touch at 505 hits both, and right wins. handleOneX is 480, which is at
		// least 270, so the choice switches to left.
		final boolean bCross = (handleTwoX - handleOneX) <= handleWidth + clickRange;

		if (handleOneX >= getWidth() / 2 && bCross) {
			if (right) {
				right = false;
				left = true;
			}
		}

		if (handleOneX < getWidth() / 2 && bCross) {
			if (left) {
				left = false;
				right = true;
			}
		}

	}

	/**
	 * Stores fractions from 0 to 1. The handles are placed and reported by the posted viewMeasured
	 * once a width exists.
	 */
	public void setHandlePosition(float pL, float pR) {
		defaultL = pL;
		defaultR = pR;
		post(viewMeasured);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Handles and background fill the band from height/6 to 5/6 of the height, so the handle
		// height is two thirds of the view height.
		int displayDurationPointhandleWidth = getHeight() * 2 / 3;

		bitmapRect.set(0, getHeight() / 6, getMeasuredWidth(), getHeight() * 5 / 6);

		if (backDrawable != null) {
			backDrawable.setBounds(bitmapRect);
			backDrawable.draw(canvas);
		}


		handleWidth = (int) (displayDurationPointhandleWidth * handleRadio);

		if (handleOneX == -1) {
			handleOneX = 0;
		}

		if (handleTwoX == -1) {
			handleTwoX = getWidth() - handleWidth;
		}

		handleRect.set(handleOneX, getHeight() / 6, handleOneX + handleWidth, getHeight() * 5 / 6);

		if (leftDrawable != null) {
			leftDrawable.setBounds(handleRect);
			leftDrawable.draw(canvas);
		}

		handleRect.set(handleTwoX , getHeight() / 6, handleTwoX + handleWidth, getHeight() * 5 / 6);

		if (rightDrawable != null) {
			rightDrawable.setBounds(handleRect);
			rightDrawable.draw(canvas);
		}

		mPaint.setColor(shadowColor);


		// Shades from the left edge up to the left handle, and from the right handle's right edge
		// to the view's end.
		shadowRect.set(0, getHeight() / 6, handleOneX, getHeight() * 5 / 6);
		canvas.drawRect(shadowRect, mPaint);

		shadowRect.set(handleTwoX + handleWidth , getHeight() / 6, getWidth(), getHeight() * 5 / 6);
		canvas.drawRect(shadowRect, mPaint);
	}

	public static interface ClipListener {
		public void range(float percentLeft, float percentRight);
	}

	public ClipListener clipListener;

	public void setClipListener(ClipListener clipListener) {
		this.clipListener = clipListener;
	}

	/**
	 * Only clears the list. It does not recycle the bitmaps.
	 */
	public void dispose() {
		if (bitmaps != null) {
			bitmaps.clear();
		}

	}

	public interface VisibleListener {
		public void viewVisible();
	}
}
