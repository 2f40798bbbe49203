// Stand-in for the native library MediaUtils behind org.cynefen.mediautils.audio.AudioNativeUtils
// (no build of it exists): a Robolectric shadow, registered for every run in robolectric.properties.
// Its class is instrumented, so the uncaught System.loadLibrary("MediaUtils") is a no-op; saveAudio
// encodes the WAV to MP3 with the jump3r encoder.
package standin.natives;

import android.content.Context;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.cynefen.mediautils.audio.AudioNativeUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;

@Implements(AudioNativeUtils.class)
public class ShadowMediaUtilsAudioNativeUtils {
    @RealObject
    private AudioNativeUtils real;
    private volatile boolean stopped;

    @Implementation
    protected boolean initConfig(Context ctx) {
        return true;
    }

    /** Stage 0 stops a running save; the other stages (85 before a save) only prepare one. */
    @Implementation
    protected void stopSave(int type) {
        stopped = type == 0;
    }

    /**
     * Encodes the WAV strSrcFile to the MP3 strDstFile at the WAV's own rate and channels (the last
     * two arguments name them too). Progress goes to setConvertProgress in thousands of bytes read.
     * Returns 0, or -1 when the WAV can't be read, the run is stopped or writing fails.
     */
    @Implementation
    protected int saveAudio(String strSrcFile, String strDstFile, int channel, int rate) {
        WavPcm wav = WavPcm.read(strSrcFile);
        if (wav == null || wav.samples.length == 0) {
            return -1;
        }
        AudioFormat source = new AudioFormat(wav.sampleRate, 16, wav.channels, true, false);
        LameEncoder encoder = new LameEncoder(source, 128, LameEncoder.CHANNEL_MODE_AUTO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        ByteBuffer bytes = ByteBuffer.allocate(wav.samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : wav.samples) {
            bytes.putShort(s);
        }
        byte[] all = bytes.array();
        try (OutputStream out = new FileOutputStream(new File(strDstFile))) {
            for (int pos = 0; pos < all.length; pos += pcm.length) {
                if (stopped) {
                    return -1;
                }
                int n = Math.min(pcm.length, all.length - pos);
                System.arraycopy(all, pos, pcm, 0, n);
                int len = encoder.encodeBuffer(pcm, 0, n, mp3);
                out.write(mp3, 0, len);
                real.setConvertProgress((pos + n) / 1000);
            }
            int len = encoder.encodeFinish(mp3);
            out.write(mp3, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            encoder.close();
        }
        return 0;
    }
}
