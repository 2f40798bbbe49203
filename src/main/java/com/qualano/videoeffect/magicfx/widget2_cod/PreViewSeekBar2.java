/*
 * Draws a horizontal strip of square video or image thumbnails, overlaid either with a playhead
 * bar (control mode) or with two draggable clip handles that shade the area outside them.
 * beginPreView stores the media list and total duration and posts preBitmapRunnable, which waits
 * for layout, counts the cells that fit and calls setPreBitmaps. setPreBitmaps runs a
 * BitmapObservableOnSubscribe on a new thread that extracts frames or decodes images, going
 * through the application's LRU cache when one is available, and delivers each bitmap on the main
 * thread to setPreBitmap. Touches become seek callbacks through ActionListener in control mode, or
 * handle drags reported as track fractions through ClipListener in clip mode. dispose cancels the
 * running job and drops the received bitmaps.
 */
package com.qualano.videoeffect.magicfx.widget2_cod;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.LruCache;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.application.VideoPlusApplication;
import com.qualano.videoeffect.magicfx.module_cole.BitmapAndSize;
import com.qualano.videoeffect.magicfx.util_cdi.MediaUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

/**
 * 视频主界面底部的预览时间帧（图片）
 */
public class PreViewSeekBar2 extends View{
	private static final String TAG = "PreViewSeekBar";
	private int ballColor = -5609780;
	private int ballWidth = 6;
	private Rect ballRect = new Rect();
	private Rect bitmapRect = new Rect();
	private List<Bitmap> bitmaps = new ArrayList<>();
	private boolean center = false;
	/**
	 * Chooses the mode: true routes touches to seeking and draws the playhead; false routes
	 * touches to the clip handles and draws them with shading.
	 */
	private boolean control = true;
	/**
	 * Left edge of the left handle in pixels; -1 means not yet placed, and onDraw then puts it at
	 * 0.
	 */
	public int handleOneX = -1;
	/**
	 * Left edge of the right handle in pixels; -1 is replaced in onDraw by width - handleWidth,
	 * the rightmost spot.
	 */
	public int handleTwoX = -1;
	private boolean left = false;
	private Paint mPaint = new Paint();
	private Disposable previewDisposable;
	private List<DataConvertor.Data> mDataList;
	private String videoPath;
	private ActionListener actionListener;
	public ClipListener clipListener;
	/**
	 * Re-posts itself every 100 ms while getBitmapCount() is 0, that is, until the view has a
	 * size; only then does it start loading and notify visibleListener.
	 */
	public Runnable preBitmapRunnable = new Runnable(){
		@Override
		public void run() {
			int count = getBitmapCount();
			if(count <= 0){
				postDelayed(preBitmapRunnable, 100);
			}else{
				setPreBitmaps(count);
				if (visibleListener!=null) {
					visibleListener.viewVisible();
				}
			}
		}
	};
	/**
	 * Index of the last bitmap received; -1 makes onDraw draw nothing, including the handles and
	 * playhead.
	 */
	private int preViewBitmapIndex = -1;
	private Rect handleRect = new Rect();
	private Rect shadowRect = new Rect();
	private long totalVideoDuration;
	private Drawable clipLeftDrawable;
	public VisibleListener visibleListener;
	private Drawable clipRightDrawable;
	private Rect srcRect = new Rect();
	/**
	 * Width-to-height ratio of the left handle drawable; handle width is the cell height times
	 * this, so it stays 1 (square handles) without a drawable.
	 */
	public float handleRadio = 1;
	public int handleWidth;
	/**
	 * Touch slack of 10dp on each side of a handle, used by clipDown's hit test.
	 */
	private int clickRange;
	private boolean right = false;

	public PreViewSeekBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Attributes are read by index, so indices 0 to 5 must match the declaration order in the
		// PreViewSeekBar2 styleable.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PreViewSeekBar2);
		ballColor = ta.getColor(3, android.graphics.Color.parseColor("#ff0066"));
		//  默认3个像素
		ballWidth = (int)ta.getDimension(4, 3f);
		control = ta.getBoolean(2, true);
		clipLeftDrawable = ta.getDrawable(0);
		clipRightDrawable = ta.getDrawable(1);
		shadowColor = ta.getColor(5, -2013265920);
		clickRange = BMScreenInfoUtil.dip2px(getContext(),10.0F);
		if(clipLeftDrawable!= null ){
			handleRadio = clipLeftDrawable.getIntrinsicWidth()*1f/clipLeftDrawable.getIntrinsicHeight();
		}
		ta.recycle();
		//  空的点击监听，使视图可点击
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		Log.i("hh--","init--VideoMainOpBar");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int width = getWidth();
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if(!control){
				clipDown(event);
			}else{
				controlDown(event, width);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			if(!control){
				clipMove(event);
			}else{
				controlMove(event, width);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_UP:
			if(!control){
				clipUp();
			}else{
				controlUp(event, width);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if(!control){
				clipCancel();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}    
	/**
	 * Clearing both flags makes later MOVE events ignored until a new DOWN selects a handle.
	 */
	private void clipCancel() {
		left =false;
		right = false;
	}

	private void clipUp() {
		left =false;
		right = false;
	}

	/**
	 * Keeps the left handle within [0, handleTwoX - handleWidth] and the right one within
	 * [handleOneX + handleWidth, width - handleWidth]. Range is reported as fractions of the track
	 * width - 2*handleWidth: with width 1000 and handleWidth 50 the track is 900, so handleOneX 90
	 * gives 0.1 and handleTwoX 500 gives 450/900 = 0.5.
	 */
	private void clipMove(MotionEvent event) {
		float currentX = event.getX();
		if (left) {
			if(currentX <=0){
				currentX = 0;
			}
			 //  防止太小，handle重叠
			if (handleWidth + currentX  >= handleTwoX) {
				currentX = handleTwoX - handleWidth;
			}
			handleOneX = (int) currentX;
			invalidate();
		}
		if (right) {
			//  宽度溢出
			if (currentX >= getWidth() - handleWidth) {
				currentX = getWidth() - handleWidth;
			}
			 //  防止太小，handle重叠
			if (currentX - handleWidth <= handleOneX) {
				currentX = handleOneX + handleWidth;
			}
			handleTwoX = (int) currentX;
			invalidate();
		}
		
		if (left || right) {
			int width = getWidth() - 2 * handleWidth;
			if (clipListener!=null) {
				clipListener.range(handleOneX*1f/width, (handleTwoX - handleWidth)*1f/width);
			}
		}
	}

	/**
	 * Hit-tests each handle with clickRange slack; the right test runs second, so it wins when
	 * both match.
	 */
	private void clipDown(MotionEvent event) {
		float currentX = event.getX();
		if(currentX >= (handleOneX-clickRange) && currentX <= handleOneX+handleWidth+clickRange){
			left = true;
			right = false;
		}
		if(currentX >= (handleTwoX-clickRange) && currentX <= handleTwoX+handleWidth+clickRange){
			right = true;
			left = false;
		}
		// Handles count as overlapping when their gap is at most handleWidth + clickRange, e.g.
		// within 80 px for handleWidth 50 and clickRange 30; the two rules below then pick the
		// left handle when it sits in the right half and the right handle otherwise.
		boolean sameHandle =handleTwoX - handleOneX <= handleWidth + clickRange;
		
		//  左滑块在右半边且两滑块靠近时，触摸选中左滑块
		if (handleOneX >= (getWidth()/2) && sameHandle && right) {
			left = true;
			right = false;
		}
		//  左滑块在左半边且两滑块靠近时，触摸选中右滑块
		if (handleOneX < (getWidth()/2) && sameHandle && left) {
			left = false;
			right = true;
		}
	}

	/**
	 * Position is the touch x over the width, taken without clamping to 0..1, unlike
	 * setSeekBarPosition; isUp=true marks the final seek of the gesture.
	 */
	private void controlUp(MotionEvent event, int width) {
		if(width>0){
			seekBarPosition = event.getX()/width;
			if(actionListener!=null){
				actionListener.seek(seekBarPosition, true);
			}
		}
		invalidate();
	}

	private void controlMove(MotionEvent event, int width) {
		if(width>0){
			seekBarPosition = event.getX()/width;
			if(actionListener!=null){
				actionListener.seek(seekBarPosition, false);
			}
		}
		invalidate();
	}

	/**
	 * fingerDown is sent before the first seek so the listener knows a drag is starting.
	 */
	private void controlDown(MotionEvent event, int width) {
		if(actionListener!=null){
			actionListener.fingerDown();
		}
		if(width>0){
			seekBarPosition = event.getX()/width;
			if(actionListener!=null){
				actionListener.seek(seekBarPosition, false);
			}
		}
		invalidate();
	}
	float defaultL;
	float defaultR;
	/**
	 * Takes the handle positions as track fractions; they are applied by viewMeasured once the
	 * view has a width.
	 */
	public void setHandlePosition(float left,float right) {
		this.defaultL = left;
		this.defaultR = right;
		post(viewMeasured);
	}
	/**
	 * Places the handles from the stored fractions, retrying every 50 ms until layout. With height
	 * 90 and handleRadio 0.5, handleWidth is 60*0.5 = 30; on width 1000 the track is 940, so
	 * defaultL 0.25 gives 235 and defaultR 0.75 gives 705 + 30 = 735. The resulting range is
	 * reported straight back to clipListener.
	 */
	public Runnable viewMeasured  = new Runnable() {
		@Override
		public void run() {
			if(getWidth()>0){
				// getHeight() * 2/3 is integer division before the float multiply, matching the
				// cell size used in onDraw.
				handleWidth = (int) (getHeight() * 2/3 * handleRadio);
				handleOneX = (int) ((getWidth() - handleWidth*2)*defaultL);
				handleTwoX = (int) ((getWidth() - handleWidth*2)*defaultR+handleWidth);
				invalidate();
				int width = getWidth() - 2 * handleWidth;
				if (clipListener!=null) {
					clipListener.range(handleOneX*1f/width, (handleTwoX - handleWidth)*1f/width);
				}
				return;
			}
			postDelayed(this, 50);
		}
	};


	private float seekBarPosition = 0;
	private int shadowColor = -2013265920;
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getBitmapCount();
		
		if (preViewBitmapIndex == -1||(count <= 0)) {
			return;
		}
		int width =getWidth();
		int prevWidth = getHeight() * 2/3;
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = null;
			// Cells past the last received bitmap show the first bitmap as a placeholder until
			// their own frame arrives.
			if(i <= preViewBitmapIndex){
				bitmap = getCorrectBitmap(i);
			}else{
				bitmap = getCorrectBitmap(0);
			}
			if(bitmap == null || bitmap.isRecycled()){
				continue;
			}
			bitmapRect.set(prevWidth*i, getHeight()/6, prevWidth*(i+1), getHeight()*5/6);
			int w = bitmap.getWidth(); 
			int h = bitmap.getHeight(); 
			float radioW = w*1f / prevWidth; 
			float radioH = h*1f / prevWidth; 
			if (radioH < 1 || radioW <= 1) { 
				float f = radioH > radioW ? radioW : radioH; 
				if (f==0) {
					f = 1;
				}
				// The bitmap is smaller than the cell on one side, so a centred square with side
				// min(w, h) is taken and scaled up to the cell.
				int side = (int)(prevWidth * f);
				int sw = (w - side)/2; 
				int sh = (h - side)/2; 
				srcRect.set(sw, sh, sw + side, sh + side);
			} else { 
				// Both ratios exceed 1 here, and the source is a centred square of side min(w, h):
				// a 320x180 bitmap in a 60 px cell gives ratios 5.33 and 3, side 180, sw 70, sh 0.
				float f = radioH > radioW ? radioW : radioH; 
				int scaleW = (int)(prevWidth * f); 
				int sw = (w - scaleW)/2; 
				int sh = (h - scaleW)/2; 
				srcRect.set(sw, sh, sw + scaleW, sh + scaleW);
			}
			canvas.drawBitmap(bitmap,srcRect,bitmapRect, null);
		}
		//计时轴
		if (control) {
			mPaint.setColor(ballColor);
			// Bar x is width*position, pulled back so the whole bar stays inside: with width 1000
			// and position 1, x goes from 1000 to 1000 - ballWidth.
			int preDraw = (int)(width*seekBarPosition);
			//防止溢出屏幕
			if (preDraw+ballWidth > width) {
				preDraw = width - ballWidth;
			}
			ballRect.set(preDraw, 0, preDraw + ballWidth, getHeight());
			canvas.drawRect(ballRect, mPaint);
			return;
		}
		// Recomputed on every draw with the same formula as viewMeasured, so touch hit-testing
		// uses the last drawn size.
		handleWidth = (int) (prevWidth * handleRadio);
		if (handleOneX == -1) {
			handleOneX = 0;
		}
		if (handleTwoX == -1) {
			handleTwoX = getWidth() - handleWidth;
		}
		handleRect.set(handleOneX, getHeight()/6, handleOneX + handleWidth, getHeight()*5/6);
		if (clipLeftDrawable!=null) {
			clipLeftDrawable.setBounds(handleRect);
			clipLeftDrawable.draw(canvas);
		}
		handleRect.set(handleTwoX, getHeight()/6, handleTwoX+ handleWidth, getHeight()*5/6);
		if (clipRightDrawable!=null) {
			clipRightDrawable.setBounds(handleRect);
			clipRightDrawable.draw(canvas);
		}
		// Shades the strip left of the left handle and right of the right handle, leaving the
		// selected range unshaded.
		mPaint.setColor(shadowColor);
		shadowRect.set(0, getHeight()/6, handleOneX, getHeight()*5/6);
		canvas.drawRect(shadowRect, mPaint);
		shadowRect.set(handleTwoX + handleWidth, getHeight()/6, getWidth(), getHeight()*5/6);
		canvas.drawRect(shadowRect, mPaint);
	}
	
	/**
	 * Ceiling of width over cell side, so a partial last cell is counted: width 1000 and height 90
	 * give cell 60, 16 full cells plus remainder 40, so 17. Returns 0 before layout.
	 */
	public int getBitmapCount(){
		int width = getWidth();
		int height = getHeight();
		if(width <= 0 || height <= 0){
			return 0;
		}
		int prevWidth = height * 2/3;
		int mod = width % prevWidth;
		int arr = width / prevWidth;
		if(mod != 0){
			arr+=1;
		}
		return arr;
	}
	
	private Bitmap getCorrectBitmap(int i){
		if(bitmaps != null && i < bitmaps.size()){
			return bitmaps.get(i);
		}
		return null;
	}

	/**
	 * Null or recycled bitmaps are dropped without advancing the index, so preViewBitmapIndex
	 * stays equal to bitmaps.size() - 1.
	 */
	public void setPreBitmap(Bitmap bitmap){
		if(bitmap == null||bitmap.isRecycled()){
			return;
		}
		bitmaps.add(bitmap);
		preViewBitmapIndex++;
		invalidate();
	}

	/**
	 * bitmap的宽高应该是高度的2/3
	 * @return {@link Size}  bitmapSize
	 */
	private Size getBitmapSize(){
		int height = getHeight();
		return new Size(height * 2/3, height * 2/3);
	}

	public class Size{
		int width;
		int height;
		public Size(int width,int height){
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


	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setVisibleListener(VisibleListener visibleListener) {
		this.visibleListener = visibleListener;
	}
	
	public void setClipListener(ClipListener clipListener) {
		this.clipListener = clipListener;
	}
	
	/**
	 * 设置位置，范围0~1
	 * @param position 位置
	 */
	public void setSeekBarPosition(float position){
		// The negated form also rejects NaN, which fails both comparisons.
		if (!(position>=0&&position<=1)) {
			return;
		}
		seekBarPosition = position;
		invalidate();
	}

	public float getSeekBarPosition(){
		return seekBarPosition;
	}

	@Deprecated
	public void beginPreView(String videoPath,long duration){
		Log.i("hh--","beginPreView--0");
		if(!TextUtils.isEmpty(videoPath) && duration >= 1l ){
			this.videoPath = videoPath;
			this.totalVideoDuration = duration;
			post(preBitmapRunnable);
		}
	}

	/**
	 * Cancels any running job and resets the bitmaps and index first, so onDraw shows nothing
	 * until frames of the new list arrive.
	 */
	public void beginPreView(List<DataConvertor.Data> list,long duration){
		Log.i("hh--","beginPreView--");
		if(list == null || list.isEmpty() || duration < 1l){
			return;
		}
		mDataList = list;
		if (previewDisposable != null) {
			previewDisposable.dispose();
		}
		bitmaps.clear();
		preViewBitmapIndex = -1;
		totalVideoDuration = duration;
		post(preBitmapRunnable);
	}

	/**
	 * Each cell covers duration/count of the combined timeline, e.g. 17000 over 17 cells is 1000
	 * per cell; the int cast truncates.
	 */
	public void setPreBitmaps(int count) {
		Size size = getBitmapSize();
		Log.i("gg0--","width-11--"+size.getWidth());
		Log.i("gg0--","height-11--"+size.getHeight());
		if(size.getHeight()<=0||size.getWidth()<=0){
			return;
		}
		long timeInterval = (int) (totalVideoDuration / count);
		int width = size.getWidth();
		int height = size.getHeight();
		LruCache<Integer, BitmapAndSize> lru = null;
		if(getContext()!=null){
			// The cast requires the application object to be VideoPlusApplication; its cache is
			// shared with anything else that uses it.
			VideoPlusApplication applicationContext = (VideoPlusApplication)getContext().getApplicationContext();
			if (applicationContext!=null) {
				lru = applicationContext.getBitmapLruCache();
			}
		}

		if (previewDisposable != null) {
			previewDisposable.dispose();
		}
		// The earlier job is disposed first so two jobs don't append to the same list; work runs
		// on a new thread, while delivery on the main thread lets setPreBitmap touch view state.
		previewDisposable = Observable.create(new BitmapObservableOnSubscribe(mDataList,timeInterval,count,width,height,lru))
				.subscribeOn(Schedulers.newThread()) //订阅事件在新线程中执行
				.observeOn(AndroidSchedulers.mainThread()) //事件响应搁在主线程中执行
				.subscribe(new Consumer<Bitmap>() {
					@Override
					public void accept(Bitmap bitmap) throws Exception {
						setPreBitmap(bitmap);
					}
				});
	}

	/**
	 * Static, so it keeps no reference to the view while running on its background thread.
	 */
	static class BitmapObservableOnSubscribe implements ObservableOnSubscribe<Bitmap> {

		private List<DataConvertor.Data> mDataList;
		private long bitmapDuration;
		private int count;
		private int width;
		private int height;
		private LruCache<Integer, BitmapAndSize> mBitmapLruCache;

		public BitmapObservableOnSubscribe(List<DataConvertor.Data> dataList, long bitmapDuration, int count, int width, int height, LruCache<Integer, BitmapAndSize> lruCache) {
			this.mDataList = dataList;
			this.bitmapDuration = bitmapDuration;
			this.count = count;
			this.width = width;
			this.height = height;
			this.mBitmapLruCache = lruCache;
		}

		@Override
		public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
			if (!e.isDisposed()) {
				if (mDataList != null && !mDataList.isEmpty()) {
					DataConvertor.Data data;
					String dataPath;
					// Per-item cell counts, which calculateEachDataBitmapSize tries to make add up
					// to count.
					int[] data_count = calculateEachDataBitmapSize();
					int bitmapCount;
					for (int i = 0; i < mDataList.size(); i++) {
						data = mDataList.get(i);
						if (data != null) {
							StringBuilder nameAppend;
							Bitmap temBitmap;
							int hashCode;
							BitmapAndSize bitmapAndSize;
							dataPath = data.path;
							nameAppend = new StringBuilder();
							nameAppend.append(dataPath);
							bitmapCount = data_count[i];
							// 0：视频
							if (data.type == 0) {
								for (int j = 0; j < bitmapCount; j++) {
									temBitmap = null;
									// The key is the hash of path plus time offset; offsets
									// restart at 0 for each video item, so each video's frames
									// begin at its own start.
									hashCode = (nameAppend.toString() + String.valueOf(bitmapDuration * j)).hashCode();
									if (mBitmapLruCache != null) {
										bitmapAndSize = mBitmapLruCache.get(hashCode);
										if (bitmapAndSize != null) {
											temBitmap = bitmapAndSize.mBitmap;
											// A cached bitmap that was recycled elsewhere is
											// evicted and regenerated.
											if (temBitmap != null && temBitmap.isRecycled()) {
												temBitmap = null;
												mBitmapLruCache.remove(hashCode);
											}
										}
									}
									if (temBitmap == null) {
										temBitmap = MediaUtil.getBitmapAtTime(dataPath, (int) (j * bitmapDuration), width, height);
										if (mBitmapLruCache != null && temBitmap != null && !temBitmap.isRecycled()) {
											bitmapAndSize = new BitmapAndSize();
											bitmapAndSize.mBitmap = temBitmap;
											bitmapAndSize.size = temBitmap.getByteCount();
											mBitmapLruCache.put(hashCode, bitmapAndSize);
										}
									}
									if (temBitmap != null) {
										e.onNext(temBitmap);
									}
								}
							// 1：图片
							} else if (data.type == 1) {
								temBitmap = null;
								// An image is keyed by path alone and decoded once, then emitted
								// for each of its cells.
								hashCode = nameAppend.toString().hashCode();
								if (mBitmapLruCache != null) {
									bitmapAndSize = mBitmapLruCache.get(hashCode);
									if (bitmapAndSize != null) {
										temBitmap = bitmapAndSize.mBitmap;
										if (temBitmap != null && temBitmap.isRecycled()) {
											temBitmap = null;
											mBitmapLruCache.remove(hashCode);
										}
									}
								}
								if (temBitmap == null) {
									BitmapFactory.Options options = new BitmapFactory.Options();
									// Two-pass decode: the first pass reads only the dimensions,
									// which then pick a sample size aiming at four times the cell
									// size.
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(dataPath, options);
									options.inSampleSize = calculateInSampleSize(options.outWidth,options.outHeight,width*4,height*4);
									options.inJustDecodeBounds = false;
									temBitmap = BitmapFactory.decodeFile(dataPath,options);
									
									if (mBitmapLruCache != null && temBitmap != null && !temBitmap.isRecycled()) {
										bitmapAndSize = new BitmapAndSize();
										bitmapAndSize.mBitmap = temBitmap;
										bitmapAndSize.size = temBitmap.getByteCount();
										mBitmapLruCache.put(hashCode, bitmapAndSize);
									}
								}
								for (int j = 0; j < bitmapCount; j++) {
									if (temBitmap != null) {
										e.onNext(temBitmap);
									}
								}
							}
						}
					}
				}
				// Completion is signalled after every item has been processed.
				e.onComplete();
			}
		}
		
		/**
		 * Rounds each item's duration/interval, carries the rounding error and corrects by one
		 * when it passes ±1, then adjusts the last item so the total matches count. For durations
		 * 1500, 1500, 1000 at interval 1000 and count 4: 2 (error 0.5), 2 (error 1.0, not
		 * corrected), 1; total 5 is one over, and the last becomes 0, giving [2, 2, 0].
		 */
		public int[] calculateEachDataBitmapSize() {
			int[] data_count = new int[mDataList.size()];
			int mBitmapTotalCount = 0;
			float tem = 0;
			for (int i = 0; i < mDataList.size(); i++) {
				DataConvertor.Data tem_Data = mDataList.get(i);
				if (tem_Data != null) {
					float count = bitmapDuration == 0 ? 0 : tem_Data.durations * 1f / bitmapDuration;
					int tem_count = Math.round(count);

					// 累计四舍五入误差，超过1时修正
					tem =  tem + tem_count - count;
					if (tem>1) {
						if (tem_count>0) {
							tem_count -= 1;
							tem -= 1;
						}
					}else if (tem<-1) {
						tem_count +=1;
						tem +=1;
					}

					data_count[i] = tem_count;
					mBitmapTotalCount+=data_count[i];
				}else {
					data_count[i] = 0;
				}
				if (i == mDataList.size() -1) {  //最后一项修正累计误差，使总数与count一致
					int min_count = mBitmapTotalCount - count;
					if (min_count>0) {  //多了，从最后一项减掉
						// When the last item has fewer cells than the excess it drops to 0, so the
						// total can still exceed count.
						data_count[i] = data_count[i]>min_count? data_count[i]-min_count:0;

					}else if (min_count<0) {//少了，加入进去
						data_count[i] -= min_count;
					}

				}
			}
			return data_count;
		}
		
		/**
		 * Doubles a power-of-two sample size while both half-dimensions exceed the target, then
		 * while pixels/inSampleSize exceeds twice the target area. For 4000x3000 at 240x240, the
		 * first loop stops at 8, the second at 128 (12,000,000/128 = 93,750 ≤ 115,200).
		 */
		public int calculateInSampleSize(int bitMapWidth, int bitMapHeight, int reqWidth, int reqHeight) {
			int inSampleSize = 1;
			if (bitMapHeight > reqHeight || bitMapWidth > reqWidth) {
				int halfHeight = bitMapHeight / 2;
				int halfWidth = bitMapWidth / 2;
				// 计算出实际宽高和目标宽高的比率
				while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
					inSampleSize *= 2;
				}
				
				while (bitMapWidth*bitMapHeight/inSampleSize > (reqWidth*reqHeight)*2) {
					inSampleSize *= 2;
				}
			}
			return inSampleSize;
		}
	}

	/**
	 * Clears the list without recycling, since the same bitmaps may still sit in the shared cache.
	 */
	public void dispose(){
		if (previewDisposable != null) {
			previewDisposable.dispose();
		}
		if(bitmaps !=null){
			bitmaps.clear();
		}
	}

	public interface ActionListener{
		/**
		 * isUp is true only for the seek sent on ACTION_UP.
		 */
		void seek(float position, boolean isUp);
		void fingerDown();
	}
	public interface ClipListener{
		/**
		 * Both values are fractions of the track width excluding the two handle widths.
		 */
		void range(float left, float right);
	}
	
	public interface VisibleListener{
		/**
		 * Called each time preBitmapRunnable finds the view laid out and starts loading.
		 */
		void viewVisible();
	}

}
