package org.cynefen.lib.filter.gpu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.cynefen.lib.filter.gpu.newfilter.GPUImageGifStickerFilter;
import com.cynefen.slideshow.save.VideoGif;
import com.cynefen.videoeditor.control.PlayControl;
import com.cynefen.videoeditor.control.SrcInputOperator;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.theme.VIThemeRes;
import com.cynefen.videoeditor.theme.json.VIThemeEffectItem;
import com.cynefen.videoeditor.theme.json.VIThemeJson;
import com.cynefen.videoeditor.theme.utils.VIThemeUtils;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.audioutils.jninative.AudioComposeItem;
import org.cyvirix.audioutils.jninative.AudioConvertParam;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.filter.gpu.core.GPUImage;
import org.galmerix.lib.filter.gpu.core.GPUImageCameraDrawerFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.cynefen.audioutils.AudioCompose.AudioCompose;
import org.cynefen.audioutils.AudioCompose.MD5Util;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageGrayToColorFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageReverseFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageStickerAddFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageZoomFilter;
import org.cynefen.lib.filter.gpu.newfilter.particle.GPUImageAbstractParticleSystemFilter;
import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.filter.effect.SpecialEffectShowManager;
import org.cynefen.slideshow.save.VideoImage;
import org.cynefen.slideshow.trans.TransRes;

/**
 * Registers itself with the renderer as the surface-texture listener, so frames that the decoder
 * releases into the renderer's texture trigger drawing, and overrides the base class's swapBuffers
 * to finish each drawn frame into the encoder.
 */
public class VideoUtils3 extends UtilsBase implements GPUVideoRenderer.OnSurfaceTextureFrameAvailableListener {
	
	public static final String TAG = "VideoUtils";
	
	public static final boolean isShowDebugInfo = false;
	public static final boolean isShowDebugInfo2 = false;

    /**
     * Codec dequeue wait in microseconds, 10 ms.
     */
    private static final int TIMEOUT_USEC = 10000;

    /**
     * These ids are the states of the save flow and handleMessage maps each one to a step. They
     * are only compared for equality with msg.what, so the only thing that matters about their
     * values is that each one is distinct.
     */
    private static final int HandlerStartDeal = 272;
    private static final int HandlerNextRes = 273;
    private static final int HandlerCurTrans = 274;
    private static final int HandlerNextVideoFrame = 275;
    private static final int HandlerVideoFinish = 276;
    private static final int HandlerStop = 277;
    private static final int HandlerAudio = 278;
    private static final int HandlerAudioMixFinish = 279;
    private static final int HandlerAudioMixStop = 280;
    private static final int HandlerAudioEncoder = 281;
    private static final int HandlerAudioFinish = 288;
    private static final int HandlerFinish = 289;
    private static final int HandlerCreateDecoderFailure = 291;

    /**
     * The number of decoded frames at or past the cut start that decodeVideFrame skips before
     * recording begins. With 2, the first two such frames only move startProcessTimeUs forward,
     * and the third becomes time zero of the clip and sets droppedStartFrames to 3.
     */
    int MaxDropFrame = 2;
    long MuxerWriteFirstFrameTime = 0;
    /**
     * Lock that pairs isFinishVideo with mixAudioResult. Whichever of "video finished" and "mix
     * ended" is handled second sees the other one already set and posts HandlerAudioEncoder, so
     * the audio encode starts exactly once.
     */
    Object ObjectMuxer = new Object();

    /**
     * 保存视频回调监听
     */
    public static interface OnMyRecorderListener {
        /**
         * proc is the overall fraction built by updateProcStep. It runs from 0 to at most 1, and
         * the final audio-encode step reaches exactly 1.
         */
        public void onMyRecorderProcessing(float proc);

        public void onMyRecorderProcessFinish();

        public void onMyRecorderNoVideoTrack();

        public void onMyRecorderNoAudioTrack();

        public void onMyRecorderNotSupportVideoFormat();

        public void onMyRecorderNotSupportAudioFormat();

        /**
         * Raised by handlerVideoRes when no decoder can be created for a video input's track.
         */
        public void onMyRecorderCreateDecoderFailure();

        /**
         * Raised from HandlerStop only after release() has run, just as onMyRecorderProcessFinish
         * is raised from HandlerFinish after release(), so a listener sees all codecs, the muxer
         * and the bitmaps already freed.
         */
        public void onMyRecorderProcessStoped();
    }

    /**
     * Used as the per-second divisor when handlerAudioMixFinish turns the PCM bytes it has read
     * into microseconds. This matches the 44100 Hz rate that both the mix and the AAC encoder are
     * configured for.
     */
    private static final int audioBytesPerSample = 44100;

    private List<VideoGif> mGifList;
    int audioStreamCnt = 0;
    int audioWriteFrameCnt = 0;
    float backFirstVideoFinishProc = -1;//记录下第一次最大的进度，后面的进度都从这个基数查起，这样就不会出现进度回退现象了
    long backProcTimeMs = 0;
    /**
     * Presentation time, in microseconds, of the last decoded frame taken from the decoder.
     * Together with startProcessTimeUs it gives the elapsed time inside the current clip.
     */
    long curProcessTimeUs = 0;
    List<VideoImage> curStickerList = null;
    GPUImageCameraDrawerFilter drawerFilter = null;
    int firstKeyFrameCnt = 0;
    int fitState = 1;

    /**
     * Left, top, right and bottom of the video content within the output, in normalized units,
     * filled by getCurVideoInfo for fit states 3 to 7. It starts as the whole frame.
     */
    float[] imageRect = new float[]{0, 0, 1, 1};

    boolean isCutVideo = false;
    boolean isDealFinish = false;
    boolean isEncoderAudioFinish = false;

    /**
     * Set once the last video frame has been drained. It makes handleMessage ignore late NextRes,
     * CurTrans and NextVideoFrame messages, and updateProcStep ignores mix progress until it is
     * set.
     */
    volatile boolean isFinishVideo = false;

    boolean isFirstKeyFrame = false;
    /**
     * -1 while no clip is decoding, 0 when a clip starts, counted up by decodeVideFrame, and set
     * past MaxDropFrame by the image and transition paths so that frame-available callbacks draw
     * at once.
     */
    int droppedStartFrames = 0;
    boolean isHaveAudio = false;
    private boolean isInit = false;
    /**
     * Cleared by stopSaveFlow, possibly from another thread. Every loop checks it, and
     * handleMessage turns any message into HandlerStop once it is false.
     */
    volatile boolean isRunning = false;
    boolean isSetupAudioDealThread = false;
    boolean isSkepFirstKeyFrame = false;
    boolean isStartRecordVideo = false;

    boolean isUseBlurBg = false;
    boolean isWaitForSurfaceTextureAvailable = false;

    private MediaCodec.BufferInfo mAudioBufferInfo = new MediaCodec.BufferInfo();
    AudioCompose mAudioComposer = null;
    /**
     * Wall-clock time of the last mix progress that was forwarded. Mix progress is passed on at
     * most once every 500 ms.
     */
    long mAudioComposerProcStepTimeMsBak = -1;
    int mAudioCutDuration = 0;
    int mAudioCutEndMs = 0;
    int mAudioCutStartMs = 0;
    boolean mAudioCycle = false;
    int mAudioDurationMs = 0;
    public MediaFormat mAudioEncodeFormat = null;
    public MediaCodec mAudioEncoder = null;
    int mAudioEncoderNoOutputBufferCnt = 0;
    /**
     * -1 until drainAudioEncoder adds the audio track to the muxer. drainVideoEncoder waits on it
     * before it starts the muxer.
     */
    private int mAudioMuxerTrackIndex = -1;
    String mAudioPath = null;
    int mAudioPlayAtMs = 0;
    float mAudioVolume = 1.0f;
    int mBgColor = 0xff000000;
    int mBlurSize = 20;
    Context mContext = null;
    /**
     * 0 while a video clip is decoding: swapBuffers then derives mCurProcUs from the decoded
     * timestamps and pulls the next frame. 1 for images and transitions, whose loops advance
     * mCurProcUs themselves.
     */
    int mCurPlayMode = 0;
    /**
     * Index into mOperator of the input being drawn. It is -1 before handlerNextRes first
     * increments it.
     */
    int mCurProcIndex = 0;
    /**
     * Time already drawn inside the current input, in microseconds. The sum mCurTotalProcUs +
     * mCurProcUs is the position on the output timeline, used for presentation times, effect
     * timing and progress.
     */
    long mCurProcUs = 0;
    long mCurTotalProcUs = 0;
    int mCutEndMs = -1;
    int mCutStartMs = 0;
    private SurfaceTexture mDecodeOutputSurfaceTexture = null;
    private Surface mDecodeOutputSurface = null;
    GPUImageFilterGroup mFilterGroup = null;
    List<GPUImageFilter> mFilters = null;
    /**
     * new Handler() binds to the Looper of the thread that builds this object. Every step of the
     * flow, including stop and finish, runs as a message on that thread, while the audio mix
     * reports back only by posting here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            Log.i("Service--", "msgId--" + msgId);
            // A stopped flow still drains its queue, but each pending message then becomes a stop
            // and release, whatever step it was.
            if (!isRunning) {
                msgId = HandlerStop;
            }
            switch (msgId) {
                case HandlerStartDeal:
                    handlerStartDeal();
                    break;
                case HandlerNextRes:
                    // These three guards keep messages that are still queued after the video
                    // finished from restarting decoding or drawing.
                    if (!isFinishVideo) {
                        handlerNextRes();
                    }
                    break;
                case HandlerCurTrans:
                    if (!isFinishVideo) {
                        handlerCurTrans();
                    }
                    break;
                case HandlerNextVideoFrame:
                    if (!isFinishVideo) {
                        decodeVideFrame();
                    }
                    break;
                case HandlerVideoFinish:
                    if (isFinishVideo) {
                        break;
                    }
                    // With audio, the video encoder is drained with end of stream first, so
                    // mWriteVideoTimeUsBack holds the final video time that caps the audio.
                    // mixAudioResult > 0 means the mix already ended (1 stopped, 2 finished).
                    // Otherwise the later mix message starts the audio encode.
                    if (mAudioEncodeFormat != null && mAudioEncoder != null) {
                        mVideoEncoderNoOutputBufferCnt = 0;
                        Log.e("Service--", "drainVideoEncoder-11--");
                        drainVideoEncoder(true);
                        int mixAudioResult;
                        synchronized (ObjectMuxer){
                            mixAudioResult = VideoUtils3.this.mixAudioResult;
                            isFinishVideo = true;
                        }
                        if(mixAudioResult>0){
                            isFinishVideo = true;
                            mHandler.sendEmptyMessage(HandlerAudioEncoder);
                        }
                    } else {
                        mHandler.sendEmptyMessage(HandlerFinish);
                    }
                    break;
                case HandlerStop:
                    release();
                    if (mListener != null) {
                        mListener.onMyRecorderProcessStoped();
                    }
                    break;
                case HandlerAudio:
                    handlerAudio();
                    break;
                case HandlerAudioMixFinish:

                    // 2 marks a ready WAV for handlerAudioMixFinish and 1 makes
                    // handlerAudioEncoder fall back to silence. Either result starts encoding only
                    // if the video has already finished.
                    synchronized (ObjectMuxer) {
                        mixAudioResult = 2;
                        if(isFinishVideo){
                            mHandler.sendEmptyMessage(HandlerAudioEncoder);
                        }
                    }
                    break;
                case HandlerAudioMixStop:

                    synchronized (ObjectMuxer) {
                        mixAudioResult = 1;
                        if(isFinishVideo){
                            mHandler.sendEmptyMessage(HandlerAudioEncoder);
                        }
                    }
                    break;
                case HandlerAudioEncoder:
                    handlerAudioEncoder();
                    break;
                case HandlerAudioFinish:
                    mHandler.sendEmptyMessage(HandlerFinish);
                    break;
                case HandlerFinish:
                    release();
                    if (mListener != null) {
                        mListener.onMyRecorderProcessFinish();
                    }
                    break;

                case HandlerCreateDecoderFailure:

                    // A retry is tried only while the first input is being handled.
                    // getNextWidthHeight shrinks the output, and if both sides stay above 10
                    // pixels all codecs are torn down and the flow restarts from HandlerStartDeal.
                    // Example: 1920x1080 retries at 1280x720.
                    if(mCurProcIndex<1){
                        getNextWidthHeight();
                        if(mOutputWidth>10&&mOutputHeight>10){
                            if (mCurProcIndex == 0) {
                                mCurProcIndex = -1;
                            }
                            releaseMediaCodec();
                            mHandler.sendEmptyMessage(HandlerStartDeal);
                        }else{
                            mHandler.sendEmptyMessage(HandlerStop);
                        }
                    }else{
                        mHandler.sendEmptyMessage(HandlerStop);
                    }

                    break;
                default:
                    break;
            }
        }
    };
    private String mInputFilePath = null;
    public OnMyRecorderListener mListener = null;
    private MediaExtractor mMediaExtractor = null;
    private MediaMuxer mMediaMuxer = null;
    String mMixAudioFileName = null;
    private boolean mMuxerStarted = false;
    SrcInputOperator mOperator = null;
    private String mOutputFilePath = null;
    int mOutputHeight = 0;
    int mOutputWidth = 0;
    private ArrayList<ParticleTrack> mParticleTracks = null;

    ArrayList<InputRes> mSrcList = null;
    long mStartTime = 0L;
    VIThemeRes mThemeRes = null;
    private MediaCodec.BufferInfo mVideoBufferInfo = new MediaCodec.BufferInfo();
    int mVideoCutDuration = 0;
    private MediaFormat mVideoDecodeFormat = null;
    private MediaCodec mVideoDecoder = null;
    int mVideoDuration = 0;
    private MediaFormat mVideoEncodeFormat = null;
    private InputSurface mVideoEncodeInputSurface = null;
    private MediaCodec mVideoEncoder = null;
    int mVideoEncoderNoOutputBufferCnt = 0;
    int mVideoHeight = 0;
    private int mVideoMuxerTrackIndex = -1;
    VideoConvertParam mVideoParam = null;
    int mVideoRotate = 0;
    int mVideoWidth = 0;
    long mWriteAudioTimeUsBack = -1;
    long mWriteVideoTimeUsBack = -1;

    /**
     * -1 before the mix thread runs, 0 while mixing, 1 when the mix stopped or had nothing to do,
     * 2 when the mixed WAV is ready.
     */
    volatile int mixAudioResult = -1;
    
    int muxerDropFrameCnt = 0;
    int noAudioEncodeInputBufferCnt = 0;
    int noVideoDecodeInputBufferCnt = 0;

    PlayControl playControl = null;
    
    public void setScaleOutputVideo(int scale) {
        scaleType = scale;
    }
    
    int scaleType = 0;
    ArrayList<SpecialEffectRes> specialEffectLists = null;

    long startProcessTimeUs = -1;
    GPUImageStickerAddFilter stickerAddFilter = null;
    ArrayList<VideoImage> stickers = null;

    /**
     * Guards the registration of tracks on the muxer, which both drain methods do once each
     * encoder reports its output format.
     */
    final Object syncMutex = new Object();

    private List<FunctionFilterHelper> functionFilterHelpers;

    String themeName = null;
    int themeSaveType = 0;

    /**
     * videoExtractorDone is set once all input samples are queued, and videoDecoderDone once the
     * decoder gives end of stream or keeps timing out. Both are reset for each clip.
     */
    boolean videoDecoderDone = false;
    boolean videoExtractorDone = false;

    /**
     * Share of the progress bar given to video: 1 without audio, 0.7 with audio, when
     * audioProcPercent becomes 0.3.
     */
    float videoProcPercent = 1;

    GPUVideoRenderer gpuRender = null;

    float videoWidthHeightRate = 1.0f;

    boolean waitForAudioDealFinish = false;

    /**
     * Copies the save parameters. It drops the background audio if its file is missing, clamps the
     * audio cut to the length of the timeline, and loads an optional theme whose effect items are
     * linked to inputs and transitions by id. No codec work happens here; startSaveFlow begins it.
     */
    public VideoUtils3(Context context, VideoConvertParam param) {
        Log.e("Service--","VideoUtils3---");
        this.mContext = context;
        this.mVideoParam = param;
        if (this.mVideoParam != null) {
            this.mSrcList = this.mVideoParam.mInputResAar;
            this.mOperator = new SrcInputOperator();
            this.mOperator.setSrcList(this.mSrcList);
            this.mInputFilePath = null;
            this.mOutputFilePath = this.mVideoParam.outputFileName;
            this.mCutStartMs = 0;
            this.mCutEndMs = -1;

            this.specialEffectLists = this.mVideoParam.specialEffectLists;
            this.mParticleTracks = this.mVideoParam.mParticleTracks;
            this.functionFilterHelpers = this.mVideoParam.functionFilterHelpers;

            this.isInit = false;
            this.stickers = this.mVideoParam.imags;
            this.mGifList = this.mVideoParam.gifs;
            this.mOutputWidth = this.mVideoParam.outputWidth;
            this.mOutputHeight = this.mVideoParam.outputHeight;
            this.mAudioPath = this.mVideoParam.audioPath;

            Log.e("Service--","  " + mVideoParam.audioPath + "  " + mVideoParam.audioStartMs+ "  " + mVideoParam.audioEndMs);

            // The file is checked only for existence; a file that is not readable is left to the
            // mixer.
            if (this.mAudioPath != null) {
                //判断下文件是否存在或异常
                try {
                    File file = new File(this.mAudioPath);
                    if(!file.exists()){
                        this.mAudioPath = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (this.mAudioPath != null) {
                    this.isHaveAudio = true;
                } else {
                    this.isHaveAudio = false;
                }
                this.mAudioCutStartMs = this.mVideoParam.audioStartMs;
                this.mAudioCutEndMs = this.mVideoParam.audioEndMs;
                this.mAudioPlayAtMs = this.mVideoParam.audioPlayAtMs;
                this.mAudioDurationMs = this.mVideoParam.audioTotalMSecs;
                this.mAudioPlayAtMs = this.mVideoParam.audioPlayAtMs;
                this.mAudioVolume = this.mVideoParam.audioVolume;
                this.mAudioCycle = this.mVideoParam.audioCycle == 1;
                // -1 as cut end means play to the audio's total duration.
                if (this.mAudioCutEndMs == -1) {
                    this.mAudioCutEndMs = this.mAudioDurationMs;
                }
                this.mAudioCutDuration = this.mAudioCutEndMs - this.mAudioCutStartMs;

                //防止出现bug，裁剪后长度比视频时间都长
                int timeMs = this.mOperator.getTotalTimeMs();
                // Keeps the background audio no longer than the timeline. Example: cut 0..-1 on a
                // 90000 ms track with a 30000 ms timeline gives cut end 30000 and duration 30000.
                if (timeMs > 1 && this.mAudioCutDuration > timeMs) {
                    this.mAudioCutEndMs = this.mAudioCutStartMs + timeMs;
                    this.mAudioCutDuration = this.mAudioCutEndMs - this.mAudioCutStartMs;
                }

                Log.e("tag","  " + mVideoParam.audioPath + "  " + mVideoParam.audioStartMs+ "  " + mVideoParam.audioEndMs);
            }

            this.themeName = this.mVideoParam.themeName;
            this.themeSaveType = this.mVideoParam.themeSaveType;
            if (!TextUtils.isEmpty(this.themeName)) {
                // config.json is read from the theme's directory, with themeSaveType == 0 passed
                // as the flag that selects where to look. The theme is used only if its
                // supportVersion is not above VIThemeRes.supportVersion.
                VIThemeJson themeJson = VIThemeUtils.praseJsonFilePath(this.mContext, this.themeName + File.separator + "config.json", this.themeSaveType == 0, VIThemeJson.class);
                if (themeJson != null && VIThemeRes.supportVersion >= themeJson.supportVersion) {
                    this.mThemeRes = new VIThemeRes();
                    this.mThemeRes.initThemeRes(this.mContext, themeJson, this.themeName, this.themeSaveType == 0);

                    // Binds theme effect items to each input and to its transition by matching
                    // ids. Ids below 0 mean none, and the first match wins.
                    if (this.mThemeRes.themeJson != null && this.mThemeRes.themeJson.effectList != null && this.mSrcList != null) {
                        List<VIThemeEffectItem> effectItems = this.mThemeRes.themeJson.effectList;
                        for (InputRes input : this.mSrcList) {
                            if (input.effectItemId >= 0) {
                                for (VIThemeEffectItem effectItem : effectItems) {
                                    if (input.effectItemId == effectItem.id) {
                                        input.effectItem = effectItem;
                                        break;
                                    }
                                }
                            }
                            TransRes transRes = input.getTransRes();
                            if (transRes != null && transRes.effectItemId >= 0) {
                                for (VIThemeEffectItem effectItem : effectItems) {
                                    if (transRes.effectItemId == effectItem.id) {
                                        transRes.effectItem = effectItem;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    this.mOperator.setThemeRes(this.mThemeRes);
                }
            }


        }
    }

    /**
     * Prepares one video input for decoding. It drops any previous decoder, reads duration, size
     * and rotation, and computes the cut window. It then opens a fresh extractor on the video
     * track, computes imageRect for fit states 3 to 7, and sets the renderer's rotation. Any false
     * return makes handlerVideoRes skip the input, or stop when it is the only one.
     */
    private boolean getCurVideoInfo(InputRes input) {
        this.mVideoDecodeFormat = null;
        if (this.mVideoDecoder != null) {
            try {
                this.mVideoDecoder.stop();
                this.mVideoDecoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.mVideoDecoder = null;
            }
        }
        // resType 0 marks a video input; anything else belongs to handlerImageRes.
        if (input == null || input.resType != 0) {
            return false;
        }
        this.mInputFilePath = input.filePath;
        if (!new File(this.mInputFilePath).exists()) {
            return false;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(this.mInputFilePath);

            String v = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (v == null || "no".equalsIgnoreCase(v)) {
                return false;
            }

            v = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (v == null || TextUtils.isEmpty(v)) {
                this.mVideoDuration = 0;
            } else {
                this.mVideoDuration = Integer.parseInt(v);
            }
            v = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (v == null || TextUtils.isEmpty(v)) {
                this.mVideoHeight = 0;
            } else {
                this.mVideoHeight = Integer.parseInt(v);
            }
            v = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (v == null || TextUtils.isEmpty(v)) {
                this.mVideoWidth = 0;
            } else {
                this.mVideoWidth = Integer.parseInt(v);
            }

            v = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (v == null || TextUtils.isEmpty(v)) {
                this.mVideoRotate = 0;
            } else {
                this.mVideoRotate = Integer.parseInt(v);
            }

            // A duration, width or height of zero, from missing or unparsable metadata, rejects
            // the clip.
            if (this.mVideoDuration == 0) {
                r.release();
                return false;
            }
            if (this.mVideoWidth == 0) {
                r.release();
                return false;
            }
            if (this.mVideoHeight == 0) {
                r.release();
                return false;
            }
            if (this.mVideoRotate < 0) {
                this.mVideoRotate = 0;
            }
            r.release();

            // Cut end -1 means the whole clip. Example: duration 10000 ms with cut 2000..-1 gives
            // end 10000, cut duration 8000 and isCutVideo true. Only a 0..full-duration cut leaves
            // isCutVideo false.
            this.mCutStartMs = (int) input.cutStartTimeMs;
            this.mCutEndMs = (int) input.cutEndTimeMs;
            if (this.mCutEndMs == -1) {
                this.mCutEndMs = this.mVideoDuration;
            }
            this.mVideoCutDuration = this.mCutEndMs - this.mCutStartMs;
            if (this.mVideoCutDuration < 1) {
                return false;
            }
            this.isCutVideo = true;

            if (this.mCutStartMs == 0) {
                if (this.mCutEndMs == this.mVideoDuration) {
                    this.isCutVideo = false;
                }
            }

            if (this.mMediaExtractor != null) {
                try {
                    this.mMediaExtractor.release();
                } catch (Exception e) {
                } finally {
                    this.mMediaExtractor = null;
                }
            }
            // A new extractor is created for each clip, so the sample position and track selection
            // always start fresh.
            this.mMediaExtractor = new MediaExtractor();
            try {
                this.mMediaExtractor.setDataSource(this.mInputFilePath);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    this.mMediaExtractor.release();
                } catch (Exception e3) {
                    e3.printStackTrace();
                } finally {
                    this.mMediaExtractor = null;
                }
            }
            if (this.mMediaExtractor == null) {
                return false;
            }

            this.mVideoDecodeFormat = null;
            // Every video track is selected and the format of the last one is kept, so a file with
            // one video track decodes that track.
            for (int trackIndex = 0; trackIndex < this.mMediaExtractor.getTrackCount(); trackIndex++) {
                MediaFormat format = this.mMediaExtractor.getTrackFormat(trackIndex);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    this.mMediaExtractor.selectTrack(trackIndex);
                    this.mVideoDecodeFormat = format;
                }
            }
            if (this.mVideoDecodeFormat == null) {
                try {
                    this.mMediaExtractor.release();
                } catch (Exception e4) {
                    e4.printStackTrace();
                } finally {
                    this.mMediaExtractor = null;
                }
                return false;
            }


            // Fits the rotated video into the output. Example: a 1920x1080 clip into 720x1280
            // gives content 720x405, so the top is (1280-405+2)/2/1280 ≈ 0.343 and the bottom ≈
            // 0.657, with the left at 0 and the right at 1.
            if (fitState == 3 ||
                    fitState == 4 ||
                    fitState == 5 ||
                    fitState == 6 ||
                    fitState == 7) {

                int width = mVideoWidth;
                int height = mVideoHeight;
                if (mVideoRotate == 90 || mVideoRotate == 270) {
                    width = mVideoHeight;
                    height = mVideoWidth;
                }

                int outputWidth = mOutputWidth;
                int outputHeight = mOutputHeight;

                if (width > height) {
                    outputWidth = mOutputWidth;
                    outputHeight = (int) (height * outputWidth * 1.0f / width);
                } else if (height != width) {
                    outputHeight = mOutputHeight;
                    outputWidth = (int) (width * outputHeight * 1.0f / height);
                }

                if (mOutputHeight != outputHeight) {
                    imageRect[1] = (mOutputHeight - outputHeight + 2) / 2.0f / mOutputHeight;
                } else {
                    imageRect[1] = 0;
                }
                imageRect[3] = 1 - imageRect[1];

                // For fit states 4 and 5 the horizontal values are divided by the output height
                // rather than the width, and the right edge is aspect ratio minus left, so x is
                // measured in height units.
                if (fitState != 4 && fitState != 5) {
                    if (mOutputWidth != outputWidth) {
                        imageRect[0] = (mOutputWidth - outputWidth + 2) / 2.0f / mOutputWidth;
                    } else {
                        imageRect[0] = 0;
                    }

                    imageRect[2] = 1 - imageRect[0];
                } else {
                    if (mOutputWidth != outputWidth) {
                        imageRect[0] = (mOutputWidth - outputWidth + 2) / 2.0f / mOutputHeight;
                    } else {
                        imageRect[0] = 0;
                    }

                    imageRect[2] = mOutputWidth / (float) mOutputHeight - imageRect[0];
                }
            }

            // Only exact 90, 180 and 270 rotate the texture; any other value, including negatives
            // already clamped to 0, draws upright.
            if (mVideoRotate == 90) {
                gpuRender.setRotate(Rotation.ROTATION_90);
            } else if (mVideoRotate == 180) {
                gpuRender.setRotate(Rotation.ROTATION_180);
            } else if (mVideoRotate == 270) {
                gpuRender.setRotate(Rotation.ROTATION_270);
            } else {
                gpuRender.setRotate(Rotation.NORMAL);
            }

        } catch (Exception e5) {
            e5.printStackTrace();
            return false;
        } finally {
            try {
                r.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Builds the output side: a surface-input AVC encoder, the MP4 muxer, the encoder's EGL input
     * surface, a starting filter group and the GPU renderer, plus an AAC encoder when any audio
     * source exists. On an exception everything is released and false is returned;
     * handlerStartDeal checks the fields rather than the return value.
     */
    private boolean initCodec() {
        boolean isSuc = false;
        try {
            int width = mOutputWidth;
            int height = mOutputHeight;
            mVideoEncodeFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Surface color format makes the encoder take frames from its input surface, so frames
            // reach it only through GL drawing and swapBuffers.
            mVideoEncodeFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

            int bitrate = mVideoParam.videoBPS;
            // A videoBPS of 0 or less lets calcBitrate derive the rate from size and frame rate.
            if (bitrate <= 0) {
                bitrate = calcBitrate(width, height);
            }

            mVideoEncodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mVideoEncodeFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mVideoParam.videoFPS);
            mVideoEncodeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mVideoParam.videoIFI);

            mVideoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mVideoEncoder.configure(mVideoEncodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            mMediaMuxer = new MediaMuxer(this.mOutputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // The encoder must be configured before its input surface is created and started in
            // firstTimeSetup, and that surface's context must be current before the renderer
            // builds GL objects.
            firstTimeSetup();
            makeCurrent();

            this.mFilters = new ArrayList<GPUImageFilter>();
            mFilterGroup = new GPUImageFilterGroup(this.mFilters);
            drawerFilter = new GPUImageCameraDrawerFilter();

            mFilterGroup.setUseEconomizeMode(true);
            // Starts with one plain filter. The prepare methods later replace the group with the
            // one PlayControl builds for each input.
            mFilterGroup.addFilter(new GPUImageFilter());

            gpuRender = new GPUVideoRenderer(this, mFilterGroup, this.mVideoWidth, this.mVideoHeight, width, height);
            gpuRender.setUpSurfaceTexture(this);
            gpuRender.setGpuBgColors(0, 0, 0, 1);

            // Fit state 2 crops to fill. States 3 to 6 fit inside over the background color, and
            // any other state fits inside over black.
            if (this.fitState == 2) {
                gpuRender.setScaleType(GPUImage.ScaleType.CENTER_CROP);
            } else if (fitState == 3 ||
                    fitState == 4 ||
                    fitState == 5 ||
                    fitState == 6) {
                gpuRender.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuRender.setGpuBgColors(Color.red(mBgColor) * 1.0f / 255, Color.green(mBgColor) * 1.0f / 255, Color.blue(mBgColor) * 1.0f / 255, 1);
            } else {
                gpuRender.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            }
            gpuRender.adjustImageScaling();

            this.videoProcPercent = 1;
            this.audioProcPercent = 0;
            // The background track counts as one audio stream. Input clips are counted only when
            // there is no background track.
            if (this.mAudioPath != null) {
                this.audioStreamCnt++;
            }
            if (this.mAudioPath == null) {
                this.audioStreamCnt += getAudioStreamCnt();
            }
            if (this.audioStreamCnt > 0) {
                this.isHaveAudio = true;
            } else {
                this.isHaveAudio = false;
            }


            // 128 kbps stereo 44.1 kHz AAC-LC. The sample rate and channel count must match the
            // WAV the mixer writes (44100 Hz, 2 channels), which handlerAudioMixFinish feeds in
            // unchanged.
            if (this.isHaveAudio) {
                this.videoProcPercent = 0.7f;
                this.audioProcPercent = 0.3f;
                // Create a MediaFormat for the track.
                mAudioEncodeFormat = new MediaFormat();
                mAudioEncodeFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
                mAudioEncodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
                mAudioEncodeFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
                mAudioEncodeFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
                mAudioEncodeFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 65536);
                mAudioEncodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

                // Create encoder
                mAudioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                mAudioEncoder.configure(mAudioEncodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mAudioEncoder.start();
            }

            this.isInit = true;
            gpuRender.requestRender();
            isSuc = true;

        } catch (Exception e) {
            e.printStackTrace();
            release();
        }

        if(isSuc){
            this.isInit = true;
        }
        return isSuc;
    }

    /**
     * Counts video inputs whose metadata reports an audio track. Inputs that fail to open are
     * skipped silently, and one retriever is reused for every input.
     */
    private int getAudioStreamCnt() {
        int cnt = 0;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        for (int i = 0; i < this.mOperator.getCount(); i++) {
            InputRes curRes = this.mOperator.getItem(i);
            if (curRes != null && curRes.resType == 0) {
                try {
                    r.setDataSource(curRes.filePath);
                    String a = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    if (a != null && !"no".equalsIgnoreCase(a)) {
                        cnt++;
                    }
                } catch (Exception e) {
                }
            }
        }
        try {
            r.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cnt;
    }

    public void setMyRecorderListener(OnMyRecorderListener listener) {
        this.mListener = listener;
    }

    /**
     * Called when a decoded frame has reached the renderer's texture. Once the start frames are
     * dropped it passes the clip progress and timeline time to PlayControl and asks for a render.
     * If the renderer is gone or the flow stopped, it posts a stop instead.
     */
    @Override
    public void onSurfaceTextureFrameAvailable() {
        this.isWaitForSurfaceTextureAvailable = false;


        if (gpuRender != null && this.isRunning) {
            if (this.droppedStartFrames >= this.MaxDropFrame) {
                long procTimeUs = this.curProcessTimeUs - this.startProcessTimeUs;
                int procTimeMs = (int) (procTimeUs / 1000);
                // Example: a frame at 3,500,000 µs with start 1,000,000 µs in a 5000 ms cut gives
                // 2500/5000 = 0.5, clamped to 0..1.
                float proc = procTimeMs * 1.0f / this.mVideoCutDuration;
                if (proc < 0) {
                    proc = 0;
                }
                if (proc > 1.0f) {
                    proc = 1.0f;
                }
                if (playControl != null) {
                    playControl.setFilterProc(proc, (int) ((this.mCurTotalProcUs + this.mCurProcUs) / 1000));
                }
                gpuRender.requestRender();
            }
        } else {
            mHandler.sendEmptyMessage(HandlerStop);
        }

    }

    @Override
    public void onSurfaceTextureCreated(final SurfaceTexture surfaceTexture) {
        // Stored for createVideoDecoder, which cannot run until the renderer has supplied this
        // texture.
        mDecodeOutputSurfaceTexture = surfaceTexture;
    }

    /**
     * Wraps the renderer's texture in a new Surface, releasing any earlier one, and decodes
     * straight into it. It returns false when there is no texture yet, a decoder already exists,
     * or creation fails. Failure also clears isInit, which turns drainVideoEncoder into a no-op.
     */
    private boolean createVideoDecoder() {
        if (mDecodeOutputSurfaceTexture != null && mVideoDecoder == null) {
            try {
                mVideoDecoder = MediaCodec.createDecoderByType(mVideoDecodeFormat.getString(MediaFormat.KEY_MIME));
                if (mDecodeOutputSurface != null) {
                    mDecodeOutputSurface.release();
                }
                mDecodeOutputSurface = new Surface(mDecodeOutputSurfaceTexture);
                mVideoDecoder.configure(this.mVideoDecodeFormat, mDecodeOutputSurface, null, 0);
                mVideoDecoder.start();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                mVideoDecoder = null;
                this.isInit = false;
                return false;
            }
        }
        return false;
    }

    /**
     * Seeks to the sync frame at or before the cut start, in microseconds. Frames before the cut
     * start are then decoded but not counted in decodeVideFrame. With no extractor it reports
     * success.
     */
    private boolean videoSeekToCutStart() {
        boolean bRet = true;
        if (this.mMediaExtractor != null) {
            try {
                this.mMediaExtractor.seekTo(this.mCutStartMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            } catch (Exception e) {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Feeds at most one sample per call. Returns true once input is finished: a sample at or past
     * the cut end, or no sample left, both of which queue end of stream in their own buffer instead.
     */
    private boolean extractorToDecoder(MediaExtractor extractor, MediaCodec decoder) {
        // Besides the two documented cases, 51 consecutive input-buffer timeouts of 10 ms each
        // also report input finished, without queueing end of stream.
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        while (this.isRunning) {
            int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
            if (inputIndex == -1) {
                this.noVideoDecodeInputBufferCnt++;
                if (this.noVideoDecodeInputBufferCnt > 50) {
                    this.noVideoDecodeInputBufferCnt = 0;
                    return true;
                } else {
                    return false;
                }
            }
            this.noVideoDecodeInputBufferCnt = 0;
            int len = extractor.readSampleData(inputBuffers[inputIndex], 0);
            long presentationTimeUs = extractor.getSampleTime();
            if (decoder == this.mVideoDecoder) {
                // The cut end is compared in microseconds. A sample at or past it is not queued;
                // an empty end-of-stream buffer is queued in its place.
                if (len < 0 || (this.mCutEndMs != -1 && presentationTimeUs >= this.mCutEndMs * 1000L)) {
                    decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return true;
                }
                decoder.queueInputBuffer(inputIndex, 0, len, presentationTimeUs, extractor.getSampleFlags());
                extractor.advance();
                return false;
            }
        }
        return false;
    }

    /**
     * Moves encoded video from the encoder to the muxer. It returns false on a format change after
     * the muxer started, on a null buffer, or on data before the muxer started. Otherwise it
     * returns true, and false also when isInit or the encoder is missing.
     */
    public boolean drainVideoEncoder(boolean endOfStream) {
        if (this.isInit && this.mVideoEncoder != null && mVideoEncodeFormat != null) {
            if (endOfStream) {
                try {
                    this.mVideoEncoder.signalEndOfInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ByteBuffer[] encoderOutputBuffers = this.mVideoEncoder.getOutputBuffers();
            boolean wroteMuxing = false;
            int extraLoopCnt = 0;
            while (this.isRunning) {
                int encoderStatus;
                try {
                    encoderStatus = this.mVideoEncoder.dequeueOutputBuffer(this.mVideoBufferInfo, 2000);
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    encoderStatus = -1;
                }
                // -1 is a dequeue timeout. Once the muxer has started and the stream is not
                // ending, one timeout ends the drain. Before that up to 10 retries are made, and
                // at end of stream up to 30, each waiting 2 ms.
                if (encoderStatus == -1) {
                    if (endOfStream || !this.mMuxerStarted) {
                        this.mVideoEncoderNoOutputBufferCnt++;
                        if (endOfStream ? this.mVideoEncoderNoOutputBufferCnt <= 30 : this.mVideoEncoderNoOutputBufferCnt <= 10) {
                            continue;
                        }
                    }
                    break;
                } else if (encoderStatus == -3) {
                    encoderOutputBuffers = this.mVideoEncoder.getOutputBuffers();
                    this.mVideoEncoderNoOutputBufferCnt = 0;
                } else if (encoderStatus == -2) {
                    this.mVideoEncoderNoOutputBufferCnt = 0;
                    if (this.mMuxerStarted) {
                        return false;
                    }
                    synchronized (this.syncMutex) {
                        MediaFormat newFormat = this.mVideoEncoder.getOutputFormat();
                        this.mVideoEncodeFormat = newFormat;
                        this.mVideoMuxerTrackIndex = this.mMediaMuxer.addTrack(this.mVideoEncodeFormat);
                        // Without an audio encoder the muxer starts at once. Otherwise the audio
                        // encoder is pumped up to 20 times so its track can be added first, since
                        // a started muxer accepts no new tracks.
                        if (this.mAudioEncodeFormat == null || this.mAudioEncoder == null) {
                            this.mMediaMuxer.start();
                            this.mMuxerStarted = true;
                        } else {
                            // the audio track has to be added before the muxer starts
                            int waitFormatChangedCnt = 0;
                            while (this.isRunning && this.mAudioMuxerTrackIndex == -1 && waitFormatChangedCnt < 20) {
                                try {
                                    drainAudioEncoder(false);
                                    waitFormatChangedCnt++;
                                } catch (Exception e3) {
                                    try {
                                        e3.printStackTrace();
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }
                                }
                            }
                            // If audio never reported a format, the audio encoder is dropped and
                            // the file is muxed as video only. HandlerAudio is then not sent, so
                            // no audio work follows.
                            if (this.mAudioMuxerTrackIndex == -1) {
                                this.mAudioEncodeFormat = null;
                                try {
                                    this.mAudioEncoder.stop();
                                } catch (Exception e5) {
                                    e5.printStackTrace();
                                }
                                try {
                                    this.mAudioEncoder.release();
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                                this.mAudioEncoder = null;
                            }
                            this.mMediaMuxer.start();
                            this.mMuxerStarted = true;
                            if (this.mAudioMuxerTrackIndex != -1) {
                                mHandler.sendEmptyMessage(HandlerAudio);
                            }
                        }
                    }
                } else {
                    this.mVideoEncoderNoOutputBufferCnt = 0;
                    ByteBuffer encodedDataBuffer = encoderOutputBuffers[encoderStatus];
                    if (encodedDataBuffer == null) {
                        return false;
                    }
                    // Flag 2 is MediaCodec.BUFFER_FLAG_CODEC_CONFIG. That data already reached the
                    // muxer through the track format, so it is treated as empty.
                    if ((this.mVideoBufferInfo.flags & 2) != 0) {
                        this.mVideoBufferInfo.size = 0;

                    }
                    if (this.mVideoBufferInfo.size == 0) {
                        this.mVideoEncoder.releaseOutputBuffer(encoderStatus, false);
                    } else if (!this.mMuxerStarted) {
                        return false;
                    } else {

                        // While isFirstKeyFrame is set, output is discarded and the encoder
                        // flushed instead of written.
                        if (!isFirstKeyFrame) {

                            encodedDataBuffer.position(this.mVideoBufferInfo.offset);
                            encodedDataBuffer.limit(this.mVideoBufferInfo.offset + this.mVideoBufferInfo.size);

                            // Only strictly increasing timestamps are written. Example: a second
                            // frame stamped 40000 µs after one at 40000 µs is dropped. The last
                            // written time also caps the audio in drainAudioEncoder.
                            if (this.mVideoBufferInfo.presentationTimeUs > this.mWriteVideoTimeUsBack) {
                                this.mWriteVideoTimeUsBack = this.mVideoBufferInfo.presentationTimeUs;
                                this.mMediaMuxer.writeSampleData(this.mVideoMuxerTrackIndex, encodedDataBuffer, this.mVideoBufferInfo);
                            }
                            // Video progress is the timeline position over the total timeline
                            // length, in milliseconds.
                            int alreadyWriteTimeMs = (int) ((this.mCurTotalProcUs + this.mCurProcUs) / 1000);
                            updateProcStep(0, alreadyWriteTimeMs * 1f / mOperator.getTotalTimeMs());
                            this.mVideoEncoder.releaseOutputBuffer(encoderStatus, false);
                            wroteMuxing = true;
                        } else {
                            this.mVideoEncoder.releaseOutputBuffer(encoderStatus, false);

                            try {
                                this.mVideoEncoder.flush();
                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }
                        }
                    }
                    // Flag 4 is end of stream. At end of stream the loop drains until it sees it.
                    // Otherwise one extra pass is made after a write, so one call writes at most
                    // two frames.
                    if ((this.mVideoBufferInfo.flags & 4) == 0) {
                        if (endOfStream) {
                            continue;
                        }
                        if (wroteMuxing && extraLoopCnt < 1) {
                            extraLoopCnt++;
                            continue;
                        }
                    }
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Moves encoded audio to the muxer, adding the audio track on the format change, and writes
     * only samples up to the last video timestamp. A sample past that time marks audio finished.
     * Without end of stream it returns on the first timeout; with it, only after 51 consecutive
     * timeouts, and then audio is finished.
     */
    private void drainAudioEncoder(boolean endOfStream) {
        if (this.isEncoderAudioFinish || this.mAudioEncodeFormat == null || this.mAudioEncoder == null) {
            return;
        }
        try {
            ByteBuffer[] encoderOutputBuffers = null;
            encoderOutputBuffers = this.mAudioEncoder.getOutputBuffers();
            int noMuxerFrameCnt = 0;
            boolean wroteMuxing = false;
            while (this.isRunning && !this.isEncoderAudioFinish) {
                int encoderStatus = this.mAudioEncoder.dequeueOutputBuffer(this.mAudioBufferInfo, 2000L);
                if (encoderStatus == -1) {
                    this.mAudioEncoderNoOutputBufferCnt++;
                    if (!endOfStream) {
                        return;
                    } else if (this.mAudioEncoderNoOutputBufferCnt > 50) {
                        this.isEncoderAudioFinish = true;
                        return;
                    }
                } else if (encoderStatus == -3) {
                    this.mAudioEncoderNoOutputBufferCnt = 0;
                    this.mAudioEncoder.getOutputBuffers();
                    return;
                } else if (encoderStatus == -2) {
                    this.mAudioEncoderNoOutputBufferCnt = 0;
                    if (this.mMuxerStarted) {
                        return;
                    }
                    synchronized (this.syncMutex) {
                        this.mAudioEncodeFormat = this.mAudioEncoder.getOutputFormat();
                        this.mAudioMuxerTrackIndex = this.mMediaMuxer.addTrack(this.mAudioEncodeFormat);
                        try {
                            if (this.mAudioEncodeFormat != null) {
                                synchronized (this.syncMutex) {
                                    this.syncMutex.notifyAll();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                } else {
                    this.mAudioEncoderNoOutputBufferCnt = 0;
                    ByteBuffer encodedDataBuffer = encoderOutputBuffers[encoderStatus];
                    if (encodedDataBuffer == null) {
                        return;
                    }
                    if ((this.mAudioBufferInfo.flags & 2) != 0) {
                        this.mAudioBufferInfo.size = 0;
                    }
                    long nowTimeUs = this.mAudioBufferInfo.presentationTimeUs;
                    // A sample is written only if it is no later than the last video sample and
                    // later than the last audio sample. Progress is audio time over video time.
                    // Example: audio at 15,000,000 µs with video ending at 30,000,000 µs reports
                    // 0.5.
                    if (this.mAudioBufferInfo.size != 0 && nowTimeUs <= this.mWriteVideoTimeUsBack && nowTimeUs > this.mWriteAudioTimeUsBack) {
                        if (!this.mMuxerStarted) {
                            return;
                        }
                        encodedDataBuffer.position(this.mAudioBufferInfo.offset);
                        encodedDataBuffer.limit(this.mAudioBufferInfo.offset + this.mAudioBufferInfo.size);
                        this.mWriteAudioTimeUsBack = nowTimeUs;
                        this.mMediaMuxer.writeSampleData(this.mAudioMuxerTrackIndex, encodedDataBuffer, this.mAudioBufferInfo);
                        Log.e("Service--", "updateProcStep-22--");
                        updateProcStep(2, (this.mWriteAudioTimeUsBack / 1000.0f) / (this.mWriteVideoTimeUsBack / 1000.0f));
                        wroteMuxing = true;
                    } else if (this.mAudioBufferInfo.size != 0 && nowTimeUs > this.mWriteVideoTimeUsBack) {
                        this.isEncoderAudioFinish = true;
                    }
                    this.mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
                    if ((this.mAudioBufferInfo.flags & 4) != 0 || this.isEncoderAudioFinish) {
                        return;
                    }
                    if (endOfStream) {
                        continue;
                    }
                    // Without end of stream the loop returns after a buffer that was not written,
                    // or after ten more buffers following the first write.
                    if (!wroteMuxing || noMuxerFrameCnt >= 10) {
                        return;
                    }
                    noMuxerFrameCnt++;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public boolean isRecording() {
        return this.mVideoEncoder != null;
    }

    /**
     * Creates the encoder's input surface between configure and start, as MediaCodec requires,
     * sets time 0 and makes the surface current. It does nothing and returns false when there is
     * no encoder or a surface already exists.
     */
    public boolean firstTimeSetup() {
        if (!isRecording() || this.mVideoEncodeInputSurface != null) {
            return false;
        }
        try {
            this.mVideoEncodeInputSurface = new InputSurface(mVideoEncoder.createInputSurface());
            mVideoEncoder.start();
            this.mStartTime = System.nanoTime();
            this.mVideoEncodeInputSurface.setPresentationTime(0L);
            makeCurrent();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
        return true;
    }

    /**
     * GL drawing reaches the encoder only while this surface's context is current, so the image
     * and transition paths call this before they render.
     */
    private void makeCurrent() {
        if (this.mVideoEncodeInputSurface != null) {
            try {
                this.mVideoEncodeInputSurface.makeCurrent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Completes one drawn frame. It stamps the output time, submits the frame if recording has
     * started, and updates the time-driven effects for the next frame. It then drains the encoder
     * and, in video mode, decodes the next frame at once, so in video mode this call, not a
     * handler message, drives the loop.
     */
    @Override
    public synchronized void swapBuffers() {
        if (!isRecording()) {
            return;
        }
        if (!isDealFinish) {
            if (this.mCurPlayMode < 1) {
                this.mCurProcUs = this.curProcessTimeUs - this.startProcessTimeUs;
            }

            // The timeline is in microseconds and the surface takes nanoseconds. Example: total
            // 4,000,000 µs plus 40,000 µs gives 4,040,000,000 ns.
            this.mVideoEncodeInputSurface.setPresentationTime((this.mCurTotalProcUs + this.mCurProcUs) * 1000L);

            // While the decoder is still skipping start frames, frames are drawn but not submitted
            // to the encoder.
            if (this.isStartRecordVideo) {
                Log.e("Service--", "-11--");
                this.mVideoEncodeInputSurface.swapBuffers();
                Log.e("Service--", "-22--");
            }


            prepareFrame((int) ((this.mCurTotalProcUs + this.mCurProcUs) / 1000));
            try {
                drainVideoEncoder(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // While isFirstKeyFrame is set, up to ten more renders are posted and decoding does
            // not advance.
            if (this.isFirstKeyFrame && this.isRunning && this.firstKeyFrameCnt < 10) {
                this.firstKeyFrameCnt++;
                this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        Log.e("Service--", "-55--");
                        gpuRender.requestRender();
                        Log.e("Service--", "-66--");
                    }
                });
                return;
            }
            this.firstKeyFrameCnt = 0;
            if (!this.isRunning) {
                this.mHandler.sendEmptyMessage(HandlerStop);
            } else if (this.mCurPlayMode < 1) {
                decodeVideFrame();
            }
        }
    }

    /**
     * Tears down the extractor, decoder, decode surface, both encoders, the input surface and the
     * muxer, each in its own try, so one failure does not skip the rest. Stopping the muxer
     * finishes the MP4. Formats and track indexes are reset so a restart from HandlerStartDeal
     * begins clean.
     */
    public void releaseMediaCodec() {
        try {
            if (this.mMediaExtractor != null) {
                this.mMediaExtractor.release();
            }
        } catch (Exception e) {
        } finally {
            this.mMediaExtractor = null;
        }

        try {
            if (this.mVideoDecoder != null) {
                this.mVideoDecoder.stop();
            }
        } catch (Exception e) {
        }
        try {
            if (this.mVideoDecoder != null) {
                this.mVideoDecoder.release();
            }
        } catch (Exception e) {
        } finally {
            mVideoDecoder = null;
        }
        if (this.mDecodeOutputSurface != null) {
            this.mDecodeOutputSurface.release();
            this.mDecodeOutputSurface = null;
        }

        try {
            if (this.mVideoEncoder != null) {
                mVideoEncoder.stop();
            }
        } catch (Exception e) {
        }
        try {
            if (this.mVideoEncoder != null) {
                mVideoEncoder.release();
            }
        } catch (Exception e) {
        } finally {
            this.mVideoEncoder = null;
        }


        try {
            if (mAudioEncoder != null) {
                mAudioEncoder.stop();
            }
        } catch (Exception e) {
        }
        try {
            if (mAudioEncoder != null) {
                mAudioEncoder.release();
            }
        } catch (Exception e) {
        } finally {
            this.mAudioEncoder = null;
        }


        try {
            if (this.mVideoEncodeInputSurface != null) {
                this.mVideoEncodeInputSurface.release();
            }
        } catch (Exception e) {
        } finally {
            this.mVideoEncodeInputSurface = null;
        }

        try {
            if (this.mMediaMuxer != null) {
                this.mMediaMuxer.stop();
            }
        } catch (Exception e) {
        }
        try {
            if (mMediaMuxer != null) {
                mMediaMuxer.release();
            }
        } catch (Exception e) {
        } finally {
            this.mMediaMuxer = null;
        }

        this.mVideoDecodeFormat = null;
        this.mVideoEncodeFormat = null;
        this.mAudioEncodeFormat = null;
        this.mMuxerStarted = false;
        this.mVideoMuxerTrackIndex = -1;
        this.mAudioMuxerTrackIndex = -1;

    }

    /**
     * Recycles sticker bitmaps still attached, destroys the gif and filter groups, disposes
     * PlayControl and then frees all codecs. It runs on finish, on stop and when initCodec fails.
     */
    public void release() {
        if (this.stickers != null) {
            for (VideoImage s : this.stickers) {
                if (s.stickerBmp != null) {
                    if (!s.stickerBmp.isRecycled()) {
                        s.stickerBmp.recycle();
                    }
                    s.stickerBmp = null;
                }
            }
        }

        if(mGifStickerFilter != null){
            mGifStickerFilter.destroy();
        }

        if (this.mFilterGroup != null) {
            this.mFilterGroup.destroy();
        }
        if (this.playControl != null) {
            this.playControl.dispose();
            this.playControl = null;
        }
        releaseMediaCodec();
    }

    /**
     * Brings every time-driven overlay to curTimeMs on the output timeline before the next frame
     * is drawn. Each kind is updated only when its source list is non-empty.
     */
    private void prepareFrame(int curTimeMs) {
        if (this.playControl != null && this.mParticleTracks != null && this.mParticleTracks.size() > 0) {
            this.playControl.updateMagicFingerFilter(curTimeMs);
        }

        if (this.playControl != null) {
            this.playControl.updateFunctionFilter(curTimeMs);
        }

        if (this.playControl != null && this.specialEffectLists != null && this.specialEffectLists.size() > 0) {
            this.playControl.updateSpecialEffectFilter(curTimeMs);
        }

        if (this.stickers != null && this.stickers.size() > 0) {
            updateSticker(curTimeMs);
        }

        updateGifSticker(curTimeMs);
    }

    /**
     * Appends the sticker and gif filters to the group just taken from PlayControl, so overlays
     * are drawn after that input's own filters. The sticker filter object is created once and
     * reused for every group.
     */
    public void addSpecialEffectFilter(boolean isFront) {
        if (this.stickers != null && this.stickers.size() > 0) {
            if (stickerAddFilter == null) {
                stickerAddFilter = new GPUImageStickerAddFilter();
            }

            mFilterGroup.addFilter(stickerAddFilter);
        }

        if (mGifList != null && mGifList.size() > 0) {
            addGifFilter();
        }
    }

    /**
     * Switches each special effect on only inside its window on the timeline and advances the
     * cycling filters each frame. Particle filters take their start time from the first frame they
     * see.
     */
    public void updateSpecialEffectFilter(int curTimeMs) {
        if (this.mFilterGroup == null || this.specialEffectLists == null || this.mOperator == null) {
            return;
        }

        int count = this.specialEffectLists.size();
        long totalTimeMs = this.mOperator.getTotalTimeMs();
        for (int i = 0; i < count; i++) {
            SpecialEffectRes res = this.specialEffectLists.get(i);
            if (res != null) {
                String filterName = res.getFilterClassName();
                // Positions are fractions of the timeline, and the window is widened by 20 ms at
                // each end. Example: total 30000 ms, start 0.0005 gives 15, snapped to 0; end
                // 0.9995 gives 29985, within 20 of the end, so 30005.
                int startTimeMs = (int) (res.getStartShowPosition() * totalTimeMs);
                if (startTimeMs < 20) {
                    startTimeMs = 0;
                }
                int endTimeMs = (int) (res.getEndShowPosition() * totalTimeMs);
                if (totalTimeMs - endTimeMs < 20) {
                    endTimeMs += 20;
                }
                GPUImageFilter filter = res.getFilter();
                if (filter != null) {
                    if (startTimeMs <= curTimeMs && curTimeMs <= endTimeMs) {
                        filter.isUsedThisFilter(true);
                        if ("GPUImageReverseFilter".equals(filterName)) {
                            ((GPUImageReverseFilter) filter).cycleReverse();
                        } else if ("GPUImageZoomFilter".equals(filterName)) {
                            ((GPUImageZoomFilter) filter).cycleScale();
                        } else if ("GPUImageGrayToColorFilter".equals(filterName)) {
                            ((GPUImageGrayToColorFilter) filter).cycleProcess();
                        }
                    } else {
                        filter.isUsedThisFilter(false);
                    }

                    if (filter instanceof GPUImageAbstractParticleSystemFilter) {
                        GPUImageAbstractParticleSystemFilter particleFilter = (GPUImageAbstractParticleSystemFilter) filter;
                        if (particleFilter.getStartTimeMs() < 0) {
                            particleFilter.setStartTimeMs(curTimeMs);
                        }

                        particleFilter.setCurTimeMs(curTimeMs);
                    }


                }
            }
        }
    }

    /**
     * Rebuilds the list of stickers visible at curTimeMs for every frame. A bitmap comes from the
     * operator's cache or is decoded and then cached. Stickers outside their window only lose
     * their reference; those bitmaps are not recycled here.
     */
    private void updateSticker(int curTimeMs) {
        if (curStickerList == null) {
            curStickerList = new ArrayList<VideoImage>();
        }
        curStickerList.clear();

        if (this.stickers == null || this.stickers.size() <= 0 || this.mOperator == null) {
            return;
        }
        Bitmap bmp;
        for (VideoImage s : this.stickers) {
            if (s == null || s.imageFileName == null || s.imageFileName.isEmpty()) {
                continue;
            }
            // The window includes both ends: a sticker with i_startMSec 1000 and i_endMSec 2000
            // shows at 1000 and at 2000.
            if (s.i_startMSec > curTimeMs || curTimeMs > s.i_endMSec) {
                s.stickerBmp = null;
            } else {
                curStickerList.add(s);

                bmp = null;
                boolean needDecode = false;
                if (this.mOperator != null) {
                    bmp = this.mOperator.getPathImage(s.imageFileName);
                }
                if (bmp == null || bmp.isRecycled()) {
                    try {
                        bmp = BitmapFactory.decodeFile(s.imageFileName);
                        needDecode = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (bmp != null && !bmp.isRecycled()) {
                    s.stickerBmp = bmp;
                    if (needDecode) {
                        if (this.mOperator != null) {
                            this.mOperator.putImageToCache(s.imageFileName, bmp);
                        }
                    }
                }
            }

        }
        if (this.stickerAddFilter != null) {
            this.stickerAddFilter.setStickerList(curStickerList);
        }
    }

    /**
     * The gif filter is driven only by the output time, so its frames follow the timeline, not
     * wall-clock time.
     */
    private void updateGifSticker(long time) {

        if(mGifList != null
                && mGifStickerFilter != null
                && mGifList.size()>0){
            mGifStickerFilter.setCurrentTimeMs(time);
        }
    }

    //gif track
    private GPUImageGifStickerFilter mGifStickerFilter;

    /**
     * Created once with the full gif list and added again to each new filter group.
     */
    private void addGifFilter(){
        if(mGifStickerFilter == null){
            mGifStickerFilter = new GPUImageGifStickerFilter(mContext);
            mGifStickerFilter.setGifStickerList(mGifList);
        }

        mFilterGroup.addFilter(mGifStickerFilter);
    }

    /**
     * Starts a save. It stops at once when there is nothing to render, then makes the size even,
     * sets up PlayControl with a listener that forwards to the renderer, and registers the
     * effects. Work begins either directly or after a support probe that may shrink the output
     * size.
     */
    public void startSaveFlow() {
        this.isFinishVideo = false;
        if (this.mOperator == null || this.mOperator.getCount() <= 0 || this.mOperator.getTotalTimeMs() < 1) {
            mHandler.sendEmptyMessage(HandlerStop);
            return;
        }
        // Example: 721x1281 becomes 720x1280, since 4:2:0 H.264 frames need even dimensions.
        if (this.mOutputWidth % 2 != 0) {
            this.mOutputWidth--;
        }
        if (this.mOutputHeight % 2 != 0) {
            this.mOutputHeight--;
        }
        this.mOperator.setOutputSize(this.mOutputWidth, this.mOutputHeight);


        this.playControl = new PlayControl(this.mContext, true);
        this.playControl.setContainerSize(this.mOutputWidth, this.mOutputHeight);
        this.playControl.setInputOperator(this.mOperator);
        this.playControl.setOutputSize(this.mOutputWidth, this.mOutputHeight);
        this.playControl.setFitState(this.fitState);
        this.playControl.setBlurSize(this.mBlurSize, this.isUseBlurBg);
        this.playControl.setBgColor(this.mBgColor);
        this.playControl.setPlayControlListener(new PlayControl.PlayControlListener() {

            @Override
            public void onPlayControlUpdateStickerView(int curTimeMs) {
            }

            @Override
            public void onPlayControlToastMsg(String msg) {
            }

            @Override
            public void onPlayControlUpdatePlayMs(final int curTimeMs) {
            }

            @Override
            public void onPlayControlUpdatePlayIndex(final int curIndex) {
            }

            @Override
            public void onPlayControlSetTextureRotation(int rotation, boolean vx, boolean vy) {
                if (gpuRender == null) {
                    return;
                }
                // Brings any angle into 0..359 before matching. Example: -90 becomes 270.
                while (rotation < 0) {
                    rotation += 360;
                }
                rotation = rotation % 360;
                if (rotation == 90) {
                    gpuRender.setRotate(Rotation.ROTATION_90);
                } else if (rotation == 180) {
                    gpuRender.setRotate(Rotation.ROTATION_180);
                } else if (rotation == 270) {
                    gpuRender.setRotate(Rotation.ROTATION_270);
                } else {
                    gpuRender.setRotate(Rotation.NORMAL);
                }

                gpuRender.setFlipHorizontally(vx);
                gpuRender.setFlipVertically(vy);
            }

            @Override
            public void onPlayControlAudioRefreshView(int w, int h, int videoW, int videoH, String audioPath, float audioVolue, float vVolume) {
            }

            @Override
            public void onPlayControlPlay(final boolean isStop) {
            }

            @Override
            public void onPlayControlSetFilterNotRecycle(GPUImageFilter filter) {
            }

            @Override
            public void onPlayControlAdjustImageScale() {
                if (gpuRender == null) {
                    return;
                }
                gpuRender.adjustImageScaling();
            }

            @Override
            public void onPlayControlSetImageWithOutRender(Bitmap bmp) {

                if (gpuRender == null) {
                    return;
                }
                // A valid bitmap resets rotation and flips and switches the renderer to image mode
                // before the bitmap is set; a null or recycled bitmap is passed through as it is.
                if(bmp!=null&&!bmp.isRecycled()){
                    gpuRender.setRotate(Rotation.NORMAL);
                    gpuRender.setFlipHorizontally(false);
                    gpuRender.setFlipVertically(false);
                    gpuRender.switchImagePlayer(true);
                }
                gpuRender.setImageBitmap(bmp, false);
            }

            @Override
            public void onPlayControlAdjustGpuInputSize(int width, int height) {
                if (gpuRender == null) {
                    return;
                }
                gpuRender.setImageSize(width, height);
            }

            @Override
            public boolean onPlayControlSurfaceViewIsPlayImageMode() {
                if (gpuRender != null) {
                    return gpuRender.isPlayImageMode();
                }
                return false;
            }

            @Override
            public void onPlayControlAutoCleanBeforeDraw() {
                if (gpuRender != null) {
                    gpuRender.setAutoCleanBeforeDraw(true);
                }
            }

            @Override
            public void onPlayControlRequestRender() {
                if (gpuRender != null) {
                    gpuRender.requestRender();
                }
            }

            @Override
            public void onPlayControlUpdateFitState(int fitState) {
                //主要是用来同步缩放模式的，如果切换了缩放的话，预览的更新
                if (gpuRender == null) {
                    return;
                }
                // Fit states below 3 crop to fill, and the rest fit inside.
                if (fitState < 3) {
                    gpuRender.setScaleType(GPUImage.ScaleType.CENTER_CROP);
                } else {
                    gpuRender.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                }
            }

            @Override
            public void onPlayControlSwitchImagePlayer(boolean isSwitchToImagePlayer) {
                if (gpuRender != null) {
                    gpuRender.switchImagePlayer(isSwitchToImagePlayer);
                }
            }

            @Override
            public void onPlayControlResetVideoView(boolean resetVideoSource) {
            }

            @Override
            public void onPlayControlSetBgColor(int color) {
                if (gpuRender != null) {
                    gpuRender.setGpuBgColors(Color.red(color) * 1.0f / 255, Color.green(color) * 1.0f / 255, Color.blue(color) * 1.0f / 255, Color.alpha(color) * 1.0f / 255);
                }
            }
        });
        if (this.specialEffectLists != null && this.specialEffectLists.size() > 0) {
            SpecialEffectShowManager effectShowManager = new SpecialEffectShowManager();
            for (SpecialEffectRes effect : this.specialEffectLists) {
                effectShowManager.add(effect);
            }
            this.playControl.setSpecialEffectShowManager(effectShowManager);
        }
        if (this.mParticleTracks != null && this.mParticleTracks.size() > 0) {
            this.playControl.updateMagicFingerManger(this.mParticleTracks);
        }

        if(playControl!=null){
            playControl.addFunctionFilterInSaveMode(this.functionFilterHelpers);
        }



        // getNextWidthHeight keeps this aspect ratio when it shrinks the output after a failure.
        videoWidthHeightRate = 1.0f * this.mOutputWidth / this.mOutputHeight;

        isRunning = true;

        this.isSetupAudioDealThread = false;
        // Without a probe the first step runs right away on the calling thread, not through a
        // message.
        if (!this.mVideoParam.isNeedTestSupport) {
            handlerStartDeal();
            return;
        }

        // probe the encoder with the largest video input
        int maxCheckSize = 0;
        String checkFilePath = null;
        // The video input with the largest long side is used for the probe. Example: inputs of
        // 1920x1080 and 720x1280 choose the first, with 1920.
        for (InputRes input : this.mSrcList) {
            if (input != null && input.resType == 0) {
                int videoSize = 0;
                if (input.videoWidth > input.videoHeight) {
                    videoSize = input.videoWidth;
                } else {
                    videoSize = input.videoHeight;
                }
                if (videoSize > maxCheckSize) {
                    checkFilePath = input.filePath;
                    maxCheckSize = videoSize;
                }
            }
        }


        // With no video input the probe tests only the output size. Either way a supported result
        // may replace the output size before HandlerStartDeal.
        SupportTest test = new SupportTest();
        if (maxCheckSize > 0 && checkFilePath != null) {
            test.testVideoSupport(checkFilePath, this.mOutputWidth, this.mOutputHeight, mVideoParam.videoFPS, mVideoParam.videoBPS, mVideoParam.videoIFI, new SupportTest.CheckVidoeSupportListener() {
                @Override
                public void onCheckVidoeSupportSupport(int width, int height) {
                    mOutputWidth = width;
                    mOutputHeight = height;
                    videoWidthHeightRate = 1.0f * mOutputWidth / mOutputHeight;
                    playControl.setOutputSize(mOutputWidth, mOutputHeight);
                    mHandler.sendEmptyMessage(HandlerStartDeal);
                }

                @Override
                public void onCheckVidoeSupportNotSupport() {
                    mHandler.sendEmptyMessage(HandlerStop);
                }
            });
        } else {
            test.testVideoSupport(this.mOutputWidth, this.mOutputHeight, mVideoParam.videoFPS, mVideoParam.videoBPS, mVideoParam.videoIFI, new SupportTest.CheckVidoeSupportListener() {
                @Override
                public void onCheckVidoeSupportSupport(int width, int height) {
                    mOutputWidth = width;
                    mOutputHeight = height;
                    videoWidthHeightRate = 1.0f * mOutputWidth / mOutputHeight;
                    playControl.setOutputSize(mOutputWidth, mOutputHeight);
                    mHandler.sendEmptyMessage(HandlerStartDeal);
                }

                @Override
                public void onCheckVidoeSupportNotSupport() {
                    mHandler.sendEmptyMessage(HandlerStop);
                }
            });
        }
    }

    /**
     * Only marks the flow stopped and stops the mixer. Loops exit when they next check isRunning,
     * and the next handled message becomes HandlerStop, which releases everything.
     */
    public void stopSaveFlow() {
        isRunning = false;
        if (this.mAudioComposer != null) {
            this.mAudioComposer.stopDeal();
            this.mAudioComposer = null;
        }
    }

    /**
     * Builds the codecs and resets all timeline, frame-dropping and muxer-write state before the
     * first input. It stops if the encoder, its format or the muxer is missing.
     */
    public void handlerStartDeal() {
        initCodec();
        if (mVideoEncodeFormat == null || mVideoEncoder == null || mMediaMuxer == null) {
            mHandler.sendEmptyMessage(HandlerStop);
            return;
        }

        this.isStartRecordVideo = false;
        this.MuxerWriteFirstFrameTime = 0;
        this.muxerDropFrameCnt = 0;
        this.mWriteVideoTimeUsBack = -1;
        audioMixPercent = 0.4f;
        audioEndoderPercent = 0.6f;
        this.isFirstKeyFrame = false;
        this.isSkepFirstKeyFrame = false;

        this.mCurTotalProcUs = 0;
        // -1 so that the first handlerNextRes moves to index 0.
        this.mCurProcIndex = -1;
        this.mCurProcUs = 0;
        this.droppedStartFrames = -1;
        this.mCurPlayMode = 1;
        this.isStartRecordVideo = true;
        this.isStartRecordVideo = false;

        mHandler.sendEmptyMessage(HandlerNextRes);
    }

    /**
     * Advances to the next input. It adds the finished input's time to the timeline, frees the
     * clip decoder, points PlayControl at the new position and index, and applies that input's
     * fit, blur and background. Video inputs go to handlerVideoRes and the rest to
     * handlerImageRes; past the last input the video finishes.
     */
    public void handlerNextRes() {
        if (this.playControl == null) {
            return;
        }
        this.videoDecoderDone = false;
        this.isStartRecordVideo = false;
        this.mCurProcIndex++;
        // This must happen before mCurProcUs is cleared, or the finished input's duration would be
        // lost from every later timestamp.
        this.mCurTotalProcUs += this.mCurProcUs;
        this.mCurProcUs = 0;
        releaseCurVideoDecoder();
        this.playControl.setCurPlayMs(((int) (this.mCurTotalProcUs / 1000)) + 2);
        this.playControl.setCurProcIndex(this.mCurProcIndex);
        if (this.mCurProcIndex >= this.mOperator.getCount()) {
            mHandler.sendEmptyMessage(HandlerVideoFinish);
            return;
        }
        InputRes input = this.mOperator.getItem(this.mCurProcIndex);
        if (input == null) {
            mHandler.sendEmptyMessage(HandlerNextRes);
            return;
        }
        this.fitState = input.mFitState;
        this.mBlurSize = input.blurSize;
        // A blurred background is used only for fit states above 2 whose input asks for blur.
        if (input.mFitState <= 2 || !input.isBlurBg()) {
            this.isUseBlurBg = false;
        } else {
            this.isUseBlurBg = true;
        }
        this.mBgColor = input.getBgColor();
        this.playControl.setFitState(this.fitState);
        this.playControl.setBlurSize(this.mBlurSize, this.isUseBlurBg);
        this.playControl.setBgColor(this.mBgColor);
        // Inputs that are null or have an empty path are skipped by posting the next step.
        if (input.resType != 0) {
            handlerImageRes(input);
        } else if (input.filePath == null || TextUtils.isEmpty(input.filePath)) {
            mHandler.sendEmptyMessage(HandlerNextRes);
        } else {
            handlerVideoRes(input);
        }
    }

    /**
     * Opens a video input, creates its decoder, seeks to the cut start and builds its filters,
     * then posts the first decode. If the metadata or the seek fails, the input is skipped, or the
     * save stops when it is the only input.
     */
    private void handlerVideoRes(InputRes input) {
        if (this.playControl == null || input == null) {
            return;
        }

        if (getCurVideoInfo(input)) {
            if (!createVideoDecoder()) {
                if (this.mListener != null) {
                    this.mListener.onMyRecorderCreateDecoderFailure();
                }
                return;
            }
            if (this.mMediaExtractor != null && this.mVideoEncoder != null && this.mVideoDecoder != null) {
                this.droppedStartFrames = -1;
                this.mCurPlayMode = 1;
                this.videoDecoderDone = false;
                this.videoExtractorDone = false;
                // After a successful seek, timing restarts from the next counted frame and
                // playback switches to video mode.
                if (videoSeekToCutStart()) {
                    this.startProcessTimeUs = -1;
                    this.droppedStartFrames = 0;
                    this.mCurPlayMode = 0;
                    this.isWaitForSurfaceTextureAvailable = false;
                    if (this.isRunning) {
                        prepareVideoFilter(input);
                        if (gpuRender != null) {
                            int bgColor = input.bgColor;
                            gpuRender.setGpuBgColors(Color.red(bgColor) * 1.0f / 255, Color.green(bgColor) * 1.0f / 255, Color.blue(bgColor) * 1.0f / 255, Color.alpha(bgColor) * 1.0f / 255);
                        }
                        this.mHandler.sendEmptyMessage(HandlerNextVideoFrame);
                        return;
                    }
                    mHandler.sendEmptyMessage(HandlerStop);
                    return;

                }
            }
        }
        // A null source list also skips to the next input rather than stopping.
        if (this.mSrcList == null || this.mSrcList.size() > 1) {
            mHandler.sendEmptyMessage(HandlerNextRes);
        } else {
            mHandler.sendEmptyMessage(HandlerStop);
        }
    }

    /**
     * Takes PlayControl's filter group for this clip, appends the overlays, updates them for the
     * current time and hands the group to the renderer.
     */
    private void prepareVideoFilter(InputRes file) {
        if (this.playControl != null) {
            this.playControl.prepareVideoFilter(file);
            this.mFilterGroup = this.playControl.getFilterGroup();
            addSpecialEffectFilter(false);
            prepareFrame((int) ((this.mCurTotalProcUs + this.mCurProcUs) / 1000));
            this.gpuRender.setFilter(this.mFilterGroup);
        }
    }

    /**
     * Runs the decoder until one counted frame reaches the texture, the decoder is done, or the
     * flow stops. One sample is queued per pass. Frames before the cut start, and the first
     * MaxDropFrame frames after it, are still released to the surface but do not start recording.
     * When decoding ends, the input's transition follows; an exception skips to the next input.
     */
    public void decodeVideFrame() {
        if (this.videoDecoderDone) {
            return;
        }
        if (this.mMediaExtractor == null || this.mVideoDecodeFormat == null || this.mVideoDecoder == null) {
            this.mHandler.sendEmptyMessage(HandlerNextRes);
            return;
        }
        MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
        boolean firstFameReady = false;
        int noVideoFrameCnt = 0;
        // Input and output interleave: each pass may queue one sample and take at most one decoded
        // buffer.
        while (this.isRunning && !this.videoDecoderDone && !firstFameReady) {
            try {
                if (this.isRunning) {
                    if (!this.videoExtractorDone) {
                        this.videoExtractorDone = extractorToDecoder(this.mMediaExtractor, this.mVideoDecoder);
                    }
                }
                if (!this.isRunning) {
                    this.mHandler.sendEmptyMessage(HandlerStop);
                    return;
                }
                if (!this.videoDecoderDone) {

                    int decoderStatus = this.mVideoDecoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_USEC);
                    if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        mVideoDecoder.getOutputBuffers();
                    } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    } else if (decoderStatus == -1) {
                        // More than 30 consecutive output timeouts of 10 ms each end the clip as
                        // if end of stream had arrived.
                        if (noVideoFrameCnt > 30) {
                            this.videoDecoderDone = true;
                        }
                        noVideoFrameCnt++;
                    } else if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        this.mVideoDecoder.releaseOutputBuffer(decoderStatus, false);
                        noVideoFrameCnt = 0;
                    } else if ((decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        this.videoDecoderDone = true;
                        this.mVideoDecoder.releaseOutputBuffer(decoderStatus, false);
                        noVideoFrameCnt = 0;
                    } else if (decoderInfo.size < 0) {
                        this.mVideoDecoder.releaseOutputBuffer(decoderStatus, false);
                        noVideoFrameCnt = 0;
                    } else {
                        this.curProcessTimeUs = decoderInfo.presentationTimeUs;
                        // The cut start is compared in microseconds. Frames before it come from
                        // the earlier sync frame the seek landed on.
                        if (this.curProcessTimeUs >= this.mCutStartMs * 1000L) {
                            if (this.startProcessTimeUs == -1) {
                                this.startProcessTimeUs = this.curProcessTimeUs;
                            }
                            if (this.droppedStartFrames < this.MaxDropFrame) {
                                this.droppedStartFrames++;
                                this.startProcessTimeUs = this.curProcessTimeUs;
                            } else {
                                if (this.droppedStartFrames == this.MaxDropFrame) {
                                    this.droppedStartFrames++;
                                    this.startProcessTimeUs = this.curProcessTimeUs;
                                }
                                this.isStartRecordVideo = true;
                                this.isWaitForSurfaceTextureAvailable = true;
                                this.mDecodeOutputSurfaceTexture.updateTexImage();
                                firstFameReady = true;
                            }
                        }
                        // true renders the buffer to the decoder's Surface, that is, into the
                        // renderer's texture.
                        this.mVideoDecoder.releaseOutputBuffer(decoderStatus, true);
                        noVideoFrameCnt = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.mHandler.sendEmptyMessage(HandlerNextRes);
                return;
            }
        }
        // When a frame is ready nothing is posted; the frame-available callback and swapBuffers
        // continue the loop.
        if (firstFameReady) {
            return;
        } else if (!this.isRunning) {
            this.mHandler.sendEmptyMessage(HandlerStop);
        } else if (this.videoDecoderDone) {
            this.mHandler.sendEmptyMessage(HandlerCurTrans);
        }
    }

    /**
     * Frees the current clip's decoder and extractor but keeps the decode Surface, which
     * createVideoDecoder replaces.
     */
    private void releaseCurVideoDecoder() {
        this.mVideoDecodeFormat = null;

        if (this.mVideoDecoder != null) {
            try {
                this.mVideoDecoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.mVideoDecoder.release();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            this.mVideoDecoder = null;
        }

        if (this.mMediaExtractor != null) {
            try {
                this.mMediaExtractor.release();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            this.mMediaExtractor = null;
        }
    }

    /**
     * Draws an image input frame by frame. Its timeline time comes from a fixed frame step, not
     * from decoding, and it covers totalShowMs minus the transition time before handing over to
     * handlerCurTrans.
     */
    private void handlerImageRes(InputRes input) {
        if (this.playControl == null) {
            return;
        } else if (input == null || (input.resType < 1 && input.resType > 4)) {
            this.mHandler.sendEmptyMessage(HandlerNextRes);
            return;
        }
        this.droppedStartFrames = -1;
        if (this.playControl.prepareNormalFilter()) {
            this.mFilterGroup = this.playControl.getFilterGroup();
            addSpecialEffectFilter(false);
            prepareFrame((int) ((this.mCurTotalProcUs + this.mCurProcUs) / 1000));
            this.playControl.setFilterProc(0.0f, (int) ((this.mCurTotalProcUs + this.mCurProcUs) / 1000));
            this.gpuRender.setFilter(this.mFilterGroup);
            makeCurrent();
            this.mVideoEncoderNoOutputBufferCnt = 0;
            // The first input sets the clip start to 0 so the frame-available progress has a base.
            if (this.mCurProcIndex == 0) {
                this.startProcessTimeUs = 0;
            }
            this.droppedStartFrames = -1;
            this.isStartRecordVideo = true;
            this.droppedStartFrames = this.MaxDropFrame + 1;
            this.mCurPlayMode = 1;

            this.mCurProcUs = 0;

            int noRenderFrameCnt = 0;
            // Renders up to ten frames while the muxer has not started, giving the encoder frames
            // so it can report its output format and start the muxer.
            while (!this.mMuxerStarted && noRenderFrameCnt < 10) {
                noRenderFrameCnt++;
                makeCurrent();
                this.gpuRender.requestRender();
            }

            int totalMs = input.totalShowMs;
            int transTimeMs = input.getTransTime();
            float proc = 0;
            // Integer step. Example: 30 fps gives 33 ms, so the timeline advances 33 ms per frame.
            int frameIntervalMs = 1000 / this.mVideoParam.videoFPS;
            while (this.isRunning && proc <= 1.0f) {
                // Example: totalShowMs 3000 and transition 500 give a 2500 ms span. Frames are
                // drawn at 0, 33, ..., 2475 ms, and the loop breaks after 76 renders, when
                // mCurProcUs reaches 2508 ms.
                proc = (((int) (this.mCurProcUs / 1000)) * 1.0f) / (totalMs - transTimeMs);
                float curProc = proc;
                if (curProc < 0.0f) {
                    curProc = 0.0f;
                }
                if (curProc > 1.0f) {
                    curProc = 1.0f;
                }
                this.playControl.setFilterProc(curProc, (int) ((this.mCurTotalProcUs + this.mCurProcUs) / 1000));
                this.mVideoEncoderNoOutputBufferCnt = 0;

                this.gpuRender.requestRender();
                this.mCurProcUs += frameIntervalMs * 1000;
                if ((this.mCurProcUs / 1000) > totalMs - transTimeMs) {
                    break;
                }
            }
            // On success the transition always follows; a failed filter setup stops the save.
            if (this.isRunning) {
                mHandler.sendEmptyMessage(HandlerCurTrans);
            } else {
                mHandler.sendEmptyMessage(HandlerStop);
            }
        } else {
            mHandler.sendEmptyMessage(HandlerStop);
        }
    }

    /**
     * Draws the transition that ends the current input. It continues from the input's elapsed
     * time, so its progress is 0 at totalShowMs minus the transition time and 1 at totalShowMs.
     * The last input, a missing transition, zero time or the "none" transition go straight to the
     * next input.
     */
    public void handlerCurTrans() {
        if (this.playControl == null) {
            return;
        }
        this.isStartRecordVideo = false;
        this.videoDecoderDone = false;
        InputRes input = this.mOperator.getItem(this.mCurProcIndex);
        // The last input has nothing to blend into.
        if (input == null || this.mCurProcIndex == this.mOperator.getCount() - 1) {
            mHandler.sendEmptyMessage(HandlerNextRes);
            return;
        }
        TransRes res = input.getTransRes();
        if (res == null || input.getTransTime() <= 0 || res.getTransNameResId() == R.string.trans_none) {
            mHandler.sendEmptyMessage(HandlerNextRes);
            return;
        }
        this.droppedStartFrames = 0;
        if (this.playControl.prepareTransFilter()) {
            this.mFilterGroup = this.playControl.getFilterGroup();
            addSpecialEffectFilter(false);
            prepareFrame((int) ((this.mCurTotalProcUs + this.mCurProcUs) / 1000));
            this.gpuRender.setFilter(this.mFilterGroup);
            makeCurrent();
            this.droppedStartFrames = this.MaxDropFrame + 1;
            this.mCurPlayMode = 1;
            this.isStartRecordVideo = true;
            int transTimeMs = input.getTransTime();
            // Example: totalShowMs 3000 and transition 500 give a start of 2500. Continuing at
            // 2508 ms gives progress 8/500 = 0.016, and drawing ends once mCurProcUs passes 3000
            // ms.
            int totalMs = input.totalShowMs - transTimeMs;
            float proc = 0;
            int frameIntervalMs = 1000 / this.mVideoParam.videoFPS;
            while (this.isRunning && proc <= 1.0f) {
                proc = (((int) (this.mCurProcUs / 1000)) - totalMs) * 1.0f / transTimeMs;
                float curProc = proc;
                if (curProc < 0.0f) {
                    curProc = 0.0f;
                }
                if (curProc > 1.0f) {
                    curProc = 1.0f;
                }
                this.playControl.setFilterProc(curProc, (int) ((this.mCurTotalProcUs + this.mCurProcUs) / 1000));
                this.mVideoEncoderNoOutputBufferCnt = 0;

                this.gpuRender.requestRender();
                this.mCurProcUs += frameIntervalMs * 1000;
                if ((this.mCurProcUs / 1000) > input.totalShowMs) {
                    break;
                }
            }
            if (!this.isRunning) {
                mHandler.sendEmptyMessage(HandlerStop);
                return;
            }
        }
        mHandler.sendEmptyMessage(HandlerNextRes);
    }

    /**
     * Sent once the muxer started with an audio track. It resets the audio write state and starts
     * the mix on its own thread, once per save; without an audio encoder it goes straight to the
     * silent path.
     */
    public void handlerAudio() {
        if (!this.isRunning) {
            return;
        }
        if (this.mAudioEncodeFormat == null || this.mAudioEncoder == null) {
            mHandler.sendEmptyMessage(HandlerAudioMixStop);
            return;
        }
        this.isEncoderAudioFinish = false;
        this.mWriteAudioTimeUsBack = -1;

        if (!isSetupAudioDealThread) {
            isSetupAudioDealThread = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    waitForAudioDealFinish = false;
                    mixAudioResult = 0;
                    handlerAudioMix();
                }
            }).start();
        }
    }

    /**
     * Chooses between the mixed WAV (result 2) and silence (any other result).
     */
    public void handlerAudioEncoder() {

        if (mixAudioResult == 2) {
            handlerAudioMixFinish();
        } else {
            handlerAudioMixStop();
        }
    }

    /**
     * Used when no mixed audio exists. It queues two zeroed 8192-byte buffers at 100000 and 200000
     * µs and then end of stream, draining in between. drainAudioEncoder writes only what falls
     * within the video's length.
     */
    private void handlerAudioMixStop() {
        if (!this.isRunning) {
            mHandler.sendEmptyMessage(HandlerStop);
            return;
        } else if (this.mAudioEncodeFormat == null || this.mAudioEncoder == null || this.mAudioMuxerTrackIndex == -1) {
            return;
        }

        this.audioWriteFrameCnt = 0;
        this.isEncoderAudioFinish = false;

        // feed a few silent frames followed by end of stream
        while (this.isRunning && this.audioWriteFrameCnt < 3) {
            try {
                ByteBuffer byteBuffer = null;
                int encoderInputBufferIndex = this.mAudioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
                // Without a free input buffer it drains every fifth try to free one, and gives up
                // after 50 tries.
                if (encoderInputBufferIndex == -1) {
                    this.noAudioEncodeInputBufferCnt++;
                    if (this.noAudioEncodeInputBufferCnt % 5 == 0) {
                        drainAudioEncoder(false);
                    }
                    if (this.noAudioEncodeInputBufferCnt >= 50) {
                        break;
                    }
                } else {
                    this.audioWriteFrameCnt++;
                    // The third buffer carries end of stream instead of data.
                    if (this.audioWriteFrameCnt == 3) {
                        this.mAudioEncoder.queueInputBuffer(encoderInputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        this.noAudioEncodeInputBufferCnt = 0;
                        int size = 8192;
                        byte[] bytes = new byte[size];
                        for (int i = 0; i < size; i++) {
                            bytes[i] = 0;
                        }
                        byteBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
                        byteBuffer.put(bytes).position(0);
                        byteBuffer.limit(size);
                        // Flag 1 is MediaCodec.BUFFER_FLAG_KEY_FRAME.
                        long presentationTimeUs = this.audioWriteFrameCnt * 100000;
                        this.mAudioEncoder.queueInputBuffer(encoderInputBufferIndex, 0, size, presentationTimeUs, 1);
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                        }
                        drainAudioEncoder(false);
                    }
                }
            } catch (Exception e4) {
                e4.printStackTrace();
                Log.e(TAG, "HandlerStop handlerAudioMixStop!");
                mHandler.sendEmptyMessage(HandlerStop);
                return;
            }
        }
        // The final drain runs until end of stream or audio passes the video's end, and only then
        // is the audio marked finished.
        if (this.isRunning) {
            drainAudioEncoder(true);
        }
        if (this.isRunning) {
            Log.e(TAG, "HandlerAudioFinish handlerAudioMixStop!");
            mHandler.sendEmptyMessage(HandlerAudioFinish);
        }
    }
    
    /**
     * Streams the mixed WAV into the AAC encoder, filling each input buffer completely. It stops
     * feeding once the encoded audio is longer than the video and then sends end of stream. File
     * errors stop the save; success, or missing audio state, leads to HandlerAudioFinish.
     */
    private void handlerAudioMixFinish() {

        if (!this.isRunning) {
            mHandler.sendEmptyMessage(HandlerStop);
            return;
        } else if (!TextUtils.isEmpty(this.mMixAudioFileName) && this.mAudioEncodeFormat != null && this.mAudioEncoder != null && this.mAudioMuxerTrackIndex != -1) {

            boolean isHaveError = true;

            FileInputStream fi = null;
            try {
                this.isEncoderAudioFinish = false;
                fi = new FileInputStream(this.mMixAudioFileName);

                int totalBytesEncoded = 0;
                long encodedUs = 0;
                int noInputBufferCnt = 0;

                ByteBuffer[] codecInputBuffers = mAudioEncoder.getInputBuffers();
                int inputBufferIndex;
                boolean outputEOS = false;

                byte[] headerBuffer = new byte[44]; // skip the wav header
                int headerBytesRead = fi.read(headerBuffer);
                // A file shorter than the header goes straight to end of stream.
                boolean inputEOS = (headerBytesRead == -1);
                boolean encodedLongEnough = false;

                byte[] encodeBuffer = new byte[2048 * 2];

                while (this.isRunning && !outputEOS) {
                    inputBufferIndex = mAudioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inputBufferIndex >= 0) {
                        final ByteBuffer inputBuffer = codecInputBuffers[inputBufferIndex];
                        inputBuffer.clear();
                        final int sizeToRead = inputBuffer.remaining();
                        // The read buffer is resized to the input buffer's capacity so that each
                        // read fills exactly one codec buffer.
                        if (encodeBuffer.length != sizeToRead) {
                            encodeBuffer = new byte[sizeToRead];
                        }
                        int bufferBytesRead = 0;
                        if (!inputEOS && !encodedLongEnough) {
                            bufferBytesRead = fi.read(encodeBuffer);
                            if (bufferBytesRead == -1) { // -1 implies EOS
                                inputEOS = true;
                            }
                        }
                        if (!inputEOS && !encodedLongEnough) {
                            inputBuffer.put(encodeBuffer, 0, bufferBytesRead);
                            totalBytesEncoded += bufferBytesRead;
                            // Each buffer is stamped with the time of the bytes before it.
                            // Example: after 4096 bytes, 4096/2/2 = 1024 frames, so 1024/44100 s ≈
                            // 23219 µs stamps the next buffer.
                            mAudioEncoder.queueInputBuffer(inputBufferIndex, 0, bufferBytesRead, encodedUs, 0);

                            // 16-bit stereo samples
                            encodedUs = (long) (totalBytesEncoded / 2.0 / 2.0 * 1000000.0 / audioBytesPerSample);

                            // Feeding one buffer past the video's end gives drainAudioEncoder a
                            // sample that is later than the video, which marks audio finished.
                            if (encodedUs > this.mWriteVideoTimeUsBack) {
                                encodedLongEnough = true;
                            }

                        } else {
                            // The end-of-stream buffer also ends the loop; the encoder's last
                            // output is collected by the final drain.
                            mAudioEncoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            outputEOS = true;
                            encodedLongEnough = true;
                        }
                        drainAudioEncoder(false);
                        noInputBufferCnt = 0;
                    } else {
                        noInputBufferCnt++;
                        if (noInputBufferCnt % 3 == 0) {
                            drainAudioEncoder(false);
                        }
                    }
                }

                // The final drain writes the remaining output up to the end of the video.
                drainAudioEncoder(true);
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                isHaveError = false;
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                isHaveError = true;
            } catch (IOException e) {
                e.printStackTrace();
                if (fi != null) {
                    try {
                        fi.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                isHaveError = true;
            }

            if(isHaveError){
                this.mHandler.sendEmptyMessage(HandlerStop);
                return;
            }

        }

        mHandler.sendEmptyMessage(HandlerAudioFinish);
    }

    /**
     * Runs on the mix thread. Each video input's own audio is placed at its start on the timeline,
     * with its volume and cut, and the background track from 0, optionally looped. The mixer
     * writes a 44.1 kHz stereo WAV for the whole timeline; its outcome returns to the handler as
     * HandlerAudioMixFinish or HandlerAudioMixStop.
     */
    public void handlerAudioMix() {
        if (this.mSrcList == null || this.mSrcList.size() <= 0 || this.mOperator == null || this.mOutputFilePath == null) {
            mHandler.sendEmptyMessage(HandlerAudioMixStop);
            return;
        }
        int duration = this.mOperator.getTotalTimeMs();
        if (duration <= 0) {
            mHandler.sendEmptyMessage(HandlerAudioMixStop);
            return;
        }
        // Without a tmpDirPath, a "Temp" folder next to the output is used, or ".tmp" in external
        // storage when the output path has no parent directory.
        String workPath = this.mVideoParam.tmpDirPath;
        if (workPath == null) {
            int index = this.mOutputFilePath.lastIndexOf(File.separator);
            if (index > 0) {
                workPath = this.mOutputFilePath.substring(0, index) + File.separator + "Temp";
            } else {
                workPath = Environment.getExternalStorageDirectory() + "/.tmp";
            }
        }
        try {
            File tmpFile = new File(workPath);
            if (!tmpFile.exists()) {
                tmpFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<AudioComposeItem> composeList = new ArrayList<AudioComposeItem>();
        AudioComposeItem curItem = null;
        for (InputRes cmpItem : this.mSrcList) {
            if (cmpItem != null && cmpItem.resType == 0) {
                curItem = new AudioComposeItem();
                curItem.fileName = cmpItem.filePath;
                // Each clip's audio is placed 10 ms before its start, clamped at 0.
                curItem.composeStartMs = this.mOperator.getItemResStartMs(cmpItem) - 10;
                if (curItem.composeStartMs < 0) {
                    curItem.composeStartMs = 0;
                }
                curItem.audioVolume = cmpItem.videoVolume;
                curItem.mCutStartMs = (int) cmpItem.cutStartTimeMs;
                curItem.mCutEndMs = (int) cmpItem.cutEndTimeMs;
                curItem.isRepeat = false;
                composeList.add(curItem);
            }
        }
        if (this.mAudioPath != null) {
            curItem = new AudioComposeItem();
            curItem.fileName = this.mAudioPath;
            curItem.composeStartMs = 0;
            curItem.audioVolume = this.mAudioVolume;
            curItem.mCutStartMs = this.mAudioCutStartMs;
            curItem.mCutEndMs = this.mAudioCutEndMs;
            curItem.isRepeat = this.mAudioCycle;
            composeList.add(curItem);
        }
        if (composeList.size() == 0) {
            mHandler.sendEmptyMessage(HandlerAudioMixStop);
            return;
        }
        // The name comes from a fixed string, so each save reuses and overwrites the same
        // temporary path.
        this.mMixAudioFileName = workPath + File.separator + MD5Util.getMD5Str("AudioDealTmp") + ".wav";
        AudioConvertParam cvtParam = new AudioConvertParam();
        cvtParam.outputFileName = this.mMixAudioFileName;
        cvtParam.outputSampleRate = 44100;
        cvtParam.outputChannels = 2;
        cvtParam.outputSampleFmt = 2;
        cvtParam.audioList = composeList;
        cvtParam.durationMs = this.mOperator.getTotalTimeMs();
        this.mAudioComposer = new AudioCompose(this.mContext, cvtParam, workPath);
        this.mAudioComposer.setAudioComposeListener(new AudioCompose.AudioComposeListener() {
            @Override
            public void onAudioComposeStartProc() {
            }

            @Override
            public void onAudioComposeProcStep(float proc) {
                // Progress callbacks may come from the mixer's thread, so they are throttled to
                // one every 500 ms and posted to the handler thread.
                long curTimeMs = System.currentTimeMillis();
                if (curTimeMs - mAudioComposerProcStepTimeMsBak > 500) {
                    mAudioComposerProcStepTimeMsBak = curTimeMs;
                    final float finalProc = proc;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Service--", "updateProcStep-333--");
                            updateProcStep(1, finalProc);
                        }
                    });
                }
            }

            @Override
            public void onAudioComposeStopProc() {
                mAudioComposer = null;

                mHandler.sendEmptyMessage(HandlerAudioMixStop);
            }

            // The mixer's reported file name replaces the planned one, and that file is the one
            // handlerAudioMixFinish reads.
            @Override
            public void onAudioComposeProcFinish(String composeFileName) {
                mMixAudioFileName = composeFileName;
                mAudioComposer = null;

                mHandler.sendEmptyMessage(HandlerAudioMixFinish);
            }
        });
        this.mAudioComposer.startDeal();
    }

    /**
     * Combines the phases into one fraction and sends it at most once every 300 ms; calls within
     * that time are dropped. Step 0 is video, step 1 is the mix and step 2 is audio encoding, with
     * video taking videoProcPercent and audio the rest, split 0.4 for the mix and 0.6 for
     * encoding.
     */
    public void updateProcStep(int step, float proc) {
        if (this.mListener != null) {
            long curTimeMs = System.currentTimeMillis();
            if (curTimeMs - this.backProcTimeMs > 300) {
                this.backProcTimeMs = curTimeMs;
                float endProc = 0;
                if (proc < 0) {
                    proc = 0;
                } else if (proc > 1) {
                    proc = 1;
                }
                if (step <= 0) {
                    endProc = proc * this.videoProcPercent;
                } else if (step == 1) {
                    // Mix progress that arrives before video finished is not shown. The first
                    // value after it becomes the base, and the rest of the mix is rescaled.
                    // Example: base 0.6 and proc 0.8 give 0.7 + 0.4 × 0.5 × 0.3 = 0.76.
                    if (!isFinishVideo) {
                        this.backFirstVideoFinishProc = 0;
                        return;
                    } else {

                        if (this.backFirstVideoFinishProc == 0) {
                            this.backFirstVideoFinishProc = proc;
                        }
                        endProc = this.videoProcPercent + this.audioMixPercent * (((proc - this.backFirstVideoFinishProc) / (1 - this.backFirstVideoFinishProc))) * this.audioProcPercent;
                    }
                } else {
                    // Encoding starts from the share of the mix left when video ended. Example:
                    // base 0.6 gives 0.4 × 0.4 = 0.16, so proc 0.5 reports 0.7 + (0.16 + 0.5 ×
                    // 0.84) × 0.3 = 0.874.
                    float audioMixFinishProc = 0;
                    if (this.backFirstVideoFinishProc > 0) {
                        audioMixFinishProc = this.audioMixPercent * (1 - this.backFirstVideoFinishProc);
                    }
                    endProc = this.videoProcPercent + (audioMixFinishProc + proc * (1 - audioMixFinishProc)) * this.audioProcPercent;
                }
                this.mListener.onMyRecorderProcessing(endProc);
            }
        }
    }

    float audioProcPercent = 0;
    float audioMixPercent = 0.4f;
    float audioEndoderPercent = 0.6f;

    /**
     * Picks the next smaller standard long side below the current one and keeps the aspect ratio.
     * Example: 1920x1080 gives 1280x720, and a portrait 1080x1920 gives 720x1280.
     */
    public void getNextWidthHeight() {
        int identifyWidth = mOutputWidth;
        int identifyHeight = mOutputHeight;

        identifyWidth = identifyWidth>identifyHeight?identifyWidth:identifyHeight;


        // At 640 or below the size becomes 0x0, which the decoder-failure retry treats as the end
        // of retries.
        if(identifyWidth>1920){
            identifyWidth = 1920;
        }else if(identifyWidth>1280){
            identifyWidth = 1280;
        }else if(identifyWidth>720){
            identifyWidth = 720;
        }else if(identifyWidth>640){
            identifyWidth = 640;
        }else{
            identifyWidth = 0;
        }
        int widthDes = identifyWidth;
        int heightDes = (int) (identifyWidth * 1.0f / videoWidthHeightRate);


        // For portrait output the height is capped at the chosen size instead. Example: ratio
        // 0.5625 at 1280 gives a height of 2275, so the result becomes 720x1280.
        if(heightDes>identifyWidth){
            widthDes = (int) (identifyWidth*videoWidthHeightRate);
            heightDes = identifyWidth;
        }


        if (heightDes % 2 == 1) {
            heightDes--;
        }
        if (widthDes % 2 == 1) {
            widthDes--;
        }

        this.mOutputWidth = widthDes;
        this.mOutputHeight = heightDes;

    }

    /**
     * Bits per second from pixels times frame rate, times 0.07 and then 3 (or 4 below Lollipop),
     * rounded up to a multiple of 64. Example: 1280 × 720 × 30 × 0.07 × 3 = 5,806,080, already a
     * multiple of 64.
     */
    private int calcBitrate(int width, int height) {
        final float bpp = 0.07f;
        int bitrate = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bitrate = (int) (width * height * mVideoParam.videoFPS * 1.0f * bpp * 3);
        } else {
            bitrate = (int) (width * height * mVideoParam.videoFPS * 1.0f * bpp * 4);
        }
        if (bitrate % 64 != 0) {
            bitrate += 64 - bitrate % 64;
        }
        return bitrate;
    }

    /**
     * These bodies are empty, so calling any of them does nothing.
     */
    private void ____________________Gif________________() {
    }

    private void ________________________Codec_______________() {
    }

    private void ____________________effect_sticker________________() {
    }

    private void ____________________save_audio________________() {
    }

    private void ____________________save_flow________________() {
    }
}
