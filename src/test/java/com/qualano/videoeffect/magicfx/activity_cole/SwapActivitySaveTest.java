/*
 * Saves photo slideshows and checks what comes out: the MP4 the share screen offers, the failure
 * path, and AudioCompose looping music. A WAV generator supplies audio, and SwapActivityTest.photo
 * supplies one-colour photos. save runs the chain that ends in a file: it fakes the
 * running-service list, registers a receiver, clicks Save and builds the share screen. It then
 * starts ConvertService by hand and polls until the last broadcast state is no longer DOING. The
 * states list is filled by that receiver and read by the assertions afterwards.
 */
package com.qualano.videoeffect.magicfx.activity_cole;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.os.Bundle;
import android.view.View;

import com.qualano.videoeffect.magicfx.R;

import org.cynefen.audioutils.AudioCompose.AudioCompose;
import org.cynefen.slideshow.activity.ShareActivity;
import org.cynefen.slideshow.activity.SysSlideShowConfig;
import org.cynefen.slideshow.save.ConvertService;
import org.cyvirix.audioutils.jninative.AudioComposeItem;
import org.cyvirix.audioutils.jninative.AudioConvertParam;
import org.galmerix.lib.service.BMImageMediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The editor's Save: VideoUtils3 (through ConvertService) writes the MP4 the share screen offers. */
@RunWith(RobolectricTestRunner.class)
public class SwapActivitySaveTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled in delivery order by the receiver save registers. JUnit makes a new instance per
     * test, so each test starts with an empty list.
     */
    final List<Integer> states = new ArrayList<>();

    /** A 2 s stereo 44.1 kHz 16-bit WAV tune. */
    public static String song(Context app) throws Exception {
        // 88200 frames; each frame holds two 16-bit samples, 4 bytes, so the data is 352800 bytes
        // after a 44-byte header.
        int frames = 44100 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Standard WAV header in order: RIFF chunk size 36 plus data, format chunk size 16, PCM
        // format 1, 2 channels, 44100 Hz, byte rate 176400, block align 4, 16 bits, data size. The
        // four-byte tags go in as little-endian ints.
        b.putInt(0x46464952).putInt(36 + frames * 4).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4).putShort((short) 4).putShort((short) 16)
                .putInt(0x61746164).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            // A 440 Hz sine at amplitude 8000, well inside the 16-bit range, written alike to left
            // and right.
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            b.putShort(v).putShort(v);
        }
        File f = new File(app.getCacheDir(), "song.wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The buffer was allocated to the exact file size, so the whole backing array is the
            // file.
            out.write(b.array());
        }
        return f.getPath();
    }

    /** Save from the editor, then run the share screen and the service it starts until the save ends, noting its states. */
    public static ActivityController<VideoPlusShareActivity> save(SwapActivity editor, List<Integer> states) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before the click so the share screen's check on the service finds ConvertService
        // running.
        listConvertServiceAsRunning();
        // The receiver is registered before Save is clicked, so no state broadcast can be missed.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("state", -1));
            }
        }, new IntentFilter(ConvertService.ACTION_INTENT_RECEIVER), Context.RECEIVER_NOT_EXPORTED);
        editor.findViewById(R.id.btn_save).performClick();
        // The editor starts the share screen for a result; this takes that intent from the
        // editor's shadow.
        Intent share = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlusShareActivity.class.getName(), share.getComponent().getClassName());
        ActivityController<VideoPlusShareActivity> screen = Robolectric.buildActivity(VideoPlusShareActivity.class, share).setup();
        // 150 ms lets the share screen post its work, including starting the service.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services itself, so the test creates ConvertService and
        // calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(ConvertService.class, service).create().startCommand(0, 1);
        // Polls at most 1200 times at 50 ms each, about 60 s. The sleep gives the conversion's
        // other threads real time, and idleFor delivers broadcasts queued on the main looper. The
        // loop stops once the last state is anything other than DOING.
        for (int i = 0; i < 1200 && (states.isEmpty() || states.get(states.size() - 1) == ConvertService.INTENT_RECEIVER_STATE_DOING); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A further second lets the share screen act on the final state before the caller inspects
        // it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        return screen;
    }

    /** The host's answer to the share screen's check that a long save's service still runs, as a device gives it. */
    public static void listConvertServiceAsRunning() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the component is set, which the share screen's check matches against
        // ConvertService.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ConvertService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    SwapActivity editor(BMImageMediaItem... photos) {
        // Copies the varargs into an ArrayList, as putParcelableArrayList needs.
        ArrayList<BMImageMediaItem> items = new ArrayList<>(java.util.Arrays.asList(photos));
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("image_data", items);
        Intent intent = new Intent(app, SwapActivity.class).putExtras(bundle).putExtra("rhythm", true);
        return Robolectric.buildActivity(SwapActivity.class, intent).setup().get();
    }

    @Test
    public void twoPhotosWithMusicSaveToAnMp4TheShareScreenOffers() throws Exception {
        SwapActivity editor = editor(SwapActivityTest.photo(app, 1, Color.RED), SwapActivityTest.photo(app, 2, Color.BLUE));
        String song = song(app);
        // The song written above is 2000 ms long, and it is passed with 0 and 2000.
        editor.videoView.setAudioPath(song, 0, 2000);

        ActivityController<VideoPlusShareActivity> screen = save(editor, states);

        assertEquals(ConvertService.INTENT_RECEIVER_STATE_FINISHED, (int) states.get(states.size() - 1));
        // 352800 is the data size alone; with the 44-byte header intact the file is 352844 bytes.
        assertTrue(new File(song).length() > 2 * 44100 * 4); // the uncut song stays where it was
        String out = screen.get().param.outputFileName;
        // The saved file must land under the slideshow output directory.
        assertTrue(out.startsWith(SysSlideShowConfig.OUTPUTDIR));
        assertTrue(new File(out).length() > 0);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(out);
        boolean video = false;
        // Passes if any track's MIME type starts with video/.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            video |= extractor.getTrackFormat(i).getString("mime").startsWith("video/");
        }
        assertTrue(video);
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.share_cover).getVisibility());
    }

    @Test
    public void aSaveWithoutInputEndsWithoutFinishedAndSaysSo() throws Exception {
        SwapActivity editor = editor(SwapActivityTest.photo(app, 1, Color.RED));
        // The source list is emptied after the editor opened, so Save has no input to convert.
        editor.inputOperator.getSrcList().clear();

        ActivityController<VideoPlusShareActivity> screen = save(editor, states);

        assertFalse(states.contains(ConvertService.INTENT_RECEIVER_STATE_FINISHED));
        // the share screen goes back to the editor, telling it nothing was saved
        assertTrue(screen.get().isFinishing());
        assertEquals(ShareActivity.SHARE_ACTIVITY_RESULT, shadowOf(screen.get()).getResultCode());
        assertFalse(shadowOf(screen.get()).getResultIntent().getBooleanExtra("isSaved", true));
    }

    /** The save's audio mix of a clip and looping music, made again for a longer video, loops the music over the new length. */
    @Test
    public void aLaterMixOfAnotherLengthLoopsTheMusicOverThatLength() throws Exception {
        String song = song(app);
        File mix = null;
        // Mixes twice, first for 3000 ms and then for 5000 ms, into separate files. Only the 5000
        // ms mix, left in mix, is checked.
        for (int ms : new int[]{3000, 5000}) {
            AudioComposeItem clip = new AudioComposeItem();
            clip.fileName = song;
            // The clip uses the song cut to end at 1000 ms; the music is the whole song, set to
            // repeat.
            clip.mCutEndMs = 1000;
            AudioComposeItem music = new AudioComposeItem();
            music.fileName = song;
            music.isRepeat = true;
            AudioConvertParam param = new AudioConvertParam();
            mix = new File(app.getCacheDir(), "mix" + ms + ".wav");
            param.outputFileName = mix.getPath();
            param.outputSampleFmt = 2;
            param.durationMs = ms;
            param.audioList = new ArrayList<>(Arrays.asList(clip, music));
            // startDeal runs the mix on the calling thread's turn, so the file is read right after
            // the loop.
            new AudioCompose(app, param, new File(app.getCacheDir(), "Temp").getPath()).startDeal();
        }
        // 0.1 s of the 44.1 kHz stereo 16-bit mix, 4 s in, still holds the music
        byte[] window = new byte[4410 * 4];
        try (RandomAccessFile in = new RandomAccessFile(mix, "r")) {
            // 44-byte header plus 4 s × 44100 frames × 4 bytes = 705644. The song is only 2 s
            // long, so sound here must come from the music repeating.
            in.seek(44 + 4 * 44100 * 4);
            in.readFully(window);
        }
        int loudest = 0;
        ByteBuffer samples = ByteBuffer.wrap(window).order(ByteOrder.LITTLE_ENDIAN);
        while (samples.hasRemaining()) {
            // Little-endian 16-bit samples, both channels, keeping the largest absolute value.
            loudest = Math.max(loudest, Math.abs(samples.getShort()));
        }
        // The threshold is half the 8000 amplitude the song was written with; a silent window
        // stays far below it.
        assertTrue(loudest > 4000);
    }
}
