// Stand-in helper for the native libraries CyvirixFfmpeg/CyvirixUtils and MediaUtils (no build of
// them exists): reads and writes the PCM WAV files those libraries take and give.
package standin.natives;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** PCM of a WAV file as 16-bit samples, interleaved. */
public class WavPcm {
    public int sampleRate;
    public int channels;
    public short[] samples;

    public int frames() {
        return channels == 0 ? 0 : samples.length / channels;
    }

    /** Reads a RIFF/WAVE file with 8, 16, 24 or 32-bit integer or 32-bit float PCM; null if not one. */
    public static WavPcm read(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] all = readAll(in);
            ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
            if (all.length < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
                return null;
            }
            int pos = 12;
            int format = 1, channels = 0, rate = 0, bits = 0;
            while (pos + 8 <= all.length) {
                int id = b.getInt(pos);
                int size = b.getInt(pos + 4);
                int body = pos + 8;
                if (id == 0x20746d66) { // "fmt "
                    format = b.getShort(body) & 0xffff;
                    channels = b.getShort(body + 2);
                    rate = b.getInt(body + 4);
                    bits = b.getShort(body + 14);
                } else if (id == 0x61746164) { // "data"
                    if (channels <= 0 || bits <= 0) {
                        return null;
                    }
                    int len = Math.min(size < 0 ? all.length - body : size, all.length - body);
                    int bytes = bits / 8;
                    int n = len / bytes;
                    WavPcm w = new WavPcm();
                    w.sampleRate = rate;
                    w.channels = channels;
                    w.samples = new short[n - n % channels];
                    for (int i = 0; i < w.samples.length; i++) {
                        int p = body + i * bytes;
                        int v;
                        if (format == 3 && bits == 32) {
                            v = (int) Math.max(-32768, Math.min(32767, b.getFloat(p) * 32767f));
                        } else if (bits == 8) {
                            v = ((all[p] & 0xff) - 128) << 8;
                        } else if (bits == 16) {
                            v = b.getShort(p);
                        } else if (bits == 24) {
                            v = (all[p + 2] << 8) | (all[p + 1] & 0xff);
                        } else {
                            v = b.getInt(p) >> 16;
                        }
                        w.samples[i] = (short) v;
                    }
                    return w;
                }
                pos = body + size + (size & 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Writes 16-bit PCM with a 44-byte header. */
    public static void write(String path, short[] samples, int sampleRate, int channels) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        int dataLen = samples.length * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + dataLen).putInt(0x45564157);
        b.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(sampleRate).putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.putInt(0x61746164).putInt(dataLen);
        for (short s : samples) {
            b.putShort(s);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(b.array());
        }
    }

    /** This PCM at another rate (linear interpolation) and channel count (average or copy). */
    public short[] convert(int outRate, int outChannels) {
        int inFrames = frames();
        long outFrames = (long) inFrames * outRate / Math.max(1, sampleRate);
        short[] out = new short[(int) outFrames * outChannels];
        for (int f = 0; f < outFrames; f++) {
            double src = (double) f * sampleRate / outRate;
            int i0 = (int) src;
            int i1 = Math.min(i0 + 1, inFrames - 1);
            double t = src - i0;
            for (int c = 0; c < outChannels; c++) {
                double v0, v1;
                if (channels == outChannels) {
                    v0 = samples[i0 * channels + c];
                    v1 = samples[i1 * channels + c];
                } else if (outChannels < channels) {
                    v0 = 0;
                    v1 = 0;
                    for (int k = 0; k < channels; k++) {
                        v0 += samples[i0 * channels + k];
                        v1 += samples[i1 * channels + k];
                    }
                    v0 /= channels;
                    v1 /= channels;
                } else {
                    int k = Math.min(c, channels - 1);
                    v0 = samples[i0 * channels + k];
                    v1 = samples[i1 * channels + k];
                }
                out[f * outChannels + c] = (short) Math.round(v0 + (v1 - v0) * t);
            }
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
