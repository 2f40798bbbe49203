/*
 * Runs a native video or audio export described by a VideoConvertParam and reports the outcome to
 * one registered listener. DealThread calls the native dealVideo and waits for it to finish. It
 * then turns the integer status into a message code and posts that code to mHanler, which calls
 * the matching listener method on the thread whose Looper the handler was bound to. Progress takes
 * another path: dealPercent calls the listener directly on whatever thread invokes it. The native
 * library is loaded once, when the class initializes.
 */
package org.cyvirix.slideshow.save;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 视频文件处理，通过本地库保存视频或音乐
 * 保存视频的结果参见handleMessage
 * @see VideoConvertParam
 */
public class SaveVideo {
	private final static String TAG = "SlideShow";
	//处理结果消息类别
	private final int DO_TRANSCODING_MSG = 0;
	private final int FINISHED_TRANSCODING_MSG = 2;
	private final int STOP_TRANSCODING_MSG = 1;
	private final int VIDEO_NO_VIDEO_STREAM = 3;
	private final int VIDEO_NO_VIDEO_DECODEC = 4;
	private final static int AUDIO_FILE_DESTROY = 5;
	private final static int AUDIO_NO_AUDIO_STREAM = 6;
	private final static int AUDIO_NO_AUDIO_DECODEC = 7;

	public VideoConvertParam mVideoParam;
	/**
	 * Built with no explicit Looper, so it binds to the Looper of the thread that constructs
	 * SaveVideo. A message is dropped when no listener is set, and codes 5 and 6 both end in
	 * onProcessStopedAudioDestroy.
	 */
	Handler mHanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Service--", "msg.what--" + msg.what);
			if (msg.what == FINISHED_TRANSCODING_MSG) {
				if (mListener != null) {
					mListener.onProcessFinished();
				}
			} else if (msg.what == STOP_TRANSCODING_MSG) {
				if (mListener != null) {
					mListener.onProcessStoped();
				}
			} else if (msg.what == VIDEO_NO_VIDEO_STREAM) {
				if (mListener != null) {
					mListener.onProcessStopedVideoDestroy();
				}
			} else if (msg.what == VIDEO_NO_VIDEO_DECODEC) {
				if (mListener != null) {
					mListener.onProcessStopedNoDecodec(true);
				}
			} else if (msg.what == AUDIO_FILE_DESTROY) {
				if (mListener != null) {
					mListener.onProcessStopedAudioDestroy();
				}
			} else if (msg.what == AUDIO_NO_AUDIO_STREAM) {
				if (mListener != null) {
					mListener.onProcessStopedAudioDestroy();
				}
			} else if (msg.what == AUDIO_NO_AUDIO_DECODEC) {
				if (mListener != null) {
					mListener.onProcessStopedNoDecodec(false);
				}
			}

		}
	};

	public SaveVideo(VideoConvertParam param) {
		mVideoParam = param;
	}

	public static native boolean initVideoConfig(Context ctx);

	static {
		// A load failure is only logged, so the class still initializes and the error surfaces as
		// UnsatisfiedLinkError at the first native call.
		try {
			Log.e("Service--", "loadLibrary");
			System.loadLibrary("MediaUtils");
		} catch (UnsatisfiedLinkError err) {
			err.printStackTrace();
			Log.e("Service--", "Could not load library libSlideShowUtils.so!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public native int dealVideo(VideoConvertParam param);

	public native void stopRun(int step);

	public void setOnVideoProcessListener(OnVideoProcessListener listener) {
		mListener = listener;
	}

	public OnVideoProcessListener mListener = null;

	public interface OnVideoProcessListener {
		void onProcess(int percent);

		void onProcessFinished();

		void onProcessStoped();

		void onProcessStopedVideoDestroy();

		void onProcessStopedNoDecodec(boolean isVideo);

		void onProcessStopedAudioDestroy();
	}

	//处理视频线程
	public class DealThread implements Runnable {
		public void run() {
			try {
				// Blocks until the native work ends, so run this on a worker thread. Statuses -2
				// to -6 map to their own codes, any other negative such as -1 maps to a plain
				// stop, and zero or above counts as finished.
				int status = SaveVideo.this.dealVideo(mVideoParam);
				if (status < 0) {
					Log.i("Service--", "DealThread run failure with:" + status);
					if (status == -2) {
						mHanler.sendEmptyMessage(VIDEO_NO_VIDEO_STREAM);
					} else if (status == -3) {
						mHanler.sendEmptyMessage(VIDEO_NO_VIDEO_DECODEC);
					} else if (status == -4) {
						mHanler.sendEmptyMessage(AUDIO_FILE_DESTROY);
					} else if (status == -5) {
						mHanler.sendEmptyMessage(AUDIO_NO_AUDIO_STREAM);
					} else if (status == -6) {
						mHanler.sendEmptyMessage(AUDIO_NO_AUDIO_DECODEC);
					} else {
						mHanler.sendEmptyMessage(STOP_TRANSCODING_MSG);
					}
				} else {
					Log.i("Service--", "DealThread run finish");
					mHanler.sendEmptyMessage(FINISHED_TRANSCODING_MSG);
				}
			} catch (Exception localException) {
				localException.printStackTrace();
				Log.i("Service--", "FFmpegDeal DealThread run()" + localException.getMessage());
			}
		}
	}

	/**
	 * Runs the same native call on the calling thread and returns its raw status without posting
	 * any message.
	 */
	public int startDeal() {
		return dealVideo(mVideoParam);
	}

	public void dealPercent(int vVideoNumberIndex, int vPercent) {
		// Clamps the percentage to 0..100, so 130 becomes 100 and -5 becomes 0. vVideoNumberIndex
		// is only logged, and only when no listener is set.
		if (vPercent < 0) {
			vPercent = 0;
		}
		if (vPercent > 100) {
			vPercent = 100;
		}
		OnVideoProcessListener listener = mListener;
		if (listener != null) {
			listener.onProcess(vPercent);
		} else {
			Log.i(TAG, "dealPercent(): step=" + vVideoNumberIndex + ", percent=" + vPercent);
		}
	}
}
