/*
 * Pager with one SelfGifStoreFragment per group name, each page titled by that name; it stays
 * empty until setGroups supplies the names.
 */
package com.cynefen.slideshow.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class SelfGifStoreAdapter extends FragmentStatePagerAdapter {

    private String[] mGroups;

    public SelfGifStoreAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getItem(int position) {
        // Null groups give a count of 0, so the pager asks for no pages.
        if (mGroups == null)
            return null;
        return SelfGifStoreFragment.newInstance(mGroups[position]);
    }

    public int getCount() {
        if (mGroups == null)
            return 0;
        return mGroups.length;
    }

    public void setGroups(String[] value) {
        mGroups = value;
        // Since getItemPosition returns POSITION_NONE, this rebuilds every page for the new
        // groups.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public CharSequence getPageTitle(int position) {
        if (mGroups != null) {
            if (position < mGroups.length)
                return mGroups[position];
        }
        return super.getPageTitle(position);
    }
}
