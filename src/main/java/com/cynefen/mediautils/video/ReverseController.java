/*
 * Runs video reversal for an activity. The constructor stores the input and output paths and a
 * trim window in a ReverseParam. startReverse probes the file with MediaMetadataRetriever to fill
 * in the scale and trim fields, registers a broadcast receiver and, 100 ms later, starts
 * ReverseService with the param. ReverseReceiver turns the service's progress, finish and stop
 * broadcasts into OnReverseControllerListener calls and isRunning updates, while setartDeal offers
 * an in-process path that reverses the clip in 3-second segments through ReverseUtils on a worker
 * thread and joins them backwards. Both Handlers use the no-argument constructor, so construction
 * and startReverse need a thread with a Looper.
 */
package com.cynefen.mediautils.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cyvirix.mediautils.video.jninative.ReverseParam;
import org.cyvirix.mediautils.video.jninative.ReverseUtils;
import org.galmerix.lib.sysutillib.BMLogUtils;

public class ReverseController {

    /**
     * When true, acquireWakeLock and releaseWakeLock toggle FLAG_KEEP_SCREEN_ON on the activity
     * window; no system wake lock is taken.
     */
    boolean isNeedWakeLock = false;
    /**
     * Set when the delayed start runnable launches the service; cleared by dispose, by the
     * receiver's finished, stop and server-finish states, and by the worker thread's final post.
     */
    boolean isRunning = false;
    Activity mActivity = null;
    /**
     * Bound to the Looper of the thread that constructs the controller; carries the worker's final
     * result and procStop's stop request.
     */
    Handler mHanler = new Handler();
    public OnReverseControllerListener mListener = null;
    ReverseParam mParam = null;
    private ReverseReceiver mReverseReceiver = null;

    ReverseUtils mReverseUtils = null;
    /**
     * Result of the latest ReverseUtils.startProc call, -111 until one returns; only the last
     * segment's result decides what is reported.
     */
    public int res = -111;
    /**
     * Index of the segment being reversed, used to offset per-segment progress by 3000 ms for each
     * earlier segment.
     */
    public int reverseTimes = 0;

    /**
     * Pixel limit for either side of the video; a larger source gets a scaled size in
     * startReverse.
     */
    int videoWidth;
    public ReverseController(Activity activity,
                             String inputText, String outputText,
                             int startMiSec, int endMiSec,
                             boolean isNeedWakeLock, int width) {
        mActivity = activity;
        videoWidth = width;
        mParam = new ReverseParam();
        mParam.inputFileName = inputText;
        mParam.outputFileName = outputText;

        mParam.startMiSec = startMiSec;
        mParam.endMiSec = endMiSec;

        // A positive end at or before start disables trimming, as do a start and end that are both
        // non-positive; anything else trims. E.g. start 2000, end 1000 gives no cut; start 1000,
        // end 0 gives a cut whose end is later set to the duration.
        if( (endMiSec > 0 || startMiSec > 0) && (endMiSec > 0 && endMiSec <= startMiSec)) {
            mParam.isCut = false;
        } else {
            if(endMiSec <= 0 && startMiSec <= 0) {
                mParam.isCut = false;
            } else {
                mParam.isCut = true;
            }
        }

        this.isNeedWakeLock = isNeedWakeLock;
    }

    public void setReverseControllerListener(OnReverseControllerListener listener) {
        mListener = listener;
    }

    /**
     * Needs mActivity and an existing file; any exception, such as non-numeric metadata, releases
     * the retriever and yields -1. A 0 only means the start was scheduled, so service failures
     * arrive later through the receiver.
     */
    public int startReverse() {//校验参数并读取视频信息,成功则延迟启动倒序服务并返回0,否则返回-1
        if(mParam==null) return -1;
        if(mActivity==null) return -1;
        MediaMetadataRetriever retriever = null;
        try {
            File file = new File(mParam.inputFileName);
            if (file.exists()) {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mParam.inputFileName);
                String strWidth = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                int iWidth = 0;
                if (!TextUtils.isEmpty(strWidth)) {
                    iWidth = Integer.parseInt(strWidth);
                }
                String strHeight = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                int iHeight = 0;
                if (!TextUtils.isEmpty(strHeight)) {
                    iHeight = Integer.parseInt(strHeight);
                }
                String strDurint = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int iDuration = 0;
                if (!TextUtils.isEmpty(strDurint)) {
                    iDuration = Integer.parseInt(strDurint);
                }

                int degree = 0;
                String rotationStr = retriever
                        .extractMetadata(MediaMetadataRetriever
                                .METADATA_KEY_VIDEO_ROTATION);
                if (!TextUtils.isEmpty(rotationStr)) {
                    degree = Integer.parseInt(rotationStr);
                }
                // Folds rotation into 0..360: -90 becomes 270 and 450 becomes 90, while exactly
                // 360 is left as is.
                while (degree < 0) {
                    degree += 360;
                }
                while (degree > 360) {
                    degree -= 360;
                }

                // Released before the checks so the early -1 return cannot leak it; nulling it
                // keeps the catch block from releasing it twice.
                retriever.release();
                retriever = null;

                // A missing or zero width, height or duration rejects the file.
                if( iHeight == 0 || iWidth == 0 || iDuration == 0) {
                    return -1;
                }

                // Sides are swapped unless rotation is 90 or 270, then the axis pinned to
                // videoWidth is chosen. Trace with videoWidth 720 and a 1920x1080 source at 0
                // degrees: swapped to 1080x1920, so realWidth is 720 and realHeight is
                // 720*1080/1920 = 405, bumped to 406.
                if(iWidth > videoWidth || iHeight > videoWidth) {
                    if(degree != 90 && degree != 270) {
                        int temp = iHeight;
                        iHeight = iWidth;
                        iWidth = temp;
                    }

                    int realWidth;
                    int realHeight;
                    if(iWidth > iHeight) {
                        realHeight = videoWidth;
                        realWidth = (int)((videoWidth * iHeight * 1f)/iWidth);
                        // An odd computed side is rounded up by one so it is even.
                        if(realWidth % 2 != 0) {
                            realWidth += 1;
                        }
                    } else {
                        realWidth = videoWidth;
                        realHeight = (int)((videoWidth * iWidth * 1f)/iHeight);
                        if(realHeight % 2 != 0) {
                            realHeight += 1;
                        }
                    }
                    mParam.isScale = true;
                    mParam.scaleWidth = realWidth;
                    mParam.scaleHeight = realHeight;
                }

                // A trim spanning exactly 0 to the full duration is treated as no trim.
                if(mParam.isCut) {
                    if(mParam.startMiSec == 0 && mParam.endMiSec == iDuration) {
                        mParam.isCut = false;
                    }
                }

                    if(mParam.isCut) {
                        // An end of 0 or past the clip means "to the end of the video".
                        if(mParam.endMiSec <= 0 || mParam.endMiSec > iDuration) {
                            mParam.endMiSec = iDuration;
                        }

                        if(mParam.startMiSec < 0) {
                            mParam.startMiSec = 0;
                        }

                        // totalCutMs is the length actually processed; setartDeal splits it into
                        // segments and scales progress by it.
                        mParam.totalCutMs = mParam.endMiSec - mParam.startMiSec;
                    }  else {
                        mParam.totalCutMs = iDuration;
                        // ReverseService cuts its segments out of [startMiSec, endMiSec].
                        mParam.startMiSec = 0;
                        mParam.endMiSec = iDuration;
                    }

                // The receiver is registered before the service starts so no early broadcast is
                // missed.
                registerReceiver();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // dispose during the 100 ms delay unregisters and nulls the receiver, so
                        // the service is then never started.
                        if (mReverseReceiver == null) {
                            return;
                        }
                        isRunning = true;
                        Intent intent = new Intent(mActivity.getApplicationContext(), ReverseService.class);
                        Bundle extras = new Bundle();

                        // The whole param travels to ReverseService as a Parcelable extra under
                        // the key "param".
                        extras.putParcelable("param", mParam);

                        intent.putExtras(extras);
                        acquireWakeLock();
                        mActivity.getApplicationContext().startService(intent);
                    }
                }, 100);
            } else {
                return -1;
            }
        } catch (Exception e) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Segment count is totalCutMs/3000, plus one if the remainder exceeds 1500 ms; a smaller
     * remainder goes into the last segment, whose end is always the window end. 10000 ms gives
     * 0–3000, 3000–6000, 6000–10000; 8000 ms gives a third segment 6000–8000; under 1500 ms gives
     * zero segments. A null param calls procStop.
     */
    private void setartDeal(ReverseParam param) {
        if(param!=null){
            reverseTimes = 0;
            int initTotalMisec = mParam.totalCutMs;
            int numberOfParagraph = mParam.totalCutMs/3000;//每段3秒
            int surplus = mParam.totalCutMs%3000;
            if(surplus>0&&surplus>1500){
                numberOfParagraph++;
            }
            mReverseUtils = new ReverseUtils(new ReverseUtils.OnReverseUtilsListener() {
                @Override
                public void onReverseUtilsProcessing(int iProgress) {
                    // mParam.totalCutMs here is the current segment's length. With a 10000 ms
                    // total, segment 1 (3000 ms) at 50% gives (1500+3000)/10000*100 = 45; values
                    // of 100 or more are not reported.
                    int progress =(int)((iProgress/100.0f*(mParam.totalCutMs)+reverseTimes*3000)/initTotalMisec*100.0f);//添加回调进度
                    if(progress < 100) {
                        // Called on whatever thread ReverseUtils reports from, and needs a
                        // listener to have been set.
                        mListener.onReverseControllerProcessing(progress);
                    }
                }
            });

            // If ReverseUtils fails to initialize, procStop runs instead of the worker thread.
            if(mReverseUtils.initConfig(mActivity)) {
                int finalNumberOfParagraph = numberOfParagraph;
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        // The window is saved first because the loop overwrites mParam's start,
                        // end, output name and length for each segment.
                        int totalStart = mParam.startMiSec;
                        int totalEnd = mParam.endMiSec;
                        String tempOut = mParam.outputFileName;
                        List<String> files = new ArrayList<>();
                        for(int i=0;i< finalNumberOfParagraph;i++){
                            mParam.startMiSec = totalStart+i*3000;
                            if(i==finalNumberOfParagraph-1){
                                mParam.endMiSec = totalEnd;//end
                            }else{
                                mParam.endMiSec = mParam.startMiSec+3000;
                            }

                            if(mParam.endMiSec > totalEnd) {
                                mParam.endMiSec = totalEnd;
                            }
                            // Segment files are the output path plus the index plus ".mp4", so
                            // "out" gives "out0.mp4", "out1.mp4" and so on.
                            mParam.outputFileName = tempOut+i+".mp4";
                            files.add(mParam.outputFileName);
                            mParam.totalCutMs = mParam.endMiSec-mParam.startMiSec;
                            mParam.isCut = true;
                            reverseTimes = i;
                            // res is overwritten by every segment and a failed segment does not
                            // end the loop.
                            res = mReverseUtils.startProc(param);//第i段倒序,全部完成后逆序拼接
                        }
                        // Reversing the list puts the last segment's reversed video first, so the
                        // joined file plays the whole window backwards. The target name comes from
                        // mParam.outputFileName, which now holds the last segment's name, e.g.
                        // "out2.mp4total.mp4".
                        Collections.reverse(files);
                        Mp4ParseUtil.appendMp4List(files,mParam.outputFileName+"total.mp4");
                        // The outer post clears isRunning and logs before the inner post, queued
                        // behind it on mHanler, maps res to a listener call.
                        mHanler.post(new Runnable() {
                            @Override
                            public void run() {
                                mHanler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(res == 0) {
                                            mListener.onReverseControllerProcFinish();
                                        } else {
                                            // 254 maps to 1, 253 to 3 and 252 to 2, matching the
                                            // receiver's codes; any other nonzero result calls
                                            // procStop and notifies no listener.
                                            if(res == 254) {
                                                mListener.onReverseControllerProcStop(1);
                                            } else if(res == 253) {
                                                mListener.onReverseControllerProcStop(3);
                                            } else if(res == 252) {
                                                mListener.onReverseControllerProcStop(2);
                                            } else {
                                                procStop();
                                            }
                                        }
                                        isRunning = false;
                                        BMLogUtils.e( "SlideShow", String.valueOf(res));
                                    }
                                });

                                isRunning = false;
                                BMLogUtils.e( "SlideShow", String.valueOf(res));
                            }
                        });
                    }
                }).start();

            } else {
                procStop();
            }
        }else{
            procStop();
        }
    }

    /**
     * Stops ReverseUtils later on mHanler's thread; nothing happens if setartDeal never created
     * one.
     */
    public void procStop() {
        mHanler.post(new Runnable() {
            @Override
            public void run() {
                if (mReverseUtils != null) {
                    mReverseUtils.stopProc(0);
                }
            }
        });
    }

    public boolean isProcessing() {
        return isRunning;
    }

    /**
     * Does nothing unless isRunning is set, and stops ReverseService only if ActivityManager lists
     * it. isRunning itself stays set until a stop broadcast arrives or dispose clears it.
     */
    public void stopReverse() {
        if(!isRunning) {
            return;
        }

        if(mActivity != null) {
            if(isServiceWork()) {
                try {
                    Intent intent = new Intent(mActivity, ReverseService.class);
                    mActivity.stopService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isServiceWork() {
        if(mActivity == null) {
            return false;
        }
        return isServiceWork(mActivity.getApplicationContext(), ReverseService.class.getName());
    }

    /**
     * Scans the running services for an exact class-name match; an empty list gives false.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(Integer.MAX_VALUE);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * stopReverse runs while isRunning is still true, since it checks that flag; then the screen
     * flag and receiver are released and the listener dropped.
     */
    public void dispose() {
        if(isRunning) {
            stopReverse();
            isRunning = false;
        }
        releaseWakeLock();
        unRegisterReceiver();

        mListener = null;
    }

    private void registerReceiver() {
        if(mActivity == null) {
            return;
        }
        // Any earlier receiver is unregistered first so repeated starts never register twice.
        unRegisterReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        mReverseReceiver = new ReverseReceiver();
        localIntentFilter.addAction(ReverseService.ACTION_INTENT_RECEIVER);
        localIntentFilter.addAction(ReverseService.ACTION_INTENT_RECEIVER_ACTION);
        mActivity.registerReceiver(mReverseReceiver, localIntentFilter);
    }

    /**
     * Unregister errors are only logged; mReverseReceiver is cleared only when unregistering
     * succeeds.
     */
    private void unRegisterReceiver() {
        try {
            if(mReverseReceiver == null ||
                    mActivity == null) {
                return;
            }

            mActivity.unregisterReceiver(mReverseReceiver);
            mReverseReceiver = null;
        } catch (Exception e) {
            BMLogUtils.e("SlideShow", e.toString());
        }
    }

    class ReverseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BMLogUtils.d("SlideShow", intent.getAction());
            BMLogUtils.e( "SlideShow", "onReceive");
            // Without a listener every broadcast is ignored, including the isRunning updates.
            if(mListener == null) {
                return;
            }

            int state = intent.getIntExtra("state", -1);
            if (state == ReverseService.INTENT_RECEIVER_STATE_DOING) {
                int progress = intent.getIntExtra("step", 0);
                // Progress is clamped to 0..99, so completion is signalled only by the finished
                // state.
                if(progress < 0) {
                    progress = 0;
                }

                if(progress >= 100) {
                    progress = 99;
                }

                BMLogUtils.e( "SlideShow", "onReceive" + String.valueOf(progress) );

                mListener.onReverseControllerProcessing(progress);
            } else if(state == ReverseService.INTENT_RECEIVER_STATE_FINISHED) {
                isRunning = false;
                mListener.onReverseControllerProcFinish();
            } else if(state == ReverseService.INTENT_RECEIVER_STATE_STOPED ||
                    state == ReverseService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY ||
                    state == ReverseService.INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY ||
                    state == ReverseService.INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC ||
                    state == ReverseService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC) {
                isRunning = false;
                BMLogUtils.e("onReceive", "stop");
                // Stop codes: 1 for a destroyed video or audio stream, 2 for no video decoder, 3
                // for no audio decoder, 0 for a plain stop.
                if(state == ReverseService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY) {
                    mListener.onReverseControllerProcStop(1);
                } else if(state == ReverseService.INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY) {
                    mListener.onReverseControllerProcStop(1);
                } else if(state == ReverseService.INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC) {
                    mListener.onReverseControllerProcStop(2);
                } else if(state == ReverseService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC) {
                    mListener.onReverseControllerProcStop(3);
                } else {
                    mListener.onReverseControllerProcStop(0);
                }
            } else if(state == ReverseService.INTENT_RECEIVER_STATE_SERVER_FINISH) {
                isRunning = false;
            }
        }
    }

    /**
     * Called from the delayed start runnable; the flag is cleared again only by dispose.
     */
    public void acquireWakeLock() {
        if (isNeedWakeLock && mActivity != null) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void releaseWakeLock() {
        if (isNeedWakeLock && mActivity != null) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Progress values run 0..99; stop codes use the mapping from ReverseReceiver and setartDeal.
     */
    public interface OnReverseControllerListener {
        void onReverseControllerProcessing(int progress);
        void onReverseControllerProcFinish();
        void onReverseControllerProcStop(int errorCode);
    }
}
