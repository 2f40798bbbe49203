// Stand-in for the native library CyvirixFfmpeg/CyvirixUtils behind
// org.cyvirix.mediautils.video.jninative.ReverseUtils (no build of it exists): a Robolectric shadow,
// registered for every run in robolectric.properties. startProc writes the input's range
// [startMiSec, endMiSec] (the whole file when isCut is false) with its samples in reverse order,
// through the served MP4 library; it does not re-encode (isScale is not applied).
package standin.natives;

import android.content.Context;

import org.cyvirix.mediautils.video.jninative.ReverseParam;
import org.cyvirix.mediautils.video.jninative.ReverseUtils;
import org.mp4parser.Container;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(ReverseUtils.class)
public class ShadowReverseUtils {
    /** Result codes the Java callers read. */
    static final int OK = 0, BAD_INPUT = 254, VIDEO_UNSUPPORTED = 252;

    @RealObject
    private ReverseUtils real;
    private volatile boolean stopped;

    @Implementation
    protected boolean initConfig(Context context) {
        return true;
    }

    @Implementation
    protected int stopProc(int stage) {
        stopped = true;
        return 0;
    }

    @Implementation
    protected int startProc(ReverseParam param) {
        stopped = false;
        if (param == null || param.inputFileName == null || !new File(param.inputFileName).isFile()) {
            return BAD_INPUT;
        }
        Movie in;
        try {
            in = MovieCreator.build(param.inputFileName);
        } catch (Throwable e) {
            e.printStackTrace();
            return BAD_INPUT;
        }
        Movie out = new Movie();
        boolean video = false;
        for (Track t : in.getTracks()) {
            if ("vide".equals(t.getHandler())) {
                video = true;
            } else if (!"soun".equals(t.getHandler())) {
                continue;
            }
            long scale = t.getTrackMetaData().getTimescale();
            long startTicks = param.isCut ? (long) param.startMiSec * scale / 1000 : 0;
            long endTicks = param.isCut && param.endMiSec > 0 ? (long) param.endMiSec * scale / 1000 : Long.MAX_VALUE;
            out.addTrack(new ReversedTrack(t, startTicks, endTicks, true));
        }
        real.dealPercent(0, 50);
        if (!video) {
            return VIDEO_UNSUPPORTED;
        }
        if (stopped) {
            return -1;
        }
        try {
            Container c = new DefaultMp4Builder().build(out);
            try (FileOutputStream fos = new FileOutputStream(param.outputFileName)) {
                c.writeContainer(fos.getChannel());
            }
            for (Track t : in.getTracks()) {
                t.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return BAD_INPUT;
        }
        real.dealPercent(0, 100);
        return OK;
    }

    /**
     * The samples of one track within [startTicks, endTicks), last first when reverse is set; every
     * sample is a sync sample.
     */
    static class ReversedTrack extends AbstractTrack {
        private final Track src;
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;

        ReversedTrack(Track src, long startTicks, long endTicks, boolean reverse) {
            super("reversed " + src.getName());
            this.src = src;
            long[] d = src.getSampleDurations();
            List<Sample> all = src.getSamples();
            List<Long> kept = new ArrayList<>();
            long t = 0;
            for (int i = 0; i < all.size() && i < d.length; i++) {
                if (t >= startTicks && t < endTicks) {
                    samples.add(all.get(i));
                    kept.add(d[i]);
                }
                t += d[i];
            }
            if (reverse) {
                Collections.reverse(samples);
                Collections.reverse(kept);
            }
            durations = new long[kept.size()];
            for (int i = 0; i < durations.length; i++) {
                durations[i] = kept.get(i);
            }
        }

        @Override
        public List<SampleEntry> getSampleEntries() {
            return src.getSampleEntries();
        }

        @Override
        public long[] getSampleDurations() {
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return src.getTrackMetaData();
        }

        @Override
        public String getHandler() {
            return src.getHandler();
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() throws IOException {
        }
    }
}
