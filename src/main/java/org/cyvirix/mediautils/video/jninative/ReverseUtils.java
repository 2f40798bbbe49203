/*
 * Bridges Java to native video reversal routines loaded from two shared libraries, with three
 * start variants that take a ReverseParam, plus a stop call and configuration. dealPercent logs
 * each progress value and passes the percent, without the stage, to the listener given at
 * construction until setNullL clears it.
 */
package org.cyvirix.mediautils.video.jninative;

import android.content.Context;
import android.util.Log;

public class ReverseUtils {
    public ReverseUtils(OnReverseUtilsListener pListener) {
        mListener = pListener;
    }
    public void setNullL()
    {
        mListener = null;
    }
    /**
     * reverse listener.
     */
    public interface OnReverseUtilsListener {
        void onReverseUtilsProcessing(int percent);

    }

    static {
        // A failed load is only logged, so later native calls throw UnsatisfiedLinkError; the
        // second catch covers other exceptions raised during loading, such as SecurityException.
        try {
            System.loadLibrary("CyvirixFfmpeg");
            System.loadLibrary("CyvirixUtils");
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
            Log.e("ReverseUtils", "WARNING : Could not load library libxxx.so!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 视频反转
     *
     */
    public native int startProc(ReverseParam pReverseParam);

    public native int startProc3(ReverseParam pReverseParam);

    public native int startProc4(ReverseParam pReverseParam);

    public OnReverseUtilsListener mListener = null;

    public native boolean initConfig(Context pContext);

    /**
     * The stage argument is not passed on, and the log tag reads AudioUtils; with a null listener,
     * for example after setNullL, this call only logs.
     */
    public void dealPercent(int stage, int percent) {
        Log.i("AudioUtils", "----------CallBack:" + percent + "----------!");
        if (mListener != null) {
            mListener.onReverseUtilsProcessing(percent);
        }
    }

    public native int stopProc(int stage);
}
