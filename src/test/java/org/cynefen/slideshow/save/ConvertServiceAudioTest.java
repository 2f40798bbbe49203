/*
 * Starts VideoPlusShareActivity with a VideoConvertParam for audio, runs the ConvertService it
 * asks for, and checks the output file and the states the service broadcasts. save registers a
 * receiver that collects each broadcast state into states, then drives the activity, the service
 * start and the main looper until the last state is no longer DOING. song writes a short generated
 * WAV into the temporary folder as input, and mp3Cut builds the param each test starts from,
 * either for MP3 or, once changed, for WAV output. The rotation test starts only the activity, not
 * the service, and checks that the screen still counts as saving after it is recreated.
 */
package org.cynefen.slideshow.save;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.activity_cole.VideoPlusShareActivity;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The share screen started with an audio param, as a caller does: ConvertService cuts the song to MP3. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvertServiceAudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 3 s stereo 44.1 kHz tune as a 16-bit WAV. */
    static File song(File dir) throws Exception {
        // 3 s at 44100 frames a second, each frame 4 bytes: two channels of 16 bits.
        int rate = 44100, frames = rate * 3;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header: the chunk length counts the 36 header bytes after the first 8 plus the
        // data, then PCM format 1, 2 channels, the rate, a byte rate of rate × 4, a block of 4
        // bytes and 16 bits a sample, then the data length.
        b.putInt(0x46464952).putInt(36 + frames * 4).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(rate).putInt(rate * 4).putShort((short) 4).putShort((short) 16)
                .putInt(0x61746164).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            // i / rate is integer division, so the pitch steps once a second: 440 Hz in the first
            // second, 660 Hz in the second (at i = 50000), 880 Hz in the third.
            short v = (short) (8000 * Math.sin(2 * Math.PI * (440 + 220 * (i / rate)) * i / rate));
            b.putShort(v).putShort(v);
        }
        File f = new File(dir, "song.wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    final List<Integer> states = new ArrayList<>();

    ActivityController<VideoPlusShareActivity> save(VideoConvertParam param) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects each broadcast state in order; a broadcast without one is recorded as
                // -1.
                states.add(intent.getIntExtra("state", -1));
            }
        }, new IntentFilter(ConvertService.ACTION_INTENT_RECEIVER), Context.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent(app, VideoPlusShareActivity.class).putExtra("param", param);
        ActivityController<VideoPlusShareActivity> screen = Robolectric.buildActivity(VideoPlusShareActivity.class, intent).setup();
        // The activity starts the service on a post, so the looper runs 150 ms before the started
        // service is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        // The service is only recorded as started here, not run, so it is built and given its
        // command by hand on the next lines.
        Intent started = shadowOf((Application) app).getNextStartedService();
        assertEquals(ConvertService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ConvertService.class, started).create().startCommand(0, 1);
        // Up to 300 rounds of 50 ms, about 15 s, stopping once a state arrives that is not DOING.
        for (int i = 0; i < 300 && (states.isEmpty() || states.get(states.size() - 1) == ConvertService.INTENT_RECEIVER_STATE_DOING); i++) {
            Thread.sleep(50);
            // Runs what the service posted to the main thread, including the broadcasts.
            shadowOf(getMainLooper()).idle();
        }
        return screen;
    }

    VideoConvertParam mp3Cut(String in, String out) {
        VideoConvertParam param = new VideoConvertParam();
        // Mode 2 with isSaveAsMp3 is the MP3 cut; the WAV tests switch to mode 1 and clear the
        // flag.
        param.procMode = 2;
        param.isSaveAsMp3 = true;
        param.inputFileName = in;
        param.outputFileName = out;
        param.cuted = true;
        // A 2000 ms range starting half a second in, inside the 3 s song.
        param.startMiSec = 500;
        param.endMiSec = 2500;
        return param;
    }

    @Test
    public void mp3CutOfASongEndsInFinishedWithItsFile() throws Exception {
        File song = song(tmp.getRoot());
        File out = new File(tmp.getRoot(), "cut.mp3");

        ActivityController<VideoPlusShareActivity> screen = save(mp3Cut(song.getPath(), out.getPath()));

        assertEquals(ConvertService.INTENT_RECEIVER_STATE_FINISHED, (int) states.get(states.size() - 1));
        byte[] head = new byte[2];
        try (FileInputStream fis = new FileInputStream(out)) {
            assertEquals(2, fis.read(head));
        }
        // Accepts either an MPEG audio frame header, whose first 11 bits are all set, or a file
        // starting with 'I', as an ID3 tag does.
        assertTrue((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0 || head[0] == 'I');
        // the cover over the share buttons is gone
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.share_cover).getVisibility());
    }

    @Test
    public void wavCutIsAsLongAsItsRange() throws Exception {
        File out = new File(tmp.getRoot(), "cut.wav");
        VideoConvertParam param = mp3Cut(song(tmp.getRoot()).getPath(), out.getPath());
        param.procMode = 1;
        param.isSaveAsMp3 = false;

        save(param);

        assertEquals(ConvertService.INTENT_RECEIVER_STATE_FINISHED, (int) states.get(states.size() - 1));
        // 2000 ms of 44.1 kHz stereo 16-bit after the 44-byte header, give or take one 1024-sample frame
        assertEquals(2000, (out.length() - 44) * 1000 / (44100 * 4), 1024 * 1000 / 44100);
    }

    @Test
    public void wavCutToTheSongsEndKeepsItsTail() throws Exception {
        File out = new File(tmp.getRoot(), "tail.wav");
        VideoConvertParam param = mp3Cut(song(tmp.getRoot()).getPath(), out.getPath());
        param.procMode = 1;
        param.isSaveAsMp3 = false;
        // The range runs to the song's exact 3000 ms end, so the last frames must still be written
        // for the length to reach 2000 ms.
        param.startMiSec = 1000;
        param.endMiSec = 3000;

        save(param);

        assertEquals(ConvertService.INTENT_RECEIVER_STATE_FINISHED, (int) states.get(states.size() - 1));
        assertEquals(2000, (out.length() - 44) * 1000 / (44100 * 4), 1024 * 1000 / 44100);
    }

    @Test
    public void turningTheScreenMidSaveKeepsSaving() throws Exception {
        File out = new File(tmp.getRoot(), "cut.mp3");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlusShareActivity.class)
                .putExtra("param", mp3Cut(song(tmp.getRoot()).getPath(), out.getPath()));
        ActivityController<VideoPlusShareActivity> screen = Robolectric.buildActivity(VideoPlusShareActivity.class, intent).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        // the service has begun writing the output
        new FileOutputStream(out).close();

        // Recreating the activity, as a rotation does, builds a new instance from saved state.
        screen.recreate();

        assertTrue(screen.get().isSaving);
    }

    @Test
    public void missingSongEndsWithoutFinished() throws Exception {
        File out = new File(tmp.getRoot(), "cut.mp3");

        save(mp3Cut(tmp.getRoot() + "/gone.wav", out.getPath()));

        assertFalse(states.contains(ConvertService.INTENT_RECEIVER_STATE_FINISHED));
        // A missing input ends in the no-audio state, with no FINISHED broadcast before it.
        assertEquals(ConvertService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC, (int) states.get(states.size() - 1));
        // No output file is created for an input that cannot be read.
        assertFalse(out.exists());
    }
}
