/*
 * Builds one display bitmap per slide image on a background thread and hands the list to a
 * listener through a Handler. execute() checks the optional ImageLoader cache for a filtered
 * bitmap and then an unfiltered one. On a miss it calls getImage, which decodes a prepared temp
 * file, or else samples, rotates, frames and squares the source image. A GPU filter is then
 * applied, and when saving is on, icons are drawn and the newly built bitmaps are queued for
 * saving as PNG. onBitmapCropStart and onBitmapCropFaile run on the worker thread, while success
 * and saving are posted to the Handler's thread.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galmerix.instafilter.GPUFilter;
import org.galmerix.instafilter.resource.GPUFilterRes;
import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.filter.cpu.normal.FastBlurFilter;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.cynefen.slideshow.border.WBBorderRes;
import org.cynefen.slideshow.border.WBBorderUtils;
import org.cynefen.slideshow.save.VideoParam;

public class AsyncBitmapsCrop3 {
    public final static boolean DEBUG = false;
    /**
     * Created with the thread that constructs this object, so that thread needs a Looper, and
     * every posted callback runs there rather than on the worker thread.
     */
    public final Handler handler = new Handler();
    public Context context;
    public List<VideoImageRes> imgRes;
    public OnBitmapCropListener listener;
    public boolean isSaveBitmap = false;
    private boolean isCacheBmp = false;
    /**
     * Bound passed to BMBitmapUtil.sampeZoomFromFile, and also the side length of the square
     * canvas used when an image must be made square.
     */
    private int maxSize;

    /**
     * isCache is unboxed when it is assigned, so passing null throws NullPointerException.
     */
    public AsyncBitmapsCrop3(Context context, List<VideoImageRes> imgRes, int maxSize, boolean isSaveBitmap, Boolean isCache) {
        this.context = context;
        this.imgRes = imgRes;
        this.maxSize = maxSize;
        this.isSaveBitmap = isSaveBitmap;
        isCacheBmp = isCache;
    }

    /**
     * Convenience entry point that builds the task, attaches the listener and starts it in one
     * call.
     */
    public static void AsyncBitmapCropExecute(Context context, List<VideoImageRes> imgRes, int maxSize, boolean isSaveBitmap, OnBitmapCropListener listener, Boolean isCache) {
        AsyncBitmapsCrop3 task = new AsyncBitmapsCrop3(context, imgRes, maxSize, isSaveBitmap, isCache);
        task.setOnBitmapCropListener(listener);
        task.execute();
    }

    public void setOnBitmapCropListener(OnBitmapCropListener listener) {
        this.listener = listener;
    }

    public void execute() {
        // The cache singleton is only used when caching was requested, and each access below also
        // checks isShutDown, so a shut-down loader is simply bypassed.
        final ImageLoader imgLoader = isCacheBmp ? ImageLoader.getInstance() : null;
        new Thread(new Runnable() {
            public void run() {
                // For a null or empty list, success is posted with a null bitmap list and
                // onBitmapCropStart is never called.
                if (imgRes == null || imgRes.size() <= 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBitmapCropSuccess(null, imgRes);
                            }
                        }
                    });
                    return;
                }
                // Bitmaps are added in imgRes order, but an entry whose bitmap cannot be obtained
                // adds nothing, so positions in croped may not match positions in imgRes.
                final ArrayList<Bitmap> croped = new ArrayList<>();
                try {
                    // Called directly on the worker thread, not through the handler.
                    if (listener != null) {
                        listener.onBitmapCropStart();
                    }

                    // Left holding the crop path of the last image built in this run, and used
                    // only to derive sPath for saving.
                    String savePath = null;

                    // Both maps use the same crop-path keys and are handed together to
                    // SaveMoreToSD.saveMoreImage, with noRecyleBmp marking each of those entries
                    // "NoRecycle".
                    final HashMap<String, Bitmap> needSaveBmp = new HashMap<String, Bitmap>();
                    final HashMap<String, String> noRecyleBmp = new HashMap<String, String>();
                    for (VideoImageRes res : imgRes) {
                        Bitmap bmp = null;
                        // First lookup uses the filtered temp key. A hit is put back into the
                        // cache and used as is, and continue skips filtering and icon creation for
                        // that entry.
                        if (imgLoader != null && !imgLoader.isShutDown())
                            bmp = imgLoader.getImage(res.getTmpSdFilterPath());
                        if (bmp != null && !bmp.isRecycled()) {
                            if (imgLoader != null && !imgLoader.isShutDown())
                                imgLoader.putImage(res.getTmpSdFilterPath(), bmp);
                            croped.add(bmp);
                            continue;
                        }
                        // Second lookup uses the unfiltered crop key. Only a miss here triggers
                        // getImage and records the result for saving.
                        if (imgLoader != null && !imgLoader.isShutDown())
                            bmp = imgLoader.getImage(res.cropTmpSdPath());
                        if (bmp == null || bmp.isRecycled()) {
                            if (DEBUG)
                                System.currentTimeMillis();
                            bmp = getImage(res);
                            if (DEBUG)
                                System.currentTimeMillis();
                            if (bmp != null && !bmp.isRecycled()) {
                                String path = res.cropTmpSdPath();
                                needSaveBmp.put(path, bmp); //for savebitmap
                                noRecyleBmp.put(path, "NoRecycle");// for savebitmap
                                savePath = path;
                            }
                        }
                        // bmp is now either a cached or a freshly built unfiltered bitmap, and it
                        // is cached under its crop key before any filter is applied.
                        if (bmp != null && !bmp.isRecycled()) {
                            if (imgLoader != null && !imgLoader.isShutDown())
                                imgLoader.putImage(res.cropTmpSdPath(), bmp);
                            GPUFilterRes filterRes = res.getFilterRes();
                            if (filterRes != null && filterRes.getFilterType() != GPUFilterType.NOFILTER) {
                                if (DEBUG)
                                    System.currentTimeMillis();
                                Bitmap filterBmp = GPUFilter.filterForType(context, bmp, filterRes.getFilterType());
                                if (DEBUG)
                                    System.currentTimeMillis();
                                // If the filter yields nothing usable, the unfiltered bitmap is
                                // shown instead, and nothing is cached under the filter key
                                // because filterBmp == bmp.
                                if (filterBmp == null || filterBmp.isRecycled())
                                    filterBmp = bmp;
                                croped.add(filterBmp);
                                if (filterBmp != bmp) {
                                    if (imgLoader != null && !imgLoader.isShutDown())
                                        imgLoader.putImage(res.cropTmpFilterPath(), filterBmp);
                                }
                            } else {
                                croped.add(bmp);
                            }
                        }
                        if (isSaveBitmap) {
                            if (!res.isHaveIcon() && bmp != null && !bmp.isRecycled()) {
                                // The icon is a fixed ImageIconSize square drawn from the
                                // unfiltered bitmap with no aspect correction, so an 800x600 image
                                // is squeezed horizontally to fit.
                                Bitmap icon = Bitmap.createBitmap(VideoParam.ImageIconSize, VideoParam.ImageIconSize, Bitmap.Config.ARGB_4444);
                                Canvas canvas = new Canvas(icon);
                                canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, VideoParam.ImageIconSize, VideoParam.ImageIconSize), null);
                                res.setIcon(icon);
                            }
                        }
                    }

                    // Posted before the save task below; both go through the same handler, so the
                    // listener receives the bitmaps before saving starts on that thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onBitmapCropSuccess(croped, imgRes);
                            }
                        }
                    });

                    if (isSaveBitmap) {
                        if (needSaveBmp.size() > 0 && imgRes != null) {
                            // needSaveBmp is non-empty only if savePath was set, so lastIndexOf
                            // finds the path's last separator; for example "a/b/c.png" gives
                            // "a/b".
                            final String sPath = savePath.substring(0, savePath.lastIndexOf(File.separator));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Saving runs on the handler's thread, and its exceptions are
                                    // only printed, so a failed save does not reach the listener.
                                    try {
                                        SaveMoreToSD.saveMoreImage(context.getApplicationContext(), sPath, needSaveBmp, Bitmap.CompressFormat.PNG, null, noRecyleBmp);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Recycles every bitmap collected so far, including ones taken from the cache,
                    // then reports failure directly from the worker thread.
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

    /**
     * An existing temp file wins and is decoded without rotation, border or squaring; if that
     * decode throws, null is returned with no fallback to the original image.
     */
    public Bitmap getImage(VideoImageRes res) {
        if (res == null)
            return null;
        String newPath = res.getTmpSdPath();
        if (newPath != null) {
            File file = new File(newPath);
            if (file.exists()) {
                try {
                    Bitmap tmpRet = BitmapFactory.decodeFile(newPath);
                    return tmpRet;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        String path = res.getImagePath();
        int angle = res.getRotate();
        if (path == null)
            return null;
        Bitmap tmpRet = BMBitmapUtil.sampeZoomFromFile(path, maxSize);
        if (tmpRet == null)
            return null;
        if (angle != 0) {
            Matrix matrix = new Matrix();
            int srcWidth = tmpRet.getWidth();
            int srcHeight = tmpRet.getHeight();
            matrix.setRotate(angle);
            // Rotating by the matrix swaps the sides for quarter turns, for example 400x300 at 90
            // degrees becomes 300x400. The sampled bitmap is recycled only if a new one was
            // returned.
            Bitmap target = Bitmap.createBitmap(tmpRet, 0, 0, srcWidth, srcHeight, matrix, true);
            if (tmpRet != target && tmpRet != null && !tmpRet.isRecycled()) {
                tmpRet.recycle();
            }
            tmpRet = target;
        }
        // draw border
        WBBorderRes borderRes = res.getBorderRes();
        if (borderRes != null) {
            Bitmap tmpFrameRet = null;
            if (borderRes.getBorderType() != null && borderRes.getBorderType() == WBBorderRes.BorderType.IMAGE) {
                tmpFrameRet = borderRes.getLocalImageBitmap();
            } else {
                tmpFrameRet = WBBorderUtils.processNinePathBorderOuter(context, tmpRet.getWidth(), tmpRet.getHeight(), borderRes, null);
            }
            Matrix matrix = new Matrix();
            // Stretches the frame to the photo's size on each axis independently, for example a
            // 1000x1000 frame over a 500x250 photo scales by 0.5 and 0.25.
            matrix.postScale(((float) tmpRet.getWidth()) / (float) tmpFrameRet.getWidth(), ((float) tmpRet.getHeight()) / (float) tmpFrameRet.getHeight());
            Bitmap target = Bitmap.createBitmap(tmpRet.getWidth(), tmpRet.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            canvas.drawBitmap(tmpFrameRet, matrix, null);
            // The frame bitmap is recycled once drawn, even when it came from
            // borderRes.getLocalImageBitmap().
            if (tmpFrameRet != null && !tmpFrameRet.isRecycled()) {
                tmpFrameRet.recycle();
            }
            Rect destSrcRect = new Rect(0, 0, tmpRet.getWidth(), tmpRet.getHeight());
            Paint destPaint = new Paint();
            destPaint.setAntiAlias(true);
            // With DST_ATOP the result keeps the photo's coverage. The frame already on the canvas
            // stays on top, and the photo shows through where the frame is transparent.
            destPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawBitmap(tmpRet, null, destSrcRect, destPaint);
            tmpRet.recycle();
            tmpRet = target;
        }
        // Only non-square images are padded. The canvas is maxSize square whatever the image size,
        // and the image is centred on it.
        if (res.isNeedBeSquare() && tmpRet != null && !tmpRet.isRecycled()) {
            boolean needBeSquare = tmpRet.getHeight() != tmpRet.getWidth();
            if (needBeSquare) {
                Bitmap target = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(target);
                if (res.isBlurBg()) {
                    // The blur works on at most 200x200 pixels and is then stretched; for example
                    // with maxSize 1080 the blurred tile is scaled by 5.4 to fill the background.
                    int blurBmpSize = 200;
                    if (target.getWidth() < blurBmpSize) {
                        blurBmpSize = target.getWidth();
                    }
                    if (target.getHeight() < blurBmpSize) {
                        blurBmpSize = target.getHeight();
                    }
                    Bitmap blurableBmp = Bitmap.createBitmap(blurBmpSize, blurBmpSize, Bitmap.Config.ARGB_8888);
                    Canvas temp_canvas = new Canvas(blurableBmp);
                    // centered square crop of the source for the blurred background
                    Rect tempSrcRect = new Rect(0, (tmpRet.getHeight() - tmpRet.getWidth()) / 2, tmpRet.getWidth(), (tmpRet.getHeight() + tmpRet.getWidth()) / 2);
                    if (tmpRet.getWidth() > tmpRet.getHeight()) {
                        // For landscape the band is horizontal instead; for example 1000x600 gives
                        // (200,0,800,600).
                        tempSrcRect = new Rect((tmpRet.getWidth() - tmpRet.getHeight()) / 2, 0, (tmpRet.getWidth() + tmpRet.getHeight()) / 2, tmpRet.getHeight());
                    }
                    temp_canvas.drawBitmap(tmpRet, tempSrcRect, new Rect(0, 0, blurBmpSize, blurBmpSize), null);
                    if (DEBUG)
                        System.currentTimeMillis();
                    Bitmap tempBmp = FastBlurFilter.blur(blurableBmp, 16, true);
                    if (DEBUG)
                        System.currentTimeMillis();
                    // If the blur returns nothing, the background is left transparent.
                    if (tempBmp != null && !tempBmp.isRecycled()) {
                        canvas.drawBitmap(tempBmp, new Rect(0, 0, blurBmpSize, blurBmpSize), new Rect(0, 0, maxSize, maxSize), null);
                        tempBmp.recycle();
                    }
                } else {
                    canvas.drawColor(res.getBgColor());
                }
                // Centring offsets; for example maxSize 1080 with a 1080x720 image draws at
                // (0,180).
                canvas.drawBitmap(tmpRet, (maxSize - tmpRet.getWidth()) / 2, (maxSize - tmpRet.getHeight()) / 2, null);
                if (tmpRet != null) {
                    if (!tmpRet.isRecycled())
                        tmpRet.recycle();
                }
                tmpRet = target;
            }
        }
        return tmpRet;
    }

    /**
     * onBitmapCropStart and onBitmapCropFaile are invoked on the worker thread, and
     * onBitmapCropSuccess on the handler's thread.
     */
    public interface OnBitmapCropListener {
        public void onBitmapCropStart();

        public void onBitmapCropSuccess(List<Bitmap> croped, List<VideoImageRes> imgRes);

        public void onBitmapCropFaile();
    }

}
