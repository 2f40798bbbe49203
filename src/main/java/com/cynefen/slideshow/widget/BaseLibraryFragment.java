/*
 * Shows a cursor of GIF resources in a four-column grid and returns the tapped item to the host
 * activity. A loader with id 0 delivers the cursor to onLoadFinished. That method posts refills of
 * the leading rows to the main thread, then trims any adapter items beyond the row count. Pulling
 * up at the bottom pages in up to 25 more rows from the same cursor. Taps reach onItemClick
 * through GestureItemTouchListener, which records history and finishes the activity with the file
 * path and type. getAdapter is called anew at each step, so paging and binding act on whatever it
 * returns each time.
 */
package com.cynefen.slideshow.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.cynefen.slideshow.database.HistoryCursorLoader;
import com.cynefen.slideshow.sticker.GifRes;
import com.qualano.videoeffect.magicfx.R;

public abstract class BaseLibraryFragment<T extends BaseLibraryAdapter<GifRes, BaseLibraryAdapter.ViewHolder>>
        extends Fragment implements OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Shared by onLoadFinished and the paging runnable; a replaced cursor is closed, and onDestroy
     * closes the last one.
     */
    public Cursor mCursor;
    protected XRefreshView mXRefreshView;
    /**
     * Page size for each load-more, and the smallest first fill when the cursor has that many
     * rows.
     */
    public static final int LOAD_COUNT_ONCE = 25;

    private RecyclerView mRvGifLibrary;

    public abstract T getAdapter();


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gif_library, null);
        mRvGifLibrary = rootView.findViewById(R.id.rv_gif_library);
        mXRefreshView = rootView.findViewById(R.id.xrefreshview);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only pull-up load-more is active; there is no pull-down refresh.
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setPullRefreshEnable(false);

        mRvGifLibrary.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mRvGifLibrary.setHasFixedSize(true);
        mRvGifLibrary.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.adapter_gif_item_padding)));
        mRvGifLibrary.setAdapter(getAdapter());
        mRvGifLibrary.addOnItemTouchListener(new GestureItemTouchListener(getContext(), this));

        mXRefreshView.setPinnedTime(1000);
        mXRefreshView.setMoveForHorizontal(true);

        getAdapter().setCustomLoadMoreView(new XRefreshViewFooter(getContext()));
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                // Defers paging to a later message on the handler's looper, so it runs after this
                // listener returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCursor != null) {
                            final int count = mCursor.getCount();
                            final int adapterItemCount = getAdapter().getAdapterItemCount();
                            // Moving to the adapter's count puts the cursor on the first row not
                            // yet shown. For example, with 60 rows and 50 shown, insertNum is
                            // min(10, 25) = 10, and rows 50 to 59 are appended. When every row is
                            // shown, the else branch marks loading complete.
                            if (mCursor.moveToPosition(adapterItemCount) && count > adapterItemCount) {
                                int insertNum = Math.min((count - adapterItemCount), LOAD_COUNT_ONCE);
                                for (int i = 0; i < insertNum; i++) {
                                    getAdapter().insert(GifRes.getResFromCursor(mCursor), getAdapter().getAdapterItemCount());
                                    mCursor.moveToNext();
                                }
                                mXRefreshView.stopLoadMore();
                            } else {
                                mXRefreshView.setLoadComplete(true);
                            }
                        }
                    }
                });

            }
        });
        LoaderManager lm = getLoaderManager();
        // initLoader reuses a loader already registered under id 0, and onLoadFinished then
        // receives its cursor.
        lm.initLoader(0, getArguments(), this);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A cursor delivered again is the same object and must not be closed; only a different
        // previous cursor is.
        if (mCursor != null && mCursor != cursor) {
            mCursor.close();
        }
        mCursor = cursor;
        if (null != mCursor && !mCursor.isClosed()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            if (mCursor != null && mCursor.moveToFirst()) {
                // Fills at least one page, or as many items as are already shown so a reload
                // covers them, capped by the row count. For example, 40 shown and 100 rows gives
                // 40; 10 shown and 12 rows gives min(25, 12) = 12.
                int insertNum = Math.min(Math.max(LOAD_COUNT_ONCE, getAdapter().getAdapterItemCount()), mCursor.getCount());

                for (int i = 0; i < insertNum; i++) {
                    final int index = i;
                    // The row is read now because the cursor moves on before the posted runnable
                    // runs.
                    final GifRes res = GifRes.getResFromCursor(mCursor);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Positions past the current end are appended, and existing ones are
                            // replaced in place, so a reload keeps the scroll content stable.
                            if (getAdapter().getAdapterItemCount() <= index) {
                                getAdapter().insert(res, index);
                            } else {
                                getAdapter().update(index, res);
                            }
                        }
                    });
                    mCursor.moveToNext();
                }

                // Fewer rows than one page means the cursor is exhausted. The complete flag is
                // posted after the refills so it follows them in order.
                if (insertNum < LOAD_COUNT_ONCE) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mXRefreshView) {
                                mXRefreshView.setLoadComplete(true);
                            }
                        }
                    });
                }
            }
            // Items shown past the new row count are left from a longer cursor, or all of them
            // from an empty one; they go after the refills posted above.
            final int rowCount = mCursor.getCount();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Deletes from the end, one notified removal at a time, until the count
                    // matches the new cursor.
                    while (getAdapter().getAdapterItemCount() > rowCount) {
                        getAdapter().delete(getAdapter().getAdapterItemCount() - 1);
                    }
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only drops the reference; this method does not close the cursor.
        mCursor = null;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int pos) {
        GifRes pores = getAdapter().getAdapterItem(pos);
        Log.i("tre--","position---"+pos);
        if (null != pores) {
            Log.i("tre--","pores.getDownloadState()-----"+pores.getDownloadState());
            Log.i("tre--"," res.getFilePath()-----"+ pores.getFilePath());
            Log.i("tre--"," res.getFileType()-----"+ pores.getFileType());
        }
        // Only an item with download state 0 is chosen; other states just log.
        if (null != pores && pores.getDownloadState() == 0) {

            HistoryCursorLoader.updateHistory(getContext(), pores.getFilePath());
            // The result reuses the activity's own launch intent, with filePath and fileType
            // extras added.
            Intent data = getActivity().getIntent();
            data.putExtra("filePath", pores.getFilePath());
            data.putExtra("fileType", pores.getFileType());
            setResult(data);
        }
    }

    @Override
    public void onItemUp(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void onItemLongClick(RecyclerView.ViewHolder holder, int pos) {

    }

    public void setResult(Intent intent) {
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the cursor and detaches the adapter from the grid.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
        if (mRvGifLibrary != null) {
            mRvGifLibrary.setAdapter(null);
        }
    }
}
