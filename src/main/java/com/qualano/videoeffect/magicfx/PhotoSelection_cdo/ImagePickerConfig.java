package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.content.Context;

/**
 * Options of the gallery picker. Mode 1 picks a single image, mode 2 (the picker's mode) toggles
 * several up to the limit.
 */
public class ImagePickerConfig {

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTIPLE = 2;

    private Context context;
    private int mode = MODE_MULTIPLE;
    private int limit;
    private boolean folderMode;
    private boolean returnAfterFirst;

    public ImagePickerConfig(Context context) {
        this.context = context;
    }

    public int getMode() {
        return this.mode;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isFolderMode() {
        return this.folderMode;
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
    }

    /**
     * Read only in single mode, where the first pick closes the picker.
     */
    public boolean isReturnAfterFirst() {
        return this.returnAfterFirst;
    }

    public void setReturnAfterFirst(boolean returnAfterFirst) {
        this.returnAfterFirst = returnAfterFirst;
    }
}
