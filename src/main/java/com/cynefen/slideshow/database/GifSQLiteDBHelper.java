/*
 * Owns the GIF database: a single shared helper instance, the schemas of the online resource table
 * and the history table, a URI used to signal sync changes, and a helper that escapes quotes for
 * SQL literals.
 */
package com.cynefen.slideshow.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class GifSQLiteDBHelper extends SQLiteOpenHelper {
    private static final String GIF_DB_NAME = "GifDatabase.db";

    public static final String GIF_ONLINE_TABLE = "Gif_ResourceInfo";

    public static final String GIF_HISTORY_TABLE = "Gif_HistoryInfo";

    private static final int DATABASE_VERSION = 4;

    /**
     * volatile lets the double-checked creation in getInstance hand a fully built helper to other
     * threads.
     */
    private static volatile GifSQLiteDBHelper instance;

    /**
     * Only the first call's context is used; later calls return the same helper whatever context
     * they pass.
     */
    public static GifSQLiteDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GifSQLiteDBHelper.class) {
                if (instance == null) {
                    instance = new GifSQLiteDBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * GifLibrary notifies this URI after a merge, and SelfGifStoreActivity passes it to its
     * loader.
     */
    public static final Uri SYNC_ONLINE_GIF_SIGNAL_URI = Uri.parse("content://"
            + "com.qualano.videoeffect.magicfx.gif" + ".online/" + "SYNC_SIGNAL");

    public GifSQLiteDBHelper(Context context) {
        super(context, GIF_DB_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraints on _data, url, icon_url and _uuid make a conflicting insert fail
        // for that row. download_state defaults to 2 and file_type to 1, matching
        // STATE_NOT_DOWNLOAD and TYPE_EXTERNAL_FILE.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + GIF_ONLINE_TABLE + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "_id INTEGER, "
                + "title TEXT NOT NULL, " + "_data TEXT UNIQUE, "
                + "url TEXT UNIQUE, " + "icon_url TEXT UNIQUE, "
                + "_group TEXT, " + "group_sort INTEGER, "
                + "add_time INTEGER DEFAULT 0, " + "valid INTEGER DEFAULT 1, "
                + "download_state INTEGER DEFAULT 2, "
                + "file_type INTEGER DEFAULT 1, " + "_uuid TEXT UNIQUE," + "image_url TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + GIF_HISTORY_TABLE + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_data TEXT UNIQUE) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db.getVersion() < DATABASE_VERSION) {
            db.setVersion(DATABASE_VERSION);
            // Only the online table is dropped; the history table survives because onCreate uses
            // IF NOT EXISTS. The empty online table is then seeded again from assets on the next
            // GifLibrary.init.
            db.execSQL("DROP TABLE IF EXISTS " + GIF_ONLINE_TABLE);
            onCreate(db);
        }
    }

    public static String sqliteEscape(String keyWord) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
        // it's becomes it''s. A null argument throws NullPointerException.
        keyWord = keyWord.replace("'", "''");
        return keyWord;
    }
}
