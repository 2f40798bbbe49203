// Stand-in for the native libraries (avutil, avcodec, avformat, swscale and their JNI) behind
// FFmpegMediaMetadataRetriever, which can't load here: a Robolectric shadow, registered for every run
// in robolectric.properties, that reads an MP4, MP3 or WAV file through MediaFiles, answers its
// metadata (duration, video size, rotation, frame rate, codecs, file size) and hands a frame at a
// time as PNG bytes of the video's size, or of the asked size, chosen by the option as the library
// does (sync sample before, after or closest to the time, or the closest sample). Pictures of
// compressed video can't be decoded here: the frame is one colour taken from that sample's bytes.
// Like the library, it refuses a file it can't read.
package standin.natives;

import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.device.MediaFiles;
import wseemann.media.FFmpegMediaMetadataRetriever;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@Implements(FFmpegMediaMetadataRetriever.class)
public class ShadowFFmpegMediaMetadataRetriever {
    private final Map<String, String> metadata = new HashMap<>();
    private MediaFiles.MediaTrack video;

    @Implementation
    protected void setDataSource(String path) {
        List<MediaFiles.MediaTrack> tracks;
        try {
            tracks = MediaFiles.read(path);
        } catch (IOException e) {
            throw new IllegalArgumentException("setDataSource failed: " + path, e);
        }
        metadata.clear();
        video = null;
        long durationUs = 0;
        for (MediaFiles.MediaTrack t : tracks) {
            durationUs = Math.max(durationUs, t.durationUs);
            String mime = t.format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/") && video == null) {
                video = t;
                metadata.put(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(t.format.getInteger(MediaFormat.KEY_WIDTH)));
                metadata.put(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(t.format.getInteger(MediaFormat.KEY_HEIGHT)));
                metadata.put(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(t.rotation));
                metadata.put(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_CODEC, mime.substring(6));
                if (t.format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                    metadata.put(FFmpegMediaMetadataRetriever.METADATA_KEY_FRAMERATE, String.valueOf(t.format.getInteger(MediaFormat.KEY_FRAME_RATE)));
                }
            } else if (mime.startsWith("audio/")) {
                metadata.put(FFmpegMediaMetadataRetriever.METADATA_KEY_AUDIO_CODEC, mime.substring(6));
            }
        }
        metadata.put(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
        metadata.put(FFmpegMediaMetadataRetriever.METADATA_KEY_FILESIZE, String.valueOf(new File(path).length()));
    }

    @Implementation
    protected String extractMetadata(String key) {
        return metadata.get(key);
    }

    @Implementation
    protected byte[] _getFrameAtTime(long timeUs, int option) {
        return video == null ? null : frame(timeUs, option, video.format.getInteger(MediaFormat.KEY_WIDTH), video.format.getInteger(MediaFormat.KEY_HEIGHT));
    }

    @Implementation
    protected byte[] _getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        return video == null || width <= 0 || height <= 0 ? null : frame(timeUs, option, width, height);
    }

    /** The sample the option picks at timeUs, as a PNG of one colour made from its bytes. */
    private byte[] frame(long timeUs, int option, int width, int height) {
        MediaFiles.MediaSample picked = null;
        for (MediaFiles.MediaSample s : video.samples) {
            boolean sync = (s.flags & android.media.MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
            if (option == FFmpegMediaMetadataRetriever.OPTION_PREVIOUS_SYNC ? sync && s.timeUs <= timeUs
                    : option == FFmpegMediaMetadataRetriever.OPTION_NEXT_SYNC ? sync && s.timeUs >= timeUs && picked == null
                    : (sync || option == FFmpegMediaMetadataRetriever.OPTION_CLOSEST)
                    && (picked == null || Math.abs(s.timeUs - timeUs) < Math.abs(picked.timeUs - timeUs))) {
                picked = s;
            }
        }
        if (picked == null) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Arrays.hashCode(picked.data) & 0xffffff));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            return null;
        }
        return out.toByteArray();
    }

    @Implementation
    protected void release() {
        metadata.clear();
        video = null;
    }
}
