// Stand-in for the device's MediaMetadataRetriever (native; under Robolectric it only answers what
// tests register): a Robolectric shadow, registered for every run in robolectric.properties, that
// reads duration, size, rotation and tracks of MP4, MP3 and WAV files through MediaFiles and
// registers them before Robolectric's own retriever answers. Like the device, it refuses a file it
// can't read.
package standin.device;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.List;

@Implements(MediaMetadataRetriever.class)
public class ShadowFileMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        register(path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        if (uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) {
            register(uri.getPath());
            addAll(uri.toString(), uri.getPath());
        }
        super.setDataSource(context, uri);
    }

    private static void register(String path) {
        addAll(path, path);
    }

    private static void addAll(String key, String path) {
        List<MediaFiles.MediaTrack> tracks;
        try {
            tracks = MediaFiles.read(path);
        } catch (Exception e) {
            throw new IllegalArgumentException("setDataSource failed: " + path, e);
        }
        long durationUs = 0;
        boolean video = false, audio = false;
        for (MediaFiles.MediaTrack t : tracks) {
            durationUs = Math.max(durationUs, t.durationUs);
            String mime = t.format.getString(android.media.MediaFormat.KEY_MIME);
            if (mime.startsWith("video/") && !video) {
                video = true;
                addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(t.format.getInteger(android.media.MediaFormat.KEY_WIDTH)));
                addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(t.format.getInteger(android.media.MediaFormat.KEY_HEIGHT)));
                addMetadata(key, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(t.rotation));
            } else if (mime.startsWith("audio/")) {
                audio = true;
            }
        }
        addMetadata(key, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
        if (video) {
            addMetadata(key, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        }
        if (audio) {
            addMetadata(key, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
    }
}
