/*
 * Keeps the GIF table in step with two sources. init first seeds the table from a bundled JSON
 * asset on the caller's thread, then queues a background job that downloads the online sticker
 * list and merges it by uuid, whenever TimeUtils.isOverOneDay allows. The merge runs in one
 * transaction: it inserts new valid items, deletes items marked invalid and updates changed
 * download URLs. It then notifies the sync URI so cursor loaders query again.
 */
package com.cynefen.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cynefen.slideshow.content.Constants;
import com.cynefen.slideshow.utils.OkHttpUtils;
import com.cynefen.slideshow.utils.TimeUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.galmerix.lib.sysutillib.BMLogUtils;

public class GifLibrary {
    /**
     * One worker runs queued syncs one at a time, in the order they were submitted. Up to 1024 can
     * wait, and under AbortPolicy any further execute throws RejectedExecutionException.
     */
    private static final ExecutorService SINGLE_THREAD_POOL = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1024), new ThreadPoolExecutor.AbortPolicy());

    private static final String ONLINE_URL = "https://s1.gifsource.example/public/material/stickers/getGifStickersList";
    private static final String SUB_PATH = "/stickers/getGifStickersList";
    private static final String TAG = "GifLibrary";
    private static final String PREFERENCE_NAME = "last_load_online_gif_time";
    private static final String PREFERENCE_KEY = "new_time";

    public static void init(final Context context) {
        // Local seeding finishes on this thread before the online job is queued.
        initLocalResource(context);
        initOnlineResource(context);
    }

    private static void initLocalResource(final Context context) {
        try {
            InputStreamReader isr = new InputStreamReader(context.getAssets().open("gif/native_gif.json"));
            Gson gson = new Gson();
            GifResourceBean gifResourceBean = gson.fromJson(isr, GifResourceBean.class);
            isr.close();
            // Set even when the table is already seeded, so each init takes the count from the
            // asset file.
            Constants.ASSET_GIF_COUNT = gifResourceBean.getCount();

            SQLiteDatabase db = GifSQLiteDBHelper.getInstance(context).getWritableDatabase();
            if (db.isOpen()) {
                ContentValues cv = new ContentValues();
                Cursor cursor = db.query(GifSQLiteDBHelper.GIF_ONLINE_TABLE, null,
                        null, null, null, null, null);
                // Seeds only an empty table; once any row exists, changes to the asset list are
                // not applied.
                if (cursor == null || !cursor.moveToFirst()) {
                    // One ContentValues is reused: each put overwrites the previous row's value,
                    // and every row sets the same five keys.
                    for (GifResourceBean.DataBean stickerData : gifResourceBean.getData()) {
                        cv.put(Constants._ID, stickerData.getId());
                        cv.put(Constants.TITLE, stickerData.getName());
                        cv.put(Constants.DATA, stickerData.getUrl());
                        cv.put(Constants.DOWNLOAD_STATE, Constants.STATE_DOWNLOADED);
                        cv.put(Constants.FILE_TYPE, Constants.TYPE_ASSETS_FILE);
                        // insert returns -1 instead of throwing on a unique conflict, so a
                        // duplicate _data skips only that row.
                        db.insert(GifSQLiteDBHelper.GIF_ONLINE_TABLE, null, cv);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void initOnlineResource(final Context context) {
        SINGLE_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                // The time is saved only after a non-empty response is parsed without error. A
                // failed or empty fetch is therefore retried on the next init, not a day later.
                if (TimeUtils.isOverOneDay(context, PREFERENCE_NAME, PREFERENCE_KEY)) {
                    // Fetch the online gif sticker list
                    if (OkHttpUtils.checkConnection(context)) {
                        try {
                            String url = "https://stickers.example/magicvideomakersticker/get_all_products.php";
                            String response = OkHttpUtils.getSyncString(url);
                            if (!TextUtils.isEmpty(response)) {
                                BMLogUtils.i(TAG, response);
                                parseResponse(context, response);
                                TimeUtils.saveQueryTime(context, PREFERENCE_NAME, PREFERENCE_KEY);
                            }
                        } catch (Exception e) {
                            Log.i("uup----", "e---" + e);
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public static void parseResponse(Context context, String string) throws java.lang.IllegalStateException {
        // Class-level lock, so concurrent callers of parseResponse run their merges one at a time.
        synchronized (GifLibrary.class) {
            Gson gson = new Gson();
            PicsjoinGifBean picsjoinGifBean = gson.fromJson(string, PicsjoinGifBean.class);
            // A null parse or a status other than 1 leaves the table untouched and sends no
            // notification.
            if (picsjoinGifBean != null && picsjoinGifBean.getStatus() == 1) {
                insertOnlineGifInfoIntoDatabase(context, picsjoinGifBean);
                // Loaders of the GIF table reload with the new list.
                context.getContentResolver().notifyChange(GifSQLiteDBHelper.SYNC_ONLINE_GIF_SIGNAL_URI, null);
            }
        }
    }

    private static void insertOnlineGifInfoIntoDatabase(Context context, PicsjoinGifBean bean) {
        SQLiteDatabase db = GifSQLiteDBHelper.getInstance(context).getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = null;
            boolean needCompressDatabase = false;
            // All changes commit together; if any item throws, endTransaction rolls all of them
            // back.
            db.beginTransaction();
            try {
                Log.i("uup----", "---getPageSize--" + db.getPageSize());
                for (PicsjoinGifBean.GifStickersDataBean stickerData : bean.getGif_stickers_data()) {
                    // Closes the previous item's cursor before the variable is reused; the last
                    // cursor is closed in finally.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // 数据库根据唯一码_uuid验证数据的存在性
                    if (stickerData.getUniqid() != null) {
                        Log.i("uup----", "---dataBean.getUniqid()--" + stickerData.getUniqid());
                        cursor = db.rawQuery("SELECT * FROM " + GifSQLiteDBHelper.GIF_ONLINE_TABLE + " WHERE " + Constants.UUID + " = ?",
                                new String[]{stickerData.getUniqid()});
                    } else {
                        cursor = null;
                    }
                    // Items without a uuid cannot be matched, so they are skipped.
                    if (cursor == null) {
                        continue;
                    }
                    Log.i("uup----", "cursor-getCount--" + cursor.getCount() + "---parseInt--"
                            + Integer.parseInt(stickerData.getValid()));
                    ContentValues cv;
                    // An absent item that is already invalid matches none of the three branches.
                    // For example, a new uuid with valid "0" is neither inserted nor deleted.
                    if (cursor.getCount() <= 0 && Integer.parseInt(stickerData.getValid()) != 0) {
                        // 数据不存在，插入数据库
                        cv = new ContentValues();
                        cv.put(Constants.TITLE, stickerData.getName());
                        cv.put(Constants.DOWNLOAD_URL, stickerData.getUrl());
                        cv.put(Constants.ICON_URL, stickerData.getIcon_url());
                        cv.put(Constants.GROUP, stickerData.getGroup());
                        // parseInt throws NumberFormatException for a null or non-numeric value,
                        // which aborts and rolls back the whole merge.
                        cv.put(Constants.GROUP_SORT, Integer.parseInt(stickerData.getGroup_sort()));
                        cv.put(Constants.ADD_TIME, Integer.parseInt(stickerData.getAddtime()));
                        cv.put(Constants.VALID, Integer.parseInt(stickerData.getValid()));
                        cv.put(Constants.UUID, stickerData.getUniqid());
                        Log.i("ff--","getImage_url--"+stickerData.getImage_url());
                        cv.put(Constants.IMAGE_URL, stickerData.getImage_url());
                        db.insert(GifSQLiteDBHelper.GIF_ONLINE_TABLE, null, cv);
                    } else if (cursor.getCount() > 0 && Integer.parseInt(stickerData.getValid()) == 0) {
                        // 数据存在并且有效性为无效，删除数据库
                        db.delete(GifSQLiteDBHelper.GIF_ONLINE_TABLE, "(" + Constants.UUID + "=?)",
                                new String[]{stickerData.getUniqid()});
                        // Deleting leaves free pages in the database file, so a VACUUM is
                        // scheduled for after the commit.
                        needCompressDatabase = true;
                    } else if (cursor.getCount() > 0) {
                        // 数据存在，检测数据是否改变，改变则更新数据库
                        if (cursor.moveToFirst() && (!TextUtils.equals(
                                cursor.getString(cursor.getColumnIndex(Constants.DOWNLOAD_URL)), stickerData.getUrl()))) {
                            cv = new ContentValues(1);
                            cv.put(Constants.DOWNLOAD_URL, stickerData.getUrl());
                            db.update(GifSQLiteDBHelper.GIF_ONLINE_TABLE, cv, "(" + Constants.UUID + "=?)",
                                    new String[]{stickerData.getUniqid()});
                        }
                    }
                }
                // Not reached when an exception is thrown, so endTransaction rolls back instead of
                // committing.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown as the declared IllegalStateException. The background job's catch then
                // receives it and skips saving the query time.
                throw new IllegalStateException(e);
            } finally {
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (needCompressDatabase) {
                // Runs after endTransaction because SQLite rejects VACUUM inside an open
                // transaction.
                db.execSQL("VACUUM");
            }
        }
    }
}
