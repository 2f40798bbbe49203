/*
 * Reads and writes WAV files as a 44-byte header followed by raw PCM, with times given in
 * milliseconds and turned into frame-aligned byte offsets. getWavHeader builds a header for given
 * sizes, mergePcmData copies a time range of one file's PCM into another file at a chosen time,
 * mixAudio combines two files sample by sample through a temporary file that replaces musicFile
 * only after a full pass, and changeMusicVolume rescales samples into a new file. The mixing and
 * volume code decodes 16-bit little-endian samples and clamps results to the 16-bit range. I/O
 * errors in the file methods are printed rather than thrown to the caller.
 */
package org.cynefen.audioutils.AudioCompose;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class AudioUtils {

    private static final String TAG = "AudioUtils";

    /**
     * Throwing here keeps the class static-only, even if the constructor is reached through
     * reflection.
     */
    private AudioUtils() {
        throw new IllegalArgumentException();
    }

    // 这里提供一个头信息。插入这些信息就可以得到可以播放的文件。
    public static byte[] getWavHeader(long totalAudioLen, int samleRate, int channels, int bit) {
        // The RIFF size counts everything after its own 8-byte prefix, which is 36 header bytes
        // plus the data, so 1000 data bytes give 1036. Every multi-byte field below is written
        // little-endian, lowest byte first, and only its low 32 bits are kept.
        long totalDataLen = totalAudioLen + 36;
        int header_size = 44;
        // Computed in int before widening; 44100 Hz stereo 16-bit gives 176400 bytes per second.
        long byteRate = samleRate * channels * bit / 8;
        byte[] header = new byte[header_size];
        header[0] = 'R';  // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff);//数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        //这是WAVE格式标志
        header[8] = 'W';   //WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        //WAVE文件格式信息，"fmt "包含8字节,其中的16表示本format chunk的大小，不含前8字节  
        //"fmt "后添一个空格补齐4字节
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        header[16] = 16;  // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // In the WAV format tag, 1 marks uncompressed integer PCM.
        header[20] = 1;   // format = 1
        header[21] = 0;
        // Channels and bit depth are stored as single bytes with a zero high byte, so values above
        // 255 lose their upper bits.
        header[22] = (byte) channels;
        //声道
        header[23] = 0;
        header[24] = (byte) (samleRate & 0xff);
        //采样率
        header[25] = (byte) ((samleRate >> 8) & 0xff);
        header[26] = (byte) ((samleRate >> 16) & 0xff);
        header[27] = (byte) ((samleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);
        // 传输速率 ,其值为frequency*byte
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align and the bits-per-sample field below follow bit; 16-bit stereo gives 4.
        header[32] = (byte) (bit * channels / 8);
        // 块对齐 
        header[33] = 0;
        header[34] = (byte) bit;  // 每个样本的数据位数 
        header[35] = 0;
        //Data chunk
        header[36] = 'd'; //data
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);  //数据总长度  
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        return header;

    }

    /**
     * The millisecond time becomes a byte count, which is then rounded down to whole frames
     * (channels times bytes per sample) so an offset never splits a sample. Example: 10 ms at
     * 11025 Hz stereo 16-bit is 110.25 frames, about 441 bytes, and the divide and multiply by 4
     * bring it down to 440 bytes, which is 110 whole frames.
     */
    private static int getPositionFromWave(float time, int sampleRate, int channels, int bitDepth) {
        int byteNum = bitDepth / 8;
        return (int) ((time / 1000) * sampleRate * channels * byteNum) / (channels * byteNum) *
                (channels * byteNum);
    }

    /**
     * @param srcFile    源文件
     * @param destFile   目标文件
     * @param startTime  从源文件中读取的开始时间
     * @param endTime    从源文件中读取的结束时间
     * @param mergeStart 合并到目标文件的起始时间
     */
    public static void mergePcmData(String srcFile, String destFile, int startTime, int endTime, int
            mergeStart, int samleRate, int channels, int bit) {

        // Random access lets the copy start at any offset; "rw" creates destFile if it is missing,
        // and writing past its end lengthens it.
        RandomAccessFile rdAudFile = null;
        RandomAccessFile rdMergeFile = null;


        try {
            rdAudFile = new RandomAccessFile(srcFile, "r");
            rdMergeFile = new RandomAccessFile(destFile, "rw");

            // These are positions within the PCM data only, before the header is added.
            int audRealStart = getPositionFromWave(startTime, samleRate, channels, bit);
            int audRealEnd = getPositionFromWave(endTime, samleRate, channels, bit);

            int mergeRealStart = getPositionFromWave(mergeStart, samleRate, channels, bit);

            // endTime must not be earlier than startTime, because a negative dataLen makes the
            // buffer allocation below throw.
            int dataLen = audRealEnd - audRealStart;
            byte cache[] = null;
            // The buffer is at most 1024 bytes and never larger than the range, so a short range
            // is read in one call.
            if (dataLen > 1024) {
                cache = new byte[1024];
            } else {
                cache = new byte[dataLen];
            }

            //src file
            audRealStart += 44;
            // Adding 44 skips each file's WAV header; only PCM bytes are copied, and destFile's
            // header is left unchanged.
            rdAudFile.seek(audRealStart);

            //dest file
            mergeRealStart += 44;
            rdMergeFile.seek(mergeRealStart);

            int n = 0;
            // Copies until dataLen bytes are written or the source ends. For 2500 bytes the reads
            // are 1024, 1024, then 452 after the buffer shrinks. With dataLen 0 the zero-length
            // read returns 0 and the loop exits on its first pass.
            while ((n = rdAudFile.read(cache)) != -1) {
                rdMergeFile.write(cache, 0, n);
                dataLen -= n;
                if (dataLen <= 0) {
                    break;
                }

                // Shrinking the buffer keeps the final read from taking bytes beyond audRealEnd.
                if (dataLen < 1024) {
                    cache = new byte[dataLen];
                }
            }


        } catch (FileNotFoundException e) {
            // The method still returns normally, so the caller cannot tell a failed copy from a
            // finished one.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rdAudFile != null) {
                try {
                    rdAudFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (rdMergeFile != null) {
                try {
                    rdMergeFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    //将两段音乐按各自的音量混合起来，结果写回musicFile
    public static void mixAudio(String destFile, float destVolume, String musicFile, float
            musicVolume, int durationMs) {
        // The temporary file sits beside musicFile and replaces it once the mix has been written
        // completely.
        String tempFile = musicFile.substring(0, musicFile.lastIndexOf('.')) + MD5Util.getMD5Str
                ("TEMP") + ".wav";

        // musicFile must contain a '.', since lastIndexOf returning -1 makes the substring call
        // above throw before any file is opened.
        FileInputStream musicFis = null;
        FileInputStream destFis = null;

        try {
            // The header comes from musicFile, and destFile drives the length of the mix loop.
            destFis = new FileInputStream(destFile);
            // If musicFile cannot be opened, destFis is closed and any temporary file left from an
            // earlier call is renamed onto musicFile; renameTo just returns false when there is
            // none.
            try {
                musicFis = new FileInputStream(musicFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                try {
                    destFis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                File fdest = new File(musicFile);
                if (fdest.exists()) {
                    fdest.delete();
                }

                File ftemp = new File(tempFile);
                ftemp.renameTo(fdest);
                return;
            }
        } catch (FileNotFoundException e) {
            // Reached when destFile cannot be opened, so musicFis is still null; musicFile is
            // deleted only when a leftover temporary file exists to take its place.
            e.printStackTrace();
            if (destFis != null) {
                try {
                    destFis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (musicFis != null) {
                try {
                    musicFis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            File fdest = new File(musicFile);
            File ftemp = new File(tempFile);
            if (fdest.exists() && ftemp.exists()) {
                fdest.delete();
            }

            ftemp.renameTo(fdest);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            if (destFis != null) {
                try {
                    destFis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (musicFis != null) {
                try {
                    musicFis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            File fdest = new File(musicFile);
            if (fdest.exists()) {
                fdest.delete();
            }

            File ftemp = new File(tempFile);
            ftemp.renameTo(fdest);
            return;
        }


        RandomAccessFile reader = null;
        boolean mixed = false;

        try {

            // A stale temporary file is removed so the output starts empty.
            File file = new File(tempFile);
            if (file.exists()) {
                file.delete();
            }

            reader = new RandomAccessFile(file, "rw");

            byte[] header = new byte[44];

            // The output length assumes 44100 Hz stereo 16-bit, so a durationMs of 1000 gives
            // 176400 bytes plus the header.
            int pcmLength = getPCMSize(durationMs, 44100, 2, 16 / 8);

            // This only presizes the output; the loop below stops at the end of destFile, not at
            // pcmLength.
            reader.setLength(44 + pcmLength);

            int maxLength = pcmLength;

            byte[] destChunk = null;
            byte[] musicChunk = null;

            // Both chunks share one size so each destFile chunk pairs with the musicFile bytes at
            // the same offset.
            if (maxLength > 1024) {
                musicChunk = new byte[1024];
                destChunk = new byte[1024];
            } else {
                destChunk = new byte[maxLength];
                musicChunk = new byte[maxLength];
            }

            Log.i("yy--", "musicFis--" + musicFis);
            // The header written to the output comes from musicFile unchanged. destFile's header
            // is then read into the same array only to skip it, so both streams sit at their first
            // sample. Here destRead only holds musicFile's header count.
            int destRead = musicFis.read(header);
            int musicRead = 0;
            if (destRead != -1) {
                reader.write(header);
                destFis.read(header);
            }


            // Once musicFile runs out, musicChunk is zeroed and the rest of destFile is mixed with
            // silence. Example: destFile gives 1024 bytes and musicFile gives 300, so bytes 300 to
            // 1023 are zeroed first.
            while ((destRead = destFis.read(destChunk)) != -1) {
                musicRead = musicFis.read(musicChunk);
                if (musicRead == -1) {
                    Arrays.fill(musicChunk, (byte) 0);
                } else {
                    if (musicRead < destRead) {
                        // 不足的部分补静音
                        Arrays.fill(musicChunk, musicRead, destRead, (byte) 0);
                    }
                }

                // destChunk holds destFile data scaled by destVolume, and musicChunk holds musicFile
                // data scaled by musicVolume. Only destRead bytes are mixed, so the last short chunk
                // is not padded.
                byte[] mix = mixAudio1(destChunk, destVolume, musicChunk, musicVolume, destRead);

                reader.write(mix);

            }
            // Set only after the whole loop, so any exception leaves it false and the temporary
            // file is deleted below.
            mixed = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // destFis is open here, because every failure to open it returned before this
                // block.
                destFis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (musicFis != null) {
                try {
                    musicFis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // musicFile is replaced only when mixing succeeded; otherwise the temporary file is
            // removed.
            File fdest = new File(musicFile);
            File ftemp = new File(tempFile);
            if (mixed) {
                if (fdest.exists()) {
                    fdest.delete();
                }
                ftemp.renameTo(fdest);
            } else {
                ftemp.delete();
            }
        }


    }

    /**
     * Each byte pair is a little-endian signed 16-bit sample; for example 1000 and -3000 give
     * -1000. With an odd nlen the last output byte stays zero.
     */
    @Deprecated
    //将两段音乐混合起来，各占50%的权重（取平均值）。
    private static byte[] mixAudio(byte[] bt1, byte[] bt2, int nlen) {


        byte[] byteMerged = new byte[nlen];

        for (int i = 0; i < nlen / 2; i++) {
            short s1 = (short) ((bt1[i * 2] & 0xff) | (bt1[2 * i + 1] & 0xff) << 8);
            short s2 = (short) ((bt2[i * 2] & 0xff) | (bt2[2 * i + 1] & 0xff) << 8);
            // The sum is formed in int, so it cannot overflow before halving; 32767 and 32767 give
            // 32767.
            short sm = (short) ((s1 + s2) / 2);
            byteMerged[i * 2] = (byte) (sm & 0xFF);//LSB
            // A negative sm is sign-extended when promoted to int, and the 0xFF00 mask still
            // isolates its high byte.
            byteMerged[2 * i + 1] = (byte) ((sm & 0xFF00) >> 8);//MSB
        }

        return byteMerged;
    }

    //将两段16位PCM数据按各自音量缩放后混合起来。
    private static byte[] mixAudio1(byte[] bt1, float s1Volume, byte[] bt2, float s2Volume, int nlen) {

        byte[] byteMerged = new byte[nlen];
        short MAX_VALUE = 32767;
        short MININ_VALUE = -32768;

        for (int i = 0; i < nlen / 2; i++) {
            short s1 = (short) ((bt1[i * 2] & 0xff) | (bt1[2 * i + 1] & 0xff) << 8);
            short s2 = (short) ((bt2[i * 2] & 0xff) | (bt2[2 * i + 1] & 0xff) << 8);

            // Scaling happens in float and is clamped to the short range before the cast, so 20000
            // at volume 2.0 becomes 32767 instead of wrapping.
            float f1 = s1 * s1Volume;
            float f2 = s2 * s2Volume;

            if (f1 > MAX_VALUE) f1 = MAX_VALUE;
            if (f1 < MININ_VALUE) f1 = MININ_VALUE;

            if (f2 > MAX_VALUE) f2 = MAX_VALUE;
            if (f2 < MININ_VALUE) f2 = MININ_VALUE;
            s1 = (short) f1;
            s2 = (short) f2;

            // Shifts samples to an unsigned 0 to 65535 scale where 32768 is silence; the mixing
            // formula below works on this scale.
            int bv1 = (int) s1 + 32768;
            int bv2 = (int) s2 + 32768;
            int value;
            // When either sample is below silence, the result is their product over 32768. bv1
            // 16384 (-16384) with bv2 32768 (silence) gives 16384, so the other sample passes
            // through unchanged. The product fits in int because one factor is below 32768, at
            // most 32767 × 65535.
            if (bv1 < 32768 || bv2 < 32768) {
                value = (bv1 * bv2) / 32768;
            } else {
                // Both at or above silence: 2(a+b) - ab/32768 - 65536, in long because 65535 ×
                // 65535 overflows int. Two silences give 131072 - 32768 - 65536 = 32768, still
                // silence.
                value = (int) (2L * (bv1 + bv2) - ((long) bv1 * bv2) / 32768 - 65536);
            }
            // Two full-scale samples (65535 each) give 262140 - 131068 - 65536 = 65536, one past
            // the 16-bit range, so it is pulled back to 65535, which is 32767 after the shift.
            if (value == 65536) value = 0xffff;
            value -= 32768;

            // Written little-endian; with an odd nlen the trailing byte stays zero.
            byteMerged[i * 2] = (byte) (value & 0xFF);//LSB
            byteMerged[2 * i + 1] = (byte) ((value & 0xFF00) >> 8);//MSB
        }

        return byteMerged;
    }

    //直接修改音频的音量：保留44字节的wav头，其余数据按volume缩放后追加写入destFile
    public static void changeMusicVolume(String volumeMusic, String destFile, float volume) {
        FileInputStream reader = null;
        FileOutputStream writer = null;

        try {
            reader = new FileInputStream(volumeMusic);
            // The label lets a failure to open destFile leave the inner try through break; its
            // finally still closes reader, and then the outer finally runs.
            file_yy:
            try {
                try {
                    // Append mode: if destFile already exists, the header and samples go after its
                    // current contents.
                    writer = new FileOutputStream(destFile, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    break file_yy;
                }

                // The header is copied as it is, since rescaling keeps the data length and the
                // size fields stay correct. If volumeMusic is shorter than 44 bytes, the unread
                // part of the array is written as zeros.
                byte[] header = new byte[44];
                reader.read(header);
                writer.write(header);

                byte[] buff = new byte[1024];

                int n = 0;
                // Only the n bytes actually read are passed on, so a short last read does not
                // write stale bytes from the previous one.
                while ((n = reader.read(buff)) != -1) {
                    writer.write(changeVolume(buff, n, volume));
                }

                // Returning runs the inner finally and then the outer one, so each stream is
                // closed twice; closing an already closed stream has no effect.
                return;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // Reached only when volumeMusic cannot be opened, in which case nothing is written.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return;
    }

    private static byte[] changeVolume(byte[] bt1, int nlen, float volume) {
        // The float-to-short cast truncates toward zero: -3 at volume 0.5 gives -1.5 and then -1.
        // With an odd nlen the last output byte stays zero.
        byte[] byteMerged = new byte[nlen];
        for (int i = 0; i < nlen / 2; i++) {
            short s1 = (short) ((bt1[i * 2] & 0xff) | (bt1[2 * i + 1] & 0xff) << 8);
            float f1 = s1 * volume;

            // Clamping before the cast keeps loud samples at full scale; 20000 at volume 2 becomes
            // 32767.
            if (f1 > 32767) f1 = 32767;
            if (f1 < -32768) f1 = -32768;
            s1 = (short) f1;

            byteMerged[2 * i] = (byte) (s1 & 0xFF);//LSB
            byteMerged[2 * i + 1] = (byte) ((s1 & 0xFF00) >> 8);//MSB
        }

        return byteMerged;
    }

    /**
     * The product is formed in float and truncated, and the last factor is bytes per sample, as
     * mixAudio passes 16 / 8 = 2. Example: 500 ms at 48000 Hz mono with 2 gives 48000.
     */
    public static int getPCMSize(float audDura, int sampleRate, int channels, int bitDepth) {
        int len = (int) (sampleRate * channels * audDura / 1000 * bitDepth);
        return len;
    }
}
