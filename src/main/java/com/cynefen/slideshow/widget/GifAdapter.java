/*
 * Supplies a pager with two pages. Position 0 is a GifLibraryFragment of downloaded GIFs, and any
 * other position is a GifMaterialLibFragment. Both are told whether the screen was opened from
 * home. getItem keeps the last fragment it made of each kind, so getDownloadedFragment returns
 * null until page 0 has been created here.
 */
package com.cynefen.slideshow.widget;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cynefen.slideshow.gif.fragment.GifMaterialLibFragment;
import com.qualano.videoeffect.magicfx.R;

public class GifAdapter extends FragmentStatePagerAdapter {
    public static final int ONLINE_GIF = 0;
    /**
     * Here it only selects the second page's title.
     */
    public static final int HISTORY_MUSIC = 1;

    private final Context mContext;

    private GifLibraryFragment downloadedFragment;
    private GifMaterialLibFragment libFragment;
    boolean isFromHome = false;

    public GifAdapter(Context context, FragmentManager fm, boolean isFromHome) {
        super(fm);
        mContext = context;
        this.isFromHome = isFromHome;
    }

    @Override
    public Fragment getItem(int position) {
        // Only the second page uses this bundle; the first gets the flag through newInstance.
        Bundle data = new Bundle();
        data.putBoolean("is_fromhome", isFromHome);
        if (position == ONLINE_GIF) {
            downloadedFragment = GifLibraryFragment.newInstance(position, isFromHome);
            return downloadedFragment;
        } else {
            libFragment = (GifMaterialLibFragment) Fragment.instantiate(mContext, GifMaterialLibFragment.class.getName());
            libFragment.setArguments(data);
            return libFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case ONLINE_GIF:
                return mContext.getResources().getString(R.string.text_downloaded);
            case HISTORY_MUSIC:
                return mContext.getResources().getString(R.string.text_store);
            default:
                return super.getPageTitle(position);
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two branches of getItem.
        return 2;
    }

    public GifLibraryFragment getDownloadedFragment() {
        return downloadedFragment;
    }

}
