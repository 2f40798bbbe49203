/*
 * Exercises the music picker screen: default songs, the cut sheet, and downloading an online song,
 * each ending in the RESULT_SONG result the editor reads. setUp makes every player report 30 s and
 * grants storage permission before any screen opens. previewFirstDefaultSong opens the screen,
 * checks the first default row and opens its preview dialog. The Save and Cut tests continue from
 * that dialog. waitFor polls the main looper while background work runs; drag sends one DOWN, MOVE
 * and UP on the cut sheet's range bar.
 */
package com.qualano.videoeffect.magicfx.addmusic_col;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.tabs.TabLayout;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.Adapter.OnlineSongListAdapter;
import com.qualano.videoeffect.magicfx.addmusic_col.Fragment.AudioCutBottomFragment;
import com.qualano.videoeffect.magicfx.addmusic_col.Fragment.TabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddMusicActivityTest {
    /**
     * The resource Uri the screen is expected to return for the first default song.
     */
    private static final String AUTUM = "android.resource://com.qualano.videoeffect.magicfx/" + R.raw.autum;

    @Before
    public void setUp() {
        // the device's player: every song lasts 30 s
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(30000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the screen and taps Use on the first default song, which opens its preview dialog. */
    private AddMusicActivity previewFirstDefaultSong() {
        AddMusicActivity activity = Robolectric.buildActivity(AddMusicActivity.class).setup().get();
        // Runs work the screen posted while it started, such as filling the song list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rAll_default_song);
        // Without a layout the RecyclerView has no children, and getChildAt(0) would be null.
        layout(list);
        // Five default songs, with autum.mp3 first.
        assertEquals(5, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("autum.mp3", ((TextView) row.findViewById(R.id.audio_name_default_song)).getText().toString());
        assertEquals("00:30", ((TextView) row.findViewById(R.id.audio_duration_default_song)).getText().toString());
        row.findViewById(R.id.use_image).performClick();
        return activity;
    }

    @Test
    public void defaultSongUseReturnsItsPath() {
        AddMusicActivity activity = previewFirstDefaultSong();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonSave).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(AddMusicActivity.RESULT_SONG, shadow.getResultCode());
        // Save returns the resource Uri unchanged.
        assertEquals(AUTUM, shadow.getResultIntent().getStringExtra(Constants.Extras.STRING_PATH_SONG));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cutReturnsSongWithStartAndEnd() {
        AddMusicActivity activity = previewFirstDefaultSong();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonCut).performClick();
        // Lets the fragment transaction that shows the cut sheet complete, so findFragmentByTag
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();

        AudioCutBottomFragment sheet = (AudioCutBottomFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AudioCutBottomFragment");
        View view = sheet.getView();
        assertEquals("00:30", ((TextView) view.findViewById(R.id.tv_audio_end)).getText().toString());
        CrystalRangeSeekbar bar = view.findViewById(R.id.rangeSeekbar);
        // A 320 px wide bar; drag sends its touches at y 20, the middle of the 40 px height.
        bar.layout(0, 0, 320, 40);
        // the thumbs sit inside the bar by their radius; a value v of 30 s lies at r + v / 30 * (320 - 2r)
        float r = 10 * activity.getResources().getDisplayMetrics().density;
        // the range starts at the 5 s gap
        drag(bar, r + 5 / 30f * (320 - 2 * r), r + 20 / 30f * (320 - 2 * r));
        drag(bar, r, r + 10 / 30f * (320 - 2 * r));
        assertEquals("00:10", ((TextView) view.findViewById(R.id.tv_cut_start)).getText().toString());
        assertEquals("00:20", ((TextView) view.findViewById(R.id.tv_cut_end)).getText().toString());
        view.findViewById(R.id.bt_trim).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(AddMusicActivity.RESULT_SONG, shadow.getResultCode());
        assertEquals(AUTUM, shadow.getResultIntent().getStringExtra(Constants.Extras.STRING_PATH_SONG));
        // Start and end come back in milliseconds: 10 s is 10000 and 20 s is 20000.
        assertEquals(10000, shadow.getResultIntent().getIntExtra(AddMusicActivity.AUDIO_START_TIME, -1));
        assertEquals(20000, shadow.getResultIntent().getIntExtra(AddMusicActivity.AUDIO_END_TIME, -1));
    }

    @Test
    public void cutUsedUntouchedReturnsTheRangeShown() {
        AddMusicActivity activity = previewFirstDefaultSong();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonCut).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AudioCutBottomFragment sheet = (AudioCutBottomFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AudioCutBottomFragment");
        // Untouched, the sheet offers 0 to 5 s.
        assertEquals("00:05", ((TextView) sheet.getView().findViewById(R.id.tv_cut_end)).getText().toString());
        sheet.onClickUseButton(); // what Use calls
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra(AddMusicActivity.AUDIO_START_TIME, -1));
        assertEquals(5000, shadowOf(activity).getResultIntent().getIntExtra(AddMusicActivity.AUDIO_END_TIME, -1));
    }

    @Test
    public void onlineSongDownloadsAndIsReturned() throws Exception {
        // Started before the screen exists, so its online requests have something to answer them.
        StubServer.start();
        AddMusicActivity activity = Robolectric.buildActivity(AddMusicActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_add_music)).getTabAt(2).select();
        TabLayout categories = activity.findViewById(R.id.tab_online_song);
        // Categories arrive from a background load, so the test waits for all three tabs.
        waitFor(() -> categories.getTabCount() == 3);
        assertEquals("Birthday", ((TextView) categories.getTabAt(0).getCustomView().findViewById(R.id.textView)).getText().toString());

        TabFragment page = (TabFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_online_song + ":0");
        assertEquals(2, page.songDataArrayList.size());
        RecyclerView list = page.getView().findViewById(R.id.rOnline_song);
        layout(list);
        list.getChildAt(0).findViewById(R.id.item_download).performClick();
        // the row offers Use once the song is saved
        waitFor(() -> {
            layout(list);
            return list.getChildAt(0).findViewById(R.id.use_image).getVisibility() == View.VISIBLE;
        });
        // The directory path and file name are joined without a separator in between.
        File song = new File(OnlineSongListAdapter.getExternalDirectoryPath() + "birthday_party.mp3");
        // The saved song must match the stub file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/songs.example/audio/image/birthday_party.mp3").toPath()),
                Files.readAllBytes(song.toPath()));
        list.getChildAt(0).findViewById(R.id.use_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonSave).performClick();

        assertEquals(AddMusicActivity.RESULT_SONG, shadowOf(activity).getResultCode());
        // For a downloaded song the result carries its absolute file path, not a resource Uri.
        assertEquals(song.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra(Constants.Extras.STRING_PATH_SONG));
    }

    private static void layout(View view) {
        // Lays the view out at a fixed 720 × 1280 portrait size.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of about 50 ms, roughly 10 s. idle runs queued main-looper work, and
        // the sleep gives background threads time. The assert after the loop fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void drag(View view, float fromX, float toX) {
        // The three events are timed t, t + 10 and t + 20 and share one down time, so the view
        // sees one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 20, 0));
    }
}
