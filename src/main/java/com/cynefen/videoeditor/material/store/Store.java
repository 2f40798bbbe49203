package com.cynefen.videoeditor.material.store;

import android.content.Context;

import com.cynefen.slideshow.utils.StringUtils;

import java.io.File;

/**
 * A downloadable material store: a folder of its own under the app's store root and the name of
 * its config. Tasks for a download are looked up by {@link #key(String)} of its URL.
 */
public abstract class Store {

    protected Context context;
    protected File dir;
    protected String config;

    public Store(Context context, File dir, String config) {
        this.context = context;
        this.dir = dir;
        this.config = config;
        dir.mkdirs();
    }

    public static String key(String url) {
        return StringUtils.hashKeyForExternal(url);
    }

    public abstract void save();

    public abstract void delete();

    public abstract String getSPKey();
}
