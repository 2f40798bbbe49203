package com.cynefen.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.activity_cole.SwapActivity;
import com.qualano.videoeffect.magicfx.adapter_cole.GalleryPageAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.GalleryVideoAdapter;
import com.qualano.videoeffect.magicfx.module_cole.MediaBean;
import com.qualano.videoeffect.magicfx.util_cdi.MediaUtil;
import com.qualano.videoeffect.magicfx.util_cdi.VideoEditorContext;

import java.util.ArrayList;

import org.galmerix.lib.video.service.BMVideoMediaItem;

/**
 * Picks a device video (1 s or more) and opens the editor on it. Started from the GIF library with
 * menu_mode 2 and filePath/fileType/fileName, it hands those on to the editor, which adds the GIF
 * as a sticker.
 */
public class TemplateMultiVideoSelectorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_multi_video_selector);

        GalleryPageAdapter pageAdapter = new GalleryPageAdapter(getSupportFragmentManager());
        pageAdapter.setVideoItemClickListener(new GalleryVideoAdapter.OnItemClickListener() {
            @Override
            public void onClick(MediaBean videoBean) {
                openEditor(videoBean);
            }
        });
        ViewPager viewPager = findViewById(R.id.video_selector_pager);
        viewPager.setAdapter(pageAdapter);
        TabLayout tabLayout = findViewById(R.id.video_selector_tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * A file that MediaUtil can't take as a video (missing, or not a supported type) opens nothing.
     */
    private void openEditor(MediaBean videoBean) {
        BMVideoMediaItem item = MediaUtil.toVideoMediaItem(this, videoBean);
        if (item == null) {
            return;
        }
        ArrayList<BMVideoMediaItem> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent(this, SwapActivity.class);
        // menu_mode, filePath, fileType and fileName from the GIF library go on as they came.
        intent.putExtras(getIntent());
        intent.putParcelableArrayListExtra(VideoEditorContext.VIDEO_IMAGE_DATA, items);
        startActivity(intent);
    }
}
