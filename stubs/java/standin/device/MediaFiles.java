// Stand-in helper for the device's media parsers (MediaExtractor, MediaMetadataRetriever), which do
// not run under Robolectric: reads an MP4 (through the served mp4parser), an MP3 or a PCM WAV file
// into tracks of timed samples with their MediaFormat.
package standin.device;

import android.media.AudioFormat;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.MP3TrackImpl;
import org.mp4parser.support.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Turns a WAV, MP3 or MP4 file into tracks held fully in memory, each a MediaFormat plus every
 * sample's bytes, time in microseconds and sync flag. read picks the parser from the first 12
 * bytes, so a URL or any other container ends in IOException, while the device's parsers open more
 * kinds of source.
 */
public class MediaFiles {

    /** One sample: its bytes, presentation time and MediaExtractor flags. */
    public static class MediaSample {
        public final byte[] data;
        public final long timeUs;
        public final int flags;

        MediaSample(byte[] data, long timeUs, int flags) {
            this.data = data;
            this.timeUs = timeUs;
            this.flags = flags;
        }
    }

    public static class MediaTrack {
        public MediaFormat format;
        public final List<MediaSample> samples = new ArrayList<>();
        public long durationUs;
        public int rotation;
    }

    /** The tracks of a file; throws IOException when it is none of the kinds read here. */
    public static List<MediaTrack> read(String path) throws IOException {
        File f = new File(path);
        if (!f.isFile() || f.length() < 12) {
            throw new IOException("not a media file: " + path);
        }
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(f)) {
            if (in.read(head) < 12) {
                throw new IOException("short file: " + path);
            }
        }
        String riff = new String(head, 0, 4, "ISO-8859-1");
        String box = new String(head, 4, 4, "ISO-8859-1");
        if ("RIFF".equals(riff)) {
            return readWav(path);
        }
        if ("ftyp".equals(box) || "moov".equals(box) || "mdat".equals(box) || "free".equals(box)) {
            return readMp4(path);
        }
        if ("ID3".equals(riff.substring(0, 3)) || ((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0)) {
            return readMp3(path);
        }
        throw new IOException("unknown media format: " + path);
    }

    private static List<MediaTrack> readWav(String path) throws IOException {
        standin.natives.WavPcm wav = standin.natives.WavPcm.read(path);
        if (wav == null) {
            throw new IOException("bad wav: " + path);
        }
        MediaTrack t = new MediaTrack();
        t.format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, wav.sampleRate, wav.channels);
        t.format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        int chunkFrames = 1024;
        int frames = wav.frames();
        for (int f = 0; f < frames; f += chunkFrames) {
            int n = Math.min(chunkFrames, frames - f);
            ByteBuffer b = ByteBuffer.allocate(n * wav.channels * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < n * wav.channels; i++) {
                b.putShort(wav.samples[f * wav.channels + i]);
            }
            t.samples.add(new MediaSample(b.array(), (long) f * 1000000L / wav.sampleRate, MediaExtractor.SAMPLE_FLAG_SYNC));
        }
        t.durationUs = (long) frames * 1000000L / wav.sampleRate;
        t.format.setLong(MediaFormat.KEY_DURATION, t.durationUs);
        return new ArrayList<>(Arrays.asList(t));
    }

    private static List<MediaTrack> readMp3(String path) throws IOException {
        MP3TrackImpl mp3 = new MP3TrackImpl(new FileDataSourceImpl(path));
        try {
            AudioSampleEntry entry = (AudioSampleEntry) mp3.getSampleEntries().get(0);
            MediaTrack t = new MediaTrack();
            t.format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, (int) entry.getSampleRate(), entry.getChannelCount());
            addSamples(t, mp3);
            t.format.setLong(MediaFormat.KEY_DURATION, t.durationUs);
            return new ArrayList<>(Arrays.asList(t));
        } finally {
            mp3.close();
        }
    }

    private static List<MediaTrack> readMp4(String path) throws IOException {
        Movie movie = MovieCreator.build(path);
        List<MediaTrack> tracks = new ArrayList<>();
        try {
            for (Track tr : movie.getTracks()) {
                SampleEntry se = tr.getSampleEntries().isEmpty() ? null : tr.getSampleEntries().get(0);
                MediaTrack t = new MediaTrack();
                if (se instanceof VisualSampleEntry) {
                    VisualSampleEntry v = (VisualSampleEntry) se;
                    String mime = v.getType().startsWith("avc") ? MediaFormat.MIMETYPE_VIDEO_AVC
                            : v.getType().startsWith("hv") || v.getType().startsWith("hev") ? MediaFormat.MIMETYPE_VIDEO_HEVC
                            : v.getType().equals("mp4v") ? MediaFormat.MIMETYPE_VIDEO_MPEG4 : "video/" + v.getType();
                    t.format = MediaFormat.createVideoFormat(mime, v.getWidth(), v.getHeight());
                    // Only an avcC box yields csd-0 and csd-1 here, so HEVC and MPEG-4 video
                    // tracks come out without the codec-specific data that the device's extractor
                    // supplies for them.
                    List<AvcConfigurationBox> avcC = v.getBoxes(AvcConfigurationBox.class);
                    if (!avcC.isEmpty()) {
                        t.format.setByteBuffer("csd-0", annexB(avcC.get(0).getSequenceParameterSets()));
                        t.format.setByteBuffer("csd-1", annexB(avcC.get(0).getPictureParameterSets()));
                    }
                    t.rotation = rotation(tr.getTrackMetaData().getMatrix());
                    if (t.rotation != 0) {
                        t.format.setInteger(MediaFormat.KEY_ROTATION, t.rotation);
                    }
                } else if (se instanceof AudioSampleEntry) {
                    AudioSampleEntry a = (AudioSampleEntry) se;
                    String mime = "mp4a".equals(a.getType()) ? MediaFormat.MIMETYPE_AUDIO_AAC : "audio/" + a.getType();
                    t.format = MediaFormat.createAudioFormat(mime, (int) a.getSampleRate(), a.getChannelCount());
                    List<ESDescriptorBox> esds = a.getBoxes(ESDescriptorBox.class);
                    if (!esds.isEmpty() && esds.get(0).getEsDescriptor() != null
                            && esds.get(0).getEsDescriptor().getDecoderConfigDescriptor() != null) {
                        AudioSpecificConfig asc = esds.get(0).getEsDescriptor().getDecoderConfigDescriptor().getAudioSpecificInfo();
                        if (asc != null) {
                            // Unlike the device's extractor, which passes the stored
                            // AudioSpecificConfig on as csd-0, this rebuilds csd-0 as two bytes
                            // from object type, frequency index and channel layout alone: type 2,
                            // index 4 and 2 channels give 4096 + 512 + 16 = 4624, the bytes 0x12
                            // 0x10.
                            int aot = asc.originalAudioObjectType > 0 ? asc.originalAudioObjectType : 2;
                            int v = (aot << 11) | (asc.samplingFrequencyIndex << 7) | (asc.channelConfiguration << 3);
                            t.format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) (v >> 8), (byte) v}));
                        }
                    }
                } else {
                    // Tracks that are neither audio nor video, such as text tracks, are left out
                    // entirely, while the device's extractor lists them.
                    continue;
                }
                addSamples(t, tr);
                t.format.setLong(MediaFormat.KEY_DURATION, t.durationUs);
                if (t.durationUs > 0 && t.format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    t.format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) Math.max(1, Math.round(t.samples.size() * 1e6 / t.durationUs)));
                }
                tracks.add(t);
            }
        } finally {
            for (Track tr : movie.getTracks()) {
                tr.close();
            }
        }
        return tracks;
    }

    private static void addSamples(MediaTrack t, Track tr) {
        long scale = tr.getTrackMetaData().getTimescale();
        long[] durations = tr.getSampleDurations();
        long[] sync = tr.getSyncSamples();
        List<Sample> samples = tr.getSamples();
        long ticks = 0;
        for (int i = 0; i < samples.size(); i++) {
            ByteBuffer b = samples.get(i).asByteBuffer();
            byte[] data = new byte[b.remaining()];
            b.get(data);
            boolean isSync = sync == null || Arrays.binarySearch(sync, i + 1) >= 0;
            t.samples.add(new MediaSample(data, ticks * 1000000L / scale, isSync ? MediaExtractor.SAMPLE_FLAG_SYNC : 0));
            ticks += i < durations.length ? durations[i] : 0;
        }
        t.durationUs = ticks * 1000000L / Math.max(1, scale);
    }

    private static ByteBuffer annexB(List<ByteBuffer> nals) {
        int len = 0;
        for (ByteBuffer n : nals) {
            len += 4 + n.remaining();
        }
        ByteBuffer out = ByteBuffer.allocate(len);
        for (ByteBuffer n : nals) {
            out.put(new byte[]{0, 0, 0, 1});
            out.put(n.duplicate());
        }
        out.flip();
        return out;
    }

    private static int rotation(Matrix m) {
        if (Matrix.ROTATE_90.equals(m)) {
            return 90;
        } else if (Matrix.ROTATE_180.equals(m)) {
            return 180;
        } else if (Matrix.ROTATE_270.equals(m)) {
            return 270;
        }
        return 0;
    }
}
