/*
 * Feeds AudioDeal a file holding plain text in place of a song and checks that it fails at setup
 * and reports exactly one event. Events records each listener callback except progress, so the
 * list shows both which events fired and in what order.
 */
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

/**
 * Runs with a plain Application so the app's own start-up does not run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioDealTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Events implements AudioDeal.AudioDealListener {
        final List<String> seen = new ArrayList<>();
        /**
         * Progress is left unrecorded, so only outcomes appear in seen.
         */
        public void onAudioDealProcess(float progress) { }
        public void onAudioDealNotSupportFormat() { seen.add("notSupported"); }
        public void onAudioDealNoAudioTrack() { seen.add("noAudio"); }
        public void onAudioDealStop() { seen.add("stop"); }
        public void onAudioDealFinsh() { seen.add("finish"); }
    }

    @Test
    public void unreadableSongNeverFinishes() throws Exception {
        File in = tmp.newFile("broken.mp3");
        try (FileOutputStream out = new FileOutputStream(in)) {
            out.write("not a song at all".getBytes());
        }
        // The output goes into the temporary folder so nothing outlives the test.
        AudioDeal deal = new AudioDeal(in.getPath(), tmp.getRoot() + "/cut.mp3", AudioDeal.OutPutFormat.OUT_PUT_MP3, true, 0, 1000);
        Events events = new Events();
        deal.setAudioDealListener(events);

        // The extractor cannot read the text file, so set-up reports failure.
        assertFalse(deal.initAudioExtractor());
        assertFalse(deal.startProc());
        // Only the unsupported-format callback fires; no stop, no audio track message and no
        // finish.
        assertEquals("[notSupported]", events.seen.toString());
    }
}
