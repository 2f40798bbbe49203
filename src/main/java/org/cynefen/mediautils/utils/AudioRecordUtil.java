/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone into a fixed file, and can wrap that
 * data in a WAV header as a second file. startRecord creates both files, starts an AudioRecord and
 * spawns a thread that copies buffers into the PCM file until stopRecord clears isRecording.
 * convertWaveFile then writes a 44-byte header followed by the PCM bytes and reports progress to
 * AudioUtilListener. Both steps share the isPlaying flag: stopRecord clears it, which also ends a
 * running conversion with a false result. The class is used as one lazily created instance.
 */
package org.cynefen.mediautils.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AudioRecordUtil {

    private static AudioRecordUtil mInstance;
    /**
     * Created anew in each startRecord and released in stopRecord; the writer thread reads from
     * it.
     */
    private AudioRecord recorder;
    //录音来源
    private static int audioSource = MediaRecorder.AudioSource.MIC;
    //录音的采样频率
    private static int audioRate = 44100;
    //录音的声道，单声道
    private static int audioChannel = AudioFormat.CHANNEL_IN_MONO;
    //量化的精度
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //缓存的大小
    private static int bufferSize = 0;
    //记录播放状态
    private volatile boolean isPlaying = false;
    //记录录制状态
    private volatile boolean isRecording = false;
    //录音数据缓存
    private byte[] noteArray;
    //用于存储数据
    private OutputStream os;

    //从AudioRecord读取的音频数据存入PCM格式的文件
    private File pcmFile;
    /**
     * createFile creates this file empty; convertWaveFile later writes to outFileName, which joins
     * the same path.
     */
    private File wavFile;
    private String pcmFileName = "testRecord.pcm";
    private String wavFileName = "testRecord.wav";
    private String basePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/.tmp/";
    /**
     * Default paths for convertWaveFile(); they join the same names as createFile, so the
     * no-argument conversion reads the file the recording wrote.
     */
    private String inFileName = basePath + "/" + pcmFileName;
    private String outFileName = basePath + "/" + wavFileName;


    /**
     * Sets the shared buffer size to the minimum AudioRecord accepts for 44100 Hz mono 16-bit; the
     * recorder, the read buffer and the default conversion buffer all use this size.
     */
    private AudioRecordUtil() {
        bufferSize = AudioRecord.getMinBufferSize(audioRate,
                audioChannel, audioFormat);
    }

    /**
     * Creates the single instance on first use while holding the class lock, so concurrent first
     * calls get the same object.
     */
    public static AudioRecordUtil getInstance() {
        synchronized (AudioRecordUtil.class) {
            synchronized (AudioRecordUtil.class) {
                if (mInstance == null) {
                    mInstance = new AudioRecordUtil();
                }
                return mInstance;
            }
        }
    }

    /**
     * 开始录制音频数据(pcm)
     */
    public void startRecord() {
        //开启一个录制状态
        isRecording = true;
        //记录播放状态
        isPlaying = true;
        //创建pcm及wav文件
        createFile();
        //创建AudioRecord对象
        recorder = new AudioRecord(audioSource, audioRate,
                audioChannel, audioFormat, bufferSize);
        // Recording starts before the writer thread is spawned, so the thread's first read has a
        // running recorder.
        recorder.startRecording();
        //将录音数据存入pcm文件
        recordData();
    }

    /**
     * 录制读取文件的线程
     */
    class WriteThread implements Runnable {
        @Override
        public void run() {
            writeData();
        }
    }

    /**
     * 获取音频写入文件的缓存数据
     */
    public void writeData() {
        //实例化一个缓存
        noteArray = new byte[bufferSize];
        //将录音的内容写入文件
        try {
            // If the PCM file cannot be opened, the thread returns at once and nothing is saved,
            // while the recorder keeps running until stopRecord.
            os = new BufferedOutputStream(new FileOutputStream(pcmFile));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Runs until stopRecord clears isRecording; reads that return zero or an error code are
        // skipped, and a write failure ends the loop early.
        while (isRecording) {
            int read = recorder.read(noteArray, 0, bufferSize);
            if (read > 0) {
                try {
                    os.write(noteArray, 0, read);
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        //释放资源
        if (os != null) {
            try {
                // Close errors are ignored; closing the buffered stream flushes it, so the last
                // partial buffer still reaches the file.
                os.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * 开启线程录制音频
     */
    public void recordData() {
        // Returns at once; the copy loop runs on its own thread.
        new Thread(new WriteThread()).start();
    }

    /**
     * 停止录制音频（pcm）
     */
    public void stopRecord() {
        // The recorder is stopped only while a recording is active, so a second stopRecord, or one
        // before startRecord, leaves it alone.
        if (isRecording) {
            //停止录音
            recorder.stop();
            recorder.release();
        }
        // Clearing isRecording ends the writer loop after its current read; clearing isPlaying
        // also ends any conversion loop.
        isRecording = false;
        isPlaying = false;
    }

    /**
     * Converts the default PCM file with the recording's rate, buffer size and one channel,
     * matching the mono input.
     */
    public boolean convertWaveFile() {
        return convertWaveFile(inFileName, outFileName,
                audioRate, bufferSize, 1);
    }

    /**
     * 将pcm文件转换为wav文件
     *
     * @param inFileName
     * @param outFileName
     * @param rate
     * @param bufferSize
     * @param channel
     * @return
     */
    public boolean convertWaveFile(String inFileName, String outFileName,
                                   int rate, int bufferSize, int channel) {
        // Set before reading so that the loop runs; if stopRecord clears it part way, the copy
        // stops and the method returns false.
        this.isPlaying = true;
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalSize = 0;
        long totalAudioLen = 0;
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = rate;
        int channels = channel;
        // Bytes per second for 16-bit samples: 16*44100*1/8 = 88200 for the mono default.
        long byteRate = 16 * rate * channels / 8;
        byte[] data = new byte[bufferSize];
        try {
            in = new FileInputStream(inFileName);
            try {
                out = new FileOutputStream(outFileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            //文件大小
            totalAudioLen = in.getChannel().size();
            //文件的总大小为音频数据大小+36字节
            totalDataLen = totalAudioLen + 36;
            // The RIFF size is the PCM length plus the 36 header bytes that follow the size field;
            // one second of default audio, 88200 bytes, gives 88236.
            WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);
            while (isPlaying) {
                Log.i("yy---", "isPlaying-" + isPlaying);
                int nIndex = in.read(data);
                if (nIndex != -1) {
                    totalSize += nIndex;
                    //写入数据
                    out.write(data, 0, nIndex);
                    if (mListener != null) {
                        // Progress divides by totalDataLen, not the PCM length, so it ends just
                        // under 1: 88200/88236 in the one-second example.
                        mListener.onAudioUtilProcess(totalSize * 1.0f / totalDataLen);
                    }
                } else {
                    //读到文件末尾
                    break;
                }
            }
            //关闭文件
            in.close();
            out.flush();
            out.close();
            // True only when the loop ended at end of file; false when isPlaying was cleared
            // during the copy.
            if (isPlaying) {
                return true;
            } else {
                return false;
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException io) {
            io.printStackTrace();
            return false;
        } finally {
            // The finally block closes both streams again on every path; closing an already closed
            // file stream has no effect.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Builds the 44-byte header with each multi-byte field stored little-endian, lowest byte
     * first, keeping only the low 32 bits of each length. Block align is fixed at 2 and bits per
     * sample at 16, the values for one channel of 16-bit samples; the channels argument sets only
     * the channel-count field.
     */
    private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
                                     long totalDataLen, long longSampleRate,
                                     int channels, long byteRate) throws IOException {
        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        //带上数据的长度
        header[4] = (byte) (totalDataLen & 0xff);
        //带上数据的长度
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        //带上数据的长度
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        //带上数据的长度
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W'; // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        //fmt块大小
        header[16] = 16; // 4 bytes: size of 'fmt ’chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        //pcm编码格式类型
        header[20] = 1; // format=1
        header[21] = 0;
        //音频通道
        header[22] = (byte) channels;
        header[23] = 0;
        //采样频率
        header[24] = (byte) (longSampleRate & 0xff);
        //采样频率
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        //采样频率
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        //采样频率
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        //每秒所需字节数,波形音频数据传送速率
        header[28] = (byte) (byteRate & 0xff);
        //每秒所需字节数
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        //每秒所需字节数
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        //每秒所需字节数
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        //采样通道*(采样量化精度/8b)
        header[32] = 2; // block align
        header[33] = 0;
        //采样量化精度
        header[34] = 16; // bits per sample
        header[35] = 0;
        //data块标识
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        //数据的长度，即从这一字节起要写入的音频数据长度，占4个字节
        header[40] = (byte) (totalAudioLen & 0xff);
        //数据的长度，即从这一字节起要写入的音频数据长度，占4个字节
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        //数据的长度，即从这一字节起要写入的音频数据长度，占4个字节
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        //数据的长度，即从这一字节起要写入的音频数据长度，占4个字节
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        out.write(header, 0, 44);
    }

    /**
     * Makes sure the directory exists, then deletes and recreates both files so that each
     * recording starts from empty files; creation errors are ignored.
     */
    public void createFile() {
        File f = new File(basePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        //如果文件存在则先删除之前的文件，重新创建
        pcmFile = new File(basePath + "/" + pcmFileName);
        wavFile = new File(basePath + "/" + wavFileName);
        if (pcmFile.exists()) {
            pcmFile.delete();
        }
        if (wavFile.exists()) {
            wavFile.delete();
        }
        try {
            pcmFile.createNewFile();
            wavFile.createNewFile();
        } catch (IOException e) {
        }
    }

    public void setAudioUtilListener(AudioUtilListener mListener) {
        this.mListener = mListener;
    }

    private AudioUtilListener mListener = null;

    /**
     * Receives the fraction of the conversion done, computed after each buffer in convertWaveFile.
     */
    public interface AudioUtilListener {
        void onAudioUtilProcess(float progress);
    }

}
