/*
 * Manages the GIF sticker folder at .studiocloud/<package>/gif/ on external storage. save hands a
 * group's zip URL to MultipleTaskUtil together with a .tmp path, a .zip path and this folder.
 * isGIFDownloading asks the same utility whether that URL is in progress, and isGIFExits checks
 * for a folder named after the group.
 */
package com.cynefen.videoeditor.material.store.gif;

import android.content.Context;
import android.os.Environment;

import com.cynefen.videoeditor.material.store.Store;
import com.cynefen.videoeditor.material.util.multi.MultipleTaskUtil;
import com.cynefen.videoeditor.material.util.multi.TaskCallback;

import java.io.File;

import org.cynefen.lib.filter.gpu.gifsticker.PlusGifRes;

/**
 * The GIF sticker groups downloaded as zips, each unpacked into a folder named after the group,
 * as MagicStore does for magic effects.
 */
public class GIFStore extends Store {

    public static final String CONFIG = "gif.config";
    public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.studiocloud/";
    private String dirStorePath;

    public GIFStore(Context context) {
        super(context, new File(DIR + context.getPackageName() + "/gif/"), CONFIG);
        // Same path as the folder passed to the superclass, kept with its trailing slash so file
        // names can be appended directly.
        dirStorePath = DIR + context.getPackageName() + "/gif/";
    }

    public String getDirStorePath() {
        return dirStorePath;
    }

    public void save(PlusGifRes res, TaskCallback callback, Context context) {
        if (res != null) {
            // For a group named "hearts" the paths are .../gif/hearts.tmp and .../gif/hearts.zip;
            // a null group starts nothing.
            String tmpPath = dirStorePath + res.getName() + ".tmp";
            String zipPath = dirStorePath + res.getName() + ".zip";
            MultipleTaskUtil.getInstance().startZipTask(true, context, res.getZipUrl(), tmpPath, zipPath, dirStorePath, callback);
        }
    }

    @Override
    public void save() {

    }

    @Override
    public void delete() {

    }

    public void configCallback(TaskCallback callback, String path) {
        MultipleTaskUtil.getInstance().configCallback(callback, path);
    }

    public boolean isGIFDownloading(PlusGifRes res) {
        // The download is identified by its zip URL, the same one save passes to MultipleTaskUtil,
        // so a null group reads as not downloading.
        return res != null && MultipleTaskUtil.getInstance().isTaskDownloading(res.getZipUrl());
    }

    public boolean isGIFExits(PlusGifRes res) {
        File file = new File(dirStorePath + res.getName());
        return file.exists() && file.isDirectory();
    }

    @Override
    public String getSPKey() {
        return "key_gif_store";
    }
}
