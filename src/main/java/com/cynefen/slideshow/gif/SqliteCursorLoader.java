/*
 * Loads rows from one SQLite table through a supplied SQLiteOpenHelper, optionally preceded by
 * rows that the standard CursorLoader query returns for a content URI, and hands back a single
 * cursor. Query parts come from the CursorLoader settings plus a table and GROUP BY kept here.
 * When a notification URI is given, a change reported on it makes a started loader reload.
 */
package com.cynefen.slideshow.gif;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.core.os.OperationCanceledException;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class SqliteCursorLoader extends CursorLoader {

    private String mTable;

    private String mGroupBy;

    public SqliteCursorLoader(Context context, Uri uri, String table, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String sortOrder, Uri notificationURI, SQLiteOpenHelper helper) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.mTable = table;
        this.mGroupBy = groupBy;
        mNotificationUri = notificationURI;
        mHelper = helper;
    }

    public SqliteCursorLoader(Context context, String table, String[] projection, String selection, String[] selectionArgs,
            String groupBy, String sortOrder, Uri notificationURI, SQLiteOpenHelper helper) {
        // Variant without a content URI, so loadInBackground skips the provider query and returns
        // only the table cursor.
        super(context, null, projection, selection, selectionArgs, sortOrder);
        this.mTable = table;
        this.mGroupBy = groupBy;
        mNotificationUri = notificationURI;
        mHelper = helper;
    }

    private final Uri mNotificationUri;

    private final SQLiteOpenHelper mHelper;

    @Override
    public Cursor loadInBackground() {

        Uri uri = getUri();
        Cursor cursor = null;
        Cursor supercur = null;
        if (uri != null) {
            // The inherited load queries the content resolver with the same projection, selection,
            // arguments and sort order.
            supercur = super.loadInBackground();
        }

        // Checked after the provider query so its cursor can be closed before the cancel exception
        // leaves the method.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                if (supercur != null) {
                    supercur.close();
                }
                throw new OperationCanceledException();
            }
        }
        SQLiteDatabase db = null;
        try {
            db = mHelper.getReadableDatabase();
            // Arguments map to table, columns, selection, selection arguments, GROUP BY, HAVING
            // (none) and ORDER BY.
            cursor = db.query(getTable(), getProjection(), getSelection(), getSelectionArgs(), getGroup(), null, getSortOrder());
            if (cursor != null && !cursor.isClosed()) {
                // Ensure the cursor window is filled
                cursor.getCount();
                cursor.registerContentObserver(mObserver);
                // A change notified on this URI reloads the loader.
                if (mNotificationUri != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), mNotificationUri);
                }
            }

            if (supercur == null) {
                return cursor;
            } else {
                // For example, 3 provider rows and 2 table rows give a 5-row cursor with the
                // provider rows first; each part is sorted on its own, not across both.
                return new MergeCursor(new Cursor[] { supercur, cursor });
            }
        } catch (RuntimeException e) {
            if (cursor != null) {
                cursor.close();
            }
            if (supercur != null) {
                supercur.close();
            }
            throw e;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
    }

    public String getTable() {
        return mTable;
    }

    public String getGroup() {
        return mGroupBy;
    }

    final Loader<Cursor>.ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

}
