/*
 * Bridges Java to native audio routines that mix, convert, stop, probe files and set up
 * configuration, loaded from two shared libraries when the class initializes. dealPercent forwards
 * a percent and stage to the listener registered beforehand, if any.
 */
package org.cyvirix.audioutils.jninative;

import android.content.Context;
import android.util.Log;

public class AudioNativeUtils {

    static {
        // The libraries load in order, and if the first fails the second is not attempted. A
        // failure is only logged, so the class still initializes but native calls then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("CyvirixFfmpeg");
            System.loadLibrary("CyvirixUtils");
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
            Log.e("yy---", "WARNING: Could not load library libxxx.so!");

        }
    }

    private AudioNativeUtilsListener mListener = null;

    public void setAudioNativeUtilsListener(AudioNativeUtilsListener pListener) {
        mListener = pListener;
    }

    public interface AudioNativeUtilsListener {
        void onAudioNativeUtilsProcessing(int percent, int stage);
    }

    public void dealPercent(int percent, int stage) {
        if (mListener != null) {
            mListener.onAudioNativeUtilsProcessing(percent, stage);
        }
    }

    /**
     * audio compose method.
     */
    public synchronized native int composeAudio(AudioConvertParam pAudioCompose);

    /**
     * Unlike composeAudio, this is not synchronized, so conversions on one instance are not
     * serialized by the object's lock.
     */
    public native int convertAudio(AudioConvertParam pAudioTrans);

    public native int stopRun(int stage);

    /**
     * audio file detecting
     *
     * @param path android File
     */
    public native static String getAudioInfo2(String path);

    public native static boolean initConfig(Context pContext);

    public native int isSupportFileFormat(String path);

    public native static AudioInfo getAudioInfo(String path);

}
