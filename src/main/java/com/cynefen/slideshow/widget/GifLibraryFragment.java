/*
 * Shows the user's GIF library and lets them pick, delete or fetch GIFs. newInstance stores a load
 * mode that onCreateLoader reads back. Mode 0 lists Gif_ResourceInfo rows with download_state 0
 * and gets the options menu, and any other mode lists history through HistoryCursorLoader. A tap
 * selects the GIF and passes its path and type on. In manage mode, switched from the menu, a tap
 * instead removes the file and its database and history rows on a single background thread. Store
 * results are forwarded with setResult, and a cancelled store triggers a reload through the sync
 * URI.
 */
package com.cynefen.slideshow.widget;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.slideshow.activity.SelfGifStoreActivity;
import com.cynefen.slideshow.content.Constants;
import com.cynefen.slideshow.database.GifSQLiteDBHelper;
import com.cynefen.slideshow.database.HistoryCursorLoader;
import com.cynefen.slideshow.gif.SqliteCursorLoader;
import com.cynefen.slideshow.sticker.GifRes;
import com.cynefen.videoeditor.activity.TemplateMultiVideoSelectorActivity;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cynefen.slideshow.utils.ToastUtils;

public class GifLibraryFragment extends BaseLibraryFragment implements
		View.OnClickListener {
	/**
	 * Request code for the store activity; onActivityResult forwards a result only when it carries
	 * this code.
	 */
	static final int GIF_REQUEST_CODE = 1;
	private static final String EXTRA_LOAD_MODE = "load_mode";
	private GifLibraryAdapter mAdapter;
	private int loadId = 0, mCurrentPage;
	private boolean mManageMode;
	private String[] mUsedData;
	/**
	 * One thread, so queued deletions run one after another in tap order; onDestroy shuts it down,
	 * after which new deletions are rejected.
	 */
	private Executor mDeleteExecutor = Executors.newSingleThreadExecutor();
	private boolean isFromHome = false;
	/**
	 * The arguments bundle is also passed as the loader's args, so EXTRA_LOAD_MODE must be present
	 * there for onCreateLoader.
	 */
	public static GifLibraryFragment newInstance(int loadMode, boolean isFromHome) {

		Bundle args = new Bundle();
		args.putInt(EXTRA_LOAD_MODE, loadMode);
		args.putBoolean("is_from_home", isFromHome);
		GifLibraryFragment fragment = new GifLibraryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only page 0 gets the manage menu, so only there can manage mode be switched on.
		mCurrentPage = getArguments().getInt(EXTRA_LOAD_MODE, 0);
		if (mCurrentPage == 0)
			setHasOptionsMenu(true);
		// Paths the hosting activity marks as in use, which checkUsed refuses to delete; may be
		// null.
		mUsedData = getActivity().getIntent().getStringArrayExtra("used");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((ExecutorService) mDeleteExecutor).shutdown();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		int mCurrentPage = this.mCurrentPage;
		this.isFromHome = getArguments().getBoolean("is_from_home", false);
		return v;
	}

	@Override
	public void onViewCreated(View view,
			@Nullable Bundle savedInstanceState) {
		view.findViewById(R.id.btn_store).setOnClickListener(this);
		view.findViewById(R.id.btn_self_store).setOnClickListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id,
			Bundle args) {
		// Reads the mode from the bundle passed to initLoader, which notifyDataSetChanged sets to
		// the fragment arguments.
		int loadMode = args.getInt(EXTRA_LOAD_MODE, 0);
		if (loadMode != 0) {
			Log.i("uup----", "---EXTRA_LOAD_MODE--load_mode");
			return new HistoryCursorLoader(getContext(), null,
					"Gif_ResourceInfo",
					"Gif_HistoryInfo", null, null, null,
					null, null);
		}

		// Only fully downloaded rows (state 0) are listed; a notifyChange on the sync URI reloads
		// the list.
		String[] selectionArgs = new String[] { String.valueOf(0) };
		Log.i("uup----", "---selectionArgs--"+selectionArgs);
		return new SqliteCursorLoader(getContext(),
				"Gif_ResourceInfo", null,
				"(download_state = ?)",
				selectionArgs, null, null,
				GifSQLiteDBHelper.SYNC_ONLINE_GIF_SIGNAL_URI,
				GifSQLiteDBHelper.getInstance(getContext()));
	}

	public void onItemClick(RecyclerView.ViewHolder holder,
			int position) {
		Log.i("uup----", "mManageMode---"+mManageMode);
		if (mManageMode) {
			deleteItem(position);
		} else {
			onItemGifClick(holder, position);
		}
	}

	public void onItemGifClick(
			RecyclerView.ViewHolder holder, int position) {
		GifRes res = (GifRes) getAdapter().getAdapterItem(position);
		// Taps on missing items, or on items whose download_state is not 0, do nothing.
		if (res == null || res.getDownloadState() != 0)
			return;
		else{
			Log.i("uup----", "isFromHome---"+isFromHome);
			Log.i("uup----", "res.getFilePath()-00--"+res.getFilePath());
			// Opened from home, the GIF starts the multi-video selector with menu_mode 2;
			// otherwise the choice is recorded in history and returned on the hosting activity's
			// own intent.
			if (isFromHome) {
				
				Intent intent = new Intent(getActivity(),
						TemplateMultiVideoSelectorActivity.class);

				intent.putExtra("menu_mode", 2);

				intent.putExtra("fileType", res.getFileType());
				intent.putExtra("filePath", res.getFilePath());
				startActivity(intent);
			} else {
				Log.i("uup----", "res.getFilePath()-11--"+res.getFilePath());
				HistoryCursorLoader.updateHistory(getContext(),
						res.getFilePath());
				Intent intent = getActivity().getIntent();
				intent.putExtra("filePath", res.getFilePath());
				intent.putExtra("fileType", res.getFileType());
				intent.putExtra("fileName", res.getName());
				setResult(intent);
			}
		}
	}

	private void deleteItem(int pos) {
		// The first Constants.ASSET_GIF_COUNT positions cannot be deleted; the user only gets a
		// hint.
		if (pos < Constants.ASSET_GIF_COUNT) {
			ToastUtils.showToast(getContext(),
					R.string.hint_quit_management_mode, Toast.LENGTH_SHORT);
			return;
		}

		GifLibraryAdapter adapter = mAdapter;
		if (adapter != null) {
			final String data = ((GifRes) adapter
					.getAdapterItem(pos)).getFilePath();
			if (checkUsed(data)) {
				ToastUtils.showToast(getContext(),
						R.string.hint_material_used, Toast.LENGTH_SHORT);
				return;
			}

			// The item leaves the adapter at once, while the file and rows are removed later on
			// the executor, so the list does not wait for disk or database work.
			mAdapter.delete(pos);
			mDeleteExecutor.execute(new Runnable() {
				public void run() {
					File rfile = new File(data);
					Log.i("uup----", "rfile-11--" + rfile);
					if (rfile.exists()) {
						Log.i("uup----", "exists-11--" + rfile);
						rfile.delete();
					}

					GifSQLiteDBHelper dbHelper = GifSQLiteDBHelper
							.getInstance(getContext());
					SQLiteDatabase database = dbHelper.getWritableDatabase();
					if (database.isOpen()) {
						Cursor cursor = database
								.rawQuery("SELECT * FROM Gif_ResourceInfo WHERE (url IS NOT NULL AND "
										+ "_data" + "=?)", new String[] { data });
						try {
							// Online GIFs keep their row and go back to "not downloaded"
							if (cursor != null && cursor.getCount() > 0) {
								if (cursor.moveToFirst()) {
									ContentValues values = new ContentValues();
									values.putNull("_data");
									values.put("download_state", 2);
									database.update("Gif_ResourceInfo", values,
											"(_data=?)", new String[] { data });
								}
							}

							// Runs after the update, which blanks _data on every row with this
							// path whenever any of them has a url, so then nothing matches here;
							// with no url row, all rows holding the path are removed.
							database.delete("Gif_ResourceInfo", "(_data=?)",
									new String[] { data });
						} finally {
							if (cursor != null)
								cursor.close();
						}
					}

					// History entries for the path are removed in both cases.
					HistoryCursorLoader.deleteHistory(getContext(), data);
				}
			});
		}
	}

	private boolean checkUsed(String data) {
		// With no used list, nothing counts as in use.
		if (mUsedData == null)
			return false;

		for (String value : mUsedData)
			if (TextUtils.equals(value, data))
				return true;

		return false;
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_store) {
			gotoGiphyStore();
		} else if (id == R.id.btn_self_store) {
			gotoSelfGifStore();
		}
	}

	private void gotoGiphyStore() {
	}

	private void gotoSelfGifStore() {
		startActivityForResult(new Intent(getActivity(),
				SelfGifStoreActivity.class), GIF_REQUEST_CODE);
	}

	/**
	 * Store results with data are passed on unchanged; the cancel branch reacts to a cancel from
	 * any request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GIF_REQUEST_CODE && resultCode == Activity.RESULT_OK
				&& data != null) {
			setResult(data);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled store signals the sync URI. The library loader was given
			// this URI, so the list can reload with anything downloaded meanwhile.
			getContext().getContentResolver().notifyChange(
					GifSQLiteDBHelper.SYNC_ONLINE_GIF_SIGNAL_URI, null);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public GifLibraryAdapter getAdapter() {
		// Created lazily; deleteItem and onOptionsItemSelected read mAdapter directly and do
		// nothing while it is still null.
		if (mAdapter == null) {
			mAdapter = new GifLibraryAdapter();
		}
		return mAdapter;
	}

	/**
	 * A new id on each call makes initLoader create a fresh loader instead of reusing the last
	 * one, so the cursor is queried again; the first call uses id 1.
	 */
	public void notifyDataSetChanged() {
		if (isAdded())
			getLoaderManager().initLoader(++loadId, getArguments(), this);
	}

	public void onCreateOptionsMenu(@NonNull Menu menu,
			@NonNull MenuInflater inflater) {
		inflater.inflate(R.menu.menu_manage, menu);
	}

	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// The archive item toggles manage mode, and the fragment keeps whatever state the adapter
		// reports back.
		if (item.getItemId() == R.id.archive) {
			if (mAdapter != null) {
				mManageMode = mAdapter.swapManageMode();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
