/*
 * Drives the video selector, the home screen and the SwapActivity editor together under
 * Robolectric. setUp registers a MediaStore provider whose thumbnail queries come back empty, then
 * adds two videos built by ReverseControllerTest.video: a 4 s clip with sound and a 0.5 s one that
 * the selector leaves out. tapTheVideo is the shared path: it opens the selector, checks its
 * single item, taps it and returns the editor intent. The longer tests go on into the editor,
 * either to play, seek, trim with the handle bar and save, or to open from a camera result with a
 * song added. They then read the saved MP4 back through videoMs and sound, whose numbers map back
 * to the known frame timing and PCM values.
 */
package com.cynefen.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.cynefen.mediautils.video.ReverseControllerTest;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.MainActivity;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivity;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivitySaveTest;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter2;
import com.qualano.videoeffect.magicfx.addmusic_col.AddMusicActivity;
import com.qualano.videoeffect.magicfx.addmusic_col.Constants;
import com.qualano.videoeffect.magicfx.util_cdi.VideoEditorContext;
import com.qualano.videoeffect.magicfx.widget2_cod.PreViewSeekBar2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cynefen.slideshow.save.ConvertService;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplateMultiVideoSelectorActivityTest {

    /**
     * Robolectric's MediaStore (FakeMediaProvider) without its missing video thumbnails table:
     * thumbnail queries find none, as on a device that has made none yet.
     */
    public static class MediaStoreWithoutThumbnails extends ContentProvider {
        /**
         * Every call is forwarded to this FakeMediaProvider except thumbnail queries.
         */
        private final FakeMediaProvider store = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            // attachInfo gives the wrapped provider this provider's context before it serves any
            // call; null passes no ProviderInfo.
            store.attachInfo(getContext(), null);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any Uri with a path segment named thumbnails gets a cursor with the requested
            // columns and zero rows, so the real query never runs for it.
            if (uri.getPathSegments().contains("thumbnails")) {
                return new MatrixCursor(projection);
            }
            return store.query(uri, projection, selection, args, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return store.insert(uri, values); }

        @Override
        public String getType(Uri uri) { return store.getType(uri); }

        @Override
        public int delete(Uri uri, String s, String[] a) { return store.delete(uri, s, a); }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return store.update(uri, v, s, a); }
    }

    private File clip;

    /** Puts a video into Robolectric's MediaStore and writes its file where the store says it lives. */
    private File addVideo(String name, int durationMs) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_TAKEN, 1000L);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The insert returns the row's Uri; querying its DATA column gives the file path the store
        // assigned, and the test then writes a video there.
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // The store only names a path, so its directories are created before the muxer writes.
        file.getParentFile().mkdirs();
        // One frame per 100 ms, with sound: 4000 ms gives 40 frames and 500 ms gives 5.
        return ReverseControllerTest.video(file, durationMs / 100, true);
    }

    @Before
    public void setUp() throws Exception {
        // Registered under MediaStore.AUTHORITY so that the app's content resolver calls for
        // MediaStore reach this wrapper.
        Robolectric.setupContentProvider(MediaStoreWithoutThumbnails.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The capture test's Uri with id 1 must resolve to this clip, so the clip is added before
        // blink.mp4.
        clip = addVideo("clip.mp4", 4000);
        addVideo("blink.mp4", 500);
    }

    /** Opens the selector, checks it lists the one video of 1 s or more, taps it, returns what it started. */
    private Intent tapTheVideo(Intent start) {
        TemplateMultiVideoSelectorActivity activity =
                Robolectric.buildActivity(TemplateMultiVideoSelectorActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        // measure(0, 0) passes UNSPECIFIED specs of size 0; the layout that follows creates the
        // view holders that findViewHolderForAdapterPosition needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1280);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SwapActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<BMVideoMediaItem> items = editor.getParcelableArrayListExtra(VideoEditorContext.VIDEO_IMAGE_DATA);
        assertEquals(1, items.size());
        assertEquals(clip.getPath(), items.get(0).getData());
        // 4000 is the duration put in the clip's MediaStore row by addVideo.
        assertEquals(4000, items.get(0).getVideoDuration());
        return editor;
    }

    @Test
    public void listsTheVideoAndATapOpensTheEditorOnIt() {
        tapTheVideo(new Intent());
    }

    @Test
    public void handsTheGifLibrarysPickOnToTheEditor() {
        Intent fromGifLibrary = new Intent()
                .putExtra("menu_mode", 2)
                .putExtra("filePath", "/gif/cat.gif")
                .putExtra("fileType", 1)
                .putExtra("fileName", "cat");
        Intent editor = tapTheVideo(fromGifLibrary);
        assertEquals(2, editor.getIntExtra("menu_mode", 0));
        assertEquals("/gif/cat.gif", editor.getStringExtra("filePath"));
        assertEquals(1, editor.getIntExtra("fileType", 0));
        assertEquals("cat", editor.getStringExtra("fileName"));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Home > Video > the 4 s video: the editor plays it, its trim handles cut it to 2 s and Save writes that clip. */
    @Test
    public void aVideoFromHomePlaysInTheEditorIsTrimmedAndSaved() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, and the editor's player is the last
        // one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_video).performClick();
        // The home video button starts the selector; that intent is replayed into tapTheVideo, and
        // the editor intent it returns builds SwapActivity.
        SwapActivity editor = Robolectric.buildActivity(SwapActivity.class, tapTheVideo(shadowOf(home).getNextStartedActivity())).setup().get();
        VideoImageShowView video = editor.videoView;
        idle(1000);
        assertEquals(4000, video.getTotalTimeMs());
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        // After 1 s of looper time, the player has started by itself and stands at about 1000 ms,
        // within 100 ms.
        assertEquals(1000, player.getCurrentPosition(), 100);
        video.pause();
        assertFalse(player.isPlaying());
        // Seeking to 3000 ms and then playing for 1100 ms runs past the 4000 ms end. Playback is
        // therefore stopped at the end, and no toast has been shown.
        video.seekTo(3000, true);
        idle(100);
        assertEquals(3000, player.getCurrentPosition());
        video.play();
        idle(1100);
        assertFalse(video.isPlaying());
        assertFalse(player.isPlaying());
        assertEquals(4000, video.getCurPlayMs());
        assertNull(ShadowToast.getLatestToast());

        // the trim bar shows the video's frames and its handles; they are dragged to a quarter in from each end
        RecyclerView tools = editor.mainOpBar.findViewById(R.id.main_op_options);
        tools.measure(0, 0);
        tools.layout(0, 0, 1080, 200);
        // The tool list's positions follow the OpEntity order, so EDIT's ordinal is also its
        // adapter position.
        tools.findViewHolderForAdapterPosition(MainOpAdapter2.OpEntity.EDIT.ordinal()).itemView.performClick();
        ViewGroup parent = (ViewGroup) editor.mainOpBar.getParent();
        // The edit bar is taken as the last child of the op bar's parent.
        View bar = parent.getChildAt(parent.getChildCount() - 1);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1080, 400);
        PreViewSeekBar2 handles = bar.findViewById(R.id.edit_op_preview);
        Bitmap strip = Bitmap.createBitmap(handles.getWidth(), handles.getHeight(), Bitmap.Config.ARGB_8888);
        // Runs up to 100 rounds of a 50 ms sleep, a 50 ms idle and a draw into an offscreen
        // bitmap. It stops once handleTwoX is no longer negative, so the handles have positions
        // before they are dragged.
        for (int i = 0; i < 100 && handles.handleTwoX < 0; i++) {
            Thread.sleep(50);
            idle(50);
            handles.draw(new Canvas(strip));
        }
        // track is the width left after two handle widths. Example: with a width of 1080 and a
        // handleWidth of 40, track is 1000, handle two goes to 40 + 750 = 790 and handle one goes
        // to 250.
        int track = handles.getWidth() - 2 * handles.handleWidth;
        // Each drag starts 1 px past the handle's x, so the down event lands on the handle.
        drag(handles, handles.handleTwoX + 1, handles.handleWidth + track * 3 / 4f);
        drag(handles, handles.handleOneX + 1, track / 4f);
        bar.findViewById(R.id.op_bar_confirm).performClick();
        idle(100);
        // 2000 ms within 50 ms: the kept 2 s of the 4 s clip.
        assertEquals(2000, video.getTotalTimeMs(), 50);

        // the saved clip holds the kept 2 s (1-3 s), one sample per frame of the 10 fps video, and their sound
        String out = save(editor);
        assertEquals(2000, videoMs(out), 200);
        List<int[]> sound = sound(out);
        assertEquals(20, sound.size());
        for (int i = 0; i < 20; i++) {
            // Run i comes from source frame 10 + i, whose value is 100 * (10 + i + 1). Run 0
            // expects 1100 and run 19 expects 3000, each within 10.
            assertEquals(100 * (i + 11), sound.get(i)[0], 10);
        }
    }

    private static void drag(View handles, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp, and the move jumps straight to the target x.
        handles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        handles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, 10, 0));
        handles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** Saves from the editor until FINISHED; the saved video's path. */
    private static String save(SwapActivity editor) throws Exception {
        List<Integer> states = new ArrayList<>();
        String out = SwapActivitySaveTest.save(editor, states).get().param.outputFileName;
        // The last state collected must be FINISHED, so a save that ended in any other state fails
        // here.
        assertEquals(ConvertService.INTENT_RECEIVER_STATE_FINISHED, (int) states.get(states.size() - 1));
        return out;
    }

    /** The saved video's length in ms; its samples are 100 ms apart, each one frame of the 10 fps video. */
    private static long videoMs(String out) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(out);
        extractor.selectTrack(0);
        List<Long> times = new ArrayList<>();
        do {
            times.add(extractor.getSampleTime());
        } while (extractor.advance());
        for (int i = 1; i < times.size(); i++) {
            // Consecutive samples must be exactly 100000 us apart, one 10 fps frame.
            assertEquals(100000, times.get(i) - times.get(i - 1));
        }
        // The result is the last sample's time in ms plus one 100 ms frame; 20 samples from 0 to
        // 1900 ms give 2000.
        return times.get(times.size() - 1) / 1000 + 100;
    }

    /** The saved PCM sound track in whole 100 ms runs (4410 stereo frames): each run's mean value and its spread. */
    private static List<int[]> sound(String out) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(out);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int t = 0; t < extractor.getTrackCount(); t++) {
            // Only audio tracks are read, and their bytes are appended into one PCM stream.
            if (extractor.getTrackFormat(t).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(t);
                // Each sample gets up to 1 MiB; readSampleData returns -1 at the end, which stops
                // the loop.
                ByteBuffer buf = ByteBuffer.allocate(1 << 20);
                for (int n; (n = extractor.readSampleData(buf, 0)) > 0; extractor.advance()) {
                    pcm.write(buf.array(), 0, n);
                }
            }
        }
        ByteBuffer samples = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        List<int[]> runs = new ArrayList<>();
        // A run is 4410 stereo frames of two 2-byte values, 17640 bytes; a tail shorter than that
        // is dropped.
        while (samples.remaining() >= 4410 * 4) {
            long sum = 0;
            int min = Short.MAX_VALUE, max = Short.MIN_VALUE;
            for (int k = 0; k < 4410 * 2; k++) {
                int v = samples.getShort();
                sum += v;
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            // Holds the mean over 8820 values and the max-min spread; a constant run has spread 0.
            runs.add(new int[]{(int) (sum / 8820), max - min});
        }
        return runs;
    }

    /** The camera's capture comes back as a MediaStore Uri; MainActivity opens the editor on it, and its Save ends. */
    @Test
    public void aCaptureResultOpensTheEditorOnTheRecordedVideoWhoseSaveEnds() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_camera).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        // Id 1 is the row for the 4 s clip, so the capture result points MainActivity at it.
        Uri recorded = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().setData(recorded));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(SwapActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<BMVideoMediaItem> items = editor.getParcelableArrayListExtra(VideoEditorContext.VIDEO_IMAGE_DATA);
        assertEquals(clip.getPath(), items.get(0).getData());

        // with a song from MUSIC, its Save writes the whole 4 s
        SwapActivity swap = Robolectric.buildActivity(SwapActivity.class, editor).setup().get();
        swap.openMusic();
        Intent music = shadowOf(swap).getNextStartedActivityForResult().intent;
        // Returning RESULT_SONG with a song path to the music request adds that song to the edit.
        shadowOf(swap).receiveResult(music, AddMusicActivity.RESULT_SONG, new Intent()
                .putExtra(Constants.Extras.STRING_PATH_SONG, SwapActivitySaveTest.song(swap)));
        String out = save(swap);
        assertEquals(4000, videoMs(out), 200);

        // the clip's sound and the song are both in the mix: the runs' means climb with the clip's
        // 100 steps, and each run spans the song's swing of +-8000
        List<int[]> sound = sound(out);
        // The clip alone climbs 29 * 100 = 2900 between runs 0 and 29, and the check asks for more
        // than 2000 of that rise.
        assertTrue(sound.get(29)[0] - sound.get(0)[0] > 2000);
        for (int i = 0; i < 30; i++) {
            // A spread above 15000 in each of the first 30 runs shows the song's swing present in
            // every run.
            assertTrue(sound.get(i)[1] > 15000);
        }
    }
}
