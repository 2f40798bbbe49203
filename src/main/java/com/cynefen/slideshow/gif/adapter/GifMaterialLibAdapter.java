/*
 * Shows GIF resource groups as a RecyclerView list in which each normal row holds a group title, a
 * ViewPager of grid pages and a page indicator, and tracks the download started by tapping a cell.
 * A tap comes in through the pager adapter's click callback, which records the tapped resource and
 * view and then either sends a download intent to a service or passes the already-downloaded
 * resource to the host. Progress broadcasts are received locally, stored in the SQLite table on
 * success, and passed one second later on the main thread to each attached row holder acting as an
 * Observer. Those holders update the tapped resource's state and notify the host. The receiver is
 * registered when the adapter attaches to a RecyclerView and unregistered on detach or dispose.
 */
package com.cynefen.slideshow.gif.adapter;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.cynefen.slideshow.database.GifSQLiteDBHelper;
import com.cynefen.slideshow.gif.view.PageIndicatorView;
import com.cynefen.slideshow.sticker.GifRes;
import com.cynefen.slideshow.utils.DownloadUtils;
import com.cynefen.slideshow.utils.StringUtils;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.galmerix.lib.sysutillib.BMLogUtils;
import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.slideshow.utils.ToastUtils;

public class GifMaterialLibAdapter extends BaseRecyclerAdapter {

    /**
     * View type for a row that binds a GIF group pager; any other row type falls back to TYPE_AD.
     */
    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_AD = 1;

    /**
     * One receiver is shared by all rows; holders subscribe to it while attached to the window.
     */
    private final DownloadBroadcast mBroadCast;

    /**
     * Row entries; a normal row is only bound when its bean is an ArrayList of GifRes.
     */
    private List<NestedBean> data = new ArrayList<>();

    private Context mContext;

    /**
     * Only one tapped resource is tracked at a time, so a later tap replaces it and all later
     * broadcasts update that newer resource.
     */
    public GifRes currentClickRes;

    public View currentGifItemView;

    /**
     * The same Intent object is handed to every observer, so this adapter-wide field lets only the
     * first holder to receive it act on it.
     */
    private Intent lastHandledIntent;

    /**
     * One list row: type selects the view type and name is shown as the group title.
     */
    public static class NestedBean {
        public int type;
        private String name;
        public Object bean;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Object getBean() {
            return bean;
        }

        public void setBean(Object bean) {
            this.bean = bean;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Receives cell taps from every row's pager. State 2 starts a download and tells the host;
     * state 0 hands the resource to the host; any other state, such as 1 set while downloading, is
     * ignored.
     */
    private GifViewPagerAdapter.Talk gifResClickCallback = new GifViewPagerAdapter.Talk() {
        @Override
        public void onClick(View view, final GifRes gifRes) {
            if (gifRes == null) return;
            currentClickRes = gifRes;
            currentGifItemView = view;
                Log.i("ff--","getDownloadState--"+ currentClickRes.getDownloadState());
            if (currentClickRes.getDownloadState() == 2) {
                startDownload();
                if(talkWithHost != null){
                    talkWithHost.startDownload();
                }
            } else if (currentClickRes.getDownloadState() == 0) {
                if(talkWithHost != null){
                    talkWithHost.clickDownloadedGif(currentClickRes);
                }
            }
        }
    };

    /**
     * Defaults give 4 columns and 8 cells per page, so two rows per page. Change them before
     * holders are created, because the pager height is fixed in the holder constructor.
     */
    private int gridColumn = 4;
    private int gridCountPerPage = 8;

    /**
     * Kept so dispose can release each row's pager adapter; one entry is added per created holder.
     */
    private List<GifViewHolder> holders = new ArrayList<>();

    public GifMaterialLibAdapter(Context context) {
        this.mContext = context;
        mBroadCast = new DownloadBroadcast();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean reverse) {
        switch (viewType) {
            case TYPE_NORMAL:
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.view_gif_lib_item, parent, false);
                GifViewHolder holder = new GifViewHolder(itemView);
                holders.add(holder);
                return holder;
            case TYPE_AD:
                // Ad rows are bound to an empty placeholder View.
                return new AdViewHolder(new View(parent.getContext()));
            default:
                return new AdViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean reverse) {
        if (holder instanceof GifViewHolder) {
            onBindGifViewHolder((GifViewHolder) holder, position);
        }
    }

    private void onBindGifViewHolder(GifViewHolder holder, int position) {
        Object bean = data.get(position).bean;
        if (bean instanceof ArrayList) {
            // Holders are recycled, so the previous pager adapter is disposed before the new one
            // replaces it.
            clearAdapter(holder);
            GifViewPagerAdapter pagerAdapter = new GifViewPagerAdapter(mContext, gridCountPerPage, gridColumn);
            pagerAdapter.setTalk(gifResClickCallback);
            List<GifRes> gifRes = (ArrayList<GifRes>) bean;
            pagerAdapter.setGifRes(gifRes);
            holder.gifPager.setAdapter(pagerAdapter);
            holder.gifPager.requestLayout();
            // The indicator page count is a ceiling over 8 cells per page: 17 resources give 17/8
            // = 2 plus 1 for the remainder, so 3 pages, while 16 give exactly 2.
            if (gifRes.size() % 8 != 0) {
                holder.indicatorView.initIndicator(gifRes.size() / 8 + 1);
            } else {
                holder.indicatorView.initIndicator(gifRes.size() / 8);
            }

            holder.groupName.setText(data.get(position).getName());
        }
    }

    private void clearAdapter(GifViewHolder holder) {
        if (holder != null) {
            PagerAdapter adapter = holder.gifPager.getAdapter();
            if (adapter != null && adapter instanceof GifViewPagerAdapter) {
                ((GifViewPagerAdapter) adapter).dispose();
            }
        }
    }

    @Override
    public int getAdapterItemCount() {
        return data.size();
    }

    @Override
    public int getAdapterItemViewType(int position) {
        if (data.get(position).type == TYPE_NORMAL) {
            return TYPE_NORMAL;
        } else {
            return TYPE_AD;
        }
    }

    /**
     * A null list is ignored and the old list stays. The list is kept by reference, and nothing
     * here refreshes the view.
     */
    public void setData(List<NestedBean> data) {
        if (data != null) {
            this.data = data;
        }
    }

    /**
     * Sets the pager height to fit whole rows of square cells. Cell width is the screen width
     * minus the gaps between columns and both side paddings, divided by the column count.
     */
    public void setPagerLayout(ViewPager pager) {
        if (pager != null) {
            int dis = 17;
            int screenWidth = BMScreenInfoUtil.screenWidth(mContext);
            int padding = 24;
            // With 4 columns the subtracted span is 3*17+24+24 = 99 dp. If that converts to 297 px
            // on a 1080 px screen, the width is (1080-297)/4 = 195 by integer division.
            int width = (screenWidth - BMScreenInfoUtil.dip2px(mContext, (gridColumn - 1) * dis + padding + padding)) / gridColumn;
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Rows per page are gridCountPerPage/gridColumn by integer division, and 16 dp is
            // added for the gap. In the example, 195*2 plus 48 px gives 438 px.
            params.height = (width) * (gridCountPerPage / gridColumn) + (BMScreenInfoUtil.dip2px(mContext, 16));
            pager.setLayoutParams(params);
        }
    }

    public void setGridColumn(int gridColumn) {
        this.gridColumn = gridColumn;
    }

    public void setGridCountPerPage(int gridCountPerPage) {
        this.gridCountPerPage = gridCountPerPage;
    }

    /**
     * Must be the last call on this adapter: holders and mContext are nulled, so no holder can be
     * created or bound afterwards.
     */
    public void dispose() {
        for (GifViewHolder holder : holders) {
            clearAdapter(holder);
        }
        holders.clear();
        holders = null;
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mBroadCast);
        }
        mContext = null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        Class<? extends RecyclerView.ViewHolder> clazz = holder.getClass();
        // Only GifViewHolder implements Observer here, so ad rows never subscribe.
        if (Observer.class.isAssignableFrom(clazz)) {
            mBroadCast.registerObserver((Observer) holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Class<? extends RecyclerView.ViewHolder> clazz = holder.getClass();
        if (Observer.class.isAssignableFrom(clazz)) {
            mBroadCast.unRegisterObserver((Observer) holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only local broadcasts carrying this progress action reach the receiver.
        IntentFilter intentFilter = new IntentFilter("picsjoin.intent.action.UPDATE_PROGRESS");
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mBroadCast, intentFilter);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return null;
    }

    class GifViewHolder extends RecyclerView.ViewHolder implements Observer {

        public ViewPager gifPager;
        public PageIndicatorView indicatorView;
        public TextView groupName;

        public GifViewHolder(View itemView) {
            super(itemView);
            gifPager = itemView.findViewById(R.id.gif_pager);
            // The pager height is computed once, from the grid settings current when the holder is
            // built.
            setPagerLayout(gifPager);
            indicatorView = itemView.findViewById(R.id.page_indicator);
            groupName = itemView.findViewById(R.id.gif_group_name);
            gifPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the indicator's highlighted dot in step with the swiped page.
                    indicatorView.setSelectedPage(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }


        /**
         * Runs on the main thread one second after a matching broadcast, with that broadcast's
         * Intent as arg.
         */
        @Override
        public void update(Observable o, Object arg) {
            Intent intent = (Intent) arg;
            // Returns early for the duplicate deliveries of one Intent to the other attached
            // holders.
            if (intent == lastHandledIntent) return;
            lastHandledIntent = intent;
            String url = intent.getStringExtra("url");
            int progress = intent.getIntExtra("progress", 0);
            // A progress of -1 reports failure. It sets the tapped resource back to state 2, so
            // the next tap starts a download again.
            if (progress == -1) {
                if (talkWithHost != null) {
                    talkWithHost.downloadError();
                }
                if (currentClickRes != null) {
                    currentClickRes.setDownloadState(2);
                }
                return;
            }
            if (talkWithHost != null) {
                talkWithHost.downloadProgress(progress);
            }
            boolean state = intent.getBooleanExtra("state", false);
            if (currentClickRes == null) return;
            // A broadcast without a true state flag means the download is still running, so the
            // resource stays in state 1.
            if (!state) {
                currentClickRes.setDownloadState(1);
                return;
            }

            String folder = intent.getStringExtra("fileDir");

            // Success is only applied when a folder is given; otherwise only the progress callback
            // above has run.
            if (!TextUtils.isEmpty(folder)) {
                String fileName = intent.getStringExtra("fileName");
                if (TextUtils.isEmpty(fileName)) {
                    // Falls back to the same hash of the URL that the receiver uses, so the stored
                    // path matches the database row.
                    fileName = StringUtils.hashKeyForExternal(url);
                }
                File file = new File(folder, fileName);
                currentClickRes.setFilePath(file.getAbsolutePath());
                currentClickRes.setDownloadState(0);
                // Hides the download badge on the cell that was tapped, without rebinding the
                // pager.
                if (currentGifItemView != null) {
                    View downloadIcon = currentGifItemView.findViewById(R.id.gif_download_icon);
                    if (downloadIcon != null) {
                        downloadIcon.setVisibility(View.GONE);
                    }
                }
                if (talkWithHost != null) {
                    talkWithHost.downloadedListChanged();
                    talkWithHost.downloadSuccess(currentClickRes);
                }
            }
        }
    }

    /**
     * Queries the URI and reads the OpenableColumns.SIZE value of the first row as a string. It
     * returns null when there is no cursor, no row or a null value, and the cursor is closed in
     * every case.
     */
    public static String getSize(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
        String size = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(columnIndex)) {
                    size = cursor.getString(columnIndex);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }
    /**
     * Sets the tapped resource to state 1 and sends a download intent restricted to this app's
     * package, carrying the URL, target folder and file name. It needs mContext, so it cannot run
     * after dispose.
     */
    public void startDownload() {
        Log.i("ff--","currentClickRes---"+ currentClickRes);
        if (currentClickRes == null) return;
        currentClickRes.setDownloadState(1);
        Log.i("uup----", "555---" + mContext.getPackageName());
        Intent intent = new Intent("picsjoin.intent.action.DOWNLOAD");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("url", currentClickRes.getUrl());
        String folder = DownloadUtils.getSaveFilePath(mContext, "GIPHY");
        // A missing save folder is reported by a toast and the host's error callback, and no
        // intent is sent.
        if (folder == null) {
            ToastUtils.showToast(mContext, "SDCard is unavailable", Toast.LENGTH_SHORT);
            if(talkWithHost != null){
                talkWithHost.downloadError();
            }
            return;
        }
        intent.putExtra("fileDir", folder);

        intent.putExtra("fileName", currentClickRes.getName());
        File file = new File(folder, currentClickRes.getName());
        Log.i("ff--","file--"+ file);

        Log.i("ff--","getName--"+ currentClickRes.getName());
        Log.i("ff--","folder--"+ folder);
        // A file already at the target path is deleted before the service is started.
        if(file.exists()){
            Log.i("ff--","exists--"+ file.length());
            Log.i("ff--","currentClickRes.getUrl()---"+ currentClickRes.getUrl());
            file.delete();
            intent.putExtra("offset", file.length());
        }
        // Started through the application context so the service does not hold the calling
        // context.
        mContext.getApplicationContext().startService(intent);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(mBroadCast);
        }
    }

    /**
     * Turns download broadcasts into Observable notifications, after storing completed downloads
     * in the database.
     */
    private class DownloadBroadcast extends BroadcastReceiver {

        public final Observable mObservable = new ChangedObservable();

        public void registerObserver(Observer observer) {
            mObservable.addObserver(observer);
        }

        public void unRegisterObserver(Observer observer) {
            mObservable.deleteObserver(observer);
        }

        public void unRegisterAllObservers() {
            mObservable.deleteObservers();
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            BMLogUtils.i("Receiver", "receive update broadcast.");
            if (intent != null) {
                String url = intent.getStringExtra("url");
                Log.i("ff--","url-onReceive---"+ url);
                // Broadcasts without a URL are dropped and no observer is told.
                if (url != null) {
                    boolean state = intent.getBooleanExtra("state", false);

                    if (state) {
                        String folder = intent.getStringExtra("fileDir");
                        Log.i("ff--","url-folder---"+ folder);
                        // A success broadcast without a folder returns here, so observers are not
                        // notified of it either.
                        if (TextUtils.isEmpty(folder)) return;
                        String fileName = intent.getStringExtra("fileName");
                        Log.i("ff--","url-fileName---"+ fileName);
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = StringUtils.hashKeyForExternal(url);
                        }
                        File file = new File(folder, fileName);
                        SQLiteDatabase db = GifSQLiteDBHelper.getInstance(context).getWritableDatabase();
                        if (db.isOpen()) {
                            // Upserts by title: it updates the existing row for this file name, or
                            // inserts one, with the absolute path and download_state 0.
                            Cursor cursor = db.rawQuery("SELECT * FROM Gif_ResourceInfo WHERE title = ?", new String[]{fileName});
                            try {
                                ContentValues values = new ContentValues();
                                values.put("title", fileName);
                                values.put("_data", file.getAbsolutePath());
                                values.put("download_state", 0);
                                Log.i("uup----", "cursor.getCount()aaaa---" + cursor.getCount());
                                if(cursor != null && cursor.getCount() > 0){
                                    db.update("Gif_ResourceInfo", values, "(title=?)", new String[]{fileName});
                                }else{
                                    db.insert("Gif_ResourceInfo", null, values);
                                }
                                if(cursor != null) {
                                    cursor.close();
                                }
                            } catch (Exception e) {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            } catch (Throwable e) {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                throw e;
                            }
                        }
                    }
                    // Notify observers on the main thread after a short delay.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // The same Intent instance goes to every registered
                                                                            // observer, which is why holders compare it against
                                                                            // lastHandledIntent.
                                                                            mObservable.notifyObservers(intent);
                                                                        }
                                                                    },
                            1000);
                }
            }
        }

        /**
         * Observable.notifyObservers does nothing unless the changed flag is set, so this override
         * sets it before every notify.
         */
        private class ChangedObservable extends Observable {
            @Override
            public void notifyObservers(Object data) {
                setChanged();
                super.notifyObservers(data);
            }
        }
    }
    /**
     * The host receives progress, success, error and click events; each of those calls is skipped
     * when it is null.
     */
    public TalkWithHost talkWithHost;

    public void setTalkWithHost(TalkWithHost talkWithHost) {
        this.talkWithHost = talkWithHost;
    }

    public interface TalkWithHost {
        void downloadProgress(int progress);

        void downloadSuccess(GifRes res);

        void downloadedListChanged();

        void downloadError();

        void startDownload();

        void clickDownloadedGif(GifRes res);
    }
}
