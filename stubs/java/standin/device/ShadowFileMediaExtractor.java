// Stand-in for the device's MediaExtractor (native, and under Robolectric only fed by tests): a
// Robolectric shadow, registered for every run in robolectric.properties, that reads MP4, MP3 and
// WAV files through MediaFiles and hands out their samples in time order.
package standin.device;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shadows MediaExtractor by loading the whole file through MediaFiles at setDataSource and keeping
 * one sample cursor per track.
 */
@Implements(MediaExtractor.class)
public class ShadowFileMediaExtractor {
    private List<MediaFiles.MediaTrack> tracks = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private int[] cursor = new int[0];

    /**
     * Only a local file path opens here, while the device's extractor also takes an http URL in
     * this call. The headers overload ignores its headers.
     */
    @Implementation
    protected void setDataSource(String path) throws IOException {
        tracks = MediaFiles.read(path);
        cursor = new int[tracks.size()];
        selected.clear();
    }

    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) throws IOException {
        setDataSource(path);
    }

    @Implementation
    protected int getTrackCount() {
        return tracks.size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        return new MediaFormat(tracks.get(index).format);
    }

    @Implementation
    protected void selectTrack(int index) {
        if (!selected.contains(index)) {
            selected.add(index);
        }
    }

    @Implementation
    protected void unselectTrack(int index) {
        selected.remove(Integer.valueOf(index));
    }

    /** The selected track whose next sample comes first, or -1 at the end. */
    @Implementation
    protected int getSampleTrackIndex() {
        int best = -1;
        long bestTime = Long.MAX_VALUE;
        for (int t : selected) {
            List<MediaFiles.MediaSample> s = tracks.get(t).samples;
            if (cursor[t] < s.size() && s.get(cursor[t]).timeUs < bestTime) {
                bestTime = s.get(cursor[t]).timeUs;
                best = t;
            }
        }
        return best;
    }

    private MediaFiles.MediaSample current() {
        int t = getSampleTrackIndex();
        return t < 0 ? null : tracks.get(t).samples.get(cursor[t]);
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        MediaFiles.MediaSample s = current();
        if (s == null) {
            return -1;
        }
        if (s.data.length > buffer.capacity() - offset) {
            return -1;
        }
        buffer.limit(buffer.capacity());
        buffer.position(offset);
        buffer.put(s.data);
        buffer.position(offset);
        buffer.limit(offset + s.data.length);
        return s.data.length;
    }

    @Implementation
    protected long getSampleTime() {
        MediaFiles.MediaSample s = current();
        return s == null ? -1 : s.timeUs;
    }

    @Implementation
    protected int getSampleFlags() {
        MediaFiles.MediaSample s = current();
        return s == null ? -1 : s.flags;
    }

    @Implementation
    protected boolean advance() {
        int t = getSampleTrackIndex();
        if (t < 0) {
            return false;
        }
        cursor[t]++;
        return getSampleTrackIndex() >= 0;
    }

    /** Puts each selected track at its sync sample before (or after, or closest to) timeUs. */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        for (int t : selected) {
            List<MediaFiles.MediaSample> s = tracks.get(t).samples;
            int before = 0, after = s.size(), closest = 0;
            for (int i = 0; i < s.size(); i++) {
                if ((s.get(i).flags & MediaExtractor.SAMPLE_FLAG_SYNC) == 0) {
                    continue;
                }
                if (s.get(i).timeUs <= timeUs) {
                    before = i;
                } else if (after == s.size()) {
                    after = i;
                }
                if (Math.abs(s.get(i).timeUs - timeUs) < Math.abs(s.get(closest).timeUs - timeUs)) {
                    closest = i;
                }
            }
            cursor[t] = mode == MediaExtractor.SEEK_TO_NEXT_SYNC ? after
                    : mode == MediaExtractor.SEEK_TO_CLOSEST_SYNC ? closest : before;
        }
    }

    @Implementation
    protected void release() {
        tracks = new ArrayList<>();
        selected.clear();
    }
}
