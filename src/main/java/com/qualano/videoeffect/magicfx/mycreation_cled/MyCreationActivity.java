/*
 * Lists the .mp4 files of the output folder in a RecyclerView, sorted by last-modified time, and
 * opens PlayVideoActivity with the tapped file's path. onCreate loads the files first and only
 * then builds the adapter over the filled list.
 */
package com.qualano.videoeffect.magicfx.mycreation_cled;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.MyVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.cynefen.slideshow.activity.SysSlideShowConfig;

/**
 * My work: the videos saved in the output folder (SysSlideShowConfig.OUTPUTDIR), newest first. A
 * tap plays one in PlayVideoActivity.
 */
public class MyCreationActivity extends AppCompatActivity {

    private final List<MyVideoAdapter.MyVideo> myVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        // Runs before the adapter is built, because the adapter receives the list already filled
        // and no refresh call follows.
        loadVideos();
        RecyclerView recyclerView = findViewById(R.id.my_video_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MyVideoAdapter adapter = new MyVideoAdapter(this, myVideos);
        adapter.setListener(new MyVideoAdapter.Listener() {
            @Override
            public void click(String path) {
                Intent intent = new Intent(MyCreationActivity.this, PlayVideoActivity.class);
                // The chosen file's absolute path travels as the "video_path" extra.
                intent.putExtra("video_path", path);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadVideos() {
        // listFiles returns null when the folder does not exist or cannot be read; the list then
        // stays empty.
        File[] files = new File(SysSlideShowConfig.OUTPUTDIR).listFiles();
        if (files == null) {
            return;
        }
        List<File> videos = new ArrayList<>();
        for (File file : files) {
            // The check ignores case, so "Clip.MP4" is kept; folders and other file types are
            // skipped.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                videos.add(file);
            }
        }
        Collections.sort(videos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a puts the newest first; Long.compare avoids the overflow
                // that subtracting and casting to int could cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : videos) {
            MyVideoAdapter.MyVideo video = new MyVideoAdapter.MyVideo();
            video.setName(file.getName());
            video.setPath(file.getAbsolutePath());
            myVideos.add(video);
        }
    }
}
