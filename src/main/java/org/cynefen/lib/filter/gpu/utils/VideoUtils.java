/*
 * Every call is handed to one VideoUtils3 made in the constructor, and no work is done here.
 * setScaleOutputVideo, setMyRecorderListener, startDeal, stopDeal and release each pass straight
 * through to it. The listener given here is wrapped in a VideoUtils3 listener, so its eight
 * callbacks reach the caller unchanged and in the order VideoUtils3 raises them.
 */
package org.cynefen.lib.filter.gpu.utils;

import android.content.Context;

import org.cyvirix.slideshow.save.VideoConvertParam;

/**
 * The save pipeline of procMode 3 in the older shape (init, then start and stop): the work is done
 * by VideoUtils3, which sets up its own GL context and encoder when its save flow starts.
 */
public class VideoUtils {

    public static final String TAG = "VideoUtils";

    /**
     * Has the same eight callbacks as VideoUtils3.OnMyRecorderListener; setMyRecorderListener
     * relays each one to the method of the same name here.
     */
    public static interface OnMyRecorderListener {
        public void onMyRecorderProcessing(float proc);

        public void onMyRecorderProcessFinish();

        public void onMyRecorderNoVideoTrack();

        public void onMyRecorderNoAudioTrack();

        public void onMyRecorderNotSupportVideoFormat();

        public void onMyRecorderNotSupportAudioFormat();

        public void onMyRecorderCreateDecoderFailure();

        public void onMyRecorderProcessStoped();
    }

    /**
     * Assigned only in the constructor, so it is set for the life of the object, and every method
     * below dereferences it without a check.
     */
    private VideoUtils3 mVideoUtils3;

    public VideoUtils(Context context, VideoConvertParam param) {
        mVideoUtils3 = new VideoUtils3(context, param);
    }

    public void setScaleOutputVideo(int scale) {
        mVideoUtils3.setScaleOutputVideo(scale);
    }

    /**
     * A null listener clears the VideoUtils3 listener outright instead of being wrapped, so no
     * wrapper is left that would call into null.
     */
    public void setMyRecorderListener(final OnMyRecorderListener listener) {
        if (listener == null) {
            mVideoUtils3.setMyRecorderListener(null);
            return;
        }
        // The anonymous adapter captures the final listener, so a later call replaces the whole
        // adapter rather than changing the target of this one.
        mVideoUtils3.setMyRecorderListener(new VideoUtils3.OnMyRecorderListener() {
            @Override
            public void onMyRecorderProcessing(float proc) {
                listener.onMyRecorderProcessing(proc);
            }

            @Override
            public void onMyRecorderProcessFinish() {
                listener.onMyRecorderProcessFinish();
            }

            @Override
            public void onMyRecorderNoVideoTrack() {
                listener.onMyRecorderNoVideoTrack();
            }

            @Override
            public void onMyRecorderNoAudioTrack() {
                listener.onMyRecorderNoAudioTrack();
            }

            @Override
            public void onMyRecorderNotSupportVideoFormat() {
                listener.onMyRecorderNotSupportVideoFormat();
            }

            @Override
            public void onMyRecorderNotSupportAudioFormat() {
                listener.onMyRecorderNotSupportAudioFormat();
            }

            @Override
            public void onMyRecorderCreateDecoderFailure() {
                listener.onMyRecorderCreateDecoderFailure();
            }

            @Override
            public void onMyRecorderProcessStoped() {
                listener.onMyRecorderProcessStoped();
            }
        });
    }

    /**
     * VideoUtils3 makes its EGL context current on its own thread when the save flow starts, so
     * there is nothing to prepare here.
     */
    public boolean initAndMakeCurrent() {
        // Returns true whenever construction completed, because the constructor always assigns the
        // field.
        return mVideoUtils3 != null;
    }

    public void startDeal() {
        mVideoUtils3.startSaveFlow();
    }

    public void stopDeal() {
        mVideoUtils3.stopSaveFlow();
    }

    public void release() {
        mVideoUtils3.release();
    }
}
