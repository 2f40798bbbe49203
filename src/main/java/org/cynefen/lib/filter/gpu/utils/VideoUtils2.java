/*
 * Encodes rendered GL frames into an MP4 file with a hardware video encoder and can mux in an
 * audio track produced on a separate thread. The constructor configures the codec and muxer.
 * initAndMakeCurrent then creates the encoder's input surface, starts the codec and makes its EGL
 * context current. Each swapBuffers drains ready output and submits one frame,
 * writeVideoEndFlagAndStartWriteAudio ends the stream and waits for audio, and release tears
 * everything down. Video and audio share the muxer and coordinate on syncMutex (track
 * registration, audio completion) and videoMutex (video finished).
 */
package org.cynefen.lib.filter.gpu.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

import org.cynefen.slideshow.save.VideoParam;

public class VideoUtils2 extends UtilsBase {

    private static final String TAG = "SlideShow";
    private static final boolean isShowDebug = false;
    /**
     * Guards muxer track registration and audio completion; both this class and the audio encoder
     * wait and notify on it.
     */
    final Object syncMutex;

    private final VideoParam mVideoParam;
    private MediaCodec mMediaCodec;
    private InputSurface mInputSurface;
    private MediaMuxer mMediaMuxer;
    private boolean mMuxerStarted;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Muxer track of the video stream; stays -1 until the encoder reports its output format in
     * drainEncoder.
     */
    private int mTrackIndex;
    private String savePath;
    private long mStartTime = -1;
    private int mTotalSize = 0;
    /**
     * Nanoseconds per second, used to turn frame counts into presentation timestamps.
     */
    final long ONE_BILLION = 1000000000;
    /**
     * Number of frames submitted so far; it drives both presentation times and the duration handed
     * to the audio encoder.
     */
    private int frameCnt;
    AudioUtils mAudioEncoder;

    /**
     * Notified when video encoding ends or on release, to wake the audio thread.
     */
    final Object videoMutex;

    AudioUtils.AudioCodecChangedListener mListener;

    public VideoUtils2(String savePath) {
        super();
        frameCnt = 0;
        mMediaCodec = null;
        mInputSurface = null;
        mMediaMuxer = null;
        mMuxerStarted = false;
        mBufferInfo = null;
        mVideoParam = VideoParam.getInstance();
        mTrackIndex = -1;
        this.savePath = mVideoParam.mOutput;

        //同步锁
        syncMutex = new Object();
        videoMutex = new Object();

        // The argument replaces the output path read from VideoParam a few lines above, so the
        // muxer writes to savePath as passed in.
        this.savePath = savePath;

        // The codec and muxer are set up inside the constructor; if that fails the fields stay
        // null and isRecording returns false.
        prepareEncoder();
    }

    public void setAudioCodecChangedListener(AudioUtils.AudioCodecChangedListener listener) {
        // Kept so that an audio encoder created later by setAudio also receives it.
        mListener = listener;
        if (mAudioEncoder != null) {
            mAudioEncoder.setAudioCodecChangedListener(listener);
        }
    }

    /**
     * Needs the muxer from prepareEncoder and must run before the video's first output format
     * change, so drainEncoder can wait for the audio track; if the audio codec fails to prepare,
     * the video is written without sound.
     */
    public void setAudio(String pathAudio, int sampleRate,
                         int channelCount, int bitRate, int maxInputSize, boolean isStereo, boolean isWavAudio)
    {
        if (pathAudio == null || videoMutex == null) {
            return;
        }
        mAudioEncoder = new AudioUtils(pathAudio, sampleRate, channelCount, bitRate, maxInputSize, isStereo, isWavAudio);
        mAudioEncoder.setMuxer(mMediaMuxer);
        if (!mAudioEncoder.prepareCodec()) {
            mAudioEncoder.release();
            mAudioEncoder = null;
            return;
        }

        mAudioEncoder.setVideoMutex(syncMutex, videoMutex);
        // Tells the audio side the video track is not yet registered; drainEncoder sets it to true
        // once it is.
        mAudioEncoder.setIsAddVideoTrack(false);
        mAudioEncoder.setAudioCodecChangedListener(mListener);
        // Audio is encoded on its own thread, concurrently with the video frames the caller draws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mAudioEncoder.startProcessAudio();
            }
        }).start();
    }

    public boolean isHaveAudio() {
        return mAudioEncoder != null;
    }

    /**
     * 设置输出文件
     */
    public void prepareEncoder() {
        // Prevents setting up over live objects; since the constructor already calls this, a
        // further call throws unless releaseEncoder ran first.
        if (mMediaCodec != null || mInputSurface != null) {
            throw new RuntimeException("prepareEncoder called twice?");
        }

        mBufferInfo = new MediaCodec.BufferInfo();
        try {
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mVideoParam.mMime,
                    VideoParam.VIDEO_WIDTH, VideoParam.VIDEO_HEIGHT);
            //缓冲区用来放原始数据，是原始状态(RGBA)，不是yuv数据
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Bit rate of 4 × 1024 × 1024 bits per second; with an I-frame interval of 1, a key
            // frame is requested every second.
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 4194304);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, VideoParam.FPS);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mMediaCodec = MediaCodec.createEncoderByType(mVideoParam.mMime);
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The muxer is created here but started only in drainEncoder, after every track it
            // will hold has been added.
            mMediaMuxer = new MediaMuxer(savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMuxerStarted = false;
        } catch (Exception e) {
            // Frees whatever was created before the failure, leaving mMediaCodec null so
            // isRecording reports false.
            releaseEncoder();
            e.printStackTrace();
        }
    }

    /**
     * 创建EGL环境
     */
    public boolean initAndMakeCurrent() {
        if (!firstTimeSetup()) {
            return false;
        }
        makeCurrent();
        return true;
    }

    public boolean firstTimeSetup() {
        // Only the first call on a configured encoder does work; later calls, or calls after a
        // failed setup, return false and initAndMakeCurrent then skips makeCurrent.
        if (isRecording() && mInputSurface == null) {
            try {
                // MediaCodec requires the input surface to be created after configure and before
                // start, which fixes the order of these calls.
                mInputSurface = new InputSurface(mMediaCodec.createInputSurface());
                mMediaCodec.start();
                mStartTime = System.nanoTime();
                // The first frame gets timestamp 0; swapBuffers sets the following ones.
                mInputSurface.setPresentationTime(0);
                return true;
            } catch (Exception e) {
                releaseEncoder();
                throw (RuntimeException) e;
            }
        }

        return false;
    }

    /**
     *
     * @return 是否准备好
     */
    public boolean isRecording() {
        return mMediaCodec != null;
    }

    /**
     * 切换为当前线程
     */
    public void makeCurrent() {
        mInputSurface.makeCurrent();
    }

    /**
     * 提交当前帧给编码器
     */
    @Override
    public synchronized void swapBuffers() {
        // Drains finished output before submitting, so the encoder's output queue does not fill
        // while frames keep arriving.
        if (isRecording()) {
            drainEncoder(false);
            mInputSurface.swapBuffers();
            // Uses frameCnt before the increment: taking 30 FPS as an example, the third call sets
            // 2 × 1,000,000,000 / 30 = 66,666,666 ns.
            mInputSurface.setPresentationTime(frameCnt * ONE_BILLION / VideoParam.FPS);
            frameCnt++;
        }
    }

    /**
     * 完成编码
     */
    public void writeVideoEndFlagAndStartWriteAudio() {
        // Signals end of input and blocks until the encoder emits its end-of-stream buffer.
        drainEncoder(true);
        if (mAudioEncoder != null) {
            long durationNs = 0;
            // Taking 30 FPS as an example with 92 frames counted, (92 − 2) × 10^9 / 30 =
            // 3,000,000,000 ns, passed on as 3000 ms; fewer than two frames clamp to 0.
            durationNs = (frameCnt - 2) * ONE_BILLION / VideoParam.FPS;
            if (durationNs < 0) {
                durationNs = 0l;
            }
            mAudioEncoder.setVideoDuration((int)(durationNs / 1000000));
            try {
                // Wakes the audio thread waiting for the video to finish.
                synchronized (videoMutex) {
                    videoMutex.notifyAll();
                }
                if (mAudioEncoder.isRunning) {
                    synchronized (syncMutex) {
                        // The check runs under the lock, so if audio has already finished the wait
                        // is skipped.
                        if (!mAudioEncoder.isEncodeAudioFinish()) {
                            syncMutex.wait();
                        }
                    }
                }
                if (mAudioEncoder != null) {
                    mAudioEncoder.release();
                    mAudioEncoder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mAudioEncoder != null) {
                    mAudioEncoder.release();
                    mAudioEncoder = null;
                }
            }
        }
    }

    /**
     * Stops audio first, then wakes every thread blocked on either mutex so neither side stays
     * waiting while the codec and muxer are released.
     */
    public void release() {
        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
        }
        synchronized (videoMutex) {
            videoMutex.notifyAll();
        }
        synchronized (syncMutex) {
            syncMutex.notifyAll();
        }

        releaseEncoder();
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
    }

    /**
     * 释放资源
     */
    public void releaseEncoder() {
        // Each resource is stopped and released independently and stop failures are only logged,
        // so the remaining ones are still freed; nulling the fields makes isRecording false and
        // makes repeated calls do nothing.
        try {
            if (mMediaCodec != null) {
                try {
                    mMediaCodec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaCodec.release();
                mMediaCodec = null;
            }
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }
            if (mMediaMuxer != null) {
                try {
                    // MediaMuxer.stop throws when the muxer was never started or received no
                    // samples; the exception is logged and release still runs.
                    mMediaMuxer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMediaMuxer.release();
                mMediaMuxer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pulls every available encoded buffer and writes it to the muxer. With endOfStream false it
     * returns as soon as the encoder has nothing ready (timeout 0); with true it keeps polling
     * until the end-of-stream buffer arrives.
     */
    private void drainEncoder(boolean endOfStream) {
        final int TIMEOUT_USEC = 0;
        if (endOfStream) {
            mMediaCodec.signalEndOfInputStream();
        }
        ByteBuffer[] encoderOutputBuffers = mMediaCodec.getOutputBuffers();
        while (true) {
            int encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // At end of stream, "try again later" just loops again, polling until the final
                // buffer appears.
                if (!endOfStream) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mMediaCodec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format arrives once, before any data buffer; a second change after the muxer
                // started is treated as fatal.
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                // Track registration with the audio thread is serialized on syncMutex: if the
                // audio track is not yet added, this thread waits to be notified, otherwise it
                // wakes the audio thread waiting for the video track. The muxer starts only after
                // this exchange, since MediaMuxer accepts no tracks once started.
                synchronized (syncMutex) {
                    mTrackIndex = mMediaMuxer.addTrack(mMediaCodec.getOutputFormat());
                    if (mAudioEncoder != null) {
                        try {
                            mAudioEncoder.setIsAddVideoTrack(true);
                            if (!mAudioEncoder.getAudioTrack()) {
                                syncMutex.wait();
                                // drop the audio if its track still wasn't added
                                if (mAudioEncoder != null && !mAudioEncoder.getAudioTrack()) {
                                    mAudioEncoder.stop();
                                    mAudioEncoder.release();
                                    mAudioEncoder = null;
                                }
                            } else {
                                syncMutex.notifyAll();
                            }
                            mMediaMuxer.start();
                            mMuxerStarted = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        mMediaMuxer.start();
                        mMuxerStarted = true;
                    }
                }
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }
                // Codec-config data is already carried by the output format given to addTrack, so
                // it is dropped by zeroing its size instead of being written as a sample.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0) {
                    if (mMuxerStarted == false) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    // Narrows the buffer to the valid bytes reported in mBufferInfo before handing
                    // it to the muxer.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMediaMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    mTotalSize += mBufferInfo.size;
                }
                // Every dequeued buffer is returned to the codec, including empty and config ones,
                // otherwise the encoder runs out of output buffers.
                mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }
}
