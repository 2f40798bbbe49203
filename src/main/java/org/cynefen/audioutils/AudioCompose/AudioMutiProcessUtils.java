/*
 * Runs audio items through a fixed-size thread pool, one task per item, and tells a listener when
 * a batch stops or finishes. startDeal queues items in mDecodeList and calls dispatch, which fills
 * the free pool threads. Each task marks its item in mOnLoadingList while it runs, then drops the
 * item from both lists and posts to a DecodeHandler. On its looper thread the handler calls
 * removeImageRequest, which dispatches more work, reports a stop, or reports completion once
 * nothing is loading. The volatile isRunning flag is shared with the workers, so
 * shutdownThumbLoder can end decode loops early.
 */
package org.cynefen.audioutils.AudioCompose;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.cyvirix.audioutils.jninative.AudioComposeItem;

public class AudioMutiProcessUtils {
    private static final String TAG = "AudioUtils";
    public static final boolean isShowDebugInfo = false;

    private static AudioMutiProcessUtils mInstance;
    /**
     * Read by worker threads inside the decode loop; volatile so a false value set by
     * shutdownThumbLoder is seen there without locking.
     */
    private volatile boolean isRunning = true;
    private boolean   isShutDown      = false;
    /**
     * Items still waiting or in progress. An item leaves this list only when its task ends, not
     * when it is submitted.
     */
    private ArrayList<AudioComposeItem> mDecodeList        = new ArrayList<AudioComposeItem>();
    /**
     * Items whose task has started running on a pool thread; dispatch uses it to avoid starting
     * the same item twice.
     */
    public ArrayList<AudioComposeItem> mOnLoadingList    =  new ArrayList<AudioComposeItem>();

    private ThreadPoolExecutor mThreadPool = null;
    private AudioMutiProcessUtilsListener mListener;

    private String mTmpPath = null;

    public interface AudioMutiProcessUtilsListener {
        void onAudioMutiProcessUtilsDecodeStop();
        void onAudioMutiProcessUtilsDecodeFinishAll();
    }

    /**
     * True while a batch is in flight, so startDeal appends to the queue instead of calling
     * dispatch again; reset when the batch completes or clearCache runs.
     */
    private boolean onDispath = false;

    /**
     * Empties both queues and resets onDispath so the next startDeal dispatches again. Tasks
     * already submitted to the pool keep running.
     */
    public void clearCache() {
        if(mDecodeList!=null){
           mDecodeList.clear();
        }

        if(mOnLoadingList!=null){
            mOnLoadingList.clear();
        }

        onDispath = false;
    }

    /**
     * Stops everything once: isRunning=false makes running decode loops exit, shutdownNow
     * interrupts the pool, and the lists are nulled. Clearing mInstance makes the next getInstance
     * build a fresh object, because this one cannot be reused without a pool.
     */
    public void shutdownThumbLoder() {
        isRunning = false;

        if (!isShutDown) {
            isShutDown = true;
            if (mThreadPool != null) {
                try {
                    mThreadPool.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mThreadPool = null;
                }
            }

            if(mDecodeList!=null){
                mDecodeList.clear();
                mDecodeList = null;
            }
            if(mOnLoadingList!=null){
                mOnLoadingList.clear();
                mOnLoadingList = null;
            }


            mInstance = null;
        }

    }

    public boolean isShutDown() {
        return isShutDown;
    }

    /**
     * threadNum only matters on the first call or after a shutdown; later calls return the
     * existing instance whatever value is passed. There is no locking, so the first call should
     * come from a single thread.
     */
    public static AudioMutiProcessUtils getInstance( int threadNum) {
        if (mInstance == null ) {
            mInstance = new AudioMutiProcessUtils(threadNum);
        }
        return mInstance;
    }


    /**
     * -1 means one thread per core with a floor of four: a 2-core device gets 4 threads, an 8-core
     * device gets 8.
     */
    private AudioMutiProcessUtils( int thread_num) {
        if (thread_num == -1) {
            thread_num = Runtime.getRuntime().availableProcessors();
            if (thread_num < 4) {
                thread_num = 4;
            }
        }

        isShutDown = false;
        mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(thread_num);
    }

    /**
     * An empty or null list, or a null context, leads straight to
     * onAudioMutiProcessUtilsDecodeStop, and only if a listener was set by an earlier call.
     * Otherwise the items are appended, and dispatch runs only if no batch is already in flight.
     */
    public void startDeal(Context context, List<AudioComposeItem> list, AudioMutiProcessUtilsListener listener, String path) {
        if (context != null && list != null && list.size() > 0) {
            // Without a path, temp files go under the app's own cache directory.
            this.mTmpPath = path != null ? path : context.getCacheDir() + File.separator + "tmp";
            this.mListener = listener;
            isRunning = true;
            synchronized (mDecodeList) {
                for (AudioComposeItem request : list) {
                    mDecodeList.add(request);
                }
            }

            if(!onDispath) {
                dispatch();
            }
        } else {
            if (mListener != null) {
                mListener.onAudioMutiProcessUtilsDecodeStop();
            }
        }
    }

    /**
     * Runs on the handler's thread after each task ends; the item is usually already gone from
     * mDecodeList, so the remove is a second safety step. It returns early after shutdown because
     * mDecodeList is then null.
     */
    public void removeImageRequest(AudioComposeItem request){
        if (request != null && mDecodeList != null) {
            synchronized (mDecodeList) {
                if(request != null) {
                    mDecodeList.remove(request);
                }

                // While running with work left, dispatch refills free threads. Completion is
                // reported only when the queue is empty and no task is marked loading.
                if(isRunning && mDecodeList.size()>0 ){
                    dispatch();
                }else if(!isRunning) {
                    mListener.onAudioMutiProcessUtilsDecodeStop();
                }else if(mOnLoadingList.size()==0){
                    onDispath = false;
                    if(mListener!=null){
                        mListener.onAudioMutiProcessUtilsDecodeFinishAll();
                    }

                }
            }
        }
    }

    /**
     * Starts at most as many items as there are idle core threads. For example, with 4 core
     * threads, 1 active and 5 queued items, size is 3 and only the first 3 queued items are
     * checked and submitted.
     */
    private void dispatch() {
        onDispath = true;
        if (mThreadPool.getActiveCount() < mThreadPool.getCorePoolSize()) {
            int  size = mThreadPool.getCorePoolSize() - mThreadPool.getActiveCount();
            synchronized (mDecodeList) {
                // With no active threads, no task can still be running, so any leftover loading
                // entries are dropped before the loop checks against them.
                if(mThreadPool.getActiveCount()==0){
                    mOnLoadingList.clear();

                }
                if (!mDecodeList.isEmpty() ) {
                    int i = 0;
                    // Items stay in mDecodeList until their runnable finishes, so the
                    // loading-list check skips items whose runnable has already started.
                    if (mDecodeList.size() >= size) {
                        while (true) {
                            if (i >= size || i >= mDecodeList.size()) {
                                break;
                            }

                            AudioComposeItem request = mDecodeList.get(i);
                            synchronized (mOnLoadingList) {
                                if (!mOnLoadingList.contains(request)) {
                                    execute(request) ;
                                }
                            }
                            i++;
                        }
                    } else {
                        for(AudioComposeItem request: mDecodeList) {
                            execute(request);
                        }
                    }
                }
            }
        }
    }
    /**
     * Builds a content URI by appending the given path segment to the external images collection
     * of MediaStore.
     */
    public Uri getImgUri(String imgPath) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgPath);
    }

    /**
     * Reads the field once into a local, so a shutdown that nulls mDecodeList in the middle of the
     * call cannot cause a null dereference here.
     */
    private void removeFromDecodeList(AudioComposeItem request) {
        ArrayList<AudioComposeItem> list = mDecodeList;
        if (list != null) {
            synchronized (list) {
                list.remove(request);
            }
        }
    }

    /**
     * The handler is created on the calling thread, so that thread must have a Looper, and all
     * completion callbacks run there. The item is only added to mOnLoadingList when the task
     * actually starts, not when it is queued.
     */
    private void execute(final AudioComposeItem request) {
        if (request != null && !mOnLoadingList.contains(request)) {
            try {
                final DecodeHandler handler = new DecodeHandler(this, request);
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnLoadingList != null) {
                            synchronized (mOnLoadingList) {
                                mOnLoadingList.add(request);
                            }
                        }

                        // Success and failure take the same cleanup path: remove the item from
                        // both lists, then post an empty message. The handler already holds its
                        // own item, so msg.obj carries nothing.
                        try {
                            decodeAudio(request);

                            removeFromDecodeList(request);
                            if (mOnLoadingList != null) {
                                synchronized (mOnLoadingList) {
                                    mOnLoadingList.remove(request);
                                }
                            }
                            Message msg = handler.obtainMessage();
                            msg.obj = null;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            removeFromDecodeList(request);
                            if (mOnLoadingList != null) {
                                synchronized (mOnLoadingList) {
                                    mOnLoadingList.remove(request);
                                }
                            }

                            Message msg = handler.obtainMessage();
                            msg.obj = null;
                            handler.sendMessage(msg);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the file with MediaExtractor, reads the format of track 0 and releases the extractor;
     * it always returns false.
     */
    public boolean decodeAudio(AudioComposeItem item)  {

        // Reached only when startDeal has not run: temp files go under the download cache
        // directory.
        if(mTmpPath== null){
            // Reached only when startDeal has not run: temp files go under the download cache
            // directory.
            mTmpPath = Environment.getDownloadCacheDirectory() + File.separator + "tmp";
        }
        try {
            File $file = new File(mTmpPath);
            if (!$file.exists()) {
                $file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The base name keeps its leading separator: "/sdcard/a/song.mp3" gives "/song", so the
        // pcm path is mTmpPath + "/" + "/song.pcm". With no separator after index 0, for example
        // "song.mp3" or "/song.mp3", the name stays "temp".
        int $start_pos  = item.fileName.lastIndexOf(File.separator);
        int $end_pos  = item.fileName.lastIndexOf(".");
        String $core_name = "temp";
        if( $start_pos> 0 && $end_pos>0 && $end_pos>$start_pos){
            $core_name =   item.fileName.substring($start_pos , $end_pos);
        }else   if($start_pos>0 ){
            $core_name =   item.fileName.substring($start_pos );
        }

        String $pcm_file = mTmpPath + File.separator + $core_name + ".pcm";
        String $wav_file = mTmpPath + File.separator + $core_name + ".wav";

        MediaFormat format = null;

        String mime = "";
        MediaExtractor extractor = new MediaExtractor();
        boolean ok = true;
        try {
            extractor.setDataSource(item.fileName);
        } catch (Exception e) {
            ok = false;
            e.printStackTrace();
        }

        // A failed setDataSource skips all format reads, and the extractor is still released
        // below.
        if (ok) {
            format = extractor.getTrackFormat(0);
            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }

            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }

            long duration = 0L;
            if (format.containsKey("durationUs")) {
                duration = format.getLong("durationUs");
            }


            if (format.containsKey(MediaFormat.KEY_MIME)) {
                mime = format.getString(MediaFormat.KEY_MIME);
            }

            // A format with no duration key falls back to the duration stored in the file's
            // metadata. The retriever is released in its own try so a parse failure does not skip
            // it.
            if (duration == 0L) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();

                try {
                    mmr.setDataSource(item.fileName);
                    String durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Integer.parseInt(durationText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            if (mime != null && !TextUtils.isEmpty(mime)) {

            }
        }

        try {
            extractor.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the file is only inspected here, no decoded output is produced
        return false;
    }

    /**
     * Decodes from the extractor's current position into pcmFile, then wraps it as a WAV in
     * destFile. startMs and endMs are offsets from the sample time at entry, and endMs of -1 means
     * decode to the end. Returns false on seek past the end, on any exception, or if isRunning
     * drops during decoding.
     */
    private boolean getDecodeData(
            MediaExtractor extractor
            , MediaCodec decoder
            , String pcmFile
            , String destFile
            , MediaFormat mediaFormat
            , int filterPlan
            , int filterType
            , int startMs
            , int endMs ) {
        boolean $bWasSuccessful = true;

        long curTime = 0;
        // Defaults used when the decoder's output format does not report a rate or a channel
        // count.
        int sampleRate  = 44100;
        int channelCount  = 2;

        int outputBufIndex;

        try {
            curTime = extractor.getSampleTime();
            if (startMs > 0) {
                // Seeking to the previous sync frame can land well before the target, so the loop
                // then moves forward sample by sample.
                extractor.seekTo(startMs * 1000L + curTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                boolean tmp_eof = false;
                // step forward until the sample is less than 500 ms before the start position
                while (!tmp_eof && startMs + (curTime / 1000) - extractor.getSampleTime() / 1000 >= 500) {
                    tmp_eof = !extractor.advance();
                }

                if (tmp_eof) {
                    try {
                        File destTmp = new File(pcmFile);
                        if (destTmp.exists()) {
                            destTmp.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }

        // Removes any pcm left from an earlier run, because the FileOutputStream below would
        // otherwise open an existing file.
        try {
            File destTmp = new File(pcmFile);
            if (destTmp.exists()) {
                destTmp.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            //output file
            fos = new FileOutputStream(new File(pcmFile));
            bos = new BufferedOutputStream(fos, 64 * 1024);

            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaFormat format = mediaFormat;
            byte[] bytes = null;
            boolean isDecoding = false;

            while (isRunning) {
                int inputBufIndex;
                int sampleSizeX;
                // Feeds one input sample per pass until end of stream has been queued; after that
                // only output is drained.
                if (!isDecoding && isRunning) {
                    inputBufIndex = decoder.dequeueInputBuffer(10000L);
                    if (inputBufIndex != -1) {
                        sampleSizeX = extractor.readSampleData(inputBuffers[inputBufIndex], 0);
                        // The value is in microseconds despite the name, so endMs is scaled by
                        // 1000 to compare.
                        long diffMillis = extractor.getSampleTime() - curTime;
                        if (endMs != -1 && diffMillis >= endMs * 1000L) {
                            decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            isDecoding = true;
                        } else {
                            if (sampleSizeX >= 0) {
                                decoder.queueInputBuffer(inputBufIndex, 0, sampleSizeX, extractor.getSampleTime(), extractor.getSampleFlags());
                            }

                            boolean hasSampleData = extractor.advance();
                            // End of stream is signalled only when there is no next sample and the
                            // read also returned no data, so the last real sample is queued first.
                            if (!hasSampleData && sampleSizeX < 0) {
                                isDecoding = true;
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,  MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }
                        }
                    }
                }

                if (isRunning) {
                    outputBufIndex = decoder.dequeueOutputBuffer(info, 10000L);
                    // -1 means no output is ready yet (INFO_TRY_AGAIN_LATER), so the loop returns
                    // to feeding input.
                    if (outputBufIndex == -1) {
                        continue;
                    }

                    // -3 means the codec replaced its output buffer array, so the cached array
                    // must be fetched again before indexing.
                    if (outputBufIndex == -3) {
                        outputBuffers = decoder.getOutputBuffers();
                        continue;
                    }

                    // -2 means the output format changed; the new format supplies the rate and
                    // channel count used for the WAV header.
                    if (outputBufIndex == -2) {
                        format = decoder.getOutputFormat();
                        continue;
                    }

                    // Flag 2 marks codec config data rather than audio, so it is released without
                    // being written.
                    if ((info.flags & 2) != 0) {
                        decoder.releaseOutputBuffer(outputBufIndex, false);
                        continue;
                    }

                    sampleSizeX = info.size;
                    if (sampleSizeX > 0) {
                        try {
                            ByteBuffer buffer = outputBuffers[outputBufIndex];
                            buffer.position(info.offset);
                            buffer.limit(info.offset + sampleSizeX);
                            // Copies exactly info.size bytes starting at info.offset, then resets
                            // the position before the buffer goes back to the codec.
                            bytes = new byte[sampleSizeX];
                            buffer.get(bytes, 0, sampleSizeX);
                            buffer.position(info.offset);
                            bos.write(bytes, 0, bytes.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }

                    decoder.releaseOutputBuffer(outputBufIndex, false);
                    // Flag 4 marks end of stream; the buffer is released before the loop exits.
                    if ((info.flags & 4) != 0) {
                        break;
                    }
                }
            }

            if (isRunning) {
                if (format.containsKey("sample-rate")) {
                    sampleRate = format.getInteger("sample-rate");
                }

                if (format.containsKey("channel-count")) {
                    channelCount = format.getInteger("channel-count");
                }

                // The minimum record buffer size for this rate and layout is passed to the WAV
                // writer. Without a pcm-encoding key, encoding 2 (16-bit PCM) is assumed.
                int c1 = AudioRecord.getMinBufferSize(sampleRate, channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO, format.containsKey("pcm-encoding")? format.getInteger("pcm-encoding"):2);
                AudioRecordUtil recordUtil = AudioRecordUtil.getInstance();
                recordUtil.setAudioUtilListener(new AudioProgressListener() {
                    public void onProgress(float persent) {
                        // The logged value runs from 1.0 to 1.1 as percent goes from 0 to 1.
                        Log.e("AudioUtils", "Save to wav:" + (1.0F + 0.1F * persent));
                    }
                });
                $bWasSuccessful = recordUtil.convertWaveFile(pcmFile, destFile, sampleRate, c1, channelCount);
                File e = new File(pcmFile);
                if (e.exists()) {
                    e.delete();
                }
            } else {
                $bWasSuccessful = false;
            }
        } catch (Exception e) {
            // any failure here counts as a failed decode
            $bWasSuccessful = false;
            e.printStackTrace();
        } finally {
            // Streams are closed and the pcm is deleted on every path, so only destFile remains
            // after a successful call.
            try {
                if(bos!= null){
                    bos.flush();
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if(fos!=null){
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                File e = new File(pcmFile);
                if (e.exists()) {
                    e.delete();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


        return $bWasSuccessful;
    }

    /**
     * Static with a weak reference, so pending messages do not keep the processor reachable after
     * shutdown; it holds the single item its task handled.
     */
    private static class DecodeHandler extends Handler {
        private final WeakReference<AudioMutiProcessUtils> mActivity;
        private AudioComposeItem mRequest;

        public DecodeHandler(AudioMutiProcessUtils mutiThumbLoader, AudioComposeItem request) {
            this.mActivity = new WeakReference(mutiThumbLoader);
            this.mRequest = request;
        }

        /**
         * A null mRequest or a collected processor makes the message a no-op; otherwise the item
         * goes through removeImageRequest to trigger the next dispatch or the completion
         * callbacks.
         */
        public void handleMessage(Message msg) {
            if (this.mRequest != null) {
                AudioMutiProcessUtils mutiThumbLoader = (AudioMutiProcessUtils)this.mActivity.get();
                if (mutiThumbLoader != null) {
                    mutiThumbLoader.removeImageRequest(this.mRequest);
                }
            }
        }
    }
}
