package com.cynefen.slideshow.widget;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.cynefen.slideshow.database.GifSQLiteDBHelper;
import com.cynefen.slideshow.gif.SqliteCursorLoader;
import com.qualano.videoeffect.magicfx.R;

/**
 * One group of the online GIFs in a grid: a tap on the download mark downloads that GIF, a tap on
 * a downloaded one returns it to the host.
 */
public class SelfGifStoreFragment extends BaseLibraryFragment {
    private static final String EXTRA_GROUP = "group";
    private OnlineLibraryAdapter mAdapter;

    public static SelfGifStoreFragment newInstance(String group) {
        Bundle args = new Bundle();
        args.putString(EXTRA_GROUP, group);
        SelfGifStoreFragment fragment = new SelfGifStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The store buttons belong to the downloaded list; here the fragment is the store.
        view.findViewById(R.id.store_buttons).setVisibility(View.GONE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String group = args.getString(EXTRA_GROUP);
        return new SqliteCursorLoader(getContext(), GifSQLiteDBHelper.GIF_ONLINE_TABLE, null,
                "(_group = ? AND valid=1)", new String[]{group}, null, "add_time DESC",
                GifSQLiteDBHelper.SYNC_ONLINE_GIF_SIGNAL_URI, GifSQLiteDBHelper.getInstance(getContext()));
    }

    @Override
    public OnlineLibraryAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new OnlineLibraryAdapter();
        }
        return mAdapter;
    }
}
