/*
 * Renders a slideshow into a video file offline and reports progress to a listener.
 * prepareAndStartDealVideo validates the convert parameters and builds a save-mode PlayFlow, which
 * pushes bitmaps, filters and render requests into a GPUVideoRenderer. It then runs dealVideo on a
 * new thread, where VideoUtils2 encodes the frames and then writes the audio. Frame progress fills
 * the first videoPercent of the bar and audio codec progress fills the rest. The worker thread and
 * release both tear down the shared playControl, mRenderer, mRecorder and mGroupFilter, and both
 * do it inside synchronized(this).
 */
package org.cynefen.slideshow.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.cynefen.lib.filter.gpu.utils.AudioUtils;
import org.cynefen.lib.filter.gpu.utils.VideoUtils2;
import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.cynefen.slideshow.filter.effect.SpecialEffectShowManager;
import org.cynefen.slideshow.theme.ThemeManager;
import org.cynefen.slideshow.theme.ThemeRes;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.cynefen.slideshow.view.PlayFlow;

public class DealVideo {

	/**
	 * Receives progress and the final outcome. Callbacks come from the worker thread and the codec
	 * listener, not from the caller's thread.
	 */
	public DealVideoListener mListener = null;

	/**
	 * Created and released inside dealVideo; release() may also release it while it is set.
	 */
	VideoUtils2 mRecorder;
	
	public List<VideoImageRes> mSrcList = null;

	PlayFlow playControl = null;

	private Context mContext = null;

	private VideoConvertParam mVideoParam = null;

	/**
	 * Share of the progress bar given to audio encoding; dealVideo recomputes it as 1 -
	 * videoPercent.
	 */
	float audioPercent = 0.2f;

	float videoPercent = 0.8f;

	GPUImageFilterGroup mGroupFilter;

	List<GPUImageFilter> filterList = new ArrayList<GPUImageFilter>();

	private static final boolean isShowDebug = false;

	GPUVideoRenderer mRenderer = null;

	/**
	 * Last whole-number audio percentage reported, so the listener is only called when that
	 * integer changes.
	 */
	int backProc = 0;

	/**
	 * Set by release() before it takes the lock, so a running dealVideo ends with result -2.
	 */
	boolean isStopSave = false;
	ThemeRes	curThemeRes = null;

	public DealVideo(Context context, VideoConvertParam videoParam) {
		mGroupFilter = new GPUImageFilterGroup(filterList);

		mContext = context;
		mVideoParam = videoParam;
	}

	public void setDealVideoListener(DealVideoListener listener) {
		mListener = listener;
	}

	public void release() {

		isStopSave = true;
		if (playControl != null) {

			playControl.release();
			playControl = null;

		}

		synchronized (this) {
		try {
			if (mRecorder != null) {

			if (!isStopSave) {
				mRenderer.setRecorder(null);
				mRecorder.writeVideoEndFlagAndStartWriteAudio();
			}
			mRecorder.release();
			mRecorder = null;
		}

			if (mRenderer != null) {
				mRenderer.deleteImage();

				mRenderer = null;

			}

			if (mGroupFilter != null) {
				mGroupFilter.destroy();

				mGroupFilter.onDestroy();
				mGroupFilter = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		}
	}

	/**
	 * Frame count for the whole show, used as the denominator for video progress.
	 */
	int totalFrame = 0;

	private void _____________________save_________________________()

	{

	}

	/**
	 * 初始化并开始存储
	 */
	public int prepareAndStartDealVideo() {
		// Returns -1 with no thread started when the context, parameters or source list are
		// missing or empty.
		if (mContext == null) {
			return -1;
		}
		if (mVideoParam == null) {
			return -1;
		}

		mSrcList = mVideoParam.mSrcLists;
		if (mSrcList == null || mSrcList.size() == 0) {
			return -1;
		}

		// Clears any earlier stop request so that a new save can run after release().
		isStopSave = false;
		playControl = new PlayFlow(mContext, mGroupFilter);

		playControl.setIsSaveMode(true);

		playControl.setSrcList(mSrcList);

		playControl.setPlayFlowListener(new PlayFlow.PlayFlowListener() {

			@Override
			public void setGpuBitmapWithoutRender(Bitmap bmp) {
				if (bmp != null) {
					bmp.isRecycled();
				}
				if (mRenderer != null) {
					mRenderer.setImageBitmap(bmp, false);

				}
			}

			@Override
			public void setFilterWithoutRecycle(GPUImageFilter filter) {
				if (mRenderer != null) {
					mRenderer.setFilter(filter);
				}

			}

			@Override
			public void onTimeUpdate(int timeMs) {

			}

			@Override
			public void onPlayFinish() {

			}

			@Override
			public void requestRender() {
				if (mRenderer != null) {
					mRenderer.requestRender();
				}

			}

			@Override
			public void onCurPlayUpdate(int index) {

			}

			@Override
			public void curProcessedFrameIndex(int index) {
				if (mListener != null) {

					int idx = index;
					if (index < 0) {
						idx = 0;
					}
					if (index > totalFrame) {
						idx = totalFrame;
					}
					float per = idx
							* (1.0f)
							/ (totalFrame * 1.0f);
					mListener.onProcPercent(per * videoPercent);
				}

			}

			@Override
			public void onAudioRefreshView(int endStartTime, int endEndTime,
					int relativeDelay, int startTime, String time,
					float clipSize, float selectedPercent) {

			}

			@Override
			public void showSticker(float curSeconds) {

			}

			@Override
			public void showProcessDialog() {

			}

			@Override
			public void hideProcessDialog() {

			}
		});


        // The theme is resolved before the frame count because getTotalFrames adds the theme's
        // start and end times to the total.
        if(mVideoParam.themeIndex>=0){

			curThemeRes = getThemeRes(mVideoParam.themeIndex);
			playControl.setTheme(curThemeRes);
		}


		// 一共多少帧
		totalFrame = getTotalFrames();

		if(mVideoParam.specialEffectLists != null && mVideoParam.specialEffectLists.size() > 0){
			SpecialEffectShowManager specialEffectShowManager = new SpecialEffectShowManager();
			specialEffectShowManager.setSpecialEffectList(mVideoParam.specialEffectLists);
			playControl.setSpecialEffectShowManager(specialEffectShowManager);
		}
		//设置贴纸
		if (mVideoParam != null) {
			if (mVideoParam.imags != null && mVideoParam.imags.size()>0) {
				playControl.setStickerList(mVideoParam.imags);

			}
			//设置gif贴纸
			if(mVideoParam.gifs !=null && mVideoParam.gifs.size()>0){
				playControl.setGifList(mVideoParam.gifs);
			}
		}

		// Encoding runs off the caller's thread. A result of 0 goes to onProcFinish and -1 goes to
		// onProcStop. For -2 (stopped) the listener gets no final call.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int result = dealVideo();

				boolean isSuccess = (result == 0);

				if (isSuccess) {
					if (mListener != null) {
						mListener.onProcFinish(result);
				}
				} else if(result == -1) {

					if (mListener != null) {
						mListener.onProcStop(result);
					}

				}

			}
		}).start();

		// A return of 0 only means the worker was started; the real outcome comes later through
		// the listener.
		return 0;
	}

	/**
	 * 编码视频
	 */
	public int dealVideo() {

		if (playControl == null) {
			return -1;
		}
		int result = -1;

		// The GPU native library is initialised before any recorder or renderer is created.
		GPUImageNativeLibrary.initGpuNativeLibrary(mContext);
		synchronized (this) {
		try {

			audioPercent = 1f - videoPercent;

			mRecorder = new VideoUtils2(mVideoParam.outputFileName);

			// The last argument turns on audio looping only when audioCycle equals 1.
			mRecorder.setAudio(mVideoParam.audioPath,
					mVideoParam.audioStartMs, mVideoParam.audioEndMs,
					mVideoParam.audioPlayAtMs, mVideoParam.audioTotalMSecs,
					false, mVideoParam.audioCycle == 1 ? true : false);

			// This snapshot is taken before videoPercent may be raised to 1 when there is no
			// audio.
			final float finalVideoPercent = videoPercent;
			mRecorder
					.setAudioCodecChangedListener(new AudioUtils.AudioCodecChangedListener() {

						@Override
						public void onCodecProcessChanged(float percent) {
							// Maps codec progress into the range after the video share. For
							// example, percent 0.5 gives 0.5 * 0.2 + 0.8 = 0.9, which reports once
							// as 90.
							float pers = 0f;
							pers = percent * audioPercent;

							pers += finalVideoPercent;

							int pro = (int) (100 * pers);
							if (pro != backProc) {
								backProc = pro;
								if (mListener != null) {
									mListener.onProcPercent(pers);
								}
							}

						}

						@Override
						public void onCodecFinish() {
						}
					});

			// The recorder is initialised before the renderer, which is constructed around it.
			mRecorder.initAndMakeCurrent();

			mRenderer = new GPUVideoRenderer(mRecorder, mGroupFilter,
					VideoParam.VIDEO_WIDTH, VideoParam.VIDEO_HEIGHT,
					VideoParam.VIDEO_WIDTH, VideoParam.VIDEO_HEIGHT);

			mRenderer.switchImagePlayer(true);

			// With no audio track the whole bar belongs to frame progress.
			if (!mRecorder.isHaveAudio()) {

				videoPercent = 1f;

			}

			// The cleanup below runs once startSave returns.
			playControl.startSave();

			if(playControl!=null){

				playControl.release();
				playControl = null;
			}
			mRenderer.deleteImage();


			if (mRecorder != null) {

				// This runs only for a save that was not stopped. The renderer is detached from
				// the recorder first, then the video stream is ended so audio writing can begin.
				if (!isStopSave) {
				mRenderer.setRecorder(null);
				mRecorder.writeVideoEndFlagAndStartWriteAudio();
				}
				mRecorder.release();
				mRecorder = null;
			}

			if (mGroupFilter != null) {
				mGroupFilter.destroy();
				mGroupFilter.onDestroy();
				mGroupFilter = null;
			}

			mRenderer = null;

			// Progress is reported as complete before the result code is set.
			if (mListener != null) {
				mListener.onProcPercent(1.0f);
			}

			if (playControl != null) {
				mGroupFilter = null;
				playControl.release();
				playControl = null;
			}

			if (mGroupFilter != null) {
				mGroupFilter.destroy();
				mGroupFilter = null;
			}

			mRecorder = null;

			if (isStopSave) {
				result = -2;
			} else {
				result = 0;
			}

		} catch (Exception e2) {
			e2.printStackTrace();

			if (playControl != null) {
				playControl.release();
				playControl = null;
			}
			if (mRenderer != null) {
				mRenderer.deleteImage();
				mRenderer = null;

			}

			if (isStopSave) {

				result = -2;
			} else {
				result = -1;
			}
			if (mRenderer != null) {
				mRenderer.setRecorder(null);
			}
			if (mRecorder != null) {

				mRecorder.release();
				mRecorder = null;
			}

		} catch (Throwable e3){
			e3.printStackTrace();
			if (playControl != null) {
				playControl.release();
				playControl = null;
			}
			if (mRenderer != null) {
				mRenderer.deleteImage();
				mRenderer = null;
			}
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}
		// A stop request seen after the try block wins over any earlier result.
		if (isStopSave) {
			return -2;
		}
		Log.i("Test","------------------result2----------------------");

		if (playControl != null) {
			mGroupFilter = null;
			playControl.release();
			playControl = null;
		}

		if (mGroupFilter != null) {
			mGroupFilter.destroy();
			mGroupFilter = null;
		}

		mRecorder = null;

		if (isStopSave) {
			result = -2;
		}
		if (playControl != null) {
			mGroupFilter = null;
			playControl.release();
			playControl = null;

		}

		if (mGroupFilter != null) {
			mGroupFilter.destroy();
			mGroupFilter = null;
		}
		mRecorder = null;

		return result;
		}
	}

	/**
	 * Logs up to the first eight frames of the current call stack, giving file, line and method
	 * for each.
	 */
	private void printCallStrackInfo() {

		StackTraceElement[] stack = new Throwable().getStackTrace();

		if (stack.length < 1) {

			return;

		}
		for (int i = 0; i < stack.length; ++i) {

			if (i >= 8) {

				break;

			}

			Log.e("SlideShow", "File:" + stack[i].getFileName() + ", Line: "
					+ stack[i].getLineNumber() + ", MethodName:"
					+ stack[i].getMethodName());

		}

	}

	/**
	 * Percent runs from 0 to 1. onProcFinish receives 0, and onProcStop receives -1.
	 */
	public interface DealVideoListener {

		public void onProcPercent(float percent);

		public void onProcFinish(int endType);

		public void onProcStop(int result);
	}

	private ThemeRes getThemeRes(int index) {
		ThemeManager manager = new ThemeManager(mContext);

		return manager.getRes(index);
	}

	/**
	 * Sums the theme times and each image's show, last and transition times, then drops the final
	 * image's transition and converts with FPS / 1000. For example, two images of 2000 + 0 + 500
	 * with no theme give 4500, which is 25 * 4500 / 1000 = 112 frames.
	 */
	private int getTotalFrames() {

		if (mSrcList == null || mSrcList.size() == 0) {

			return 0;

		}

		int total = 0;
		if(curThemeRes!=null){
			total = curThemeRes.startShowTime
					+ curThemeRes.startTransTime + curThemeRes.endShowTime + curThemeRes.endTransTime;
		}
		for (VideoImageRes res : mSrcList) {

			total += res.getShowTimes() + res.getLastTime()
					+ res.getTransTime();

		}



		return VideoParam.FPS
				* (total - mSrcList.get(mSrcList.size() - 1).getTransTime())
				/ 1000;

	}

}
