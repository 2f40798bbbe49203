/*
 * GIF library screen. It reads whether it was opened from home, builds a GifAdapter over the
 * pager, starts the local and online GIF sync, and opens on the second tab. downloadedListChanged
 * refreshes the downloaded-items page while the activity is alive.
 */
package com.cynefen.slideshow.activity;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cynefen.slideshow.database.GifLibrary;
import com.cynefen.slideshow.widget.GifAdapter;
import com.qualano.videoeffect.magicfx.R;

public class GifLibraryActivity extends BaseLibraryActivity {
    GifAdapter adapter;
    boolean isFromHome = false;

    @Override
    public void initView() {
        // Read before super.initView, because that call runs getViewPagerAdapter, which passes
        // isFromHome to the adapter; reading it afterwards would give the adapter false.
        if (this.getIntent() != null) {
            isFromHome = this.getIntent().getBooleanExtra("is_fromhome", false);
        }
        super.initView();
        // Seeds the table from assets on this thread, then queues the online refresh in the
        // background.
        GifLibrary.init(GifLibraryActivity.this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Index 1 selects the second tab.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public CharSequence getTitleString() {
        setTitle(R.string.title_gif);
        return getTitle();
    }

    @Override
    public PagerAdapter getViewPagerAdapter() {
        adapter = new GifAdapter(GifLibraryActivity.this, getSupportFragmentManager(), isFromHome);
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void downloadedListChanged() {
        // Does nothing after onDestroy has cleared adapter, or before the downloaded page exists.
        if (adapter != null && adapter.getDownloadedFragment() != null) {
            adapter.getDownloadedFragment().notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }
}
