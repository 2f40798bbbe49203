/*
 * Shows the online GIF groups as tabs. super.onCreate builds the pager and adapter; a cursor
 * loader then queries the distinct group names and hands them to the adapter, and a progress
 * dialog stays up until the first result arrives. The loader gets the sync URI that GifLibrary
 * notifies after it writes new online rows.
 */
package com.cynefen.slideshow.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.cynefen.slideshow.content.Constants;
import com.cynefen.slideshow.database.GifSQLiteDBHelper;
import com.cynefen.slideshow.gif.SqliteCursorLoader;
import com.cynefen.slideshow.widget.SelfGifStoreAdapter;
import com.qualano.videoeffect.magicfx.R;

public class SelfGifStoreActivity extends BaseLibraryActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private SelfGifStoreAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which creates the tab view in initView.
        setTabMode(TabLayout.MODE_SCROLLABLE);
        showProgressDialog();
        // mPagerAdapter already exists at this point, because super.onCreate has called
        // getViewPagerAdapter.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public CharSequence getTitleString() {
        setTitle(R.string.title_gif);
        return getTitle();
    }

    @Override
    public PagerAdapter getViewPagerAdapter() {
        mPagerAdapter = new SelfGifStoreAdapter(getSupportFragmentManager());
        return mPagerAdapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.i("uup----", "onCreateLoader-id------" + id);
        GifSQLiteDBHelper dbHelper = GifSQLiteDBHelper.getInstance(this);
        // Leaves out rows without a group, such as the asset-seeded rows, which never set _group.
        // It also leaves out rows whose valid is not 1.
        String selection = "(_group IS NOT NULL AND valid=1)";
        // Only the group column is selected and rows are grouped by it, giving one row per group
        // ordered by group_sort. For example, rows (A,2), (A,2) and (B,1) give B, then A.
        return new SqliteCursorLoader(this, GifSQLiteDBHelper.GIF_ONLINE_TABLE,
                new String[]{Constants.GROUP}, selection, null, Constants.GROUP, Constants.GROUP_SORT,
                GifSQLiteDBHelper.SYNC_ONLINE_GIF_SIGNAL_URI, dbHelper);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Stays null when the cursor is null or empty; the adapter then receives null as "no
        // groups".
        String[] groups = null;
        if (data != null && data.getCount() > 0) {
            if (data.moveToFirst()) {
                groups = new String[data.getCount()];
                int pos = 0;
                do {
                    // Column 0 is the only selected column, the group name.
                    groups[pos++] = data.getString(0);
                } while (data.moveToNext());
            }
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.setGroups(groups);
        }
        // Runs on every load, including reloads after a sync; if the dialog is already hidden, the
        // call does nothing.
        dismissProgressDialog();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mPagerAdapter != null) {
            mPagerAdapter.setGroups(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
