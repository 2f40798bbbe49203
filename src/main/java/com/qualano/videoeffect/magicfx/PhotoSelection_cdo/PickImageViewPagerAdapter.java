/*
 * Serves a caller-owned list of fragments as ViewPager pages, page i being fragments.get(i).
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the list, in list order.
 */
public class PickImageViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public PickImageViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        // With this behavior only the visible page's fragment is resumed; the others stay at most
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }
}
