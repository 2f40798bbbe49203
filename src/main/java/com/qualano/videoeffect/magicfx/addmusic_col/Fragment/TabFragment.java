/*
 * Shows one page of online songs as a list and downloads a song when its row is tapped.
 * getInstance cuts the page's file paths out of the shared list and passes them in the arguments
 * bundle. onCreateView rebuilds SongData objects from those paths and registers this fragment as
 * the adapter's tap and use listener. A tap starts a worker thread that streams the file to a part
 * file and renames it into the songs folder, then refreshes the adapter on the UI thread. Using a
 * song passes its path to the adapter's player and to AddMusicActivity's cut action.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.Adapter.OnlineSongListAdapter;
import com.qualano.videoeffect.magicfx.addmusic_col.AddMusicActivity;
import com.qualano.videoeffect.magicfx.addmusic_col.Default.SongData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One online category: its songs, each downloaded from the songs server on tap and then offered
 * for preview and use.
 */
public class TabFragment extends Fragment implements OnlineSongListAdapter.OnItemClickListener, OnlineSongListAdapter.OnUseClickListener {

    private static final String ARG_SONGS = "songs";

    public OnlineSongListAdapter onlineSongListAdapter;
    public ArrayList<SongData> songDataArrayList;

    /**
     * The songs of all categories come in one list, category after category, and num holds how
     * many each category has; the page at position keeps its own part.
     */
    public static TabFragment getInstance(int position, ArrayList<SongData> songDataArrayList, ArrayList<Integer> num) {
        // Skips the songs of every earlier page: with num = [3, 5, 2] and position 2, start
        // becomes 3 + 5 = 8 and the page takes indices 8 and 9.
        int start = 0;
        for (int i = 0; i < position; i++) {
            start += num.get(i);
        }
        // Only file paths go into the bundle, so the arguments hold plain strings; SongData
        // objects are rebuilt from them when the view is made.
        ArrayList<String> names = new ArrayList<>();
        for (int i = start; i < start + num.get(position); i++) {
            names.add(songDataArrayList.get(i).getsData_filepath());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ARG_SONGS, names);
        TabFragment tabFragment = new TabFragment();
        tabFragment.setArguments(bundle);
        return tabFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        // Rebuilt on each view creation, so the adapter always gets a fresh list built from the
        // arguments.
        songDataArrayList = new ArrayList<>();
        for (String name : getArguments().getStringArrayList(ARG_SONGS)) {
            songDataArrayList.add(new SongData(name));
        }
        RecyclerView recyclerView = view.findViewById(R.id.rOnline_song);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        onlineSongListAdapter = new OnlineSongListAdapter(songDataArrayList, getActivity());
        onlineSongListAdapter.setOnItemClickListener(this);
        onlineSongListAdapter.setOnUseClickListener(this);
        recyclerView.setAdapter(onlineSongListAdapter);
        return view;
    }

    /**
     * Downloads the song on a worker thread into a temporary file that is renamed once complete, so
     * the list never offers a part of a file.
     */
    @Override
    public void onItemCLickListener(final String fileName) {
        final File file = new File(OnlineSongListAdapter.getExternalDirectoryPath() + fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                // The thread id in the name keeps two downloads of the same song, started by two
                // taps, from writing to one part file.
                File part = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(OnlineSongListAdapter.DOWNLOAD_URL + fileName).openConnection();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // The rename happens only after the whole body is copied and both streams are
                    // closed; a failed rename counts as a failed download.
                    done = part.renameTo(file);
                } catch (IOException e) {
                    Log.e("TabFragment", "download " + fileName, e);
                }
                // Removes the part file after an I/O error or a failed rename, so no partial file
                // is left behind.
                if (!done) {
                    part.delete();
                }
                final boolean downloaded = done;
                // Once the fragment is detached there is no activity to post to, so the result is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!downloaded && getContext() != null) {
                            Toast.makeText(getContext(), R.string.song_download_failed, Toast.LENGTH_SHORT).show();
                        }
                        // Redraws the list whether or not the download worked.
                        onlineSongListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onUseCLickListener(String path) {
        // Plays the file, then hands the adapter's alert_Detail and the path to the activity's cut
        // action.
        onlineSongListAdapter.AudioPlayAndUse(new File(path));
        ((AddMusicActivity) getActivity()).addCutAction(onlineSongListAdapter.alert_Detail, path);
    }
}
