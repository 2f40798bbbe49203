/*
 * Shows GIF and material resources read from the Gif_ResourceInfo table, grouped by their "_group"
 * column into NestedBean entries that GifMaterialLibAdapter displays. A LoaderManager cursor
 * loader delivers rows to onLoadFinished, which rebuilds the data and names lists and notifies the
 * adapter. The adapter calls back through TalkWithHost for clicks and downloads, and download
 * events drive a DownloadAdUtil dialog whose listener hands the downloaded GifRes to chooseGif.
 * chooseGif either opens TemplateMultiVideoSelectorActivity, when the arguments set "is_fromhome",
 * or records history and returns the choice to the host activity as its result.
 */
package com.cynefen.slideshow.gif.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.slideshow.activity.GifLibraryActivity;
import com.cynefen.slideshow.database.GifSQLiteDBHelper;
import com.cynefen.slideshow.database.HistoryCursorLoader;
import com.cynefen.slideshow.gif.DownloadAdUtil;
import com.cynefen.slideshow.gif.SqliteCursorLoader;
import com.cynefen.slideshow.gif.adapter.GifMaterialLibAdapter;
import com.cynefen.slideshow.sticker.GifRes;
import com.cynefen.videoeditor.activity.TemplateMultiVideoSelectorActivity;
import com.cynefen.videoeditor.material.widget.WrapContentLinearLayoutManager;
import com.qualano.videoeffect.magicfx.R;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.slideshow.utils.ToastUtils;

public class GifMaterialLibFragment extends Fragment implements GifMaterialLibAdapter.TalkWithHost {


    /**
     * Activity captured in onAttach; getHostActivity falls back to it when getActivity() returns
     * null, and onDestroy clears it.
     */
    private Activity hostActivity;
    public GifMaterialLibAdapter viewAdapter;
    /**
     * complete and cancel behave the same: when showRate is false, a downloaded item is chosen
     * only outside home mode, the pending item is dropped either way, and in home mode the
     * dialog's cancel control is shown instead.
     */
    private DownloadAdUtil.OnCompleteListener completeListener = new DownloadAdUtil.OnCompleteListener() {
        @Override
        public void complete(boolean showRate) {
            if (!showRate) {
                if (downloadedGif != null && !isFromHome) {
                    chooseGif(downloadedGif);
                }
                downloadedGif = null;
                if (isFromHome) {
                    downloadAdUtil.setmCancleVisible(View.VISIBLE);
                }
            }
        }

        @Override
        public void cancel(boolean showRate) {
            if (!showRate) {
                if (downloadedGif != null && !isFromHome) {
                    chooseGif(downloadedGif);
                }
                downloadedGif = null;
                if (isFromHome) {
                    downloadAdUtil.setmCancleVisible(View.VISIBLE);
                }
            }
        }

    };

    /**
     * Replaced by a new instance on each startDownload; until the first one it is null, so
     * progress and error calls are ignored.
     */
    public DownloadAdUtil downloadAdUtil;

    public GifMaterialLibFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built in onCreate so it exists before onCreateView attaches it and before the loader
        // delivers rows into data.
        viewAdapter = new GifMaterialLibAdapter(getHostActivity());
        viewAdapter.setTalkWithHost(this);
        viewAdapter.setData(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.from(getHostActivity()).inflate(R.layout.fragment_gif_lib_layout, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.gif_recycler);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(viewAdapter);

        // The arguments also go to the loader as args, though onCreateLoader does not read them;
        // initLoader reuses an existing loader with id 1, so recreating the view does not restart
        // the query.
        Bundle bundle = getArguments();
        LoaderManager loanderManager = getLoaderManager();
        if (loanderManager != null) {
            loanderManager.initLoader(1, bundle, groupsCallback);
        }


        // Read after initLoader; no arguments means not from home.
        if (null != bundle) {
            isFromHome = bundle.getBoolean("is_fromhome", false);
        } else {
            isFromHome = false;
        }

        return view;
    }

    /**
     * Releases the adapter's resources and drops the group list and the stored activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewAdapter != null) {
            viewAdapter.dispose();
        }
        data.clear();
        data = null;
        hostActivity = null;
    }

    @Override
    public void clickDownloadedGif(GifRes gifRes) {
        chooseGif(gifRes);
    }

    /**
     * In home mode this starts the selector with menu_mode 2 and leaves the host open; otherwise
     * it records the path in history, puts the same three extras on the host's own launching
     * intent, sets RESULT_OK and finishes the host.
     */
    public void chooseGif(GifRes gifRes) {
        Log.i("ii-i--", "isFromHome--" + isFromHome);
        Log.i("ii-i--", "gifRes.getFileType()--" + gifRes.getFileType());
        Log.i("ii-i--", "gifRes.getFilePath()--" + gifRes.getFilePath());
        if (isFromHome) {
            Intent intent = new Intent(getActivity(), TemplateMultiVideoSelectorActivity.class);
            intent.putExtra("menu_mode", 2);
            intent.putExtra("fileType", gifRes.getFileType());
            intent.putExtra("filePath", gifRes.getFilePath());
            intent.putExtra("fileName", gifRes.getName());
            startActivity(intent);
        } else {
            HistoryCursorLoader.updateHistory(getHostActivity(), gifRes.getFilePath());
            Intent intent = getHostActivity().getIntent();
            intent.putExtra("filePath", gifRes.getFilePath());
            intent.putExtra("fileType", gifRes.getFileType());
            intent.putExtra("fileName", gifRes.getName());

            getHostActivity().setResult(Activity.RESULT_OK, intent);
            getHostActivity().finish();
            return;
        }
    }

    /**
     * Forwarded only when the host is a GifLibraryActivity; other hosts ignore the change.
     */
    @Override
    public void downloadedListChanged() {
        if (getHostActivity() instanceof GifLibraryActivity) {
            ((GifLibraryActivity) getHostActivity()).downloadedListChanged();
        }
    }

    /**
     * Creates and shows a fresh dialog wired to completeListener; later progress, error and
     * success callbacks act on this instance.
     */
    @Override
    public void startDownload() {
        if (getHostActivity() instanceof GifLibraryActivity) {

        }
        downloadAdUtil = new DownloadAdUtil(getHostActivity());
        downloadAdUtil.setListener(completeListener);
        downloadAdUtil.showDialog();
    }

    @Override
    public void downloadProgress(int progress) {
        if (downloadAdUtil != null) {
            // Maps 0–100 onto 0–30 in float before truncating, e.g. 50 gives 15 and 10 gives 3.
            downloadAdUtil.setProgress((int) (progress / 100.0f * 30));
        }
    }

    @Override
    public void downloadError() {
        // Only closes the dialog; downloadedGif keeps whatever it held.
        if (downloadAdUtil != null) {
            downloadAdUtil.dispose();
        }
    }

    /**
     * Set by downloadSuccess and consumed by completeListener when the dialog completes or is
     * cancelled.
     */
    public GifRes downloadedGif;

    @Override
    public void downloadSuccess(GifRes gifRes) {
        // Only stores the item; the choice happens when the dialog reports complete or cancel.
        downloadedGif = gifRes;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (downloadAdUtil != null) {
            downloadAdUtil.dispose();
        }
    }

    /**
     * Chooses the chooseGif branch and whether the dialog's cancel control is shown after a
     * download.
     */
    public boolean isFromHome = false;


    /**
     * Columns queried from Gif_ResourceInfo; onLoadFinished reads "_group" by name and
     * GifRes.getResFromCursor reads the current row.
     */
    public static final String[] PROJECTION = {
            "title",
            "_data",
            "url",
            "icon_url",
            "download_state",
            "file_type",
            "_group",
            "image_url",
    };
    private static final String EXTRA_GROUP = "group";
    /**
     * One NestedBean per distinct group name, in the order its first row arrives, each holding a
     * List<GifRes> as its bean.
     */
    public List<GifMaterialLibAdapter.NestedBean> data = new ArrayList<>();

    LoaderManager.LoaderCallbacks<Cursor> groupsCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Log.i("uup----", "onCreateLoader-id----11--" + id);

            // The selection keeps only rows with a group set and valid=1; "group_sort", the sync
            // URI and the database helper are passed on to the loader, and the row order it
            // returns decides the order of groups.
            return new SqliteCursorLoader(getHostActivity(), "Gif_ResourceInfo",

                    PROJECTION,

                    "(_group IS NOT NULL AND valid=1)",

                    null,

                    null,

                    "group_sort",

                    GifSQLiteDBHelper.SYNC_ONLINE_GIF_SIGNAL_URI,

                    GifSQLiteDBHelper.getInstance(getHostActivity().getApplicationContext()));
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // A null or closed cursor only triggers the offline check, leaving the current lists
            // untouched.
            if (cursor != null && !cursor.isClosed()) {
                // Both lists are rebuilt from scratch on each delivery; names mirrors the group
                // names in data for a quick membership test.
                names.clear();
                data.clear();
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        String groupTitle = cursor.getString(cursor.getColumnIndex("_group"));
                        // Rows with a null or empty group are skipped.
                        if (!TextUtils.isEmpty(groupTitle)) {
                            if (names.contains(groupTitle)) {
                                // Linear search for the group's index; names and data are filled
                                // together, so a known name is found, e.g. rows in groups A, B, A
                                // give data [A: r1, r3; B: r2].
                                int groupPosition = 0;
                                for (; groupPosition < data.size(); ) {
                                    if (data.get(groupPosition).getName().equals(groupTitle)) {
                                        break;
                                    }
                                    groupPosition++;
                                }
                                if (groupPosition < data.size()) {
                                    GifMaterialLibAdapter.NestedBean group = data.get(groupPosition);
                                    // The bean is stored untyped, so it is cast back and created
                                    // on first use.
                                    List<GifRes> groupList = (List<GifRes>) group.getBean();
                                    if (groupList == null) {
                                        groupList = new ArrayList<>();
                                        group.setBean(groupList);
                                    }
                                    GifRes groupItem = GifRes.getResFromCursor(cursor);
                                    groupList.add(groupItem);
                                }
                            } else {
                                // First row of a new group: the group is appended to both lists,
                                // then gets its first item.
                                GifMaterialLibAdapter.NestedBean group = new GifMaterialLibAdapter.NestedBean();
                                group.setName(groupTitle);
                                data.add(group);
                                names.add(groupTitle);

                                List<GifRes> groupList = (List<GifRes>) group.getBean();
                                if (groupList == null) {
                                    groupList = new ArrayList<>();
                                    group.setBean(groupList);
                                }
                                GifRes groupItem = GifRes.getResFromCursor(cursor);
                                groupList.add(groupItem);
                            }

                        }
                    } while (cursor.moveToNext());
                    // The loader closes the cursor when it delivers the next one; while open, it
                    // reloads the groups when the table changes.

                    if (viewAdapter != null) {
                        viewAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Notifying on an empty result lets the cleared list show; a toast follows
                    // only when there is no available network.
                    if (viewAdapter != null) {
                        viewAdapter.notifyDataSetChanged();
                    }
                    if (!isConnectInternet(getHostActivity())) {
                        ToastUtils.showToast(getHostActivity(), "check network", Toast.LENGTH_SHORT);
                        return;
                    }
                }
            } else {
                if (!isConnectInternet(getHostActivity())) {
                    ToastUtils.showToast(getHostActivity(), "check network", Toast.LENGTH_SHORT);
                    return;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    };

    /**
     * Group names seen in the current delivery, kept in step with data.
     */
    public List<String> names = new ArrayList<>();

    /**
     * Keeps the activity so getHostActivity still has one when getActivity() returns null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    /**
     * Prefers the live activity, then the stored one, and returns null when neither is set.
     */
    public Activity getHostActivity() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            return activity;
        } else if (hostActivity != null) {
            return hostActivity;
        }
        return null;
    }

    /**
     * True only when an active network exists and reports itself available; a missing service, a
     * missing active network or any exception gives false.
     */
    public static boolean isConnectInternet(Context mContext) {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            try {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    result = info.isAvailable();
                }
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns false for a null context, an empty name, a missing service or an empty service list;
     * otherwise matches each running service's class name exactly against serviceName.
     */
    public boolean isServiceWork(Context context, String serviceName) {
        List<ActivityManager.RunningServiceInfo> serviceList;
        boolean isWork = false;
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        serviceList = manager
                .getRunningServices(Integer.MAX_VALUE);

        if (serviceList == null || serviceList.size() <= 0) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().toString()
                    .equals(serviceName)) {
                isWork = true;
                break;
            }
        }

        return isWork;
    }
}
