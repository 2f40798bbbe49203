// Stand-in for the device's MediaPlayer (native; Robolectric's own shadow knows no file unless a test
// tells it the file's length): a Robolectric shadow, registered for every run in
// robolectric.properties, that reads the length of an MP4, MP3 or WAV file through MediaFiles and
// registers it before Robolectric's player opens the file, which then plays, pauses, seeks and
// completes on the looper's clock. Any other source gets Robolectric's own answer (what a test
// registered, else a refusal).
package standin.device;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowFileMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        try {
            long durationUs = 0;
            for (MediaFiles.MediaTrack t : MediaFiles.read(path)) {
                durationUs = Math.max(durationUs, t.durationUs);
            }
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) (durationUs / 1000), 0));
        } catch (IOException e) {
            // not a file the media stand-ins read
        }
        super.setDataSource(path);
    }
}
