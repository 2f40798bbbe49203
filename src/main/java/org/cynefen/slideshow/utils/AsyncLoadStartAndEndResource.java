/*
 * Loads the bitmaps for a theme's start and end resources on a background thread and hands them to
 * a listener through a Handler. Image entries are decoded from assets or from a local directory.
 * Text entries are only looked up in the optional ImageLoader cache, under the theme name joined
 * with the text. Every bitmap obtained is cached and paired with its resource, and entries without
 * a bitmap are dropped. Threading of the callbacks matches AsyncBitmapsCrop3: start and failure
 * run on the worker thread, and success is posted.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.cynefen.slideshow.theme.ThemeFilterResourceRes;

public class AsyncLoadStartAndEndResource {
    public final Handler handler = new Handler();
    public Context context;
    public List<ThemeFilterResourceRes> filterResList;
    public OnAsyncLoadStartAndEndResourceListener listener;
    public boolean isAssetsRes = true;
    private boolean isCacheBmp = false;
    public String localSdPath = null;
    public String themeName = null;

    /**
     * isCache is unboxed when it is assigned, so null throws NullPointerException. When
     * isAssetsRes is false, localSdPath must be set or the run ends early.
     */
    public AsyncLoadStartAndEndResource(Context context, List<ThemeFilterResourceRes> filterResList, Boolean isCache, String name, boolean isAssetsRes, String localSdPath) {
        this.context = context;
        this.filterResList = filterResList;
        isCacheBmp = isCache;
        this.isAssetsRes = isAssetsRes;
        this.localSdPath = localSdPath;
        themeName = name;
    }

    public void setOnAsyncLoadStartAndEndResourceListener(OnAsyncLoadStartAndEndResourceListener listener) {
        this.listener = listener;
    }

    public void execute() {
        final ImageLoader imgLoader = isCacheBmp ? ImageLoader.getInstance() : null;
        new Thread(new Runnable() {
            public void run() {
                // Also returns early when files are to come from local storage but no directory
                // was given; success is posted with a null bitmap list and the unchanged input
                // list.
                if (filterResList == null || filterResList.size() <= 0 || (!isAssetsRes && localSdPath == null)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBitmapCropSuccess(null, filterResList);
                            }
                        }
                    });
                    return;
                }
                final List<Bitmap> croped = new ArrayList<Bitmap>();
                // Kept parallel to croped, so croped.get(i) belongs to resList.get(i).
                final List<ThemeFilterResourceRes> resList = new ArrayList<ThemeFilterResourceRes>();
                try {
                    if (listener != null) {
                        listener.onBitmapCropStart();
                    }
                    for (ThemeFilterResourceRes res : filterResList) {
                        // type 0: image file, type 1: text
                        String srcPath = null;
                        if (res.type == 0) {
                            if (isAssetsRes) {
                                srcPath = res.fileName;
                            } else {
                                // For example a localSdPath of "/x/theme" and a fileName of
                                // "a.png" give "/x/theme/a.png".
                                srcPath = localSdPath + File.separator + res.fileName;
                            }
                        } else if (res.type == 1) {
                            // Text entries are never decoded here, so they appear in the result
                            // only if a bitmap is already cached under this key. Entries of any
                            // other type get no key and are skipped.
                            srcPath = themeName + res.textStr;
                        }

                        Bitmap bmp = null;
                        if (srcPath != null && imgLoader != null && !imgLoader.isShutDown())
                            bmp = imgLoader.getImage(srcPath);
                        if (bmp == null || bmp.isRecycled()) {
                            if (res.type == 0) {
                                // Decode errors are caught per entry, so one bad file only drops
                                // that entry instead of failing the whole run.
                                try {
                                    if (isAssetsRes) {
                                        InputStream input = context.getAssets().open(srcPath);
                                        try {
                                            bmp = BitmapFactory.decodeStream(input);
                                        } finally {
                                            // The asset stream is closed even when decoding
                                            // throws.
                                            input.close();
                                        }
                                    } else {
                                        bmp = BitmapFactory.decodeFile(srcPath);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (bmp != null && !bmp.isRecycled()) {
                            // srcPath is non-null here, because a bitmap is only obtained when a
                            // key was built.
                            if (imgLoader != null && !imgLoader.isShutDown())
                                imgLoader.putImage(srcPath, bmp);
                            croped.add(bmp);
                            resList.add(res);
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBitmapCropSuccess(croped, resList);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached only by exceptions outside the per-entry catch. It recycles the
                    // bitmaps gathered so far and reports failure from the worker thread.
                    for (Bitmap temp : croped) {
                        if (temp != null && !temp.isRecycled()) {
                            temp.recycle();
                        }
                    }
                    if (listener != null) {
                        listener.onBitmapCropFaile();
                    }
                }
            }
        }).start();
    }

    public interface OnAsyncLoadStartAndEndResourceListener {
        public void onBitmapCropStart();

        public void onBitmapCropSuccess(List<Bitmap> croped, List<ThemeFilterResourceRes> resList);

        public void onBitmapCropFaile();
    }

}
