package org.cynefen.mediautils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioDealTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 3 s stereo 44.1 kHz tune as a 16-bit WAV. */
    static File song(File dir) throws Exception {
        int rate = 44100, frames = rate * 3;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x46464952).putInt(36 + frames * 4).putInt(0x45564157).putInt(0x20746d66).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(rate).putInt(rate * 4).putShort((short) 4).putShort((short) 16)
                .putInt(0x61746164).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * (440 + 220 * (i / rate)) * i / rate));
            b.putShort(v).putShort(v);
        }
        File f = new File(dir, "song.wav");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b.array());
        }
        return f;
    }

    static class Events implements AudioDeal.AudioDealListener {
        final List<String> seen = new ArrayList<>();
        public void onAudioDealProcess(float progress) { }
        public void onAudioDealNotSupportFormat() { seen.add("notSupported"); }
        public void onAudioDealNoAudioTrack() { seen.add("noAudio"); }
        public void onAudioDealStop() { seen.add("stop"); }
        public void onAudioDealFinsh() { seen.add("finish"); }
    }

    @Test
    public void mp3CutOfASongFinishesWithAnMp3File() throws Exception {
        File in = song(tmp.getRoot());
        File out = new File(tmp.getRoot(), "out/cut.mp3");
        AudioDeal deal = new AudioDeal(in.getPath(), out.getPath(), AudioDeal.OutPutFormat.OUT_PUT_MP3, true, 500, 2500);
        Events events = new Events();
        deal.setAudioDealListener(events);
        deal.setContext(RuntimeEnvironment.getApplication());

        assertTrue(deal.initAudioExtractor());
        assertTrue(deal.startProc());

        assertEquals("[finish]", events.seen.toString());
        byte[] head = new byte[2];
        try (FileInputStream fis = new FileInputStream(out)) {
            assertEquals(2, fis.read(head));
        }
        // an MPEG audio frame sync (or an ID3 tag) starts the file
        assertTrue((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0 || head[0] == 'I');
        // 2 s at 128 kbit/s is about 32 KB; the whole 3 s song would be about 48 KB
        assertTrue(out.length() > 20000 && out.length() < 40000);
        assertFalse(new File(tmp.getRoot(), "out/tmp.wav").exists());
    }

    @Test
    public void unreadableSongNeverFinishes() throws Exception {
        File in = tmp.newFile("broken.mp3");
        try (FileOutputStream out = new FileOutputStream(in)) {
            out.write("not a song at all".getBytes());
        }
        AudioDeal deal = new AudioDeal(in.getPath(), tmp.getRoot() + "/cut.mp3", AudioDeal.OutPutFormat.OUT_PUT_MP3, true, 0, 1000);
        Events events = new Events();
        deal.setAudioDealListener(events);

        assertFalse(deal.initAudioExtractor());
        assertFalse(deal.startProc());
        assertEquals("[notSupported]", events.seen.toString());
    }
}
