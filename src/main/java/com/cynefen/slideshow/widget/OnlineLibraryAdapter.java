/*
 * Shows online GIFs in a four-column grid and drives their downloads. A tap on a tile's download
 * button marks the item as downloading and sends an explicit DOWNLOAD intent to a service in this
 * package. Progress returns as local UPDATE_PROGRESS broadcasts. The receiver, registered while
 * the adapter is attached to a RecyclerView, hands each one to every observing view holder. A
 * holder acts only if the URL's position in mPositionMap equals its own, then updates the item's
 * download_state and its views. On success the receiver also writes the saved file into
 * Gif_ResourceInfo as downloaded.
 */
package com.cynefen.slideshow.widget;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cynefen.slideshow.database.GifSQLiteDBHelper;
import com.cynefen.slideshow.gif.view.RoundProgressBar;
import com.cynefen.slideshow.sticker.GifRes;
import com.cynefen.slideshow.utils.DownloadUtils;
import com.cynefen.slideshow.utils.StringUtils;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.galmerix.lib.sysutillib.BMLogUtils;
import org.cynefen.slideshow.utils.ToastUtils;

public class OnlineLibraryAdapter extends BaseLibraryAdapter<GifRes, OnlineLibraryAdapter.ViewHolder> {

    /**
     * Shared by all holders; it is both the receiver and the registry of holders waiting for
     * progress.
     */
    public final DownloadBroadcast mBroadCast = new DownloadBroadcast();
    /**
     * Maps a GIF URL to the first position it was bound at, so broadcasts for that URL reach only
     * the holder at that position.
     */
    public final Map<String, Integer> mPositionMap = new HashMap<>();

    @Override
    public ViewHolder getViewHolder(View emptyView) {
        // The placeholder holder is built with isFull false, so it looks up no child views.
        return new ViewHolder(emptyView, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isFull) {
        return new ViewHolder(View.inflate(parent.getContext(), R.layout.adapter_giphy_item, null), true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, boolean isFull) {
        // Skips placeholder holders and positions past the data.
        if (!isFull || getAdapterItemCount() <= position || holder.itemImage == null) {
            return;
        }

        if (position < 0) {
            return;
        }

        GifRes gifRes = getAdapterItem(position);
        if (gifRes != null) {
            // The first binding wins: a URL seen at position 3 stays mapped to 3 even if it is
            // later bound at 7.
            if (!mPositionMap.containsKey(gifRes.getUrl())) {
                mPositionMap.put(gifRes.getUrl(), position);
            }

            // The icon URL feeds the thumbnail, while the url field is what gets downloaded.
            Glide.with(holder.itemView.getContext())
                    .asBitmap()
                    .load(gifRes.getIconUrl())
                    .into(holder.itemImage);
            // 2: not downloaded, 0: downloaded, otherwise downloading
            if (gifRes.getDownloadState() == 2) {
                holder.itemProgress.setVisibility(View.GONE);
                holder.itemDownload.setVisibility(View.VISIBLE);
            } else if (gifRes.getDownloadState() == 0) {
                holder.itemProgress.setVisibility(View.GONE);
                holder.itemDownload.setVisibility(View.GONE);
            } else {
                holder.itemProgress.setVisibility(View.VISIBLE);
                holder.itemDownload.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        BMLogUtils.i("Observer", "register: " + holder.getAdapterPosition());
        super.onViewAttachedToWindow(holder);

        // Only items already downloading (state 1) observe progress when their view appears;
        // onClick registers the holder itself when a download starts.
        GifRes gifRes = getAdapterItem(holder.getAdapterPosition());
        if (gifRes != null && gifRes.getDownloadState() == 1) {
            mBroadCast.registerObserver(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        BMLogUtils.i("Observer", "unRegister: " + holder.getAdapterPosition());
        super.onViewDetachedFromWindow(holder);

        GifRes gifRes = getAdapterItem(holder.getAdapterPosition());
        // Mirrors the attach check; update unregisters the holder itself when its download
        // succeeds or fails.
        if (gifRes != null && gifRes.getDownloadState() == 1) {
            mBroadCast.unRegisterObserver(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered on the local broadcast manager, so only this app's broadcasts arrive; it is
        // unregistered in onDetachedFromRecyclerView.
        LocalBroadcastManager.getInstance(recyclerView.getContext()).registerReceiver(mBroadCast, new IntentFilter("picsjoin.intent.action.UPDATE_PROGRESS"));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        LocalBroadcastManager.getInstance(recyclerView.getContext()).unregisterReceiver(mBroadCast);
    }

    /**
     * Scans from the end, so with duplicate URLs the last matching index is returned; -1 when
     * nothing matches, including for an empty list.
     */
    public int resIsExists(String gifResUrl) {
        if (getAdapterItemCount() < 0) {
            return -1;
        }

        for (int index = getAdapterItemCount() - 1; index >= 0; index--) {
            GifRes gifRes = getAdapterItem(index);
            if (TextUtils.equals(gifResUrl, gifRes.getUrl())) {
                return index;
            }
        }

        return -1;
    }

    /**
     * A full holder owns one tile (thumbnail, download button, round progress bar) and observes
     * download broadcasts while its item downloads.
     */
    class ViewHolder extends BaseLibraryAdapter.ViewHolder implements View.OnClickListener, Observer {
        ImageView itemImage;
        View itemDownload;
        RoundProgressBar itemProgress;

        ViewHolder(View itemView, boolean isFull) {
            super(itemView, isFull);

            if (isFull) {
                itemImage = itemView.findViewById(R.id.item_icon);
                itemDownload = itemView.findViewById(R.id.item_download);
                itemProgress = itemView.findViewById(R.id.rpb_item_download);
                // Only the download button gets this holder as its click listener.
                itemDownload.setOnClickListener(this);

                Resources resources = itemView.getResources();
                int width = resources.getDisplayMetrics().widthPixels;
                // Eight item paddings are taken from the screen width and the rest is split into
                // the grid's four square columns. For example, 1080 px with a 5 px padding gives
                // (1080 - 40) / 4 = 260 px.
                float padding = resources.getDimension(R.dimen.adapter_gif_item_padding) * 4.0f * 2.0f;
                int spanSpace = (int) ((width - padding) / 4.0f);

                ViewGroup.LayoutParams params = itemView.findViewById(R.id.card).getLayoutParams();
                // Width and height are equal, so each tile is square.
                params.width = params.height = spanSpace;

            }
        }

        public void onClick(View v) {
            int position = getAdapterPosition();
            // The holder is no longer bound to an item, so the tap is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // Registered and switched to progress before the service starts, so the first
            // broadcast already finds it.
            mBroadCast.registerObserver(this);
            v.setVisibility(View.GONE);
            this.itemProgress.setVisibility(View.VISIBLE);

            GifRes gifRes = getAdapterItem(position);

            if (position >= getAdapterItemCount() || gifRes == null) {
                return;
            }

            // Marked as downloading on the model, so a rebind shows the progress bar.
            gifRes.setDownloadState(1);

            Intent intent = new Intent("picsjoin.intent.action.DOWNLOAD");
            // The explicit package keeps the DOWNLOAD intent inside this app.
            intent.setPackage(v.getContext().getPackageName());
            intent.putExtra("url", gifRes.getUrl());
            String saveFilePath = DownloadUtils.getSaveFilePath(v.getContext(), "GIPHY");
            // With no save folder the tile goes back to not downloaded (2) and stops observing.
            if (saveFilePath == null) {
                ToastUtils.showToast(v.getContext(), "SDCard is unavailable", Toast.LENGTH_SHORT);
                gifRes.setDownloadState(2);
                mBroadCast.unRegisterObserver(this);
                v.setVisibility(View.VISIBLE);
                this.itemProgress.setVisibility(View.GONE);
                return;
            }

            intent.putExtra("fileDir", saveFilePath);
            intent.putExtra("fileName", gifRes.getName());

            // Resume a partly downloaded file
            File file = new File(saveFilePath, gifRes.getName());
            if (file.exists()) {
                intent.putExtra("offset", file.length());
            }

            // update and the receiver read fileDir and fileName from the progress broadcast to
            // rebuild the saved file's path.
            v.getContext().startService(intent);
        }

        /**
         * Every registered holder gets every broadcast, so the URL-to-position check below picks
         * out the one tile it concerns.
         */
        public void update(Observable observable, Object obj) {
            BMLogUtils.i("Receiver", getAdapterPosition() + " update");
            Intent intent = (Intent) obj;
            String url = intent.getStringExtra("url");
            int progress = intent.getIntExtra("progress", 0);
            boolean result = intent.getBooleanExtra("state", false);
            if (itemProgress != null) {
                // A negative progress means failure: the item returns to not downloaded (2) and
                // the download button comes back.
                if (progress < 0 && mPositionMap.containsKey(url) && mPositionMap.get(url).intValue() == getAdapterPosition()) {
                    GifRes failedRes = getAdapterItem(getAdapterPosition());
                    if (failedRes != null) {
                        failedRes.setDownloadState(2);
                    }
                    mBroadCast.unRegisterObserver(this);
                    itemProgress.setVisibility(View.GONE);
                    if (itemDownload != null) {
                        itemDownload.setVisibility(View.VISIBLE);
                    }
                } else if(mPositionMap.containsKey(url) && mPositionMap.get(url).intValue() == getAdapterPosition()){
                    GifRes gifRes = getAdapterItem(getAdapterPosition());
                    if (gifRes == null) {
                        return;
                    }

                    // If state is false and progress is 0 or more, the download is still running
                    // and the bar shows the progress value.
                    if (!result) {
                        gifRes.setDownloadState(1);
                        itemDownload.setVisibility(View.GONE);
                        itemProgress.setVisibility(View.VISIBLE);
                        itemProgress.setProgress(progress);
                    } else {
                        mBroadCast.unRegisterObserver(this);

                        // Same path rule as the receiver: fileDir plus fileName, or a hash of the
                        // URL when no name is given; with no fileDir the item's path and state are
                        // left unchanged.
                        String saveFileDir = intent.getStringExtra("fileDir");
                        if (!TextUtils.isEmpty(saveFileDir)) {
                            String saveFileName = intent.getStringExtra("fileName");
                            if (TextUtils.isEmpty(saveFileName)) {
                                saveFileName = StringUtils.hashKeyForExternal(url);
                            }

                            File rfile = new File(saveFileDir, saveFileName);
                            gifRes.setFilePath(rfile.getAbsolutePath());
                            gifRes.setDownloadState(0);
                            itemProgress.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receiver that passes each progress intent on to the observing holders and records finished
     * downloads in the database.
     */
    private class DownloadBroadcast extends BroadcastReceiver {

        private final Observable mObservable = new ChangedObservable();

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
        public void onReceive(Context context, Intent intent) {
            BMLogUtils.i("Receiver", "receive update broadcast.");
            if (intent != null) {
                // Observers get every intent first, including ones without a url, before the
                // database write below.
                mObservable.notifyObservers(intent);

                String url = intent.getStringExtra("url");
                if (url == null) {
                    return;
                }

                boolean downloadState = intent.getBooleanExtra("state", false);
                // Only successful downloads touch the database.
                if (downloadState) {
                    String saveFileDir = intent.getStringExtra("fileDir");
                    if (!TextUtils.isEmpty(saveFileDir)) {
                        String saveFileName = intent.getStringExtra("fileName");
                        if (TextUtils.isEmpty(saveFileName)) {
                            saveFileName = StringUtils.hashKeyForExternal(url);
                        }

                        File file = new File(saveFileDir, saveFileName);
                        GifSQLiteDBHelper dbHelper = GifSQLiteDBHelper.getInstance(context);
                        SQLiteDatabase database = dbHelper.getWritableDatabase();
                        if (database.isOpen()) {
                            // Rows are keyed by title, holding the escaped file name; the same
                            // escaped value is stored below, so later lookups match rows written
                            // here.
                            Cursor cursor = database.rawQuery("SELECT * FROM Gif_ResourceInfo WHERE title = ?", new String[]{GifSQLiteDBHelper.sqliteEscape(saveFileName)});
                            try {
                                ContentValues values = new ContentValues();
                                values.put("title", GifSQLiteDBHelper.sqliteEscape(saveFileName));
                                values.put("_data", GifSQLiteDBHelper.sqliteEscape(file.getAbsolutePath()));
                                values.put("download_state", 0);
                                Log.i("uup----", "cursor.getCount()---"+cursor.getCount());
                                // If a row exists it is marked downloaded with its new path;
                                // otherwise a new downloaded row is inserted.
                                if (cursor != null && cursor.getCount() > 0) {
                                    database.update("Gif_ResourceInfo", values, "(title=?)", new String[]{GifSQLiteDBHelper.sqliteEscape(saveFileName)});
                                } else {
                                	Log.i("uup----", "cursor.getCount()---"+cursor.getCount());
                                    database.insert("Gif_ResourceInfo", null, values);
                                }

                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                        }
                    }


                }
            }
        }

        /**
         * java.util.Observable delivers nothing unless setChanged was called, so this override
         * sets it before each notify and every broadcast reaches the observers.
         */
        private class ChangedObservable extends Observable {

            @Override
            public void notifyObservers(Object obj) {
                setChanged();
                super.notifyObservers(obj);
            }
        }
    }

}
