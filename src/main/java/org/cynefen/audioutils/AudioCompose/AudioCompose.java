/*
 * Turns a list of audio items, each with a source file, cut range, compose start, loop flag and
 * volume, into one WAV file, and reports progress and the outcome through AudioComposeListener.
 * startDeal checks and trims the items and fixes the output duration. It decodes each source that
 * has no temp WAV yet through MediaExtractor and MediaCodec (decodeAudio, then getDecodeData),
 * then hands over to composeAudio2. composeAudio2 creates the output at full length, runs one task
 * per item on a thread pool that converts or merges that item's WAV, and mixes a looping item in
 * last. Progress flows through procStep, whose running totals live in fields that resetProcStep
 * clears at the start of each run; stopDeal's volatile flags are read by the decode loop and by
 * startDeal.
 */
package org.cynefen.audioutils.AudioCompose;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cyvirix.audioutils.jninative.AudioComposeItem;
import org.cyvirix.audioutils.jninative.AudioConvertParam;
import org.cyvirix.audioutils.jninative.AudioNativeUtils;
import org.cynefen.mediautils.utils.AudioRecordUtil;

/**
 * One compose job. The AudioConvertParam passed in is changed in place by startDeal: items are
 * removed, cut ends are filled in or clamped and wavFileName is set, so a caller reading param
 * afterwards sees the trimmed list.
 */
public class AudioCompose {

    /**
     * Progress values passed to onAudioComposeProcStep lie between 0 and 1 and only rise within a
     * run, because procStep clamps them and reports only when the per-mille value grows.
     */
    public interface AudioComposeListener{
        /**
         * 合成处理开始了
         */
        public void onAudioComposeStartProc();
        /**
         * 合成处理了多少
         * @param percent 合成的百分比
         */
        public void onAudioComposeProcStep(float percent);
        /**
         * 合成处理完成了，并且有输出
         * @param filePath 合成后输出的音频文件地址
         */
        public void onAudioComposeProcFinish(String filePath);
        /**
         * 合成结束了，没有输出合成文件，有可能是出错或者被中断或者是没有数据可以合成
         */
        public void onAudioComposeStopProc();

    }
    private static final String TAG = "yy---";
    private final static boolean isShowDebugInfo = false;
    private final static boolean isShowDebugInfo2 = false;
    private final static boolean isShowDebugInfo3 = false;
    /*合成的分包数量*/
    private static final int AUDIO_PART_SIZE = 5;
    /**
     * 默认的线程池线程数量
     */
    private static final int DEFAULT_THREAD_NUMBERS = 5;
    /**
     * 分部处理的占比
     */
    private float[] DecodePercent = null;
    /**
     * 合成处理的占比
     */
    private float Time_Compose_Percent = 0.4f;
    /**
     * 文件解码的占比
     */
    private float Time_Decode_Percent = 0.8f;
    /**
     * 音频解码后处理
     */
    private float Time_Decode_To_Wav_Percent = 0.6f;
    /**
     * Within one item's decode share, decoding to raw data fills Time_Decode_Percent (0.8) and the
     * WAV conversion fills this remaining 0.2, so a fully converted item adds exactly its
     * DecodePercent share.
     */
    private float Time_Save_Wav_Percent = 0.2f;
    /**
     * Used only when dequeuing decoder output; input dequeues in getDecodeData wait 100
     * microseconds instead.
     */
    private static final int TIMEOUT_USEC = 10000;	//设置超时为10ms
    /**
     * 合成的上下文
     */
    private Context mContext;
    /**
     * 处理音频合成的参数
     */
    private AudioConvertParam param;
    /**
     * 处理音频合成循环的接口变量
     */
    private AudioComposeListener mListener;

    /**
     * 临时的文件存放位置
     */
    private String tmpPath = null;

    /**
     * backItemIndex is the highest item index procStep has seen; when it grows, the previous
     * item's DecodePercent is added to backTotalProc, the decode share finished so far.
     * backPercent is the last reported progress in tenths of a percent, so repeated or lower
     * values are not sent again.
     */
    int backItemIndex = 0;
    int backPercent = 0;
    float backTotalProc = 0f;
    /**
     * 执行状态
     */
    private volatile boolean isRunning = false;
    /**
     * 是否要终止
     */
    private volatile boolean isStop = false;

    /**
     * Set only by composeAudio, so stopDeal can forward a stop to it; composeAudio2 makes its own
     * local AudioNativeUtils, which stopDeal does not reach.
     */
    AudioNativeUtils mAudioUtils = null;

    /**
     * tmpPath may be null, and startDeal then picks a folder under the cache directory. param is
     * kept by reference, so the caller's object is the one startDeal edits.
     */
    public AudioCompose(Context context, AudioConvertParam param, String tmpPath){
        this.mContext = context;
        this.param = param;
        this.tmpPath = tmpPath;
    }

    /**
     * Set this before startDeal so that the early stop callbacks reach a listener.
     */
    public void setAudioComposeListener(AudioComposeListener mListener){
        this.mListener = mListener;
    }

    /**
     * 停止处理
     */
    public void stopDeal(){
        // Clearing isRunning ends getDecodeData's feed and drain loops at their next check and
        // makes it skip the WAV conversion, so the item being decoded fails. isStop makes
        // startDeal report stop instead of finish.
        isStop = true;
        isRunning = false;

        // mAudioUtils exists only after composeAudio has run.
        if(mAudioUtils != null){
            mAudioUtils.stopRun(0);
        }
    }

    /**
     * 开始处理
     */
    public void startDeal(){

        /*参数如果为null的时候，那么就直接结束*/
        if(param == null || param.audioList == null || param.audioList.size() == 0){
            // Nothing to compose: the stop callback is sent and neither flag nor any other state
            // is changed.
            if(mListener != null){
                mListener.onAudioComposeStopProc();
            }
            return;
        }

        // Both flags are reset here, so the same instance can run again after stopDeal.
        isStop = false;
        isRunning = true;

        // Without a given path, temp files go under the app's cache directory.
        if(tmpPath == null){
            tmpPath = mContext.getCacheDir()+ java.io.File.separator+ "tmp";
        }

        // maxEndMs is the latest end on the output timeline, compose start plus cut span, over the
        // items kept; it becomes the output length when param.durationMs is not set.
        int maxEndMs = 0;
        AudioComposeItem item;

        /*检测输入的每个音频文件是否存在，并修正剪切的范围和时长*/
        for(int i = 0; i < param.audioList.size(); i++){
            item = param.audioList.get(i);
            if(isFileExist(item.fileName)){
                // durationAudio starts as the given cut span and is recomputed when the end is
                // filled in or clamped. Example: cut 2000 to 0 on a 10000 ms file sets the end to
                // 10000 and the span to 8000.
                int durationAudio = item.mCutEndMs - item.mCutStartMs;
                if(item.mAudioDurationMs <= 0){
                    // Duration is read from metadata only when the item does not give one;
                    // getDurationTimeMs yields 0 when it cannot read it.
                    item.mAudioDurationMs = getDurationTimeMs(item.fileName);
                }

                if(item.mCutEndMs <= 0){
                    // With no cut end and no known duration the span becomes 0, so the item is
                    // dropped below.
                    if(item.mAudioDurationMs <= 0){
                        durationAudio = 0;
                    }else{
                        item.mCutEndMs = item.mAudioDurationMs;
                        durationAudio = item.mAudioDurationMs - item.mCutStartMs;
                    }
                }

                // A cut end past the file's length is clamped to it: an end of 15000 on a 10000 ms
                // file becomes 10000. If the duration is still 0, the end becomes 0 and the span 0
                // or negative, which drops the item.
                if(item.mCutEndMs > item.mAudioDurationMs){
                    item.mCutEndMs = item.mAudioDurationMs;
                    durationAudio = item.mAudioDurationMs - item.mCutStartMs;
                }

                /*剪切后不超过120ms的音频直接剔除*/
                if(durationAudio <= 120){
                    // i steps back because removing this item shifts the next one into the current
                    // slot, which must still be checked.
                    i--;
                    param.audioList.remove(item);
                }else{
                    // Example: compose start 3000 with an 8000 ms span raises maxEndMs to 11000 if
                    // it was lower.
                    if(maxEndMs < (item.composeStartMs + durationAudio)){
                        maxEndMs = item.composeStartMs + durationAudio;
                    }
                }
            }else{
                i--;
                param.audioList.remove(item);
            }
        }

        /*如果上步容错后，还有音频数据可以处理，那么执行处理*/
        if(param.audioList.size() > 0){
            // An explicit output duration wins; otherwise the output ends where the last item
            // ends.
            if(param.durationMs <= 0){
                param.durationMs = maxEndMs;
            }

            /*先要检测解码的数据，将wav部分格式不一样的，需要先行转码的进行转码*/
            List<AudioComposeItem> decodeList = new ArrayList<>();
            // Sum of the milliseconds still to decode: a looping item counts the whole output
            // duration, any other item its cut span. It is the denominator of every DecodePercent
            // entry.
            int totalNeedProcMs = 0;
            for(int i = 0; i < param.audioList.size(); i++){
                if(isStop){
                    break;
                }

                item = param.audioList.get(i);
                // The temp WAV name depends on the source path, the cut range, the loop flag and,
                // for looping items, the output duration, so an existing file with that name is
                // reused and its item is not decoded again.
                item.wavFileName = getTmpWavFileName(item);

                if(!isFileExist(item.wavFileName)){
                    // An uncut song is decoded to its own temp WAV as a cut one is: the compose
                    // renames or deletes its WAV, which must never be the song itself.
                    Log.i("ppp--","i---222-");
                    decodeList.add(item);
                    if(item.isRepeat){
                        totalNeedProcMs += param.durationMs;
                    }else{
                        totalNeedProcMs += (item.mCutEndMs - item.mCutStartMs);
                    }
                }
            }

            /*每次合成开始初始化进度条*/
            resetProcStep();

            // DecodePercent[i] is item i's share of the decode phase: its decode length over
            // totalNeedProcMs, or 0 when it needs no decoding. Example: a 6000 ms cut item and a
            // looping item on a 14000 ms output give 0.3 and 0.7. getDecodeData finds the slot
            // through the item's list position.
            DecodePercent = new float[param.audioList.size()];
            for(int i = 0; i < param.audioList.size(); i++){
                item = param.audioList.get(i);
                if(item != null && decodeList.contains(item)){
                    if(item.isRepeat){
                        DecodePercent[i] = (1.0f * param.durationMs)/totalNeedProcMs;
                    }else{
                        DecodePercent[i] = (1.0f * (item.mCutEndMs - item.mCutStartMs))/totalNeedProcMs;
                    }
                }else{
                    DecodePercent[i] = 0f;
                }
            }

            /*这里处理解码转换的步骤*/
            if(decodeList.size() > 0){
                // With decoding, procStep places decoding in 0 to 0.6 and composing in 0.6 to 1;
                // with nothing to decode, composing spans the whole range.
                Time_Decode_To_Wav_Percent = 0.6f;
                Time_Compose_Percent = 0.4f;

                for (AudioComposeItem wavItem : decodeList) {
                    // Items are decoded one at a time on the calling thread and the returned
                    // boolean is not used here. An item whose decode never reaches the WAV
                    // conversion writes no temp WAV, and composeAudio2 then drops any item whose
                    // temp WAV is missing.
                    decodeAudio(wavItem);
                }
            }else{
                Time_Decode_To_Wav_Percent = 0f;
                Time_Compose_Percent = 1.0f;
            }

            /*如果这里开始进行合成，那么就要将这里写的内存数据清除*/
            decodeList.clear();

            /*合成部分*/
            int composeResult = -1;
            if(param.audioList.size() <= 0){
                if(mListener != null){
                    mListener.onAudioComposeStopProc();
                }
            }else if(param.audioList.get(0) == null){
                mListener.onAudioComposeStopProc();
            }else{
                // composeAudio2 gives 0 once its tasks and any mixing are done, or -1 on an early
                // exit or when a lone looping item has no WAV.
                composeResult = composeAudio2();

                boolean outputFileExist = false;
                if(mListener != null){
                    try {
                        /*确认输出文件是否存在*/
                        File file = new File(param.outputFileName);
                        if(file.exists()) {
                            FileInputStream fis = new FileInputStream(param.outputFileName);
                            // The output counts as produced only when more than 100 KB can be read
                            // from it. At 44100 Hz, 2 channels and 2 bytes per sample (176400
                            // bytes a second), that is about 0.58 s of audio.
                            if(fis.available() > (100 * 1024)){
                                outputFileExist = true;
                            }
                            fis.close();
                        }
                    } catch (Exception e) {
                        // Any failure while checking leaves outputFileExist false, so stop is
                        // reported.
                        e.printStackTrace();
                    }

                    // Finish needs a non-negative result, no stop request and a large enough
                    // output; anything else reports stop.
                    if(composeResult >= 0 && !isStop && outputFileExist){
                        mListener.onAudioComposeProcFinish(param.outputFileName);
                    }else{
                        mListener.onAudioComposeStopProc();
                    }
                }
            }
        }else{
            if(mListener != null){
                mListener.onAudioComposeStopProc();
            }
        }
    }

    /**
     * 文件是不是存在
     * @param fn 文件名
     * @return 存在时返回true，否则返回false
     */
    private boolean isFileExist(String fn){
        // TextUtils.isEmpty already covers null. An exception from exists() is caught and the file
        // is treated as missing.
        if(fn == null || TextUtils.isEmpty(fn)){
            return false;
        }
        try {
            if((new File(fn)).exists()){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 根据输入文件名获取临时wav文件名称
     * @param wavItem 输入的文件名称
     * @return wav文件名
     */
    private String getTmpWavFileName(AudioComposeItem wavItem){
        // A null item gets a name built from the current time, inside a tmp subfolder of tmpPath.
        if(wavItem == null){
            return tmpPath + "/tmp/" + "tmp_" + System.currentTimeMillis() + ".wav";
        }else{
            // The key is the full path followed by the final path component, then "_" and the
            // extension, the cut bounds ("n" for an end of -1) and "_rc" plus the output length,
            // or "_nc". Example: "/x/song.mp3", cut 1000–5000, not looping gives
            // "/x/song.mp3song_mp3_s1000_e5000_nc", hashed with MD5Util.getMD5Str into
            // "Tmp_<hash>.wav".
            int index = wavItem.fileName.lastIndexOf(java.io.File.separator);
            int lastIndex = wavItem.fileName.lastIndexOf(".");

            String tmpfn = "temp";
            // Without a dot after the last separator, the whole last component is used, and a
            // trailing dot adds no "_" part. When the separator is absent or at position 0, "temp"
            // stays.
            if(index > 0 && lastIndex > 0 && lastIndex > index){
                tmpfn = wavItem.fileName.substring(index + 1, lastIndex);
                if((lastIndex + 1) < wavItem.fileName.length()){
                    tmpfn = tmpfn + "_" + wavItem.fileName.substring(lastIndex + 1);
                }
            }else if(index > 0){
                tmpfn = wavItem.fileName.substring(index + 1);
            }

            tmpfn += "_s" + wavItem.mCutStartMs + "_e";
            if(wavItem.mCutEndMs == -1){
                tmpfn += "n";
            }else{
                tmpfn += wavItem.mCutEndMs;
            }

            if(wavItem.isRepeat){
                // A looping item's decode length depends on the output duration, so that duration
                // is part of the key: changing durationMs gives a new temp file.
                tmpfn += "_rc" + param.durationMs;
            }else{
                tmpfn += "_nc";
            }

            return tmpPath + java.io.File.separator + "Tmp_" + MD5Util.getMD5Str(wavItem.fileName + tmpfn) + ".wav";
        }
    }

    /**
     * 检测是不是wav格式的文件
     * @return 是wav格式的data文件
     */
    private boolean isWavFormatFile(String fileName){
        /*如果文件名不存在，那么直接结束不处理*/
        if(fileName == null || TextUtils.isEmpty(fileName)){
            return false;
        }

        // Any exception from opening the file or scanning its tracks returns false at once.
        MediaExtractor extractor = new MediaExtractor();
        boolean result = false;

        try {
            extractor.setDataSource(fileName);

            for ( int i = 0; i < extractor.getTrackCount(); i++ ) {
                String type="";
                MediaFormat format = extractor.getTrackFormat(i);
                type = format.getString(MediaFormat.KEY_MIME);
                if(type != null && !type.startsWith("audio")){
                    if(type.equals("audio/raw")){
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        try {
            extractor.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 合成音频
     * @return 成功时返回0，失败返回-1
     */
    private int composeAudio(){
        // Screens the temp WAVs like composeAudio2, but also drops items the native library
        // rejects or that have no duration. It then composes all items in one native call, or in
        // groups of AUDIO_PART_SIZE chained through intermediate files.
        if(param == null || param.audioList == null || param.audioList.size() == 0 || isStop){
            if(mListener != null){
                mListener.onAudioComposeStopProc();
            }
            return -1;
        }

        // initConfig runs before the helper is built. The helper is kept in mAudioUtils so
        // stopDeal can reach it.
        AudioNativeUtils.initConfig(mContext);
        mAudioUtils = new AudioNativeUtils();

        mAudioUtils.setAudioNativeUtilsListener(new AudioNativeUtils.AudioNativeUtilsListener() {
            @Override
            public void onAudioNativeUtilsProcessing(int process0, int process) {
                // Native progress arrives as 0 to 100 and is scaled to 0 to 1 for the compose
                // phase (step 3).
                procStep(3, process * 1.0f/100, 0);
            }
        });

        File file1 = null;
        AudioComposeItem item = null;

        /*检测这里输入的合成波文件列表，是不是存在部分片段不能合成，如果不能合成就剔除掉*/
        for(int i = 0; i < param.audioList.size(); i++){
            item = param.audioList.get(i);
            try {
                file1 = new File(item.wavFileName);
                if(file1.exists()){
                    // A file under 45 bytes holds at most the 44-byte header, so zeros are
                    // appended for the item's duration: channels × rate × ms × 16 / 8000, that is
                    // 2 bytes per sample per channel. Example: 2 channels, 44100 Hz and 1000 ms
                    // give 176400 bytes, written as 172 blocks of 1024 and one of 272.
                    if(file1.length() < 45){
                        /*如果文件存在长度不够时，那么补齐数据*/
                        FileOutputStream fos = new FileOutputStream(file1, true);
                        int nLen = item.sampleChannels * item.sampleRate * item.mAudioDurationMs *16/8000;
                        int nSize = 1024;
                        int nCount = nLen / nSize;
                        int lastSize = nLen % nSize;
                        // When nLen divides evenly, the last block is a full one. When nLen is 0,
                        // nCount is 0 and nothing is written.
                        if(lastSize != 0){
                            nCount++;
                        }else{
                            lastSize = nSize;
                        }

                        byte[] by = new byte[nSize];
                        while(nCount > 0){
                            if(nCount == 1){
                                fos.write(new byte[lastSize]);
                            }else{
                                fos.write(by);
                            }
                            nCount--;
                        }

                        fos.close();
                    }

                    /*确定这里是不是wav格式的文件*/
                    if(mAudioUtils.isSupportFileFormat(item.wavFileName) < 0){
                        i--;
                        param.audioList.remove(item);
                    }else if(item.mAudioDurationMs <= 0){
                        i--;
                        param.audioList.remove(item);
                    }

                }else{
                    i--;
                    param.audioList.remove(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /*如果经过从前面的筛选后列表中，有值就能够开始合成处理了，没有则直接结束了*/
        if(param.audioList.size() > 0){
            try {
                File file = new File(param.outputFileName);
                if(file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            /*如果传过来的数据小于 AUDIO_PART_SIZE个的时候使用一般方式合成*/
            if((param.audioList.size() - 1) < AUDIO_PART_SIZE){
                // With at most AUDIO_PART_SIZE items (size − 1 < 5), a single native call composes
                // everything.
                return mAudioUtils.composeAudio(param);
            }

            /*计算这里共需要多少步骤进行处理*/
            final AudioConvertParam tmpParam = param.copy();
            // tmpParam starts from param.copy() but gets a list of its own, which is cleared and
            // refilled for each group.
            tmpParam.audioList = new ArrayList<>(AUDIO_PART_SIZE);

            int listSize = param.audioList.size();
            // Example: 12 items give 3 groups of 5, 5 and 2, because otherNum is 2; 10 items give
            // 2 groups of 5, because otherNum is set to 5.
            int otherNum = listSize % AUDIO_PART_SIZE;
            int groupSize = listSize / AUDIO_PART_SIZE;

            if(otherNum != 0){
                groupSize++;
            }else{
                otherNum = AUDIO_PART_SIZE;
            }

            /*进行输出文件的确认和删除旧文件*/
            File tmpFile = null;
            String fullFileName = param.outputFileName;
            // Intermediate names put the group number before the last dot, so "out.wav" gives
            // "out0.wav", "out1.wav" and so on, and stale files are deleted first. The last group
            // writes the real output name instead.
            for(int i = 0; i < groupSize; i++){
                int pos = fullFileName.lastIndexOf(".");
                String fn = fullFileName.substring(0, pos) + i + fullFileName.substring(pos, fullFileName.length());
                tmpFile = new File(fn);

                if(tmpFile.exists()){
                    tmpFile.delete();
                }
            }

            /*开始进行分步处理*/
            int nGroupIndex = AUDIO_PART_SIZE;
            AudioComposeItem backMusic = null;
            int ret = -1;
            for(int i = 0; i < groupSize; i++){
                String fn;
                if(i == (groupSize - 1)){
                    fn = param.outputFileName;
                    nGroupIndex = otherNum;
                }else{
                    int pos = fullFileName.lastIndexOf(".");
                    fn = fullFileName.substring(0, pos) + i + fullFileName.substring(pos, fullFileName.length());
                }

                /*清空传参列表*/
                tmpParam.audioList.clear();
                int lastDuration = 0;
                for(int j = 0; j < nGroupIndex; j++){
                    int pos = j + i * AUDIO_PART_SIZE;
                    if(pos < listSize){
                        item = param.audioList.get(pos);
                        Log.i(TAG, "composeAudio: item:audioVolume:" + item.audioVolume);

                        // duration is the item's end on the group's timeline. lastDuration is the
                        // largest end in the group, counting the carried file, and sets the length
                        // of an intermediate file.
                        int duration = item.composeStartMs + item.mCutEndMs - item.mCutStartMs;
                        // The previous group's result goes first, at 0 with its full length, so
                        // each native call mixes at most AUDIO_PART_SIZE + 1 inputs and earlier
                        // work is kept.
                        if(j == 0 && backMusic != null){
                            tmpParam.audioList.add(backMusic);
                            lastDuration = backMusic.composeStartMs + backMusic.mCutEndMs - backMusic.mCutStartMs;
                        }
                        if(duration > lastDuration){
                            lastDuration = duration;
                        }
                        tmpParam.audioList.add(item);
                    }
                }

                /*如果是最后一组的时候要修改数组的结构*/
                if(i == (groupSize - 1)){
                    // Only the final pass uses the job's full duration; intermediate files stop at
                    // the group's last end.
                    tmpParam.durationMs = param.durationMs;
                }else{
                    tmpParam.durationMs = lastDuration;
                }
                tmpParam.outputFileName = fn;

                /*合成音频*/
                ret = mAudioUtils.composeAudio(tmpParam);

                /*设置再次合成的背景音乐*/
                if(i != (groupSize - 1)){
                    // The carried item reads the intermediate file directly as its WAV, starting
                    // at 0 and running for the group's length.
                    backMusic = new AudioComposeItem();
                    backMusic.fileName = fn;
                    backMusic.wavFileName = backMusic.fileName;
                    backMusic.composeStartMs = 0;
                    backMusic.mCutStartMs = 0;
                    backMusic.isRepeat = false;
                    backMusic.mCutEndMs = lastDuration;
                }
            }

            // Only the last native call's result is returned.
            return ret;
        }else{
            if(mListener != null){
                mListener.onAudioComposeStopProc();
            }
        }
        return -1;
    }

    /**
     * Builds the output as a WAV of full length and lets one task per item write or convert its
     * audio on a pool of up to DEFAULT_THREAD_NUMBERS threads. A looping item is converted to its
     * own WAV during the pool run and mixed in only after every task has ended.
     */
    private int composeAudio2(){
        if(param == null || param.audioList == null || param.audioList.size() == 0 || isStop){
            if(mListener != null){
                mListener.onAudioComposeStopProc();
            }
            return -1;
        }

        AudioComposeItem item = null;

        /*检测这里输入的合成波文件列表，是不是存在部分片段不能合成，如果不能合成就剔除掉*/
        for(int i = 0; i < param.audioList.size(); i++){
            item = param.audioList.get(i);
            try {
                File file1 = new File(item.wavFileName);
                Log.i(TAG, "file-0---" + file1);
                if(file1.exists()){
                    Log.i(TAG, "file1.length()---" + file1.length());
                }
                // Unlike composeAudio, no format or duration check is made here: only a missing
                // temp WAV drops an item.
                if(!file1.exists()){
                    Log.i(TAG, "file1.exists()---");
                    i--;
                    param.audioList.remove(item);
                }else if(file1.length() < 45) {
                    Log.i(TAG, "exists()---");
                    /*如果文件存在长度不够时，那么补齐数据*/
                    FileOutputStream fos = new FileOutputStream(file1, true);
                    // Same zero padding as in composeAudio: 2 bytes per sample per channel over
                    // the item's duration.
                    int nLen = item.sampleChannels * item.sampleRate * item.mAudioDurationMs * 16 / 8000;

                    int nSize = 1024;
                    int nCount = nLen / nSize;
                    int lastSize = nLen % nSize;
                    if (lastSize != 0) {
                        nCount++;
                    } else {
                        lastSize = nSize;
                    }

                    byte[] by = new byte[nSize];
                    while (nCount > 0) {
                        if (nCount == 1) {
                            fos.write(new byte[lastSize]);
                        } else {
                            fos.write(by);
                        }
                        nCount--;
                    }

                    fos.close();
                }
            } catch (Exception e) {
                Log.i(TAG, "Exception---" + e);
                e.printStackTrace();
            }
            Log.i(TAG, "i---" + i);
        }

        /*如果经过从前面的筛选后列表中，有值就能够开始合成处理了，没有则直接结束了*/
        if(param.audioList.size() > 0) {
            Log.i(TAG, "this.param.audioList.size()---"+this.param.audioList.size());
            Log.i(TAG, "this.param.outputFileName---"+this.param.outputFileName);
            // The old output is deleted only when some item remains.
            try {
                File file = new File(this.param.outputFileName);
                if (file.exists()) {
                    Log.i(TAG, "outputFileName--exists-");
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If several items loop, or several do not, the last of each kind in list order sets that
        // volume, and backgroundMusic is likewise the last looping item. These values are read
        // before any task runs.
        float backMusicVol = 1.0f;
        float foreMusicVol = 1.0f;

        ArrayList<AudioComposeItem> audioList = param.audioList;
        AudioComposeItem backgroundMusic = null;
        for(AudioComposeItem audioComposeItem:audioList){
            if (audioComposeItem != null){
                if(audioComposeItem.isRepeat) {
                    backMusicVol = audioComposeItem.audioVolume;
                    backgroundMusic = audioComposeItem;
                }else{
                    foreMusicVol = audioComposeItem.audioVolume;
                }
            }
        }

        RandomAccessFile mRandomAccessFile = null;
        try {
            mRandomAccessFile = new RandomAccessFile(param.outputFileName, "rw");
            try
            {
                // The output is sized up front to 44 header bytes plus the PCM size for
                // durationMs, so each merge task can write at its own offset into an existing
                // file. The header's last argument is outputSampleFmt × 8, used as bits per
                // sample.
                int PCMSize = AudioUtils.getPCMSize(param.durationMs,  param.outputSampleRate, param.outputSampleFmt, param.outputChannels);
                mRandomAccessFile.setLength(44 + PCMSize);
                mRandomAccessFile.write(AudioUtils.getWavHeader(PCMSize,  param.outputSampleRate, param.outputChannels
                        , param.outputSampleFmt * 8));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally {
                try
                {
                    mRandomAccessFile.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        // One thread per item, at most 5 and at least 1, so even an empty list gets a valid pool.
        int threadPoolSize = (param.audioList.size() < DEFAULT_THREAD_NUMBERS) ? param.audioList.size() : DEFAULT_THREAD_NUMBERS;
        File file1 = null;

        AudioNativeUtils.initConfig(mContext);
        // A single native helper is shared by every task in the pool.
        AudioNativeUtils audioNativeUtils = new AudioNativeUtils();

        if(threadPoolSize < 1){
            threadPoolSize = 1;
        }

        ExecutorService executorService = Executors.newFixedThreadPool(threadPoolSize);

        // A looping item's task reformats its own WAV; any other item's task merges its audio into
        // the output file at its compose start.
        for(AudioComposeItem audioComposeItem:audioList) {
            if (audioComposeItem != null) {
                if (audioComposeItem.isRepeat) {
                    executorService.execute(new BackgroundMusicRunnable(audioNativeUtils, audioComposeItem, param.durationMs));
                }else {
                    executorService.execute(new VideoMusicRunnable(audioNativeUtils, audioComposeItem, param.outputFileName));
                }
            }
        }

        // shutdown lets the queued tasks finish, and the loop then polls isTerminated without
        // sleeping until all of them have ended, so the mixing below sees every merged item.
        executorService.shutdown();
        while (true) {
            if (executorService.isTerminated()) {
                break;
            }
        }
        Log.i(TAG, "backgroundMusic-" + backgroundMusic);
        if(backgroundMusic != null) {
            // A lone looping item becomes the output directly. It is copied with a volume change,
            // or renamed when the volume is 1.0, which moves the temp WAV away so the next run
            // decodes it again.
            if(param.audioList.size() == 1) {
                file1 = new File(backgroundMusic.wavFileName);
                Log.i(TAG, "file2-" + file1);
                if (!file1.exists()) {
                    Log.i(TAG, "exists-"+file1);
                    return -1;
                }
                Log.i(TAG, "backMusicVolume-" + backMusicVol);
                if (backMusicVol != 1.0f) {
                    AudioUtils.changeMusicVolume(backgroundMusic.wavFileName, param.outputFileName, backMusicVol);
                } else {
                    Log.i(TAG, "this.param.outputFileName-" + param.outputFileName);
                   file1.renameTo(new File(param.outputFileName));
                }
                Log.i(TAG, "return-");
                return 0;
            }
            // With other items present, the looping item's WAV is mixed into the merged output
            // over durationMs, each side at its own volume.
            AudioUtils.mixAudio(backgroundMusic.wavFileName, backMusicVol, param.outputFileName, foreMusicVol, param.durationMs);
            Log.i(TAG, "mixAudio-");
        }
        return 0;
    }

    /**
     * 解码音频
     * @param item 需要解码的音频项
     * @return 成功时返回true，否则返回false
     */
    private boolean decodeAudio(AudioComposeItem item){
        // Makes sure tmpPath exists, picks a raw-data scratch name, selects the first audio track,
        // starts a decoder for it and hands off to getDecodeData. The extractor and codec are
        // released here whatever the outcome.
        try {
            File file = new File(tmpPath);
            if(!file.exists()){
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The scratch name follows the same rule as getTmpWavFileName but leaves out the cut
        // range, so items from one source share a .data path. Decoding runs one item at a time,
        // and each decode deletes that path first.
        int index = item.fileName.lastIndexOf(java.io.File.separator);
        int lastIndex = item.fileName.lastIndexOf(".");

        String tmpfn = "temp";
        if(index > 0 && lastIndex > 0 && lastIndex > index){
            tmpfn = item.fileName.substring(index + 1, lastIndex);
            if((lastIndex + 1) < item.fileName.length()){
                tmpfn = tmpfn + "_" + item.fileName.substring(lastIndex + 1);
            }
        }else if(index > 0){
            tmpfn = item.fileName.substring(index + 1);
        }

        String tmpFile = tmpPath + java.io.File.separator + tmpfn + ".data";

        try {
            File file = new File(tmpFile);
            Log.i(TAG, "file2--" + file);
            if(file.exists()){
                Log.i(TAG, "exists--");
                file.delete();
            }else{
                Log.i(TAG, "not exists--");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        MediaExtractor extractor = new MediaExtractor();
        MediaFormat mediaFormat = null;
        boolean result = true;
        try {
            extractor.setDataSource(item.fileName);
            // Only the first track whose MIME starts with "audio/" is selected; with none,
            // mediaFormat stays null and nothing is decoded.
            for ( int i = 0; i < extractor.getTrackCount(); i++ ) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mimeType = format.getString(MediaFormat.KEY_MIME);
                if (mimeType.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    mediaFormat = format;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaFormat = null;
            result = false;
        }

        /*获取相关的信息*/
        MediaCodec codec = null;
        if(result && mediaFormat != null){
            int sampleRate = 0;
            int channelCount = 0;
            long duration = 0;
            String mime = "";

            if(mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }

            if(mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }

            if(mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
            }

            if(mediaFormat.containsKey(MediaFormat.KEY_MIME)) {
                mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            }

            if(duration == 0){
                duration = getDurationTimeMs(item.fileName);
            }

            if(result){
                /*做一些相关的特殊处理*/
                if("audio/ffmpeg".equals(mime)){
                    mime =  "audio/mpeg";
                    mediaFormat.setString(MediaFormat.KEY_MIME, "audio/mpeg");
                }

                try {
                    // Creating, configuring and starting the decoder share one try block; any
                    // failure marks the decode as failed, and a codec already created is still
                    // released below.
                    codec = MediaCodec.createDecoderByType(mime);
                    codec.configure(mediaFormat, null, null, 0);
                    codec.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }

                if(result){
                    result = getDecodeData(extractor, codec, mediaFormat, tmpFile, item);
                    Log.i(TAG, "result--"+result);
                }
            }
        }

        /*结束处理*/
        try {
            // The extractor is released first. The codec's stop and release sit in nested finally
            // blocks, so release is still tried when stop throws.
            extractor.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(codec != null){
                try {
                    codec.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    try {
                        codec.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * 处理过程的显示
     * @param nStep 当前处在的步骤
     * @param percent 当前步骤处理的占比
     * @param index 处理的索引位置
     */
    public void procStep(int nStep, float percent, int index){
        // Without a listener it returns before touching any progress state.
        if(mListener == null){
            return;
        }

        float total = 0.0f;

        /*做容错的处理，这样子不会让总量超过最大值*/
        if(nStep < 3){
            if(index > backItemIndex){
                backItemIndex = index;
                if(backItemIndex - 1 >= 0 && backItemIndex - 1 < DecodePercent.length){
                    backTotalProc += DecodePercent[backItemIndex - 1];
                }
            }

            if(index < DecodePercent.length){
                if(nStep == 1){
                    total = (backTotalProc + DecodePercent[index] * Time_Decode_Percent * percent) * Time_Decode_To_Wav_Percent;
                }else{
                    total = (backTotalProc + DecodePercent[index] * (Time_Decode_Percent + Time_Save_Wav_Percent * percent)) * Time_Decode_To_Wav_Percent;
                }
            }
        }else{
            // Step 3 is the compose phase, placed after the decode span. Example: decode 0.6,
            // compose 0.4 and percent 0.5 give 0.8.
            total = Time_Decode_To_Wav_Percent + (Time_Compose_Percent * percent);
            backTotalProc = total;
        }

        if(total < 0.0f){
            total = 0.0f;
        }else if(total > 1.0f){
            total = 1.0f;
        }

        // Progress is compared in tenths of a percent, so 0.072 becomes 72 and a callback goes out
        // only when that number rises.
        int tmpPercent = (int)(total * 1000);
        if(tmpPercent > backPercent){
            backPercent = tmpPercent;
            mListener.onAudioComposeProcStep(total);
        }
    }

    /**
     * 初始化步骤的占比数值
     */
    private void resetProcStep(){
        // Must run before the first procStep of a new run, or backPercent left from the last run
        // would hold back the new callbacks.
        backItemIndex = 0;
        backTotalProc = 0.0f;
        backPercent = 0;
    }

    /**
     * 获取音频文件的时长
     * @param fileName 文件名
     * @return 返回获取到的毫秒时长
     */
    private int getDurationTimeMs(String fileName){
        int ret = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(fileName);
            // The duration metadata is text in milliseconds; a missing value makes parseInt throw,
            // and the result is then 0.
            ret = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    /**
     * 解码音频数据
     * @param extractor 解码处理的提取器
     * @param decoder 解码的处理器
     * @param format 解码格式的封装
     * @param tmpFile 输出的中间文件
     * @param item 音频项
     * @return 成功返回true，否则返回false
     */
    private boolean getDecodeData(MediaExtractor extractor, MediaCodec decoder, MediaFormat format, String tmpFile, AudioComposeItem item){
        // Streams the selected track through the decoder from the cut start and writes raw PCM to
        // tmpFile; a looping item repeats its cut range to fill the output duration. The PCM is
        // then turned into the item's temp WAV by AudioRecordUtil and tmpFile is deleted. Returns
        // false on bad input, no data in range, a stop, or an open or write failure.
        if(item == null || (extractor == null) || (decoder == null) || (format == null))
            return false;

        // The list position picks the item's DecodePercent share for progress; an item no longer
        // in the list is not decoded.
        int listIndex = param.audioList.indexOf(item);
        if(listIndex == -1){
            return false;
        }

        String TmpWavFile = item.wavFileName;
        int startCutMs = item.mCutStartMs;
        int endCutMs = item.mCutEndMs;
        int audioDurationMs = item.mAudioDurationMs;
        boolean isRepeat = item.isRepeat;
        int totalPocMs = param.durationMs;

        Log.i(TAG, "tmpPath2-aa-"+tmpFile);

        File file = new File(tmpFile);
        Log.i(TAG, "file2--aaa"+file);

        if(!file.exists()){
            Log.i(TAG, "not exists-aa-");
        }

        // A non-looping item aims at its cut span, for example 5000 ms for a cut from 2000 to
        // 7000; a looping item aims at param.durationMs.
        int totalDecodeMs = endCutMs - startCutMs;

        Log.i(TAG, "isRepeat-aa-" + isRepeat);
        if(!isRepeat){
            totalPocMs = totalDecodeMs;
        }

        // timeStartUS is the time of the first sample after the track was selected, taken as the
        // stream's zero, so cut times are offsets from it.
        long timeStartUS = extractor.getSampleTime();
        if(timeStartUS < 0){
            timeStartUS = 0;
        }

        // Seeking to the sync sample at or before the cut start means decoding may begin early;
        // that lead-in gets negative presentation times below.
        long seekPosTimeUS = startCutMs * 1000L + timeStartUS;
        extractor.seekTo(seekPosTimeUS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        Log.i(TAG, "cutStartMs-aa-"+startCutMs);
        /*这里判断在指定的数据范围内是不是有数据可以处理*/
        int repeatFlag = 0;
        // When a cut start is given, the extractor steps forward until the current sample is less
        // than 500 ms before the cut start, measured from the stream's first sample time; what is
        // decoded before the cut start is dropped from the output. If the stream ends first, there
        // is nothing to decode in the range, so the stale temp file is removed and false is
        // returned.
        if(startCutMs > 0){
            boolean t_flag = false;
            while (!t_flag) {
                /*离剪切起点不足500ms时停止前进*/
                if((startCutMs + (timeStartUS / 1000) - (extractor.getSampleTime() / 1000)) < 500){
                    break;
                }

                t_flag = !extractor.advance();
            }

            /*如果在这个范围内没有数据就不需要处理了*/
            if(t_flag){
                try {
                    File file2 = new File(tmpFile);
                    if(file2.exists()){
                        file2.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        /*删除旧的临时文件*/
        try {
            File file2 = new File(tmpFile);
            if(file2.exists()){
                Log.i(TAG, "tmpFile4-aa-" + file2);
                file2.delete();
            }
        } catch (Exception e) {
            Log.i(TAG, "Exception-e3-" + e);
            e.printStackTrace();
        }

        ByteBuffer[] decoderInputBuffers;
        ByteBuffer[] decoderOutputBuffers;

        decoderInputBuffers = decoder.getInputBuffers();
        decoderOutputBuffers = decoder.getOutputBuffers();

        boolean sawInputEOS = false;
        boolean audioDecoderDone = false;

        // Once input has ended, more than 50 empty output polls in a row, each waiting up to 10
        // ms, end decoding even without an end-of-stream buffer.
        int noOutputCounter = 0;
        int noOutputCounterLimit = 50;


        long presentationTimeUs = 0;

        /*先生成临时文件用于保存输出的数据*/
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(new File(tmpFile));
        } catch (Exception e) {
            Log.i(TAG, "Exception-e4-" + e);
            e.printStackTrace();
            try {
                File file2 = new File(tmpFile);
                Log.i(TAG, "tmpFile5--" + file2);
                if(file2.exists()){
                    Log.i(TAG, "tmpFile5-222-" + file2);
                    file2.delete();
                }else{
                    Log.i(TAG, "tmpFile5-11-" + file2);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return false;
        }
        BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream, 64 * 1024);

        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean result = true;
        // After more than 100 failed input dequeues in a row, the feed loop stops and the pass
        // moves on to drain output, which lets the decoder free input buffers.
        int emptyInputBufferCounter = 0;
        int emptyInputBufferCounterLimit = 100;
        try
        {
            // Each pass fills every free input buffer, then takes at most one output buffer.
            // Passes repeat until end-of-stream output, a stop, a write failure or the empty-poll
            // limit.
            while (!audioDecoderDone && isRunning)
            {
                /*解码内容的输入流控制*/
                while (true)
                {
                    if (sawInputEOS || !isRunning)
                    {
                        Log.i(TAG, "break-");
                        break;
                    }

                    // Waits 100 microseconds; -1 means no input buffer is free right now.
                    int decoderInputBufferIndex = decoder.dequeueInputBuffer(100);
                    Log.i(TAG, "decoderInputBufferIndex-->"+decoderInputBufferIndex);
                    if (decoderInputBufferIndex != -1)
                    {
                        emptyInputBufferCounter = 0;

                        ByteBuffer dstBuf =  decoderInputBuffers[decoderInputBufferIndex];
                        int sampleSize  = extractor.readSampleData(dstBuf, 0);
                        Log.i(TAG, "size-->"+sampleSize);
                        /*处理音频数据解码的时间*/
                        long sampleTimeUs = extractor.getSampleTime();
                        if(isRepeat){
                            // The time is rebased to the cut start and moved on by one cut span
                            // per finished loop, so repeats follow each other. Example: cut 1000
                            // to 4000 (span 3000), second loop (repeatFlag 1), start 0 and a
                            // sample at 1500 ms give 3000 + 1500 − 1000 = 3500 ms.
                            presentationTimeUs = sampleTimeUs +  totalDecodeMs * repeatFlag * 1000 - timeStartUS - startCutMs * 1000L;
                            // Looping input ends 100 ms before the output duration is reached.
                            if(((presentationTimeUs/1000) > (totalPocMs - 100))){
                                decoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                sawInputEOS = true;
                                break;
                            }else{
                                if(sampleSize >= 0){
                                    decoder.queueInputBuffer(decoderInputBufferIndex, 0, sampleSize, presentationTimeUs, extractor.getSampleFlags());
                                }else{
                                    decoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    sawInputEOS = true;
                                    break;
                                }
                                extractor.advance();

                                sampleTimeUs = extractor.getSampleTime();
                                int forePos = (int)(sampleTimeUs / 1000);
                                // When the next sample lies within 50 ms of the cut end or 150 ms
                                // of the file's end, the loop count rises and the extractor jumps
                                // back to the cut start's sync sample.
                                if(forePos > (endCutMs - 50) || forePos > (audioDurationMs - 150)){
                                    ++repeatFlag;
                                    extractor.seekTo(seekPosTimeUS, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                }

                                // Samples more than 50 ms before the cut start are skipped. If the
                                // stream runs out meanwhile, sawInputEOS ends input without an
                                // end-of-stream buffer, and the empty-poll limit then ends
                                // decoding.
                                while (!sawInputEOS) {
                                    if((sampleTimeUs / 1000) < (startCutMs - 50)){
                                        sampleTimeUs = extractor.getSampleTime();
                                        sawInputEOS = !extractor.advance();
                                    }else{
                                        break;
                                    }
                                }
                                noOutputCounter = 0;
                            }
                        }else{
                            // A non-looping item feeds its samples from its cut start, with times
                            // rebased to the cut start as above. Input ends with an end-of-stream
                            // buffer once the rebased time passes the cut span or no sample is left.
                            presentationTimeUs = sampleTimeUs - timeStartUS - startCutMs * 1000L;
                            if(sampleSize < 0 || (presentationTimeUs/1000) >= totalPocMs){
                                decoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                sawInputEOS = true;
                                break;
                            }else{
                                decoder.queueInputBuffer(decoderInputBufferIndex, 0, sampleSize, presentationTimeUs, extractor.getSampleFlags());
                                extractor.advance();
                                noOutputCounter = 0;
                            }
                        }
                    }
                    else
                    {
                        emptyInputBufferCounter++;
                        if (emptyInputBufferCounter > emptyInputBufferCounterLimit)
                        {
                            break;
                        }
                    }
                }


                /*
                 * 解码内容的输出流控制
                 */
                if (isRunning && !audioDecoderDone)
                {
                    int decoderOutputBufferIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
                    Log.i(TAG, "Index---->"+decoderOutputBufferIndex);
                    if (decoderOutputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER)
                    {
                        if(decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                        {
                            /** 如果更改输出缓冲区，那么需要记录新的位置，否则会出现问题编解码器 */
                            decoderOutputBuffers = decoder.getOutputBuffers();
                        }
                        else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                        {
                            // The decoder's output format replaces the input format, so the WAV
                            // conversion below uses its real rate, channels and PCM encoding.
                            format = decoder.getOutputFormat();
                        }
                        else if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                        {
                            // Codec config buffers carry no audio and are given back without being
                            // written.
                            decoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                        }
                        else
                        {
                            int size = info.size;

                            // Output timed before 0 is the lead-in decoded ahead of the cut start
                            // (see the seek above) and is not written.
                            if (size > 0 && info.presentationTimeUs >= 0) {
                                try {
                                    byte[] data = null;

                                    // Bytes between offset and offset + size are copied out and
                                    // the position is restored before the buffer goes back to the
                                    // codec.
                                    ByteBuffer buffer = decoderOutputBuffers[decoderOutputBufferIndex];
                                    buffer.position(info.offset);
                                    buffer.limit(info.offset + size);
                                    data = new byte[size];

                                    buffer.get(data, 0, size);
                                    buffer.position(info.offset);

                                    outputStream.write(data, 0, data.length);

                                    // Percent is the written time over the target length, so
                                    // output at 2500 ms of a 5000 ms cut reports half of this
                                    // item's decode part.
                                    float percent = (info.presentationTimeUs / 1000f) / totalPocMs;
                                    procStep(1, percent, listIndex);
                                    Log.i(TAG, "float---->"+(info.presentationTimeUs /1000f) + "---presentationTimeUs--"+ info.presentationTimeUs+"---totalNeedProcMs--" + totalPocMs + "---percent--" + ((info.presentationTimeUs /1000f) / totalPocMs));
                                } catch (IOException e6) {
                                     Log.i(TAG, "e6---->"+e6);
                                    e6.printStackTrace();
                                    result = false;
                                    audioDecoderDone = true;
                                }
                            }

                            // The end-of-stream flag can come with data, so it is checked only
                            // after that data has been written.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                            {
                                Log.i(TAG, "audioDecoderDone-" + audioDecoderDone);
                                audioDecoderDone = true;
                            }

                            decoder.releaseOutputBuffer(decoderOutputBufferIndex, false);
                        }
                        noOutputCounter = 0;
                    }
                    else
                    {
                        noOutputCounter++;
                        if ((sawInputEOS) && (noOutputCounter > noOutputCounterLimit))
                        {
                            audioDecoderDone = true;
                        }
                    }
                }
            }

            /*解码结束后将中间数据转换成wav文件*/
            if (!isRunning || !result)
            {
                // A stop or a write failure fails the decode and skips the WAV conversion, so no
                // temp WAV is written.
                result = false;
            }
            else
            {
                Log.i(TAG, "isRunning--" + isRunning);
                // 44100 Hz, 2 channels and 16-bit PCM are the defaults wherever the decoder's
                // output format leaves a key out.
                int sampleRate    = 44100;
                int channelCount  = 2;
                if(format.containsKey(MediaFormat.KEY_SAMPLE_RATE))
                {
                    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
                if(format.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                {
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                int pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                if(format.containsKey(MediaFormat.KEY_PCM_ENCODING))
                {
                    pcmEncoding = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                }

                /*这里采用默认的大小*/
                int minAudioBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, pcmEncoding);
                Log.i(TAG, "before mAudioRecordUtil--" + isRunning);
                // getMinBufferSize supplies the buffer size passed to the conversion.
                // AudioRecordUtil is a shared instance whose listener is replaced here, so write
                // progress goes to this item as step 2.
                AudioRecordUtil mAudioRecordUtil = AudioRecordUtil.getInstance();
                mAudioRecordUtil.setAudioUtilListener(new AudioRecordUtil.AudioUtilListener() {
                    @Override
                    public void onAudioUtilProcess(float percent) {
                        procStep(2, percent, listIndex);
                    }
                });

                Log.i(TAG, "convertWaveFile--" + isRunning);
                Log.i(TAG, "tmpPath2--aaa--" + tmpFile);
                // The buffered stream is flushed first so the converter reads every decoded byte
                // from tmpFile.
                outputStream.flush();
                result = mAudioRecordUtil.convertWaveFile(tmpFile, TmpWavFile, sampleRate, minAudioBufferSize, channelCount );
                Log.i(TAG, "convertWaveFile result--" + result);

                // The raw scratch file is deleted once converted, whatever the conversion
                // returned.
                File file2 = new File(tmpFile);
                Log.i(TAG, "tmpFile6--" + file2);
                if(file2.exists()){
                    Log.i(TAG, "exists--" + file2);
                    file2.delete();
                }
            }
        }
        catch (Exception ex)
        {
            Log.i(TAG, "ex--" + ex);
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                // Both streams are closed and tmpFile is removed on every path, including after an
                // exception.
                outputStream.flush();
                outputStream.close();
            }
            catch (Exception ex)
            {
               ex.printStackTrace();
            }

            try {
                fileOutputStream.close();
            } catch (Exception e) {
                 e.printStackTrace();
            }

            try {
                File file2 = new File(tmpFile);
                if(file2.exists()){
                    Log.i(TAG, "exists--zzz");
                    file2.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 处理背景音乐，在执行背景音乐时候的线程方式进行处理
     */
    private static class BackgroundMusicRunnable implements Runnable{

        /**
         * Task for a looping item. When its temp WAV is not 44100 Hz stereo with sampleFormat 2, a
         * native compose renders it to a file lasting the output duration, and that file replaces
         * the temp WAV.
         */
        private AudioNativeUtils mAudioNativeUtils;
        private AudioComposeItem mAudioComposeItem;
        private int duration;

        public  BackgroundMusicRunnable(AudioNativeUtils utils, AudioComposeItem item, int duration){
            mAudioNativeUtils = utils;
            mAudioComposeItem = item;
            this.duration = duration;
        }

        public  void  run(){
            String oldFn = mAudioComposeItem.wavFileName;

            // Items already 44100 Hz, 2 channels and sampleFormat 2 (the outputSampleFmt used
            // below) are left untouched.
            if(mAudioComposeItem.sampleChannels != 2 || mAudioComposeItem.sampleFormat != 2 || mAudioComposeItem.sampleRate != 44100){
                //参考AudioConvertParam
                AudioConvertParam param = new AudioConvertParam();
                param.outputSampleRate = 44100;
                param.outputChannels = 2;
                param.outputSampleFmt = 2;
                param.durationMs = duration;
                // The render goes to "<temp name>1.wav", so "Tmp_ab.wav" gives "Tmp_ab1.wav", and
                // is then renamed over the temp WAV so later steps find it under wavFileName.
                String fn = mAudioComposeItem.wavFileName.substring(0, mAudioComposeItem.wavFileName.lastIndexOf('.')) + "1.wav";

                File file = new File(fn);
                if(file.exists()){
                    file.delete();
                }

                param.outputFileName = fn;
                param.audioList = new ArrayList<>();

                // The item is rewritten in place as a plain, full-volume span from 0 to duration
                // for the render. composeAudio2 read the volume before the pool started, so mixing
                // still uses the original value.
                mAudioComposeItem.composeStartMs = 0;
                mAudioComposeItem.audioVolume = 1.0f;
                mAudioComposeItem.mCutStartMs = 0;
                mAudioComposeItem.mCutEndMs = duration;
                mAudioComposeItem.isRepeat = false;

                //第几个待合成的音频文件，AudioComposeItem是音频文件封装类
                param.audioList.add(mAudioComposeItem);

                //开始转换
                mAudioNativeUtils.composeAudio(param);

                // The old temp WAV is deleted first so the rename target is free.
                File oldFile = new File(oldFn);
                if(oldFile.exists()){
                    oldFile.delete();
                }

                file.renameTo(oldFile);
            }
        }
    }

    /**
     * 处理视频中的音频，在执行视频音频时候的线程方式来进行处理的
     */
    private static class VideoMusicRunnable implements Runnable{
        /**
         * Task for a non-looping item. It merges the item's audio into the pre-sized output as
         * 44100 Hz, 2-channel, 16-bit PCM at the item's compose start, converting first when the
         * format differs, then deletes the WAV it merged from.
         */
        private AudioNativeUtils mAudioNativeUtils;
        private AudioComposeItem mAudioComposeItem;
        private String outPathName;
        public  VideoMusicRunnable(AudioNativeUtils utils, AudioComposeItem item, String outPathName){
            mAudioNativeUtils = utils;
            mAudioComposeItem = item;
            this.outPathName = outPathName;
        }

        public  void  run(){
            String backMusicFileNameWav = mAudioComposeItem.wavFileName;
            // The compose start and cut span are captured before the item is modified, because
            // the conversion below resets composeStartMs to 0. numFrames carries milliseconds, the
            // item's compose start. The decoded WAV already begins at the cut start
            // (getDecodeData seeks there), so it is merged from 0 for the cut span.
            int numFrames = mAudioComposeItem.composeStartMs;
            int tmpCutStart = 0;
            int tmpCutEnd = mAudioComposeItem.mCutEndMs - mAudioComposeItem.mCutStartMs;

            // A non-matching format is first rendered to "<wav name>1.wav" covering only the cut
            // span. Merging then reads that file from 0 to its full length.
            if(mAudioComposeItem.sampleChannels != 2 || mAudioComposeItem.sampleFormat != 2 || mAudioComposeItem.sampleRate != 44100){
                //参考AudioConvertParam
                AudioConvertParam param = new AudioConvertParam();
                param.outputSampleRate = 44100;
                param.outputChannels = 2;
                param.outputSampleFmt = 2;
                param.durationMs = mAudioComposeItem.mCutEndMs - mAudioComposeItem.mCutStartMs;
                String fn = mAudioComposeItem.wavFileName.substring(0, mAudioComposeItem.wavFileName.lastIndexOf('.')) + "1.wav";

                param.outputFileName = fn;
                param.audioList = new ArrayList<>();

                mAudioComposeItem.composeStartMs = 0;
                mAudioComposeItem.audioVolume = 1.0f;

                //第几个待合成的音频文件，AudioComposeItem是音频文件封装类
                param.audioList.add(mAudioComposeItem);

                //开始转换
                mAudioNativeUtils.composeAudio(param);
                backMusicFileNameWav = fn;
                tmpCutEnd = param.durationMs;
                tmpCutStart = 0;
            }

            // Tasks run in parallel, and each writes into the shared output at its own offset.
            AudioUtils.mergePcmData(backMusicFileNameWav, outPathName, tmpCutStart, tmpCutEnd, numFrames, 44100, 2, 16);

            // The WAV that was merged is deleted. Without a conversion that is the temp WAV
            // itself, so the next run decodes the item again; after a conversion only the "1.wav"
            // file goes and the temp WAV stays.
            try {
                File file = new File(backMusicFileNameWav);
                if(file.exists()){
                    Log.i(TAG, "file()--xx-" + file);
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The original temp WAV is only checked and logged here, not removed.
            if(!backMusicFileNameWav.equals(mAudioComposeItem.wavFileName)){
                try {
                    File file = new File(mAudioComposeItem.wavFileName);
                    if(file.exists()){
                        Log.i(TAG, "file2()--xx-" + file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
