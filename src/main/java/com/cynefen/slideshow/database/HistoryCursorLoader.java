/*
 * Loads a download history list for a loader by joining two tables on their shared _data path and
 * ordering by the second table's id, newest first. It also provides static helpers that insert or
 * delete rows of Gif_HistoryInfo keyed by _data. Each returned cursor is watched by the loader's
 * own ForceLoadContentObserver and carries a fixed notification URI, so a change reported on that
 * URI makes a started loader reload.
 */
package com.cynefen.slideshow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.core.os.CancellationSignal;
import androidx.core.os.OperationCanceledException;
import androidx.loader.content.CursorLoader;

public class HistoryCursorLoader extends CursorLoader {

    /**
     * Notification URI set on every history cursor; a content resolver change notification on it
     * reaches mObserver and forces a reload.
     */
    private static final Uri SYNC_GIF_HISTORY_SIGNAL_URI = Uri.parse("content://" + "com.qualano.videoeffect.magicfx.gif.history" + "/SYNC_SIGNAL");

    private String mOriginalTable, mTargetTable;
    
    private String[] mTargetColumns;

    public HistoryCursorLoader(Context context, Uri uri, String originalTable, String targetTable, String[] projection, String[] targetColumns, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mOriginalTable = originalTable;
        mTargetTable = targetTable;
        mTargetColumns = targetColumns;
    }

    @Override
    public Cursor loadInBackground() {
        // Checked under the lock that also guards mCancellationSignal, so a cancel arriving before
        // the query starts ends the load with OperationCanceledException instead of running it.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            mCancellationSignal = new CancellationSignal();
        }
        try {
            StringBuilder sb = new StringBuilder();
            // With tables A and B this builds SELECT
            // title,A._data,download_state,file_type,url,icon_url FROM A INNER JOIN B ON
            // A._data=B._data ORDER BY B.id DESC, so only paths present in both tables appear;
            // each unqualified column must exist in just one of the two tables or SQLite rejects
            // it as ambiguous.
            sb.append("SELECT ").append("title")
                    .append(",").append(getOriginalTable()).append("._data").append(",").append("download_state")
                    .append(",").append("file_type")
                    .append(",").append("url")
                    .append(",").append("icon_url")
                    .append( " FROM ").append(getOriginalTable()).append(" INNER JOIN ").append(getTargetTable()).append(" ON ")
                    .append(getOriginalTable()).append("._data").append("=").append(getTargetTable()).append("._data")
                    .append(" ORDER BY ").append(getTargetTable()).append(".")
                    .append("id").append(" DESC");
            Cursor cursor = GifSQLiteDBHelper.getInstance(getContext()).getReadableDatabase()
                    .rawQuery(sb.toString(), null);

            if (cursor != null) {
                // Ensure the cursor window is filled.
                cursor.getCount();
                // Registering the loader's observer makes a content change reported for this
                // cursor force a new load.
                cursor.registerContentObserver(mObserver);
                cursor.setNotificationUri(getContext().getContentResolver(), SYNC_GIF_HISTORY_SIGNAL_URI);
            }
            return cursor;
        } catch (Exception e) {
           throw e;
        } finally {
            // Cleared in finally so the signal is dropped whether the query returns or throws.
            synchronized (HistoryCursorLoader.this) {
                mCancellationSignal = null;
            }
        }
    }

    final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    CancellationSignal mCancellationSignal;

    public String getOriginalTable() {
        return mOriginalTable;
    }

    public String getTargetTable() {
        return mTargetTable;
    }

    public String[] getTargetColumns() {
        return mTargetColumns;
    }

    public static void notifyChange(Context context) {
        if (context != null) {
            context.getContentResolver();
        }
    }

    /**插入或更新历史数据*/
    public static void updateHistory(Context context, String data) {
        SQLiteDatabase db = GifSQLiteDBHelper.getInstance(context).getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues(1);
            values.put("_data", data);
            // replace inserts the row, first deleting any existing row it conflicts with under a
            // unique constraint, and returns the new row id or -1 on error, so only a successful
            // write reaches notifyChange.
            long rs = db.replace("Gif_HistoryInfo", null, values);
            if (rs > 0) {
                notifyChange(context);
            }
        }
    }
    
    public static void deleteHistory(Context context, String data) {
        SQLiteDatabase db = GifSQLiteDBHelper.getInstance(context).getWritableDatabase();
        if (db.isOpen()) {
            // The path is bound as an argument; delete returns the number of removed rows, so
            // nothing is notified when no row matched.
            int rs = db.delete("Gif_HistoryInfo", "(" + "_data" + "=?)", new String[] { data });
            if (rs > 0) {
                notifyChange(context);
            }
        }
    }
    
}
