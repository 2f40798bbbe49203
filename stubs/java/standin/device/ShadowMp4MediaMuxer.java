// Stand-in for the device's MediaMuxer (native; Robolectric's own shadow writes the raw samples one
// after another, not an MP4): a Robolectric shadow, registered for every run in
// robolectric.properties, that keeps the written samples and on stop() writes an MP4 file with the
// served mp4parser (avc1/mp4a sample entries from the track formats).
package standin.device;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.mp4parser.Container;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.ESDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.SLConfigDescriptor;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.iso14496.part15.AvcConfigurationBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.support.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Implements(MediaMuxer.class)
public class ShadowMp4MediaMuxer {
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private String path;
    private final List<MuxTrack> tracks = new ArrayList<>();
    private int orientation;
    private boolean started;

    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        this.path = path;
        new FileOutputStream(path).close();
    }

    @Implementation
    protected void setOrientationHint(int degrees) {
        // Any angle is kept here, while MediaMuxer throws IllegalArgumentException for an angle
        // other than 0, 90, 180 or 270, and IllegalStateException once started; finish() turns any
        // other angle into no rotation.
        orientation = degrees;
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        // Only the started state is refused here, so tracks can be added again after stop() or
        // release(), while MediaMuxer throws IllegalStateException in every state but the
        // initialized one.
        if (started) {
            throw new IllegalStateException("Muxer is not initialized.");
        }
        tracks.add(new MuxTrack(format));
        return tracks.size() - 1;
    }

    @Implementation
    protected void start() {
        if (tracks.isEmpty()) {
            throw new IllegalStateException("Failed to start the muxer");
        }
        // start() is accepted again while already started or after stop() here, while MediaMuxer
        // throws IllegalStateException in those states.
        started = true;
    }

    @Implementation
    protected void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo info) {
        if (!started) {
            throw new IllegalStateException("Can't write, muxer is not started");
        }
        if (trackIndex < 0 || trackIndex >= tracks.size()) {
            throw new IllegalArgumentException("trackIndex is invalid");
        }
        // The offset and size in info are not checked against the buffer here, unlike MediaMuxer,
        // which throws IllegalArgumentException for a negative offset or size or a range past the
        // buffer's capacity; bad values fail only inside the ByteBuffer and array calls, with
        // their own exceptions.
        ByteBuffer b = byteBuf.duplicate();
        b.position(info.offset);
        b.limit(info.offset + info.size);
        byte[] data = new byte[info.size];
        b.get(data);
        tracks.get(trackIndex).add(data, info.presentationTimeUs, (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
    }

    @Implementation
    protected void stop() {
        if (!started) {
            throw new IllegalStateException("Can't stop due to wrong state.");
        }
        started = false;
        Movie movie = new Movie();
        for (MuxTrack t : tracks) {
            if (!t.samples.isEmpty()) {
                t.finish(orientation);
                movie.addTrack(t);
            }
        }
        try (FileOutputStream fos = new FileOutputStream(path)) {
            Container c = new DefaultMp4Builder().build(movie);
            c.writeContainer(fos.getChannel());
        } catch (IOException e) {
            throw new IllegalStateException("Failed to stop the muxer", e);
        }
    }

    @Implementation
    protected void release() {
        // MediaMuxer.release() first stops a started muxer, which finishes its file; here only the
        // flag is cleared, so the file stays as the constructor left it and the muxer can still be
        // used.
        started = false;
    }

    static class MuxTrack extends AbstractTrack {
        final MediaFormat format;
        final boolean video;
        final SampleEntry entry;
        final TrackMetaData meta = new TrackMetaData();
        final List<Sample> samples = new ArrayList<>();
        final List<Long> times = new ArrayList<>();
        final List<Long> syncs = new ArrayList<>();
        long[] durations;

        MuxTrack(MediaFormat format) {
            super(format.getString(MediaFormat.KEY_MIME));
            this.format = format;
            video = format.getString(MediaFormat.KEY_MIME).startsWith("video/");
            entry = video ? videoEntry(format) : audioEntry(format);
            meta.setTimescale(video ? 90000 : format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        }

        void add(byte[] data, long timeUs, boolean sync) {
            if (video) {
                data = lengthPrefixed(data);
            }
            samples.add(new SampleImpl(ByteBuffer.wrap(data), entry));
            times.add(timeUs);
            if (sync) {
                syncs.add((long) samples.size());
            }
        }

        void finish(int orientation) {
            long scale = meta.getTimescale();
            durations = new long[times.size()];
            long fallback = video ? scale / 30 : 1024;
            for (int i = 0; i < durations.length; i++) {
                long d = i + 1 < times.size() ? (times.get(i + 1) - times.get(i)) * scale / 1000000L : fallback;
                durations[i] = d > 0 ? d : fallback;
                fallback = durations[i];
            }
            if (video) {
                meta.setWidth(format.getInteger(MediaFormat.KEY_WIDTH));
                meta.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
                meta.setMatrix(orientation == 90 ? Matrix.ROTATE_90 : orientation == 180 ? Matrix.ROTATE_180
                        : orientation == 270 ? Matrix.ROTATE_270 : Matrix.ROTATE_0);
            } else {
                meta.setVolume(1f);
            }
        }

        @Override
        public List<SampleEntry> getSampleEntries() {
            return Collections.singletonList(entry);
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public long[] getSyncSamples() {
            if (!video || syncs.size() == samples.size()) {
                return null;
            }
            long[] s = new long[syncs.size()];
            for (int i = 0; i < s.length; i++) {
                s[i] = syncs.get(i);
            }
            return s;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            return video ? "vide" : "soun";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }

    static SampleEntry videoEntry(MediaFormat f) {
        VisualSampleEntry v = new VisualSampleEntry(VisualSampleEntry.TYPE3);
        v.setDataReferenceIndex(1);
        v.setDepth(24);
        v.setFrameCount(1);
        v.setHorizresolution(72);
        v.setVertresolution(72);
        v.setWidth(f.getInteger(MediaFormat.KEY_WIDTH));
        v.setHeight(f.getInteger(MediaFormat.KEY_HEIGHT));
        v.setCompressorname("AVC Coding");
        AvcConfigurationBox avcC = new AvcConfigurationBox();
        List<ByteBuffer> sps = nals(f.getByteBuffer("csd-0"));
        avcC.setSequenceParameterSets(sps);
        avcC.setPictureParameterSets(nals(f.getByteBuffer("csd-1")));
        if (!sps.isEmpty() && sps.get(0).remaining() > 3) {
            avcC.setAvcProfileIndication(sps.get(0).get(1) & 0xff);
            avcC.setProfileCompatibility(sps.get(0).get(2) & 0xff);
            avcC.setAvcLevelIndication(sps.get(0).get(3) & 0xff);
        } else {
            avcC.setAvcProfileIndication(66);
            avcC.setAvcLevelIndication(31);
        }
        avcC.setConfigurationVersion(1);
        avcC.setLengthSizeMinusOne(3);
        v.addBox(avcC);
        return v;
    }

    static SampleEntry audioEntry(MediaFormat f) {
        int rate = f.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = f.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        AudioSampleEntry a = new AudioSampleEntry(AudioSampleEntry.TYPE3);
        a.setDataReferenceIndex(1);
        a.setChannelCount(channels);
        a.setSampleRate(rate);
        a.setSampleSize(16);
        ESDescriptorBox esds = new ESDescriptorBox();
        ESDescriptor es = new ESDescriptor();
        es.setEsId(0);
        SLConfigDescriptor sl = new SLConfigDescriptor();
        sl.setPredefined(2);
        es.setSlConfigDescriptor(sl);
        DecoderConfigDescriptor dcd = new DecoderConfigDescriptor();
        dcd.setObjectTypeIndication(0x40);
        dcd.setStreamType(5);
        dcd.setBufferSizeDB(1536);
        int bitRate = f.containsKey(MediaFormat.KEY_BIT_RATE) ? f.getInteger(MediaFormat.KEY_BIT_RATE) : 128000;
        dcd.setMaxBitRate(bitRate);
        dcd.setAvgBitRate(bitRate);
        AudioSpecificConfig asc = new AudioSpecificConfig();
        asc.setOriginalAudioObjectType(2);
        int idx = Arrays.stream(AAC_RATES).boxed().collect(java.util.stream.Collectors.toList()).indexOf(rate);
        asc.setSamplingFrequencyIndex(idx < 0 ? 4 : idx);
        asc.setChannelConfiguration(channels);
        dcd.setAudioSpecificInfo(asc);
        es.setDecoderConfigDescriptor(dcd);
        esds.setEsDescriptor(es);
        a.addBox(esds);
        return a;
    }

    /** The NAL units of an Annex-B buffer (start codes dropped); empty when there is none. */
    static List<ByteBuffer> nals(ByteBuffer b) {
        List<ByteBuffer> out = new ArrayList<>();
        if (b == null) {
            return out;
        }
        byte[] d = new byte[b.remaining()];
        b.duplicate().get(d);
        int start = -1;
        for (int i = 0; i + 2 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                if (start >= 0) {
                    int end = i > 0 && d[i - 1] == 0 ? i - 1 : i;
                    out.add(ByteBuffer.wrap(Arrays.copyOfRange(d, start, end)));
                }
                start = i + 3;
                i += 2;
            }
        }
        if (start >= 0 && start < d.length) {
            out.add(ByteBuffer.wrap(Arrays.copyOfRange(d, start, d.length)));
        } else if (start < 0 && d.length > 0) {
            out.add(ByteBuffer.wrap(d));
        }
        return out;
    }

    /** A sample in Annex-B form as 4-byte length-prefixed NAL units, as MP4 stores them. */
    static byte[] lengthPrefixed(byte[] data) {
        if (data.length < 4 || data[0] != 0 || data[1] != 0 || (data[2] != 1 && !(data[2] == 0 && data[3] == 1))) {
            return data;
        }
        List<ByteBuffer> units = nals(ByteBuffer.wrap(data));
        int len = 0;
        for (ByteBuffer u : units) {
            len += 4 + u.remaining();
        }
        ByteBuffer out = ByteBuffer.allocate(len);
        for (ByteBuffer u : units) {
            out.putInt(u.remaining());
            out.put(u);
        }
        return out.array();
    }
}
