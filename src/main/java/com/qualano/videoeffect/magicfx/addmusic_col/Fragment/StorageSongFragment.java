/*
 * Queries MediaStore for the device's audio files with a positive duration and builds a list of
 * Model_Audio_Video sorted by title without case. If the query finds nothing, an empty-state label
 * is shown in place of the list. The list is rebuilt, with a new adapter, each time the view is
 * created and on every pull-to-refresh. A tapped row is matched back to its entry by path. The
 * fragment then asks the adapter to open its preview dialog and asks the host AddMusicActivity to
 * wire that dialog's Cut button.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.Adapter.StorageSongAdapter;
import com.qualano.videoeffect.magicfx.addmusic_col.AddMusicActivity;
import com.qualano.videoeffect.magicfx.addmusic_col.Default.Model_Audio_Video;

import java.util.ArrayList;

/**
 * Lists the songs on the device from MediaStore. A tapped song opens the preview dialog, whose Use
 * returns it to the caller.
 */
public class StorageSongFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StorageSongAdapter.OnItemClickListener {

    public View vvv_sss_view;
    public StorageSongAdapter storageSongAdapter;
    /**
     * Replaced, not cleared, on each reload, so earlier adapters keep their own lists.
     */
    public ArrayList<Model_Audio_Video> all_storage_audio;
    public RecyclerView rView_all_storage_audio;
    public SwipeRefreshLayout refresh_all_storage_audio;
    public TextView all_storage_audio_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vvv_sss_view = inflater.inflate(R.layout.fragment_storage_song, container, false);
        rView_all_storage_audio = vvv_sss_view.findViewById(R.id.rAll_storage_song);
        rView_all_storage_audio.setLayoutManager(new LinearLayoutManager(getContext()));
        refresh_all_storage_audio = vvv_sss_view.findViewById(R.id.sLayout_storage_song);
        refresh_all_storage_audio.setOnRefreshListener(this);
        all_storage_audio_text = vvv_sss_view.findViewById(R.id.label_storage_song);
        addallSongs();
        return vvv_sss_view;
    }

    public void addallSongs() {
        all_storage_audio = new ArrayList<>();
        // The column order here fixes the indexes used below: 0 is the path, 1 the title and 2 the
        // duration in milliseconds.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
        // Only songs with a length can be played and cut.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DURATION + " > 0", null, MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");
        // A null cursor leaves the list empty, which falls through to the empty-state label.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Model_Audio_Video audioData = new Model_Audio_Video();
                audioData.setStr_path(cursor.getString(0));
                audioData.setStr_title(cursor.getString(1));
                // The duration is kept as text, for example "215000" for a song of 3 min 35 s.
                audioData.setStr_duration(String.valueOf(cursor.getLong(2)));
                all_storage_audio.add(audioData);
            }
            cursor.close();
        }

        // An empty list shows the label in place of the list.
        if (all_storage_audio.size() == 0) {
            all_storage_audio_text.setVisibility(View.VISIBLE);
            refresh_all_storage_audio.setVisibility(View.GONE);
        } else {
            all_storage_audio_text.setVisibility(View.GONE);
            refresh_all_storage_audio.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every reload, so the click listener must be set again each
        // time.
        storageSongAdapter = new StorageSongAdapter(StorageSongFragment.this, all_storage_audio);
        rView_all_storage_audio.setAdapter(storageSongAdapter);
        storageSongAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once because the query below runs synchronously on this
        // thread.
        refresh_all_storage_audio.setRefreshing(false);
        addallSongs();
    }

    @Override
    public void onItemCLickListener(String vFilePath) {
        for (Model_Audio_Video audioData : all_storage_audio) {
            // Paths are compared exactly. The first match opens its dialog, and a path not in the
            // current list does nothing.
            if (audioData.getStr_path().equals(vFilePath)) {
                storageSongAdapter.AudioPlayAndUse(audioData);
                ((AddMusicActivity) getActivity()).addCutAction(storageSongAdapter.alert_Detail, vFilePath);
                return;
            }
        }
    }
}
