/*
 * Shared column names, state codes and grid sizes for the GIF table that GifSQLiteDBHelper creates
 * and GifLibrary fills.
 */
package com.cynefen.slideshow.content;

public class Constants {
    public static final int SPAN_COUNT = 3;

    public static final int PIP_SPAN_COUNT = 2;

    /**
     * Not final: GifLibrary.initLocalResource overwrites it with the count from the bundled asset
     * list.
     */
    public static int ASSET_GIF_COUNT = 0;

    public static final String _ID = "_id";

    public static final String DATA = "_data";

    public static final String GROUP = "_group";

    public static final String GROUP_SORT = "group_sort";

    /**
     * Holds one of the STATE_ codes below; the table defaults this column to 2, meaning not
     * downloaded.
     */
    public static final String DOWNLOAD_STATE = "download_state";

    // 0 assets, 1 external file
    public static final String FILE_TYPE = "file_type";

    public static final String GIPHY = "GIPHY";

    public static final String VALID = "valid";

    public static final String UUID = "_uuid";

    public static final String ADD_TIME = "add_time";

    // Downloaded
    public static final int STATE_DOWNLOADED = 0;

    // Downloading
    public static final int STATE_DOWNLOADING = 1;

    // Not download
    public static final int STATE_NOT_DOWNLOAD = 2;

    /**
     * Stored in file_type. Asset-seeded rows get 0, while the table default is 1.
     */
    public static final int TYPE_ASSETS_FILE = 0;

    public static final int TYPE_EXTERNAL_FILE = 1;

    public static final String LOCKED = "locked";

    /**
     * Autoincrement primary key, separate from _id, which holds the asset item's own id.
     */
    public static final String ID = "id";

    public static final String TITLE = "title";

    /**
     * Stored in the url column, so the key name differs from the constant's name.
     */
    public static final String DOWNLOAD_URL = "url";

    public static final String ICON_URL = "icon_url";

    public static final String IMAGE_URL = "image_url";

    public static final String CONFIG = "config.json";
}
