/*
 * Runs one media conversion job as an Android foreground service and reports its status by
 * broadcast. onStartCommand reads a VideoConvertParam from the intent, and setartDeal starts an
 * engine chosen by param.procMode: DealVideo for 0, AudioDeal for 1 and 2, VideoUtils for 3 and
 * VideoUtils3 for any other value. Each engine's listener calls processing, procFinish, procStop
 * or one of the not-supported handlers. These put a "state" extra, plus "step" for progress, on
 * the shared bcIntent and broadcast it. The terminal handlers post their work to mHanler and then
 * stop the service, and onDestroy releases any engine that is still held before it kills the
 * process.
 */
package org.cynefen.slideshow.save;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.cyvirix.slideshow.save.SaveVideo;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.cynefen.lib.filter.gpu.utils.VideoUtils;
import org.cynefen.lib.filter.gpu.utils.VideoUtils3;
import org.cynefen.mediautils.utils.AudioDeal;

/**
 * 视频保存服务，保存完毕后将自己停掉，并通过广播通知保存状态。
 */
public class ConvertService extends Service{

	/**
	 * Action of every status broadcast. Receivers read the "state" extra, and the "step" extra
	 * while work is in progress.
	 */
	public static String ACTION_INTENT_RECEIVER = "org.cynefen.slideshow.convertservice";
	/**
	 * Values of the "state" extra. DOING comes with a "step" percentage, FINISHED means success,
	 * and STOPED means failure or a stop.
	 */
	public static int INTENT_RECEIVER_STATE_STOPED = 2,INTENT_RECEIVER_STATE_FINISHED = 1,INTENT_RECEIVER_STATE_DOING = 0;
	/**
	 * The VideoUtils and VideoUtils3 paths send state 3 when the engine reports that there is no
	 * video track.
	 */
	public static int INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY = 3,INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY = 4;
	/**
	 * notSupportVideoFormat sends state 5 and notSupportAudioFormat sends state 6.
	 */
	public static int INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC = 5,INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC = 6;
	/**
	 * onDestroy sends this state only when no terminal state was broadcast before it.
	 */
	public static int INTENT_RECEIVER_STATE_SERVER_FINISH = 7;
	
	private static final String TAG = "SlideShow";
	private static final boolean isShowDebug = false;
	
	/**
	 * Reused for all broadcasts of one job, so extras build up. A finish broadcast still carries
	 * the last "step" value. onStartCommand replaces it for each new job.
	 */
	Intent bcIntent;
	/**
	 * Last percentage forwarded from the VideoUtils or VideoUtils3 callbacks, so that repeated
	 * values are dropped before they reach processing.
	 */
	int curProc = 0;
	AudioDeal dealAudio = null;
	DealVideo dealVideo = null;
	/**
	 * Set to true once a terminal state has been broadcast, which stops onDestroy from sending
	 * state 7 as well.
	 */
	boolean isStopService = false;
	/**
	 * Terminal handlers post to this Handler, so the broadcast and stopSelf run on its thread even
	 * when an engine calls back from a worker thread, such as the AudioDeal thread.
	 */
	Handler mHanler = new Handler();
	/**
	 * The output size starts from param and is made smaller by getNextWidthHeight each time
	 * VideoUtils3 fails to create a decoder.
	 */
	int mOutputHeight = 0;
	int mOutputWidth = 0;
	VideoConvertParam param = null;
	/**
	 * Highest progress broadcast so far. Because it starts at -1, a first report of 0 is still
	 * sent.
	 */
	int procBak = -1;
	SaveVideo saveVideo = null;

	/**
	 * Scale mode passed to setScaleOutputVideo. VideoUtils retries raise it from 0 up to at most
	 * 2.
	 */
	int scaleType = 0;
	VideoUtils videoUtils = null;
	VideoUtils3 videoUtils3 = null;
	/**
	 * Width divided by height, fixed in onStartCommand from the requested size, so that smaller
	 * retry sizes keep the same aspect.
	 */
	float videoWidthHeightRate = 1.0f;
	/**
	 * Static, so it counts restarts with a null intent across service instances in the same
	 * process.
	 */
	static int reStartCnt = 0;
	
	/**
	 * 设置开始全新的保存过程
	 */
	public void setartDeal(){
		
		// A SaveVideo is built on every call. Its stop, finish and progress callbacks go to the
		// shared handlers, and its other three callbacks do nothing.
		saveVideo = new SaveVideo(param);
		saveVideo.setOnVideoProcessListener(new SaveVideo.OnVideoProcessListener() {
			
			@Override
			public void onProcessStopedVideoDestroy() {
			}
			
			@Override
			public void onProcessStopedNoDecodec(boolean hasAudio) {
			}
			
			@Override
			public void onProcessStopedAudioDestroy() {
			}
			
			@Override
			public void onProcessStoped() {

				procStop();
			}
			
			@Override
			public void onProcessFinished() {

				procFinish();
			}
			
			@Override
			public void onProcess(int percent) {
				Log.e("Service--", "processing-11-");
				processing(percent*100);
			}
		});
		
		if(param.procMode == 0){
			dealVideo = new DealVideo(getApplicationContext(), param);
			dealVideo.setDealVideoListener(new DealVideo.DealVideoListener() {
				
				@Override
				public void onProcStop(int result) {

					procStop();
				}
				
				@Override
				public void onProcPercent(float percent) {
					Log.e("Service--", "processing-22-");
					processing((int)(percent*100));
				}
				
				@Override
				public void onProcFinish(int result) {

					procFinish();
				}
			});
			// A return of -1 means DealVideo could not start, and that is reported as a stop.
			if(dealVideo.prepareAndStartDealVideo() == -1){
				procStop();
			}
		}else if(param.procMode == 1 
				|| param.procMode == 2){
			// 这两种模式由下面的音频处理流程负责
		}else if(param.procMode == 3){
			videoUtils = new VideoUtils(getApplicationContext(), param);
			videoUtils.setScaleOutputVideo(scaleType);
			videoUtils.setMyRecorderListener(new org.cynefen.lib.filter.gpu.utils.VideoUtils.OnMyRecorderListener(){

				@Override
				public void onMyRecorderProcessing(float progress) {
					// Example: progress 1.0 gives 100, which is clamped to 99, so a DOING
					// broadcast from these paths never shows 100. Completion is signalled only by
					// procFinish.
					int proc = (int)(progress*100);
					if(proc < 0) proc = 0;
					if(proc >= 100) proc = 99;
					if(proc != curProc){
						curProc = proc;
						Log.e("Service--", "processing-44-");
						processing(proc);
					}
				}

				@Override
				public void onMyRecorderProcessFinish() {
					// The field is released and set to null before the outcome is reported, so
					// onDestroy does not release it a second time.
					if(videoUtils != null){
						videoUtils.release();
						videoUtils = null;
					}
					procFinish();
					
				}

				@Override
				public void onMyRecorderProcessStoped() {
					if(videoUtils != null){
						videoUtils.release();
						videoUtils = null;
					}
					procStop();
				}

				@Override
				public void onMyRecorderNotSupportVideoFormat() {
					if(videoUtils != null){
						videoUtils.release();
						videoUtils = null;
					}
					notSupportVideoFormat();
				}

				@Override
				public void onMyRecorderNotSupportAudioFormat() {
					if(videoUtils != null){
						videoUtils.release();
						videoUtils = null;
					}
					notSupportAudioFormat();
				}

				@Override
				public void onMyRecorderNoAudioTrack() {
					
				}

				@Override
				public void onMyRecorderNoVideoTrack() {
					if(videoUtils != null){
						videoUtils.release();
						videoUtils = null;
					}
					// Broadcasts state 3, stops the service and ends the process within this one
					// posted task.
					mHanler.post(new Runnable(){

						@Override
						public void run() {
							if(bcIntent == null) 
								bcIntent = new Intent(ACTION_INTENT_RECEIVER);
							bcIntent.putExtra(("state"), INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY);
							sendBroadcast(bcIntent);
							releaseWakeLock();
							stopSelf();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						
					});
				}

				@Override
				public void onMyRecorderCreateDecoderFailure() {
					// 解码器创建失败时，换下一种缩放方式重试
					if(scaleType < 2){
						scaleType++;
						if(videoUtils != null){
							videoUtils.release();
						}
						mHanler.postDelayed(new Runnable(){
							@Override
							public void run() {

								setartDeal();
							}
						}, 100);
					}else{
						procStop();
					}
				}
				
			});
			// startDeal runs only after initAndMakeCurrent succeeds. The field is checked again
			// because the listener callbacks set it to null.
			if(videoUtils.initAndMakeCurrent()){
				if(videoUtils != null)
					videoUtils.startDeal();
			}else{
				procStop();
			}
		}else{
			this.videoUtils3 = new VideoUtils3(getApplicationContext(), param);
			this.videoUtils3.setScaleOutputVideo(scaleType);
			this.videoUtils3.setMyRecorderListener(new org.cynefen.lib.filter.gpu.utils.VideoUtils3.OnMyRecorderListener(){
				
				@Override
				public void onMyRecorderProcessing(float progress) {
					int proc = (int)(progress*100);
					if(proc < 0) proc = 0;
					if(proc >= 100) proc = 99;
					if(proc != curProc){
						curProc = proc;
						Log.e("Service--", "processing--"+proc);
						processing(proc);
					}
				}

				@Override
				public void onMyRecorderProcessFinish() {
					if(videoUtils3 != null){
						videoUtils3.release();
						videoUtils3 = null;
					}
					procFinish();
				}

				@Override
				public void onMyRecorderProcessStoped() {
					if(videoUtils3 != null){
						videoUtils3.release();
						videoUtils3 = null;
					}
					procStop();
				}

				@Override
				public void onMyRecorderNotSupportVideoFormat() {
					if(videoUtils3 != null){
						videoUtils3.release();
						videoUtils3 = null;
					}
					notSupportVideoFormat();
				}

				@Override
				public void onMyRecorderNotSupportAudioFormat() {
					if(videoUtils3 != null){
						videoUtils3.release();
						videoUtils3 = null;
					}
					notSupportAudioFormat();
				}

				@Override
				public void onMyRecorderNoAudioTrack() {
					
				}

				@Override
				public void onMyRecorderNoVideoTrack() {
					if(videoUtils3 != null){
						videoUtils3.release();
						videoUtils3 = null;
					}
					mHanler.post(new Runnable(){

						@Override
						public void run() {
							if(bcIntent == null) 
								bcIntent = new Intent(ACTION_INTENT_RECEIVER);
							bcIntent.putExtra(("state"), INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY);
							sendBroadcast(bcIntent);
							releaseWakeLock();
							// Unlike the mode-3 path, this sets isStopService and leaves ending
							// the process to onDestroy.
							isStopService = true;
							stopSelf();
						}
						
					});
				}

				@Override
				public void onMyRecorderCreateDecoderFailure() {
					// 解码器创建失败时，降低输出分辨率重试；尺寸过小则放弃
					getNextWidthHeight();
					if(mOutputWidth <= 10 || mOutputHeight <= 10){
						procStop();
						return;
					}
					// The smaller size is written into param so that the VideoUtils3 built by the
					// retry uses it.
					param.outputWidth = mOutputWidth;
					param.outputHeight = mOutputHeight;
					if(videoUtils3 != null){
						videoUtils3.release();
					}
					mHanler.postDelayed(new Runnable(){
						@Override
						public void run() {

							setartDeal();
						}
					}, 100);
				}
				
			});
			if (videoUtils3 != null) {
				videoUtils3.startSaveFlow();
			}
		}
		
		// This runs after the dispatch above and applies only to modes 1 and 2.
		if(param.procMode == 1
				|| param.procMode == 2){
			
			AudioDeal.OutPutFormat outFormat = AudioDeal.OutPutFormat.OUT_PUT_WAV;
			if(param.isSaveAsMp3){
				outFormat = AudioDeal.OutPutFormat.OUT_PUT_MP3;
			}
			dealAudio = new AudioDeal(param.inputFileName, param.outputFileName
					, outFormat
					, param.cuted
					, param.startMiSec, param.endMiSec);
			dealAudio.setContext(getApplicationContext());
			dealAudio.setAudioDealListener(new AudioDeal.AudioDealListener() {
				
				@Override
				public void onAudioDealStop() {

					procStop();
				}
				
				@Override
				public void onAudioDealProcess(float percent) {
					Log.e("Service--", "processing-33-");
					processing((int)(percent*100));
				}
				
				@Override
				public void onAudioDealNotSupportFormat() {
					// An unsupported format is reported as state 5 in mode 1 and as state 6 in
					// mode 2.
					if(param.procMode == 1){						
						notSupportVideoFormat();
					}else{
						notSupportAudioFormat();
					}
				}
				
				@Override
				public void onAudioDealNoAudioTrack() {

					notSupportVideoFormat();
				}
				
				@Override
				public void onAudioDealFinsh() {

					procFinish();
				}
			});
			// If the extractor cannot be set up, state 6 is reported and no worker thread is
			// started.
			if(dealAudio.initAudioExtractor()){
				// startProc runs on its own thread. After it returns, the AudioDeal is released,
				// and a false result is reported as a stop.
				new Thread(new Runnable(){
	
					@Override
					public void run() {
						if(dealAudio != null){
							boolean res = dealAudio.startProc();
							// onDestroy uses the same lock. Both sides release the AudioDeal and
							// set the field to null under it, so whichever side comes second sees
							// null and skips the release.
							synchronized(ConvertService.this){
								if(dealAudio != null) 
									dealAudio.release();
								dealAudio = null;
							}
							if(!res){
								procStop();
							}
						}
					}
					
				}).start();
			}else{
				notSupportAudioFormat();
				return;
			}
		}
	}
	
	/**
	 * 计算下一个分辨率
	 */
	public void getNextWidthHeight(){
		// 先获取当前分辨率
		int baseW = Math.max(mOutputWidth, mOutputHeight);
		int outputW = 0, outputH = 0;
		// 获取下一个次尺寸
		int nextSide = 0;
		// Above 1920 steps to 1920, above 1280 to 1280, above 720 to 720 and above 640 to 640. A
		// side of 640 or less gives 0, and the caller treats that as failure.
		if(baseW > 1920) nextSide = 1920;
		else if(baseW > 1280) nextSide = 1280;
		else if(baseW > 720) nextSide = 720;
		else if(baseW > 640) nextSide = 640;
		// The rate is width over height. Example for portrait 1080x1920 (rate 0.5625) with next
		// side 1280: scaledH is 2275, which is larger than 1280, so the height becomes 1280 and
		// the width 720.
		int scaledH = (int) (nextSide/videoWidthHeightRate);
		if(scaledH > nextSide){	//高度较大
			outputH = nextSide;
			outputW = (int) (nextSide*videoWidthHeightRate);
		}else{	//宽度较大
			outputW = nextSide;
			outputH = scaledH;
		}
		// Odd sizes are reduced by one so both sides stay even.
		if(outputH%2 == 1) outputH--;if(outputW%2 == 1) outputW--;
		mOutputWidth = outputW;mOutputHeight = outputH;
	}
	
	/**
	 * 处理视频格式不支持
	 */
	public void notSupportVideoFormat(){
		
		// Posted to the handler, then broadcasts state 5 and stops the service.
		// notSupportAudioFormat, procFinish and procStop follow the same pattern with their own
		// states.
		mHanler.post(new Runnable(){

			@Override
			public void run() {
				if(bcIntent == null) 
					bcIntent = new Intent(ACTION_INTENT_RECEIVER);
				if(bcIntent != null){
					bcIntent.putExtra(("state"), INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC);
					sendBroadcast(bcIntent);
					releaseWakeLock();
					isStopService = true;
					stopSelf();
				}
			}
		});
	}
	
	/**
	 * 处理音频格式不支持
	 */
	public void notSupportAudioFormat(){
		
		mHanler.post(new Runnable(){

			@Override
			public void run() {
				if(bcIntent == null) 
					bcIntent = new Intent(ACTION_INTENT_RECEIVER);
				if(bcIntent != null){
					bcIntent.putExtra(("state"), INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC);
					sendBroadcast(bcIntent);
					releaseWakeLock();
					isStopService = true;
					stopSelf();
				}
			}
		});
	}
	
	/**
	 * 处理返回进度
	 */
	public void processing(int progress){

		// Runs on the caller's thread. Only values strictly above procBak are sent, so reports of
		// 5, 5, 4 and 6 broadcast only 5 and 6.
		if(progress > procBak){
			procBak = progress;
			if(bcIntent == null) bcIntent = new Intent(ACTION_INTENT_RECEIVER);
			if(bcIntent != null){
				bcIntent.putExtra("step", progress);
				bcIntent.putExtra("state", INTENT_RECEIVER_STATE_DOING);
				sendBroadcast(bcIntent);
			}
		}
		
	}
	
	/**
	 * 处理视频保存成功完毕
	 */
	public void procFinish(){

		mHanler.post(new Runnable(){

			@Override
			public void run() {
				if(bcIntent == null) 
					bcIntent = new Intent(ACTION_INTENT_RECEIVER);
				if(bcIntent != null){
					bcIntent.putExtra(("state"), INTENT_RECEIVER_STATE_FINISHED);
					sendBroadcast(bcIntent);
					releaseWakeLock();
					isStopService = true;
					stopSelf();
				}
			}
		});
	}

	/**
	 * 处理视频保存失败或者被停止
	 */
	public void procStop(){
		
		mHanler.post(new Runnable(){

			@Override
			public void run() {
				if(bcIntent == null) 
					bcIntent = new Intent(ACTION_INTENT_RECEIVER);
				if(bcIntent != null){
					bcIntent.putExtra(("state"), INTENT_RECEIVER_STATE_STOPED);
					sendBroadcast(bcIntent);
					releaseWakeLock();
					isStopService = true;
					stopSelf();
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported. Clients start the service with an intent and follow it through
		// broadcasts.
		return null;
	}

	public void releaseWakeLock(){
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The service runs in the foreground with notification id 1. From Android O on, the
            // notification is tied to the SAVE_CHANNEL_ID channel, created here.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(SAVE_CHANNEL_ID, SAVE_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            // An empty notification on the "save" channel is enough to start the service in the
            // foreground with id 1.
            Notification notification = new Notification.Builder(this,SAVE_CHANNEL_ID).build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
           startForeground(1,notification);
        }else {
            // Before Android O, a bare Notification is used, with no channel.
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(1,notification);
        }
	}
	/**
	 * This value is used as both the channel id and the channel name.
	 */
	public static String SAVE_CHANNEL_ID = "save";
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent comes from a system restart. With reStartCnt at 1, 2 or 3 the service asks
		// for redelivery. From 4 on, it broadcasts STOPED and stops.
		if(intent == null){

			reStartCnt++;
			Log.e("Service--", "onStartCommand intent is null !!!!!!!!!!!!!!");
			if(reStartCnt < 4){
				return START_REDELIVER_INTENT;
				
			}else{
				// This local variable hides the bcIntent field.
				Intent bcIntent = new Intent(ACTION_INTENT_RECEIVER);
				bcIntent.putExtra(("state"), INTENT_RECEIVER_STATE_STOPED);
				sendBroadcast(bcIntent);
				releaseWakeLock();
				isStopService = true;
				stopSelf();
				return START_STICKY;
			}
		}
		Log.e("Service--", "onStartCommand");
		isStopService = false;
		// A new intent per job drops the "step" extra left by an earlier job.
		bcIntent = new Intent(ACTION_INTENT_RECEIVER);
		// Sets the class loader so the VideoConvertParam parcelable can be read from the extras.
		intent.setExtrasClassLoader(VideoConvertParam.class.getClassLoader());
		param = (VideoConvertParam)intent.getParcelableExtra("param");
		if(param == null){
			
			bcIntent.putExtra(("state"), INTENT_RECEIVER_STATE_STOPED);
			sendBroadcast(bcIntent);
			releaseWakeLock();
			isStopService = true;
			stopSelf();
		}else{
			scaleType = 0;
			mOutputWidth = param.outputWidth;
			mOutputHeight = param.outputHeight;
			// Example: 1920x1080 gives a rate of about 1.7778.
			videoWidthHeightRate = mOutputWidth*1.0f/mOutputHeight;
			
			setartDeal();
		}
		// Asks the system to deliver this intent again if the service is killed before it
		// finishes.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onLowMemory() {
		
		Log.e("Service--", "onLowMemory !!!!!!");
		super.onLowMemory();
	}
	
	@Override
	public void onDestroy() {

		stopForeground(true);//删除掉通知
		scaleType = 0;
		// Releases any engine still held. Engines that a listener already released and set to null
		// are skipped.
		if(dealVideo != null){
			dealVideo.release();dealVideo = null;
		}
		synchronized(this){
			if(dealAudio != null){
				dealAudio.stopProc();
				dealAudio.release();dealAudio = null;
			}
		}
		if(videoUtils != null){
			videoUtils.stopDeal();
			videoUtils.release();
		}
		if(videoUtils3 != null){
			videoUtils3.stopSaveFlow();
			videoUtils3.release();
		}
		if(bcIntent == null) 
			bcIntent = new Intent(ACTION_INTENT_RECEIVER);
		// isStopService is false when the service ends without a terminal broadcast, for example
		// when it is stopped from outside, so receivers get state 7.
		if (!isStopService) {
			if(bcIntent == null) 
				bcIntent = new Intent(ACTION_INTENT_RECEIVER);
			bcIntent.putExtra(("state"), INTENT_RECEIVER_STATE_SERVER_FINISH);
			sendBroadcast(bcIntent);
		}
		stopForeground(true);//删除掉通知
		super.onDestroy();
		// Ends the whole process, including any AudioDeal worker thread that is still running.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	

}
