// Stand-in for the native library CyvirixFfmpeg/CyvirixUtils behind
// org.cyvirix.audioutils.jninative.AudioNativeUtils (no build of it exists): a Robolectric shadow,
// registered for every run in robolectric.properties, implementing the native methods that are called.
package standin.natives;

import android.content.Context;

import org.cyvirix.audioutils.jninative.AudioComposeItem;
import org.cyvirix.audioutils.jninative.AudioConvertParam;
import org.cyvirix.audioutils.jninative.AudioNativeUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;

@Implements(AudioNativeUtils.class)
public class ShadowCyvirixAudioNativeUtils {
    @RealObject
    private AudioNativeUtils real;
    private volatile boolean stopped;

    @Implementation
    protected static boolean initConfig(Context context) {
        return true;
    }

    /**
     * Mixes the items' WAV PCM (cut, looped when isRepeat, at composeStartMs, scaled by audioVolume)
     * into one 16-bit WAV at the output rate and channels, durationMs long. 0 on success, -1 when no
     * item could be read or the run was stopped. Progress goes to dealPercent(stage, percent).
     */
    @Implementation
    protected synchronized int composeAudio(AudioConvertParam param) {
        stopped = false;
        if (param == null || param.outputFileName == null || param.audioList == null || param.audioList.isEmpty()) {
            return -1;
        }
        int rate = param.outputSampleRate > 0 ? param.outputSampleRate : 44100;
        int channels = param.outputChannels > 0 ? param.outputChannels : 2;
        WavPcm[] inputs = new WavPcm[param.audioList.size()];
        int endMs = 0;
        for (int i = 0; i < inputs.length; i++) {
            AudioComposeItem item = param.audioList.get(i);
            String src = item.wavFileName != null && new File(item.wavFileName).exists() ? item.wavFileName : item.fileName;
            inputs[i] = src == null ? null : WavPcm.read(src);
            if (inputs[i] != null) {
                int lenMs = (int) ((long) inputs[i].frames() * 1000 / Math.max(1, inputs[i].sampleRate));
                int cutEnd = item.mCutEndMs > 0 ? Math.min(item.mCutEndMs, lenMs) : lenMs;
                endMs = Math.max(endMs, item.composeStartMs + cutEnd - item.mCutStartMs);
            }
        }
        int durationMs = param.durationMs > 0 ? param.durationMs : endMs;
        int outFrames = (int) ((long) durationMs * rate / 1000);
        int[] mix = new int[outFrames * channels];
        boolean any = false;
        for (int i = 0; i < inputs.length; i++) {
            if (stopped) {
                return -1;
            }
            if (inputs[i] == null) {
                continue;
            }
            any = true;
            AudioComposeItem item = param.audioList.get(i);
            short[] pcm = inputs[i].convert(rate, channels);
            int frames = pcm.length / channels;
            int from = Math.min(frames, (int) ((long) Math.max(0, item.mCutStartMs) * rate / 1000));
            int to = item.mCutEndMs > 0 ? Math.min(frames, (int) ((long) item.mCutEndMs * rate / 1000)) : frames;
            int span = to - from;
            int at = (int) ((long) Math.max(0, item.composeStartMs) * rate / 1000);
            if (span <= 0) {
                continue;
            }
            for (int f = at; f < outFrames; f++) {
                int k = f - at;
                if (k >= span && !item.isRepeat) {
                    break;
                }
                int srcFrame = from + k % span;
                for (int c = 0; c < channels; c++) {
                    mix[f * channels + c] += Math.round(pcm[srcFrame * channels + c] * item.audioVolume);
                }
            }
            real.dealPercent(1, (i + 1) * 90 / inputs.length);
        }
        if (!any) {
            return -1;
        }
        short[] out = new short[mix.length];
        for (int i = 0; i < mix.length; i++) {
            out[i] = (short) Math.max(-32768, Math.min(32767, mix[i]));
        }
        try {
            WavPcm.write(param.outputFileName, out, rate, channels);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        real.dealPercent(1, 100);
        return 0;
    }

    @Implementation
    protected int stopRun(int stage) {
        stopped = true;
        return 0;
    }

    /** 0 when the file is a WAV this stand-in can read, -1 otherwise. */
    @Implementation
    protected int isSupportFileFormat(String path) {
        return WavPcm.read(path) != null ? 0 : -1;
    }
}
