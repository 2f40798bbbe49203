package org.cynefen.lib.filter.gpu.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The audio side of a slideshow save: decodes the music file's part from startMs to endMs,
 * encodes it as AAC and writes it into the video's muxer, starting at playAtMs of the video and,
 * with cycle, repeating until the video ends.
 * <p>
 * It runs on its own thread (startProcessAudio) beside the video encoder and meets it through two
 * locks: on syncMutex it adds its track (waking the video side that waits for it before starting
 * the muxer) and at the end reports that it has finished; on videoMutex it waits until the video
 * is written and its duration known (setVideoDuration), then writes the audio up to that length.
 */
public class AudioUtils {
    private static final String AAC_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int AAC_BIT_RATE = 128000;
    private static final long TIMEOUT_US = 10000;

    private final String mPath;
    private final int mStartMs;
    private final int mEndMs;
    private final int mPlayAtMs;
    private final int mTotalMs;
    private final boolean mIsStereo;
    private final boolean mCycle;

    private MediaMuxer mMuxer;
    private MediaExtractor mExtractor;
    private MediaCodec mDecoder;
    private MediaCodec mEncoder;
    private int mTrackIndex = -1;
    private Object mSyncMutex;
    private Object mVideoMutex;
    private volatile boolean isAddVideoTrack;
    private volatile boolean isAudioTrackAdded;
    private volatile boolean isEncodeFinish;
    private volatile int mVideoDurationMs = -1;
    private AudioCodecChangedListener mListener;
    private int mBytesPerSecond;
    private ByteBuffer mPendingPcm;
    private long mPendingPtsUs;

    public volatile boolean isRunning = false;

    /**
     * @param path      the music file
     * @param startMs   where the used part of the music starts
     * @param endMs     where it ends (0 or less: at the end of the file)
     * @param playAtMs  where in the video the music starts
     * @param totalMs   the music's length, the end when endMs is not given
     * @param isStereo  kept for the caller; the channels follow the music file
     * @param cycle     repeat the part until the video ends
     */
    public AudioUtils(String path, int startMs, int endMs, int playAtMs, int totalMs, boolean isStereo, boolean cycle) {
        mPath = path;
        mStartMs = Math.max(startMs, 0);
        mEndMs = endMs > mStartMs ? endMs : (totalMs > mStartMs ? totalMs : -1);
        mPlayAtMs = Math.max(playAtMs, 0);
        mTotalMs = totalMs;
        mIsStereo = isStereo;
        mCycle = cycle;
    }

    public void setMuxer(MediaMuxer muxer) {
        mMuxer = muxer;
    }

    public void setVideoMutex(Object syncMutex, Object videoMutex) {
        mSyncMutex = syncMutex;
        mVideoMutex = videoMutex;
    }

    public void setIsAddVideoTrack(boolean isAdd) {
        isAddVideoTrack = isAdd;
    }

    /** True once the audio track is in the muxer. */
    public boolean getAudioTrack() {
        return isAudioTrackAdded;
    }

    public void setVideoDuration(int durationMs) {
        mVideoDurationMs = durationMs;
    }

    public boolean isEncodeAudioFinish() {
        return isEncodeFinish;
    }

    public void setAudioCodecChangedListener(AudioCodecChangedListener listener) {
        mListener = listener;
    }

    /** Opens the music's first audio track and makes the decoder and the AAC encoder; false if it can't. */
    public boolean prepareCodec() {
        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(mPath);
            MediaFormat inputFormat = null;
            for (int i = 0; i < mExtractor.getTrackCount(); i++) {
                MediaFormat format = mExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    mExtractor.selectTrack(i);
                    inputFormat = format;
                    break;
                }
            }
            if (inputFormat == null) {
                return false;
            }
            int sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            mBytesPerSecond = sampleRate * channels * 2;
            mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            mDecoder.configure(inputFormat, null, null, 0);
            MediaFormat outputFormat = MediaFormat.createAudioFormat(AAC_MIME, sampleRate, channels);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BIT_RATE);
            outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024);
            mEncoder = MediaCodec.createEncoderByType(AAC_MIME);
            mEncoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mDecoder.start();
            mEncoder.start();
            mExtractor.seekTo(mStartMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Runs the whole audio side; returns when the audio is written, stopped or failed. */
    public void startProcessAudio() {
        isRunning = true;
        try {
            process();
        } catch (InterruptedException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            isRunning = false;
            finish();
        }
    }

    private void process() throws InterruptedException {
        MediaCodec.BufferInfo decodeInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo encodeInfo = new MediaCodec.BufferInfo();
        long loopOffsetUs = 0;
        long lastSourceUs = 0;
        long writtenUs = 0;
        boolean inputDone = false;
        boolean decodeDone = false;
        boolean waitedForVideo = false;
        boolean eosQueued = false;
        while (isRunning) {
            long limitUs = waitedForVideo ? (mVideoDurationMs - mPlayAtMs) * 1000L : Long.MAX_VALUE;
            // source -> decoder
            if (!inputDone) {
                int in = mDecoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    int size = mExtractor.readSampleData(mDecoder.getInputBuffer(in), 0);
                    long sampleUs = mExtractor.getSampleTime();
                    boolean pastEnd = mEndMs > 0 && sampleUs > mEndMs * 1000L;
                    if (size < 0 || pastEnd) {
                        if (mCycle && lastSourceUs > mStartMs * 1000L) {
                            loopOffsetUs += lastSourceUs - mStartMs * 1000L;
                            mExtractor.seekTo(mStartMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            mDecoder.queueInputBuffer(in, 0, 0, 0, 0);
                        } else {
                            mDecoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                    } else {
                        lastSourceUs = sampleUs;
                        long ptsUs = sampleUs - mStartMs * 1000L + loopOffsetUs;
                        mDecoder.queueInputBuffer(in, 0, size, Math.max(ptsUs, 0), 0);
                        mExtractor.advance();
                    }
                }
            }
            // decoder -> encoder
            if (mPendingPcm != null) {
                feedEncoder(mPendingPcm, mPendingPtsUs);
            } else if (decodeDone && !eosQueued) {
                int in = mEncoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    mEncoder.queueInputBuffer(in, 0, 0, decodeInfo.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    eosQueued = true;
                }
            } else if (!decodeDone) {
                int out = mDecoder.dequeueOutputBuffer(decodeInfo, TIMEOUT_US);
                if (out >= 0) {
                    boolean eos = (decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                            || decodeInfo.presentationTimeUs >= limitUs;
                    ByteBuffer pcm = mDecoder.getOutputBuffer(out);
                    if (decodeInfo.size > 0 && decodeInfo.presentationTimeUs < limitUs) {
                        pcm.position(decodeInfo.offset);
                        pcm.limit(decodeInfo.offset + decodeInfo.size);
                        feedEncoder(pcm, decodeInfo.presentationTimeUs);
                    }
                    mDecoder.releaseOutputBuffer(out, false);
                    if (eos) {
                        decodeDone = true;
                        inputDone = true;
                    }
                }
            }
            // encoder -> muxer
            int enc = mEncoder.dequeueOutputBuffer(encodeInfo, TIMEOUT_US);
            if (enc == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                synchronized (mSyncMutex) {
                    mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                    isAudioTrackAdded = true;
                    if (isAddVideoTrack) {
                        mSyncMutex.notifyAll();
                    }
                }
                // The muxer takes samples once the video is written; until then this side waits.
                synchronized (mVideoMutex) {
                    while (mVideoDurationMs < 0 && isRunning) {
                        mVideoMutex.wait();
                    }
                }
                waitedForVideo = true;
            } else if (enc >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(enc);
                boolean eos = (encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && encodeInfo.size > 0 && waitedForVideo) {
                    data.position(encodeInfo.offset);
                    data.limit(encodeInfo.offset + encodeInfo.size);
                    encodeInfo.presentationTimeUs += mPlayAtMs * 1000L;
                    mMuxer.writeSampleData(mTrackIndex, data, encodeInfo);
                    writtenUs = encodeInfo.presentationTimeUs;
                    if (mListener != null && mVideoDurationMs > 0) {
                        mListener.onCodecProcessChanged(Math.min(1f, writtenUs / (mVideoDurationMs * 1000f)));
                    }
                }
                mEncoder.releaseOutputBuffer(enc, false);
                if (eos) {
                    break;
                }
            }
        }
    }

    /** Copies a PCM chunk into encoder input buffers, splitting it where a buffer is smaller. */
    private void feedEncoder(ByteBuffer pcm, long ptsUs) {
        while (pcm.hasRemaining() && isRunning) {
            int in = mEncoder.dequeueInputBuffer(TIMEOUT_US);
            if (in < 0) {
                // The rest waits until the encoder output has been taken.
                if (mPendingPcm != pcm) {
                    mPendingPcm = ByteBuffer.allocate(pcm.remaining());
                    mPendingPcm.put(pcm).flip();
                }
                mPendingPtsUs = ptsUs;
                return;
            }
            ByteBuffer buffer = mEncoder.getInputBuffer(in);
            buffer.clear();
            int count = Math.min(buffer.remaining(), pcm.remaining());
            ByteBuffer slice = pcm.duplicate();
            slice.limit(slice.position() + count);
            buffer.put(slice);
            pcm.position(pcm.position() + count);
            mEncoder.queueInputBuffer(in, 0, count, ptsUs, 0);
            ptsUs += count * 1000000L / mBytesPerSecond;
        }
        mPendingPcm = null;
    }

    private void finish() {
        if (mSyncMutex != null) {
            synchronized (mSyncMutex) {
                isEncodeFinish = true;
                mSyncMutex.notifyAll();
            }
        } else {
            isEncodeFinish = true;
        }
        if (mListener != null) {
            mListener.onCodecFinish();
        }
    }

    /** Stops the processing loop and wakes whatever waits on the two locks. */
    public void stop() {
        isRunning = false;
        if (mVideoMutex != null) {
            synchronized (mVideoMutex) {
                mVideoMutex.notifyAll();
            }
        }
    }

    public void release() {
        stop();
        try {
            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mExtractor != null) {
            mExtractor.release();
        }
        mDecoder = null;
        mEncoder = null;
        mExtractor = null;
        if (mSyncMutex != null) {
            synchronized (mSyncMutex) {
                mSyncMutex.notifyAll();
            }
        }
    }

    public interface AudioCodecChangedListener {
        void onCodecProcessChanged(float percent);

        void onCodecFinish();
    }
}
