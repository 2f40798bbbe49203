/*
 * Probes whether the device can decode given video files onto a GPU-backed Surface and encode AVC
 * at a given size, stepping the size down until a pass or until the sizes run out. Decoder tests
 * are asynchronous: testVideoDecoder stores the paths and builds a GPUVideoRenderer, whose
 * onSurfaceTextureCreated callback wraps the texture in a Surface and posts a message so that
 * startTest runs on the Handler's thread and reports through mListener. The file-based
 * testVideoSupport installs its own mListener; after a decode pass it tries an encoder, and on any
 * failure it calls getNextWidthHeight and restarts the decoder test. The size-only overload loops
 * over encoder tests synchronously. initVideoCodecInfo must run before getVideoAvcSupportInfo and
 * isSupportBitrateVbrMode, which read the capability fields it fills.
 */
package org.cynefen.lib.filter.gpu.utils;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.cynefen.mediautils.utils.VideoInfo;

/**
 * 测试本机是否支持制定的视频编码相关功能。
 *
 * @hide
 */
public class SupportTest
        extends UtilsBase
        implements GPUVideoRenderer.OnSurfaceTextureFrameAvailableListener {
    private static final boolean isShowDebugInfo = false;
    /**
     * Receives decoder-test results; the file-based testVideoSupport replaces it with its own
     * listener, so a listener set earlier is lost after that call.
     */
    public SupportTestListener mListener;
    /**
     * These codec info and capability fields are filled by initVideoCodecInfo from the last
     * matching codec in list order, and reset to null at the start of each of its calls.
     */
    MediaCodecInfo mDeCodecInfo = null;
    MediaCodecInfo mEnCodecInfo = null;
    MediaCodecInfo.EncoderCapabilities mEncoderCapabilities = null;
    /**
     * Paths checked by startTest; set only by testVideoDecoder when its arguments pass validation.
     */
    List<String> mFilePathList = null;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * object, so startTest and the -3 report run on that thread; construction throws if that
     * thread has no Looper.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0x1000 is posted once a Surface exists; 0x1001 is posted when the renderer delivered
            // a null texture.
            if (msg.what == 0x1000) {
                startTest();
            } else if (msg.what == 0x1001 && mListener != null) {
                mListener.onSupportTestListenerNotSupport(-3);
            }
        }
    };
    int mOutputHeight = 0;
    int mOutputWidth = 0;
    Surface mSurface = null;
    MediaCodecInfo.VideoCapabilities mVideoDecodeCapabilities = null;
    MediaCodecInfo.VideoCapabilities mVideoEncodeCapabilities = null;
    /**
     * Current candidate size, shared by the test methods, the anonymous listener and
     * getNextWidthHeight; each step-down overwrites it.
     */
    int testOutputHeight = 0;
    int testOutputWidth = 0;
    long testStart = 0;
    /**
     * Width divided by height of the first requested size, kept fixed so every step-down keeps the
     * same aspect ratio; for 2000x1000 it is 2.0.
     */
    float videoWidthHeightRate = 0;

    public void setSupportTestListener(SupportTestListener supportTestListener) {
        mListener = supportTestListener;
    }

    /**
     * 测试该设备是否支持不低于用户期望的解码能力.
     *
     * @param videoUrls    视频路径
     * @param outputWidth  期望的输出宽度
     * @param outputHeight 期望的输出高度
     */
    public void testVideoDecoder(String videoUrls, int outputWidth, int outputHeight) {
        // A single path is wrapped in a one-element list; null reports -2 instead of throwing.
        if (videoUrls != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(videoUrls);
            testVideoDecoder(list, outputWidth, outputHeight);
        } else if (mListener != null) {
            mListener.onSupportTestListenerNotSupport(-2);
        }
    }

    /**
     * 测试该设备是否支持不低于用户期望的解码能力.
     *
     * @param videoUrls    视频路径
     * @param outputWidth  期望的输出宽度
     * @param outputHeight 期望的输出高度
     */
    public void testVideoDecoder(List<String> videoUrls, int outputWidth, int outputHeight) {
        // Sizes of 10 or less count as invalid (-2), which is also how a step-down chain ends once
        // getNextWidthHeight yields 0x0.
        if (videoUrls == null || videoUrls.size() == 0 || outputWidth <= 10 || outputHeight <= 10) {
            if (mListener != null) {
                mListener.onSupportTestListenerNotSupport(-2);
            }
        } else {
            // Parameters are stored before the renderer is built because startTest reads them
            // later, from the Handler message.
            mFilePathList = videoUrls;
            mOutputWidth = outputWidth;
            mOutputHeight = outputHeight;
            // Returns at once; the result arrives only after onSurfaceTextureCreated fires and the
            // posted message runs startTest.
            createSurfaceTexture(outputWidth, outputHeight);
        }
    }

    /**
     * Opens each stored path, selects its video track and tries to create, configure and start a
     * decoder that renders to mSurface, releasing the codec and extractor after every path.
     * queryCode starts at the sentinel 0x1024 and any failure overwrites it, so a pass needs every
     * path to succeed, and a failure reports only the last failing path. Example for paths [a, b]
     * where b has no video track: queryCode becomes 100 + 1 = 101.
     */
    public void startTest() {
        if (mFilePathList == null || mFilePathList.size() == 0) {
            if (mListener != null) {
                mListener.onSupportTestListenerNotSupport(-2);
            }
        } else if (mSurface != null) {
            MediaCodec mediaCodec;

            int queryCode = 0x1024;
            for (String path : mFilePathList) {
                mediaCodec = null;
                MediaExtractor mediaExtractor = new MediaExtractor();
                try {
                    mediaExtractor.setDataSource(path);
                    MediaFormat videoFormat = null;
                    // Every video track is selected; if a file has several, videoFormat ends up as
                    // the last one.
                    for (int index = 0; index < mediaExtractor.getTrackCount(); index++) {
                        MediaFormat format = mediaExtractor.getTrackFormat(index);
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime.startsWith("video/")) {
                            mediaExtractor.selectTrack(index);
                            videoFormat = format;
                        }
                    }
                    // No video track: report 100 + index and skip the decoder step.
                    if (videoFormat == null) {
                        queryCode = 100 + mFilePathList.indexOf(path);
                        continue;
                    }
                    if (!videoFormat.containsKey(MediaFormat.KEY_MIME)) {
                        queryCode = 100 + mFilePathList.indexOf(path);
                        continue;
                    }
                    String type = videoFormat.getString(MediaFormat.KEY_MIME);
                    if (type != null) {
                        try {
                            // A failure in create, configure or start gives 200 + index; the
                            // finally block still releases whatever was created.
                            mediaCodec = MediaCodec.createDecoderByType(type);
                            mediaCodec.configure(videoFormat, mSurface, null, 0);
                            mediaCodec.start();
                        } catch (Exception e) {
                            queryCode = 200 + mFilePathList.indexOf(path);
                        }
                    } else {
                        queryCode = 100 + mFilePathList.indexOf(path);
                        continue;
                    }
                } catch (Exception e) {
                    // Errors outside the decoder step, such as setDataSource failing on an
                    // unreadable path, report the bare index, so the first path gives 0.
                    queryCode = mFilePathList.indexOf(path);
                    continue;
                } finally {
                    // Runs after continue as well, so each path's codec and extractor are freed
                    // before the next path; stop and release errors are ignored so that one bad
                    // codec cannot end the loop.
                    if (mediaCodec != null) {
                        try {
                            mediaCodec.stop();
                        } catch (Exception e) {
                        }
                        try {
                            mediaCodec.release();
                        } catch (Exception e) {
                        }
                    }
                    try {
                        mediaExtractor.release();
                    } catch (Exception e) {
                    }
                }
            }
            // Resources are already freed here, so returning without a listener loses only the
            // result.
            if (mListener == null) {
                return;
            }
            if (queryCode == 0x1024) {
                mListener.onSupportTestListenerSupport();
            } else {
                mListener.onSupportTestListenerNotSupport(queryCode);
            }
        } else if (mListener != null) {
            mListener.onSupportTestListenerNotSupport(-3);
        }
    }

    //~ ↓↓↓↓↓↓ gl env ================================================================================================

    private void createSurfaceTexture(int width, int height) {
        // Builds a renderer with an empty filter group at the requested size and registers this
        // object for its texture; the renderer is held only in a local, and the result comes back
        // through onSurfaceTextureCreated.
        GPUImageFilterGroup filterGroup;
        GPUVideoRenderer mRenderer;
        // step 1. create renderer.
        filterGroup = new GPUImageFilterGroup(new ArrayList<>());
        mRenderer = new GPUVideoRenderer(this, filterGroup, width, height, width, height);
        // step 2. set surface texture.
        mRenderer.setUpSurfaceTexture(this);
        // step 3. start.
        mRenderer.requestRender();
    }

    //~ ↓↓↓↓↓↓ encoder ================================================================================================

    /**
     * 测试设备是否支持目标编码能力。
     */
    public boolean testSupportVideoEncoder(String mimeType, int outputWidth, int outputHeight, int outputFps, int outputBitrate, int outputKeyRate, boolean inputSurface) {
        // Returns true only if an encoder for mimeType can be created, configured with this
        // format, given an input Surface when inputSurface is set, and started; any exception
        // during setup yields false. The format is built with the AVC mime type, while the encoder
        // is looked up by mimeType.
        InputSurface surface = null;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outputWidth, outputHeight);
        // Surface input takes COLOR_FormatSurface in the format; byte-buffer tests leave the color
        // format unset.
        if (inputSurface) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        }
        format.setInteger(MediaFormat.KEY_BIT_RATE, outputBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, outputFps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, outputKeyRate);
        MediaCodec encoder = null;
        boolean support = true;
        try {
            encoder = MediaCodec.createEncoderByType(mimeType);
            encoder.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            //    gl 渲染使用 surface
            if (inputSurface) surface = new InputSurface(encoder.createInputSurface());
            encoder.start();
        } catch (Exception e) {
            support = false;
        }
        // stop is called only while support is still true, which means start succeeded; a codec
        // that failed during setup is only released. The input surface wrapper is released before
        // the encoder that created it.
        if (encoder != null) {
            if (support) {
                try {
                    encoder.stop();
                } catch (Exception e) {
                }
            }
            if (surface != null)
                surface.release();
            try {
                encoder.release();
            } catch (Exception e) {
            }
        }
        return support;
    }

    //~ ↓↓↓↓↓↓ opengl ================================================================================================

    @Override
    public void onSurfaceTextureFrameAvailable() {

    }

    /**
     * Any Surface from an earlier test is released first. The new texture is then wrapped, and
     * startTest is scheduled through the Handler instead of running on the renderer's callback
     * thread; a null texture schedules the -3 report instead.
     */
    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        if (mSurface != null) {
            mSurface.release();
        }
        if (surfaceTexture != null) {
            mSurface = new Surface(surfaceTexture);
            mHandler.sendEmptyMessage(0x1000);
        } else {
            mSurface = null;
            mHandler.sendEmptyMessage(0x1001);
        }
    }

    public void release() {

    }

    @Override
    public void swapBuffers() {

    }

    //~ ↓↓↓↓↓↓ Api 21 ================================================================================================

    private void _____________________Api_21_______________() {}

    /**
     * 初始化需要使用到的对象
     *
     * @param type
     */
    public boolean initVideoCodecInfo(String type) {
        // Returns true only when both an encoder and a decoder for type expose video capabilities,
        // so an audio type or an empty string gives false. Every cached field is cleared first, so
        // a failed call never leaves values from an earlier type. With several matching codecs,
        // the last one in the list wins for each direction. MediaCodecList(ALL_CODECS) and
        // getCodecInfos need API 21.
        mVideoEncodeCapabilities = null;
        mVideoDecodeCapabilities = null;
        mEncoderCapabilities = null;
        mEnCodecInfo = null;
        mDeCodecInfo = null;
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] infos = mediaCodecList.getCodecInfos();
        if (infos != null) {
            for (MediaCodecInfo mediaCodecInfo : infos) {
                String[] strings = mediaCodecInfo.getSupportedTypes();
                for (int min = 0; min < strings.length; min++) {
                    // Type names are matched with equals, so the string must match the codec's
                    // type exactly, including case.
                    if (strings[min].equals(type)) {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(strings[min]);
                        if (mediaCodecInfo.isEncoder()) {
                            mEnCodecInfo = mediaCodecInfo;
                            mVideoEncodeCapabilities = codecCapabilities.getVideoCapabilities();
                            mEncoderCapabilities = codecCapabilities.getEncoderCapabilities();
                        } else {
                            mDeCodecInfo = mediaCodecInfo;
                            mVideoDecodeCapabilities = codecCapabilities.getVideoCapabilities();
                        }
                    }
                }
            }
        }
        return !(mVideoDecodeCapabilities == null || mVideoEncodeCapabilities == null);
    }

    /**
     * 获取较为常用的具体数据。 用户可以使用获取到的数据自己判定进一步的结果。
     */
    public Map<String, String> getVideoAvcSupportInfo() {
        // Merges the encoder map (En_ keys) with the decoder map (De_ keys); the prefixes keep the
        // keys apart, so putAll never overwrites an entry. Returns null only when
        // initVideoCodecInfo found neither side.
        Map<String, String> encode = getVideoAvcSupportInfo(mVideoEncodeCapabilities, true);
        Map<String, String> decode = getVideoAvcSupportInfo(mVideoDecodeCapabilities, false);
        if (encode == null && decode == null) {
            return null;
        }
        if (encode == null) {
            return decode;
        }
        if (decode == null) {
            return encode;
        }
        encode.putAll(decode);
        return encode;
    }

    /**
     * 获取较为常用的具体数据。 用户可以使用获取到的数据自己判定进一步的结果。
     *
     * @param capabilities VideoCapabilities对象
     * @param isEncode     true=编码，false=解码
     */
    private Map<String, String> getVideoAvcSupportInfo(MediaCodecInfo.VideoCapabilities capabilities, boolean isEncode) {
        // Builds string entries, prefixed En_ or De_, for the bitrate, frame-rate, width and
        // height ranges, the alignments, and ranges at fixed sizes. Height_<n>_L/_U hold the
        // supported widths when the height is n, and Width_<n>_L/_U hold the supported heights
        // when the width is n. Sizes the codec rejects throw IllegalArgumentException and are
        // skipped, so those keys are absent. Example: a decoder whose widths at height 720 span 64
        // to 1920 yields De_Height_720_L = 64 and De_Height_720_U = 1920.
        if (capabilities == null) {
            return null;
        }
        String getWrapStr = "";

        Map<String, String> info = new HashMap<>();
        if (!isEncode) {
            getWrapStr = "De_";
        } else {
            getWrapStr = "En_";
        }
        Range<Integer> bitrateRange = capabilities.getBitrateRange(); //定义了该编码器的可用比特率范围,单位是bps
        if (bitrateRange != null) {
            info.put(getWrapStr + "BitrateRange_L", "" + bitrateRange.getLower());
            info.put(getWrapStr + "BitrateRange_U", "" + bitrateRange.getUpper());
        }

        int supportedHeightFor = capabilities.getHeightAlignment();
        info.put(getWrapStr + "HeightAlignment", "" + supportedHeightFor);

        Range<Integer> range3 = capabilities.getSupportedFrameRates();
        if (range3 != null) {
            info.put(getWrapStr + "FrameRates_L", "" + range3.getLower());
            info.put(getWrapStr + "FrameRates_U", "" + range3.getUpper());
        }

        Range<Integer> getSupportedHeightRange = capabilities.getSupportedHeights();       //支持的高度范围
        if (getSupportedHeightRange != null) {
            info.put(getWrapStr + "Heights_L", "" + getSupportedHeightRange.getLower());
            info.put(getWrapStr + "Heights_U", "" + getSupportedHeightRange.getUpper());
        }

        int getWidthAlignment = capabilities.getWidthAlignment();
        info.put(getWrapStr + "WidthAlignment", "" + getWidthAlignment);

        Range<Integer> getSupportedWidthRange = capabilities.getSupportedWidths();         //支持的宽度范围
        if (getSupportedWidthRange != null) {
            info.put(getWrapStr + "Widths_L", "" + getSupportedWidthRange.getLower());
            info.put(getWrapStr + "Widths_U", "" + getSupportedWidthRange.getUpper());
        }

        // The same four values are probed once as heights and once as widths.
        int[] getHeight_WidthList = new int[]{640, 720, 1280, 1920};
        for (int i = 0; i < getHeight_WidthList.length; i++) {
            try {
                Range<Integer> getWidthRangeFor = capabilities.getSupportedWidthsFor(getHeight_WidthList[i]);
                info.put(getWrapStr + "Height_" + getHeight_WidthList[i] + "_L", "" + getWidthRangeFor.getLower());
                info.put(getWrapStr + "Height_" + getHeight_WidthList[i] + "_U", "" + getWidthRangeFor.getUpper());
            } catch (IllegalArgumentException e) {
            }
        }
        for (int i = 0; i < getHeight_WidthList.length; i++) {
            try {
                Range<Integer> getHeightRangeFor = capabilities.getSupportedHeightsFor(getHeight_WidthList[i]);
                info.put(getWrapStr + "Width_" + getHeight_WidthList[i] + "_L", "" + getHeightRangeFor.getLower());
                info.put(getWrapStr + "Width_" + getHeight_WidthList[i] + "_U", "" + getHeightRangeFor.getUpper());
            } catch (IllegalArgumentException e) {
            }
        }
        return info;
    }

    /**
     * False until initVideoCodecInfo has found an encoder, because mEncoderCapabilities is null
     * before that.
     */
    public boolean isSupportBitrateVbrMode() {
        return mEncoderCapabilities != null && mEncoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
    }

    //~ ↓↓↓↓↓↓ check video support ================================================================================================

    private void _____________checkVideoSupport_____________() {}

    /**
     * mp4视频编码能力检测
     *
     * @param filePath                视频路径
     * @param fps                     最终需要达到的帧率.
     * @param targetBitrate           最终需要达到的目标码率. 如果没有指定，会根据宽高和帧率来计算一个比较平均的码率.
     * @param iFrameInterval          关键帧的最大间隔.
     * @param checkVidoeSupportListener 结果回调
     * @return 0 = 开始测试， -1=无法进行测试
     */
    public int testVideoSupport(String filePath, int fps, int targetBitrate, int iFrameInterval, final CheckVidoeSupportListener checkVidoeSupportListener) {
        // Reads the file's width and height and delegates; returns -1 for an empty path or when
        // VideoInfo returns null. A return of 0 only means the test started, not that it passed.
        if (TextUtils.isEmpty(filePath)) {
            return -1;
        }
        VideoInfo instaVideoInfo = VideoInfo.getInstaVideoInfo(filePath);
        if (instaVideoInfo == null) {
            return -1;
        }
        return testVideoSupport(filePath, (int) instaVideoInfo.getWidth(), (int) instaVideoInfo.getHeight(), fps, targetBitrate, iFrameInterval, checkVidoeSupportListener);
    }

    /**
     * mp4视频编码能力检测
     *
     * @param filePath                视频路径
     * @param width                   视频宽度
     * @param height                  视频高度
     * @param fps                     帧率.
     * @param targetBitrate           最终需要达到的目标码率. 如果没有指定，会根据宽高和帧率来计算一个比较平均的码率.
     * @param iFrameInterval          关键帧的最大间隔.
     * @param checkVidoeSupportListener 结果回调
     * @return 0 = 开始测试， -1=无法进行测试
     */
    public int testVideoSupport(String filePath, int width, int height, int fps, final int targetBitrate, final int iFrameInterval, final CheckVidoeSupportListener checkVidoeSupportListener) {
        // A listener is required because results arrive only through it. Sets the first candidate
        // size and the aspect ratio, replaces mListener with a retry listener, then starts the
        // decoder test. The chain is: decoder test, encoder test, step down, repeat.
        if (TextUtils.isEmpty(filePath) || width < 10 || height < 10 || checkVidoeSupportListener == null) {
            return -1;
        }
        videoWidthHeightRate = (float) width / height;
        testOutputWidth = width;
        testOutputHeight = height;
        setSupportTestListener(new SupportTestListener() {
            @Override
            public void onSupportTestListenerSupport() {
                //解码成功
                int testBitrate = targetBitrate;
                // A non-positive target bitrate is recomputed from the current candidate size on
                // every attempt, so smaller sizes are tested with lower bitrates.
                if (testBitrate <= 0) {
                    testBitrate = calcBitrate(testOutputWidth, testOutputHeight, fps);
                }
                // Encoder failure steps the size down and restarts the decoder test, so the
                // decoder is checked again at each new size.
                if (!testSupportVideoEncoder("video/avc", testOutputWidth, testOutputHeight, fps, testBitrate, iFrameInterval, true)) {
                    //失败
                    //重新测试
                    getNextWidthHeight();
                    // Once the longer side is 640 or less, getNextWidthHeight yields 0x0, which
                    // ends the chain here.
                    if (testOutputWidth > 0 && testOutputHeight > 0) { //如果宽高有值
                        testVideoDecoder(filePath, testOutputWidth, testOutputHeight);
                    } else {            //如果宽高没有值了
                        if (checkVidoeSupportListener != null) {
                            checkVidoeSupportListener.onCheckVidoeSupportNotSupport();
                        }
                    }
                } else {
                    //成功了
                    long timeCost = System.currentTimeMillis() - testStart;

                    if (checkVidoeSupportListener != null) {
                        checkVidoeSupportListener.onCheckVidoeSupportSupport(testOutputWidth, testOutputHeight);
                    }
                }
            }

            @Override
            public void onSupportTestListenerNotSupport(int code) {
                // Every decoder failure code, including -3 for the Surface, is handled the same
                // way: step down and retry.
                getNextWidthHeight();
                if (testOutputWidth > 0 && testOutputHeight > 0) { //如果宽高有值
                    testVideoDecoder(filePath, testOutputWidth, testOutputHeight);
                } else {            //如果宽高没有值了
                    if (checkVidoeSupportListener != null) {
                        checkVidoeSupportListener.onCheckVidoeSupportNotSupport();
                    }
                }
            }
        });
        // Marks the start time for the elapsed-time value computed on success.
        testStart = System.currentTimeMillis();
        testVideoDecoder(filePath, testOutputWidth, testOutputHeight);
        return 0;
    }

    /**
     * 宽高、码率、帧率测试
     *
     * @param width                   视频输出的宽度
     * @param height                  视频输出的高度
     * @param fps                     帧率.
     * @param targetBitrate           最终需要达到的目标码率. 如果没有指定，会根据宽高和帧率来计算一个比较平均的码率.
     * @param iFrameInterval          关键帧的最大间隔.
     * @param checkVidoeSupportListener 结果回调
     */
    public void testVideoSupport(int width, int height, int fps, int targetBitrate, int iFrameInterval, CheckVidoeSupportListener checkVidoeSupportListener) {
        // Synchronous variant: tests only the AVC encoder with Surface input, stepping down in a
        // loop on the caller's thread; no decoder is involved and mListener is not touched.
        if (height < 10 || width < 10 || checkVidoeSupportListener == null) {
            if (checkVidoeSupportListener != null) {
                checkVidoeSupportListener.onCheckVidoeSupportNotSupport();
            }
            return;
        }
        videoWidthHeightRate = (float) width / height;
        testOutputWidth = width;
        testOutputHeight = height;
        int tempBitrate = 0; //临时存储码率
        if (targetBitrate <= 0) {
            tempBitrate = calcBitrate(testOutputWidth, testOutputHeight, fps);
        } else {
            tempBitrate = targetBitrate;
        }

        ///如果是失败，那么就重新单独测试编码
        boolean mSupport = false;
        mSupport = testSupportVideoEncoder("video/avc", testOutputWidth, testOutputHeight, fps, tempBitrate, iFrameInterval, true);
        // Each pass shrinks the size, so the loop ends. Example 2000x1000: it tries 2000x1000,
        // 1920x960, 1280x640, 720x360 and 640x320, then getNextWidthHeight yields 0x0 and the <=
        // 10 check breaks out.
        while (!mSupport) {
            getNextWidthHeight();                   //如果失败了，需要获取下一次的宽高
            if (targetBitrate <= 0) {
                tempBitrate = calcBitrate(testOutputWidth, testOutputHeight, fps); //重新计算下次码率
            }
            if (testOutputHeight <= 10 || testOutputWidth <= 10) { //如果宽高 有 任意一项 <= 10,那么就退出
                break;
            }
            //再次测试更换后宽高、码率之后的编码能力
            mSupport = testSupportVideoEncoder("video/avc", testOutputWidth, testOutputHeight, fps, tempBitrate, iFrameInterval, true);
        }

        if (checkVidoeSupportListener == null) {
            return;
        }
        if (mSupport) {
            checkVidoeSupportListener.onCheckVidoeSupportSupport(testOutputWidth, testOutputHeight);
        } else {
            checkVidoeSupportListener.onCheckVidoeSupportNotSupport();
        }
    }

    /**
     * 如果当前宽高没法进行编码，就参考当前宽高比例，重新调整一下宽高.
     */
    public void getNextWidthHeight() {
        // Picks the largest of 1920, 1280, 720 and 640 that is strictly below the current longer
        // side, or 0 when that side is 640 or less, and makes it the new longer side. The shorter
        // side follows from videoWidthHeightRate. Example with ratio 2.0 from 1280x640: the longer
        // side 1280 gives 720, so the result is 720x360.
        int max = testOutputWidth > testOutputHeight ? testOutputWidth : testOutputHeight;
        int targetLength = 0;
        if (max > 1920) {
            targetLength = 1920;
        } else if (max > 1280) {
            targetLength = 1280;
        } else if (max > 720) {
            targetLength = 720;
        } else if (max > 640) {
            targetLength = 640;
        }
        int testWidth = 0;
        int testHeight = 0;
        // targetLength / ratio > targetLength holds only for portrait ratios below 1, where the
        // height takes targetLength. Example ratio 0.5 with 1920: 3840 > 1920, so the width is 960
        // and the height 1920.
        testWidth = (int) (targetLength * 1.0f / (videoWidthHeightRate)) > targetLength ?
                (int) (targetLength * videoWidthHeightRate) : targetLength;
        testHeight = (int) (targetLength * 1.0f / (videoWidthHeightRate)) > targetLength ?
                targetLength : (int) (targetLength * 1.0f / (videoWidthHeightRate));
        // Truncated odd dimensions are rounded down to even, so 405 becomes 404.
        if (testHeight % 2 == 1) {
            testHeight = testHeight - 1;
        }
        if (testWidth % 2 == 1) {
            testWidth = testWidth - 1;
        }
        testOutputWidth = testWidth;
        testOutputHeight = testHeight;
    }

    /**
     * 目标码率计算
     *
     * @param testOutputWidth  视频宽度
     * @param testOutputHeight 视频高度
     * @param writeTimes       帧率
     * @return 计算后的码率
     */
    public int calcBitrate(int testOutputWidth, int testOutputHeight, int writeTimes) {
        // Estimates bits per second as width x height x fps x 0.07 x 3 on API 21 and above, or x 4
        // below, then rounds up to a multiple of 64. Example 640x360 at 30 fps: 6,912,000 x 0.07 x
        // 3 gives about 1,451,520.
        int targetBitrate;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // width x height x fps is multiplied in int before conversion to float.
            targetBitrate = (int) (testOutputWidth * testOutputHeight * writeTimes * 1.0f * 0.07f * 3);
        } else {
            targetBitrate = (int) (testOutputWidth * testOutputHeight * writeTimes * 1.0f * 0.07f * 4);
        }
        // Example: 1,000,001 leaves remainder 1, so 63 is added, giving 1,000,064; exact multiples
        // stay unchanged.
        int remainBitrate = targetBitrate % 64;
        if (remainBitrate != 0) {
            targetBitrate += 64 - remainBitrate;
        }
        return targetBitrate;
    }

    /**
     * -2 = 参数无效，-3 = Surface 创建失败，
     * 100 + 索引 = 未找到视频轨道，200 + 索引 = 初始化解码器失败。
     */
    public interface SupportTestListener {
        void onSupportTestListenerSupport();

        /**
         * supportType is also the bare path index when reading the file throws outside the decoder
         * step, and only the code of the last failing path is passed.
         */
        void onSupportTestListenerNotSupport(int supportType);
    }

    /**
     * 视频测试结果回调接口
     */
    public interface CheckVidoeSupportListener {
        /**
         * 当前支持的宽高
         */
        void onCheckVidoeSupportSupport(int width, int height);

        /**
         * 当前不支持
         */
        void onCheckVidoeSupportNotSupport();

    }
}
