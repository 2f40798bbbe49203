/*
 * Lets the user pick a song from three tabs: bundled songs, songs on the device, and an online
 * catalogue. The device tab's fragment is created the first time its tab is shown, and the
 * catalogue is downloaded the first time its tab is shown. Picking a song leads to a preview
 * dialog whose Cut button is wired here to a looping MediaPlayer and a cut bottom sheet. The sheet
 * calls back into changedAudioStartTime, audioRelease and audioSelected, and audioSelected ends
 * the activity with RESULT_SONG. The player in mediaPlayer and the path in cutSongPath are shared
 * by these callbacks. Both are set in showAudioCut and cleared or read when the sheet reports
 * back.
 */
package com.qualano.videoeffect.magicfx.addmusic_col;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.Adapter.ViewPagerAdapter;
import com.qualano.videoeffect.magicfx.addmusic_col.Default.Model_Audio_Video;
import com.qualano.videoeffect.magicfx.addmusic_col.Default.SongData;
import com.qualano.videoeffect.magicfx.addmusic_col.Fragment.AudioCutBottomFragment;
import com.qualano.videoeffect.magicfx.addmusic_col.Fragment.DefaultSongFragment;
import com.qualano.videoeffect.magicfx.addmusic_col.Fragment.StorageSongFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Picks a song for the editor from the bundled songs, the device's songs or the online catalogue.
 * A song's preview dialog returns it whole (result 234, the path under STRING_PATH_SONG); its Cut
 * opens AudioCutBottomFragment, whose Use returns it with the chosen start and end in ms as well.
 */
public class AddMusicActivity extends AppCompatActivity implements DefaultSongPathPassInterface {
    /**
     * The result code that the caller compares against. The result's extras carry the song path,
     * and for a cut song also AUDIO_START_TIME and AUDIO_END_TIME in milliseconds.
     */
    public static final int RESULT_SONG = 234;
    public static final String AUDIO_START_TIME = "AUDIO_START_TIME";
    public static final String AUDIO_END_TIME = "AUDIO_END_TIME";
    /** The catalogue: [{"name": category, "songs": [file name, ...]}, ...]; files under DOWNLOAD_URL. */
    public static final String SONG_CATALOGUE_URL = "http://songs.example/audio/songs.json";
    /** The least length of a cut, in seconds. */
    private static final int FIX_GAP = 5;

    private DefaultSongFragment defaultSongFragment;
    private StorageSongFragment storageSongFragment;
    private View containerDefault;
    private View containerStorage;
    private View layoutOnline;
    private TabLayout tabOnline;
    private ViewPager viewPagerOnline;
    private TextView labelOnline;
    /**
     * Set before the catalogue load starts, so switching tabs again does not start a second
     * download. It is reset to false on failure so that the next time the tab is shown the load is
     * retried.
     */
    private boolean onlineLoaded = false;

    /**
     * The player for the cut sheet. It is non-null only between a successful prepare in
     * showAudioCut and the next audioRelease.
     */
    private MediaPlayer mediaPlayer;
    private String cutSongPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_music);
        containerDefault = findViewById(R.id.container_default_song);
        containerStorage = findViewById(R.id.container_storage_song);
        layoutOnline = findViewById(R.id.layout_online_song);
        tabOnline = findViewById(R.id.tab_online_song);
        viewPagerOnline = findViewById(R.id.vp_online_song);
        labelOnline = findViewById(R.id.label_online_song);
        findViewById(R.id.iv_back_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After the activity is recreated, the FragmentManager has already restored the fragments.
        // Looking them up first avoids adding a second copy into the same container.
        defaultSongFragment = (DefaultSongFragment) getSupportFragmentManager().findFragmentById(R.id.container_default_song);
        if (defaultSongFragment == null) {
            defaultSongFragment = new DefaultSongFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container_default_song, defaultSongFragment).commit();
        }
        // This may be null. In that case the device-song fragment is created lazily in showSource.
        storageSongFragment = (StorageSongFragment) getSupportFragmentManager().findFragmentById(R.id.container_storage_song);

        TabLayout tabSource = findViewById(R.id.tab_add_music);
        tabSource.addTab(tabSource.newTab().setText(R.string.song_tab_default));
        tabSource.addTab(tabSource.newTab().setText(R.string.song_tab_storage));
        tabSource.addTab(tabSource.newTab().setText(R.string.song_tab_online));
        // Only a change of tab reaches showSource. Tapping the selected tab again does nothing.
        tabSource.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSource(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The device's songs are read when their tab is first shown, after the default tab has asked
     * for the storage permission; the catalogue is loaded when its tab is first shown.
     */
    private void showSource(int position) {
        // Positions 0, 1 and 2 follow the order in which the tabs were added in onCreate.
        containerDefault.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        containerStorage.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        layoutOnline.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
        if (position == 1 && storageSongFragment == null) {
            storageSongFragment = new StorageSongFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container_storage_song, storageSongFragment).commit();
        }
        if (position == 2 && !onlineLoaded) {
            onlineLoaded = true;
            loadOnlineSongs();
        }
    }

    private void loadOnlineSongs() {
        // When there is no connection, the offline label is shown and the flag is cleared, so no
        // thread is started.
        if (!Utils.isConnectingToInternet(this)) {
            onlineLoaded = false;
            labelOnline.setText(R.string.songs_offline);
            labelOnline.setVisibility(View.VISIBLE);
            return;
        }
        // The network read and JSON parsing run off the main thread. The results are handed to the
        // UI thread as three parallel lists: category names, all songs in catalogue order, and the
        // song count of each category.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> category = new ArrayList<>();
                final ArrayList<SongData> songs = new ArrayList<>();
                final ArrayList<Integer> num = new ArrayList<>();
                boolean loaded = false;
                try {
                    JSONArray array = new JSONArray(readUrl(SONG_CATALOGUE_URL));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        JSONArray names = object.getJSONArray("songs");
                        category.add(object.getString("name"));
                        // The counts let the pager split the flat songs list back into categories.
                        // For example, categories with 2 and 3 songs give num [2, 3] and five
                        // entries in songs.
                        num.add(names.length());
                        for (int j = 0; j < names.length(); j++) {
                            songs.add(new SongData(names.getString(j)));
                        }
                    }
                    loaded = true;
                } catch (IOException | JSONException e) {
                    Log.e("AddMusicActivity", "catalogue", e);
                }
                // A local copy of the flag is made because the inner Runnable can only capture
                // effectively final variables.
                final boolean ok = loaded;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOnlineSongs(ok, category, songs, num);
                    }
                });
            }
        }).start();
    }

    private void showOnlineSongs(boolean loaded, ArrayList<String> category, ArrayList<SongData> songs, ArrayList<Integer> num) {
        // The download can finish after the user has left the screen. Building the pager then is
        // skipped.
        if (isFinishing()) {
            return;
        }
        if (!loaded) {
            onlineLoaded = false;
            labelOnline.setText(R.string.songs_offline);
            labelOnline.setVisibility(View.VISIBLE);
            return;
        }
        // A catalogue that loads but has no categories shows the empty-songs text instead of tabs.
        labelOnline.setVisibility(category.isEmpty() ? View.VISIBLE : View.GONE);
        labelOnline.setText(R.string.songs_empty);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), category, songs, num);
        viewPagerOnline.setAdapter(viewPagerAdapter);
        tabOnline.setupWithViewPager(viewPagerOnline);
        // setupWithViewPager creates one tab per pager page. Each tab then gets its custom view
        // built from the category name at the same index.
        for (int i = 0; i < tabOnline.getTabCount(); i++) {
            tabOnline.getTabAt(i).setCustomView(viewPagerAdapter.getCustomView(this, i, category));
        }
    }

    private static String readUrl(String url) throws IOException {
        // getInputStream throws an IOException for failed requests. That exception reaches the
        // caller's catch, and the finally block still disconnects.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is buffered in memory and decoded as UTF-8 before JSON parsing.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A default song's Use: opens its preview dialog.
     */
    @Override
    public void SongPath(String songTitle, String songPath) {
        // Finds the first default song whose path matches. If none matches, no dialog is opened.
        for (Model_Audio_Video audioData : defaultSongFragment.all_default_audio) {
            if (audioData.getStr_path().equals(songPath)) {
                defaultSongFragment.defaultSongAdapter.AudioPlayAndUse(audioData);
                // alert_Detail is read after AudioPlayAndUse runs, so it holds whichever dialog
                // that call left in the adapter.
                addCutAction(defaultSongFragment.defaultSongAdapter.alert_Detail, songPath);
                return;
            }
        }
    }

    /**
     * Gives a preview dialog's Cut button its song: it closes the dialog and opens the cut sheet.
     */
    public void addCutAction(final AlertDialog dialog, final String songPath) {
        // Requires the dialog to be showing with its layout set, or findViewById finds no Cut
        // button.
        dialog.findViewById(R.id.buttonCut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showAudioCut(songPath);
            }
        });
    }

    /**
     * Plays the song from its start and opens the cut sheet over its length.
     */
    private void showAudioCut(String songPath) {
        // Any earlier player is released first, so only one song plays at a time.
        audioRelease();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, Uri.parse(songPath));
            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.e("AddMusicActivity", "cut " + songPath, e);
            audioRelease();
            // If the song cannot be prepared, the sheet is not opened and the player is released.
            Toast.makeText(this, R.string.song_play_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        cutSongPath = songPath;
        // Looping keeps the song audible while the user drags the cut range on the sheet.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        int duration = mediaPlayer.getDuration();
        Bundle bundle = new Bundle();
        bundle.putInt("duration", duration);
        // The least cut length, in seconds, is capped at the song's length. For example, a 3200 ms
        // song gives min(5, 3) = 3, while a 60000 ms song gives 5.
        bundle.putInt("fixGap", Math.min(FIX_GAP, duration / 1000));
        AudioCutBottomFragment audioCutBottomFragment = new AudioCutBottomFragment();
        audioCutBottomFragment.setArguments(bundle);
        audioCutBottomFragment.show(getSupportFragmentManager(), "AudioCutBottomFragment");
    }

    /**
     * The cut sheet's start moved: plays on from there.
     */
    public void changedAudioStartTime(int startSeconds) {
        if (mediaPlayer != null) {
            // The sheet reports whole seconds, so 12 seeks to 12000 ms. start resumes playback in
            // case it was paused.
            mediaPlayer.seekTo(startSeconds * 1000);
            mediaPlayer.start();
        }
    }

    /**
     * The cut sheet closed without a choice: stops the song.
     */
    public void audioRelease() {
        if (mediaPlayer != null) {
            // Releasing the player also stops playback. Nulling the field marks it gone for the
            // other callbacks.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The cut sheet's Use: returns the song with its start and end (whole seconds in, ms out).
     */
    public void audioSelected(int startSeconds, int endSeconds) {
        audioRelease();
        Intent intent = new Intent();
        intent.putExtra(Constants.Extras.STRING_PATH_SONG, cutSongPath);
        // Seconds are converted to milliseconds for the caller. For example, a cut from 12 to 40
        // returns 12000 and 40000.
        intent.putExtra(AUDIO_START_TIME, startSeconds * 1000);
        intent.putExtra(AUDIO_END_TIME, endSeconds * 1000);
        setResult(RESULT_SONG, intent);
        finish();
        // Replaces the default exit animation. It must follow finish to take effect on this
        // transition.
        overridePendingTransition(R.anim.slide_lr_away, R.anim.alpha_animation_exit);
    }

    @Override
    protected void onDestroy() {
        // Frees the player if the activity closes while the cut sheet is still playing.
        audioRelease();
        super.onDestroy();
    }
}
