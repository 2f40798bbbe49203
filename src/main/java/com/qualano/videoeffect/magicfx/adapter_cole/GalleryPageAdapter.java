/*
 * Supplies a single "Video" page holding a new VideoFragment and hands it the video click listener
 * if one was set.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qualano.videoeffect.magicfx.activity_cole.VideoFragment;

public class GalleryPageAdapter extends FragmentPagerAdapter {

    private String[] title = {"Video"};
    /**
     * Must be set before the pager requests the page, because it is passed on only when the
     * fragment is created.
     */
    private GalleryVideoAdapter.OnItemClickListener mVideoItemClickListener;

    public void setVideoItemClickListener(GalleryVideoAdapter.OnItemClickListener mVideoItemClickListener) {
        this.mVideoItemClickListener = mVideoItemClickListener;
    }

    public GalleryPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        VideoFragment videoFragment = new VideoFragment();
        if (mVideoItemClickListener != null) {
            videoFragment.setItemClickListener(mVideoItemClickListener);
        }
        fragment = videoFragment;
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // title has one entry to match getCount of 1, so only position 0 is valid.
        return title[position];
    }

    @Override
    public int getCount() {
        return 1;
    }
}
