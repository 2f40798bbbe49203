/*
 * Exposes native audio save routines loaded from the MediaUtils library and turns raw progress
 * counts into a fraction for a listener.
 */
package org.cynefen.mediautils.audio;

import android.content.Context;

public class AudioNativeUtils {

    public native int saveAudio(String strSrcFile,String strDstFile,int channel,int rate);
    public native void stopSave(int type);
    public native boolean initConfig(Context ctx);

    static {
        System.loadLibrary("MediaUtils");
    }

    long totalSize = 0;
    /**
     * Reports progress/totalSize, so with a total of 1000 a progress of 250 gives 0.25; nothing is
     * sent without a listener or when the total is zero or less.
     */
    public void setConvertProgress(int progress){
        if (mListener!=null) {
            if (totalSize>0) {
                float curProgress = progress*1.0f/totalSize;
                mListener.onAudioNativeUtilsConvertProgress(curProgress);
            }
        }
    }

    public void setAudioNativeUtilsListener(AudioNativeUtilsListener mListener,long total) {
        this.mListener = mListener;
        totalSize = total;
    }

    AudioNativeUtilsListener mListener = null;
    public interface AudioNativeUtilsListener {
        void onAudioNativeUtilsConvertProgress(float progress);
    }
}
