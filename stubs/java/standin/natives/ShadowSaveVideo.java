// Stand-in for the native library MediaUtils behind org.cyvirix.slideshow.save.SaveVideo (no build
// of it exists): a Robolectric shadow, registered for every run in robolectric.properties.
// dealVideo writes the input video's range [startMiSec, endMiSec] (all of it unless cuted) to the
// output through the served MP4 library, without re-encoding; the codes are the ones SaveVideo reads.
package standin.natives;

import android.content.Context;

import org.cyvirix.slideshow.save.SaveVideo;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.FileOutputStream;

@Implements(SaveVideo.class)
public class ShadowSaveVideo {
    static final int NO_VIDEO_STREAM = -2, STOPPED = -1;

    @RealObject
    private SaveVideo real;
    private volatile boolean stopped;

    @Implementation
    protected static boolean initVideoConfig(Context ctx) {
        return true;
    }

    @Implementation
    protected void stopRun(int step) {
        stopped = true;
    }

    @Implementation
    protected int dealVideo(VideoConvertParam param) {
        stopped = false;
        if (param == null || param.inputFileName == null || !new File(param.inputFileName).isFile()) {
            return NO_VIDEO_STREAM;
        }
        try {
            Movie in = MovieCreator.build(param.inputFileName);
            Movie out = new Movie();
            boolean video = false;
            for (Track t : in.getTracks()) {
                video |= "vide".equals(t.getHandler());
                long scale = t.getTrackMetaData().getTimescale();
                boolean cut = param.cuted && param.endMiSec > param.startMiSec;
                out.addTrack(new ShadowReverseUtils.ReversedTrack(t, cut ? (long) param.startMiSec * scale / 1000 : 0,
                        cut ? (long) param.endMiSec * scale / 1000 : Long.MAX_VALUE, false));
            }
            if (!video) {
                return NO_VIDEO_STREAM;
            }
            real.dealPercent(0, 50);
            if (stopped) {
                return STOPPED;
            }
            Container c = new DefaultMp4Builder().build(out);
            try (FileOutputStream fos = new FileOutputStream(param.outputFileName)) {
                c.writeContainer(fos.getChannel());
            }
            for (Track t : in.getTracks()) {
                t.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return NO_VIDEO_STREAM;
        }
        real.dealPercent(0, 100);
        return 0;
    }
}
