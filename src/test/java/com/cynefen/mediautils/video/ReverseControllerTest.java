/*
 * Checks ReverseController end to end under Robolectric. The video helpers mux small MP4 files
 * whose frames and PCM samples carry known values, so a test can read an output back with
 * MediaExtractor and tell which source frame or time each sample came from; other test classes
 * reuse them. reverse() drives a controller as its caller would: it calls startReverse, idles the
 * main looper so the service start is recorded, then builds and runs ReverseService by hand and
 * polls until the listener reports finish or stop. The tests cover a full reverse, a dispose
 * straight after the start and a file with no video track.
 */
package com.cynefen.mediautils.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.WindowManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReverseControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 5 s, 10 fps H.264 video whose frame i carries the byte i. */
    public static File video(File dir) throws Exception {
        // 50 frames at 100 ms apart make 5 s.
        return video(new File(dir, "clip.mp4"), 50, false);
    }

    /**
     * A 10 fps H.264 video of the given frames at f, whose frame i carries the byte i; with sound,
     * also a 44.1 kHz stereo track of 16-bit PCM (which the codec stand-in passes through) in 10 ms
     * samples, whose 100 ms from frame i on hold the value 100 * (i + 1).
     */
    public static File video(File f, int frames, boolean sound) throws Exception {
        return video(f, frames, sound, 0);
    }

    /** As above, stored with the given rotation. */
    public static File video(File f, int frames, boolean sound, int rotation) throws Exception {
        // The rotation goes in as the orientation hint before start(), which MediaMuxer requires
        // for that call.
        MediaMuxer muxer = new MediaMuxer(f.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(rotation);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 1}));
        format.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80}));
        // The two fixed byte arrays go in as codec-specific data under csd-0 and csd-1 before the
        // track is added.
        int track = muxer.addTrack(format);
        // -1 marks no audio track; it is only used inside the sound loop, and the sound condition
        // stops that loop from running.
        int audio = sound ? muxer.addTrack(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2)) : -1;
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int i = 0; i < frames; i++) {
            // Each video sample is 6 bytes at i * 100 ms, and every one is flagged as a key frame;
            // its last byte is (byte) i, so an i above 127 would read back negative.
            info.set(0, 6, i * 100000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(track, ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0x65, (byte) i}), info);
            for (int j = 0; sound && j < 10; j++) {
                // 441 stereo frames of 2-byte samples take 1764 bytes, which is 10 ms at 44.1 kHz.
                // Ten of them fill the 100 ms of one video frame, stamped i * 100 ms + j * 10 ms.
                ByteBuffer pcm = ByteBuffer.allocate(441 * 4).order(ByteOrder.LITTLE_ENDIAN);
                while (pcm.hasRemaining()) {
                    pcm.putShort((short) (100 * (i + 1)));
                }
                // flip sets the limit to the bytes written and the position to 0, so
                // writeSampleData sees the whole buffer.
                pcm.flip();
                info.set(0, pcm.limit(), i * 100000L + j * 10000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                muxer.writeSampleData(audio, pcm, info);
            }
        }
        muxer.stop();
        muxer.release();
        return f;
    }

    /**
     * Records only finish and stop events, as "finish" or as "stop" plus the error code, so a test
     * can compare the whole sequence as one string.
     */
    static class Events implements ReverseController.OnReverseControllerListener {
        final List<String> seen = new ArrayList<>();
        public void onReverseControllerProcessing(int progress) { }
        public void onReverseControllerProcFinish() { seen.add("finish"); }
        public void onReverseControllerProcStop(int errorCode) { seen.add("stop" + errorCode); }
    }

    /** Starts the reverse as the share screen does, runs the service it starts and waits for its end. */
    static Events reverse(String in, String out) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReverseController controller = new ReverseController(activity, in, out, 0, 0, false, 720);
        Events events = new Events();
        controller.setReverseControllerListener(events);
        assertEquals(0, controller.startReverse());
        // Lets the main looper run what startReverse queued; after that, the service start shows
        // up on the application shadow.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records started services without running them, so the service is built from
        // the recorded intent.
        ServiceController<ReverseService> service = Robolectric.buildService(ReverseService.class, started).create();
        // from Android O on, a foreground notification without an existing channel is refused
        String channel = shadowOf(service.get()).getLastForegroundNotification().getChannelId();
        assertNotNull(service.get().getSystemService(NotificationManager.class).getNotificationChannel(channel));
        // Runs onStartCommand with flags 0 and start id 1.
        service.startCommand(0, 1);
        // Polls at most 200 times 50 ms, about 10 s, idling the main looper each round so
        // callbacks posted there reach the listener. On timeout the empty list is returned, and
        // the caller's assertion fails.
        for (int i = 0; i < 200 && events.seen.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return events;
    }

    @Test
    public void reverseOfAShortVideoFinishesWithTheFramesBackwards() throws Exception {
        File in = video(tmp.getRoot());
        String out = tmp.getRoot() + "/clip.mp4reverse.mp4";

        assertEquals("[finish]", reverse(in.getPath(), out).seen.toString());

        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(out);
        extractor.selectTrack(0);
        ByteBuffer buf = ByteBuffer.allocate(64);
        List<Integer> frames = new ArrayList<>();
        do {
            int n = extractor.readSampleData(buf, 0);
            // The last byte of each sample is the source frame index that video() wrote.
            frames.add((int) buf.get(n - 1));
        } while (extractor.advance());
        assertEquals(50, frames.size());
        // two segments (0-3 s, 3-5 s), each reversed, joined last first
        assertEquals(49, (int) frames.get(0));
        // Worked: the 3-5 s segment holds frames 30-49 and comes first, reversed, so positions
        // 0-19 read 49 down to 30 and positions 20-49 read 29 down to 0.
        assertEquals(30, (int) frames.get(19));
        assertEquals(29, (int) frames.get(20));
        assertEquals(0, (int) frames.get(49));
        // the segment files are gone
        assertFalse(new File(out + "0.mp4").exists());
        assertFalse(new File(out + "1.mp4").exists());
    }

    @Test
    public void disposeRightAfterStartStartsNoService() throws Exception {
        File in = video(tmp.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReverseController controller = new ReverseController(activity, in.getPath(), in + "reverse.mp4", 0, 0, true, 720);
        assertEquals(0, controller.startReverse());
        // dispose comes before the main looper is idled at all. The assertions then show that no
        // service was started and that the window's keep-screen-on flag is clear.
        controller.dispose();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void reverseOfAFileWithoutVideoIsRefused() throws Exception {
        File in = tmp.newFile("notes.mp4");
        java.nio.file.Files.write(in.toPath(), "no video here".getBytes());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReverseController controller = new ReverseController(activity, in.getPath(), in + "reverse.mp4", 0, 0, false, 720);
        // For a file MediaExtractor cannot read as video, startReverse returns -1 instead of 0, so
        // nothing is waited for.
        assertEquals(-1, controller.startReverse());
    }
}
