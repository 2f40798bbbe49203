/*
 * Loads slide bitmaps on a fixed thread pool, caches them in a memory-bounded LRU cache keyed by
 * file path, and reports each result to a listener through a Handler. Callers get the shared
 * loader from getInstance and call loadImage, which either returns a cached bitmap at once or
 * queues an ImageRequest. addImageRequest and removeImageRequest feed dispatch, which hands queued
 * requests to idle pool threads; each worker decodes a plain file or asset, or builds a processed
 * slide through getImage(Context, VideoImageRes) and addFilter, caches the result and posts it to
 * an ImageHandler. handleMessage removes the finished request, which dispatches the next ones, and
 * then calls the listener. shutdownThumbLoder tears down the pool, cache and lists and clears the
 * singleton.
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
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.collection.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.galmerix.instafilter.GPUFilter;
import org.galmerix.instafilter.resource.GPUFilterRes;
import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.filter.cpu.normal.FastBlurFilter;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.cynefen.slideshow.border.WBBorderRes;
import org.cynefen.slideshow.border.WBBorderUtils;
import org.cynefen.slideshow.save.VideoParam;

public class ImageLoader {
    public static final boolean DEBUG = false;

    /**
     * Created eagerly when the class loads; getInstance builds a new loader only after
     * shutdownThumbLoder has set this to null.
     */
    private static ImageLoader mInstance = new ImageLoader();
    /**
     * Set once by shutdownThumbLoder and never reset on this instance.
     */
    private boolean isShutDown = false;
    /**
     * Requests waiting or running, in arrival order; a request stays here until its ImageHandler
     * calls removeImageRequest, and addImageRequest moves a repeated request to the end.
     */
    private ArrayList<ImageRequest> mImagesList = new ArrayList<>();
    private int mMaxCacheNum = 50;
    private LruCache<String, Bitmap> mMemoryCache = null;
    /**
     * Requests whose worker has started; execute skips any request found here so the same load is
     * not submitted twice while it runs, and dispatch clears it when no thread is active.
     */
    public ArrayList<ImageRequest> mOnLoadingList = new ArrayList<>();
    private ThreadPoolExecutor mThreadPool = null;
    /**
     * Width passed to the sampled decode in getImage and the side of the square canvas built there
     * for isNeedBeSquare slides.
     */
    private int mThumbBitmapWidth;
    /**
     * True once dispatch has run; addImageRequest dispatches only while this is false, and it
     * returns to false when the queue empties or clearCache runs.
     */
    private boolean onDispath;

    /**
     * With fewer than four cores the pool still gets four threads, so 2 cores give 4 threads and 8
     * cores give 8; a fixed pool makes the core pool size equal to that count, which dispatch uses
     * as its capacity.
     */
    private ImageLoader() {
        this.mThumbBitmapWidth = VideoParam.VIDEO_WIDTH;
        this.onDispath = false;
        int processors = Runtime.getRuntime().availableProcessors();
        if (processors < 4) {
            processors = 4;
        }
        this.mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(processors);
        try {
            // Cache size in KB: a quarter of the maximum heap
            this.mMemoryCache = new LruCache<String, Bitmap>(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 4) {
                // Sizes are counted in KB to match the limit, for example a 1080x1080 ARGB_8888
                // bitmap has 4320 row bytes, so 4320*1080/1024 = 4556 KB; integer division counts
                // a bitmap under 1 KB as zero.
                @Override
                public int sizeOf(String key, Bitmap value) {
                    return (value.getRowBytes() * value.getHeight()) / 1024;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Forgets queued and running requests and evicts every cached bitmap without recycling it; the
     * pool keeps running, so workers already submitted still finish and post their results.
     */
    public void clearCache() {
        if (this.mImagesList != null) {
            this.mImagesList.clear();
        }
        if (this.mOnLoadingList != null) {
            this.mOnLoadingList.clear();
        }
        if (this.mMemoryCache != null) {
            this.mMemoryCache.evictAll();
        }
        this.onDispath = false;
    }

    /**
     * shutdownNow interrupts running workers, and each field is nulled so that workers still
     * running see null lists, which is why they test mOnLoadingList before touching it; the next
     * getInstance call then builds a fresh loader.
     */
    public void shutdownThumbLoder() {
        if (!this.isShutDown) {
            this.isShutDown = true;
            if (this.mThreadPool != null) {
                try {
                    this.mThreadPool.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.mThreadPool = null;
                }
            }
            if (this.mMemoryCache != null) {
                this.mMemoryCache.evictAll();
                this.mMemoryCache = null;
            }
            if (this.mImagesList != null) {
                this.mImagesList.clear();
                this.mImagesList = null;
            }
            if (this.mOnLoadingList != null) {
                this.mOnLoadingList.clear();
                this.mOnLoadingList = null;
            }
            mInstance = null;
        }
    }

    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    private void log(String msg) {}

    public boolean isShutDown() {
        return this.isShutDown;
    }

    public static ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    /**
     * Ignores a null path, a null bitmap or a recycled bitmap; storing a different bitmap under a
     * key already in use recycles the old one.
     */
    public void putImage(String filePathName, Bitmap bmp) {
        if (filePathName != null && bmp != null && !bmp.isRecycled()) {
            addBitmapToMemoryCache(filePathName, bmp);
        }
    }

    /**
     * The cached bitmap is recycled before its entry is removed, so any view still holding that
     * object can no longer draw it.
     */
    public void removeImage(String filePathName) {
        if (this.mMemoryCache != null && filePathName != null) {
            Bitmap bmp = getBitmapFromMemCache(filePathName);
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                synchronized (this.mMemoryCache) {
                    this.mMemoryCache.remove(filePathName);
                }
            } else if (this.mImagesList != null) {
                synchronized (this.mImagesList) {
                    if (this.mImagesList.contains(filePathName)) {
                        this.mImagesList.remove(filePathName);
                    }
                }
            }
        }
    }

    /**
     * The lookup also moves the entry to the most recently used end; a recycled bitmap is reported
     * as null.
     */
    public Bitmap getImage(String filePathName) {
        Bitmap retBitmap = getBitmapFromMemCache(filePathName);
        if (retBitmap == null || !retBitmap.isRecycled()) {
            return retBitmap;
        }
        return null;
    }

    /**
     * The cache key depends on the filter: with no filter or NOFILTER the crop temp path is used,
     * otherwise the temp filter path, and a null key gives null.
     */
    public Bitmap getImage(VideoImageRes imgRes) {
        if (imgRes == null) {
            return null;
        }
        String tmpPath = imgRes.cropTmpSdPath();
        Bitmap bmp = null;
        if (tmpPath != null) {
            if (imgRes.getFilterRes() == null || imgRes.getFilterRes().getFilterType() == GPUFilterType.NOFILTER) {
                bmp = getBitmapFromMemCache(tmpPath);
            } else {
                String tmpFilterPath = imgRes.getTmpSdFilterPath();
                if (tmpFilterPath != null) {
                    bmp = getBitmapFromMemCache(tmpFilterPath);
                }
            }
        }
        if (bmp == null || bmp.isRecycled()) {
            return null;
        }
        return bmp;
    }

    /**
     * On a hit the cached bitmap is returned and the listener is called synchronously on this
     * thread; on a miss null is returned, the request is queued, and the listener is called later
     * from ImageHandler. A null imgRes calls the listener with three nulls.
     */
    public Bitmap loadImage(Context context, VideoImageRes imgRes, ImageRequest.ImageLoaderListener callBack, boolean writeTmpFile) {
        if (imgRes == null) {
            if (callBack != null) {
                callBack.onImageLoader(null, null, null);
            }
            return null;
        }
        ImageRequest req = new ImageRequest(context, imgRes, callBack);
        req.setSaveTmpFile(writeTmpFile);
        Bitmap bmp = null;
        String path = imgRes.cropTmpSdPath();
        if (path != null) {
            if (imgRes.getFilterRes() == null || imgRes.getFilterRes().getFilterType() == GPUFilterType.NOFILTER) {
                bmp = getBitmapFromMemCache(path);
            } else {
                String tmpFilterPath = imgRes.getTmpSdFilterPath();
                if (tmpFilterPath != null) {
                    bmp = getBitmapFromMemCache(tmpFilterPath);
                }
            }
        }
        if (bmp == null || bmp.isRecycled()) {
            addImageRequest(req);
        } else if (callBack != null) {
            callBack.onImageLoader(bmp, imgRes, imgRes.cropTmpSdPath());
        }
        return bmp;
    }

    /**
     * Same hit-or-queue rule keyed by the raw path; a null path returns null without calling the
     * listener, and assets selects the AssetManager instead of the file system in the worker.
     */
    public Bitmap loadImage(Context context, String filePathName, boolean assets, ImageRequest.ImageLoaderListener callBack, boolean saveTmpFile) {
        if (filePathName == null) {
            return null;
        }
        ImageRequest req = new ImageRequest(context, filePathName, assets, callBack);
        req.setSaveTmpFile(saveTmpFile);
        Bitmap retBitmap = getBitmapFromMemCache(filePathName);
        if (retBitmap == null || retBitmap.isRecycled()) {
            addImageRequest(req);
            return retBitmap;
        } else if (callBack != null) {
            callBack.onImageLoader(retBitmap, null, filePathName);
            return retBitmap;
        } else {
            return retBitmap;
        }
    }

    /**
     * Needs a non-empty key from getFilePathName or, failing that, getPath; a request without one
     * is dropped silently and its listener is never called.
     */
    private void addImageRequest(ImageRequest imgReq) {
        if (imgReq != null && this.mImagesList != null) {
            String filePathName = imgReq.getFilePathName();
            if (filePathName == null) {
                filePathName = imgReq.getPath();
                if (filePathName == null) {
                    return;
                }
            }
            if (!TextUtils.isEmpty(filePathName)) {
                synchronized (this.mImagesList) {
                    // An equal request already queued may have a worker in flight whose
                    // ImageHandler holds that older object, so giving it the new listener lets
                    // that result reach this caller too.
                    int idx = this.mImagesList.indexOf(imgReq);
                    if (idx >= 0) {
                        ImageRequest tmpReq = this.mImagesList.get(idx);
                        if (!(tmpReq == null || tmpReq.getCallBack() != null || imgReq.getCallBack() == null)) {
                            tmpReq.setCallBack(imgReq.getCallBack());
                        }
                    }
                    // Removing then adding places the request at the end of the queue, so a
                    // request asked for again is handled after the ones already waiting.
                    this.mImagesList.remove(imgReq);
                    this.mImagesList.add(imgReq);
                }
                // When dispatch has already run, the queued request waits until a finished load
                // calls removeImageRequest, which dispatches again.
                if (!this.onDispath) {
                    dispatch();
                }
            }
        }
    }

    /**
     * Called from handleMessage after each load; dispatching again keeps idle threads busy while
     * requests remain, and an empty queue resets onDispath so the next addImageRequest starts
     * dispatching.
     */
    public void removeImageRequest(ImageRequest imgReq) {
        if (!(imgReq == null || this.mImagesList == null)) {
            synchronized (this.mImagesList) {
                if (imgReq != null) {
                    this.mImagesList.remove(imgReq);
                }
                if (this.mImagesList.size() > 0) {
                    dispatch();
                } else {
                    this.onDispath = false;
                }
            }
        }
    }

    /**
     * Capacity is core threads minus active threads, for example 4 threads with 1 active gives 3,
     * so a queue of 5 submits its first three and a queue of 2 submits both. Queued requests stay
     * in mImagesList while they run.
     */
    private void dispatch() {
        this.onDispath = true;
        int size = 0;
        if (this.mThreadPool.getActiveCount() < this.mThreadPool.getCorePoolSize()) {
            // Hand out only as many requests as there are idle threads
            size = this.mThreadPool.getCorePoolSize() - this.mThreadPool.getActiveCount();
            synchronized (this.mImagesList) {
                // With no active thread, entries left in mOnLoadingList cannot belong to a running
                // worker, so they are dropped before submitting.
                if (this.mThreadPool.getActiveCount() == 0) {
                    this.mOnLoadingList.clear();
                }
                if (this.mImagesList.size() >= size) {
                    int i = 0;
                    while (i < size && i < this.mImagesList.size()) {
                        ImageRequest imgReq = this.mImagesList.get(i);
                        execute(imgReq);
                        i++;
                    }
                } else {
                    for (ImageRequest imgReq : this.mImagesList) {
                        execute(imgReq);
                    }
                }
            }
        }
    }

    /**
     * Appends path as one encoded segment to the external images content URI, so "42" gives that
     * content URI followed by "/42".
     */
    public Uri getImgUri(String path) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * A request already in mOnLoadingList is skipped, so this does nothing for a request whose
     * worker has already started.
     */
    private void execute(final ImageRequest request) {
        if (request != null && !this.mOnLoadingList.contains(request)) {
            try {
                // The Handler is built on the thread calling execute and uses that thread's
                // Looper, so results and listener calls arrive on that thread; if the thread has
                // no Looper, the constructor throws and the catch below reports a null result.
                final ImageHandler handler = new ImageHandler(this, request);
                this.mThreadPool.execute(new Runnable() {
                    public void run() {
                        boolean shoudWrite = false;
                        try {
                            Bitmap bmp;
                            String path;
                            VideoImageRes imgRes = request.getImgRes();
                            // A request built from a file path or asset name is decoded as-is and
                            // cached under that same string.
                            if (imgRes == null) {
                                String filePathName = request.getFilePathName();
                                if (filePathName == null || TextUtils.isEmpty(filePathName)) {
                                    bmp = null;
                                } else {
                                    if (ImageLoader.this.mOnLoadingList != null) {
                                        ImageLoader.this.mOnLoadingList.add(request);
                                    }
                                    try {
                                        if (request.isAssetsFile()) {
                                            InputStream in = request.getContext().getAssets().open(filePathName);
                                            try {
                                                bmp = BitmapFactory.decodeStream(in);
                                            } finally {
                                                in.close();
                                            }
                                        } else {
                                            bmp = BitmapFactory.decodeFile(filePathName);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        bmp = null;
                                    }
                                    if (bmp != null && !bmp.isRecycled()) {
                                        ImageLoader.this.addBitmapToMemoryCache(filePathName, bmp);
                                    }
                                }
                                if (ImageLoader.this.mOnLoadingList != null) {
                                    ImageLoader.this.mOnLoadingList.remove(request);
                                }
                                // A message is sent even for a null bitmap so that handleMessage
                                // removes the request and the queue moves on.
                                Message msg = handler.obtainMessage();
                                msg.obj = bmp;
                                handler.sendMessage(msg);
                                return;
                            }
                            if (ImageLoader.this.mOnLoadingList != null) {
                                ImageLoader.this.mOnLoadingList.add(request);
                            }
                            // The temp path is used only if its file exists; otherwise the
                            // request's own path is used.
                            path = request.getTempPath();
                            if (!(path == null || new File(path).exists())) {
                                path = null;
                            }
                            if (path == null) {
                                path = request.getPath();
                            }
                            // With no usable path the listener gets null.
                            if (path == null) {
                                if (ImageLoader.this.mOnLoadingList != null) {
                                    ImageLoader.this.mOnLoadingList.remove(request);
                                }
                                Message msg2 = handler.obtainMessage();
                                msg2.obj = null;
                                handler.sendMessage(msg2);
                                return;
                            } else if (new File(path).exists()) {
                                // A bitmap cached under the crop temp path is reused; otherwise
                                // the full slide is rebuilt, and it is written back only when it
                                // was read from a path other than the crop temp path.
                                String tmpSdPath = imgRes.cropTmpSdPath();
                                bmp = ImageLoader.this.getImage(tmpSdPath);
                                if (bmp == null || bmp.isRecycled()) {
                                    bmp = ImageLoader.this.getImage(request.getContext(), imgRes);
                                    if (!path.equalsIgnoreCase(tmpSdPath)) {
                                        shoudWrite = true;
                                    }
                                }
                                if (ImageLoader.this.mOnLoadingList != null) {
                                    ImageLoader.this.mOnLoadingList.remove(request);
                                }
                                // The unfiltered bitmap is cached under the crop temp path, and
                                // the filtered one under the crop filter path only when addFilter
                                // returned a new object.
                                if (tmpSdPath != null) {
                                    ImageLoader.this.addBitmapToMemoryCache(tmpSdPath, bmp);
                                }
                                Bitmap filterRetBmp = ImageLoader.this.addFilter(request.getContext(), bmp, imgRes);
                                if (filterRetBmp != bmp) {
                                    ImageLoader.this.addBitmapToMemoryCache(imgRes.cropTmpFilterPath(), filterRetBmp);
                                }
                                // The result is posted before the icon and the PNG are produced,
                                // so the listener does not wait for compression and disk writes.
                                Message msg3 = handler.obtainMessage();
                                msg3.obj = filterRetBmp;
                                handler.sendMessage(msg3);
                                if (!request.isSaveTmpFile()) {
                                    return;
                                }
                                // The icon is the whole bitmap stretched into a square of
                                // ImageIconSize, so its aspect ratio is not kept.
                                if (!imgRes.isHaveIcon()) {
                                    Bitmap icon = Bitmap.createBitmap(VideoParam.ImageIconSize, VideoParam.ImageIconSize, Bitmap.Config.ARGB_4444);
                                    Canvas cas = new Canvas(icon);
                                    cas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), new Rect(0, 0, VideoParam.ImageIconSize, VideoParam.ImageIconSize), null);
                                    imgRes.setIcon(icon);
                                }
                                // Store the unfiltered bitmap as the temporary file
                                if (shoudWrite) {
                                    try {
                                        // The parent folder is everything before the last
                                        // separator, for example "/a/b/c.png" gives "/a/b", and it
                                        // is created if missing before the write.
                                        File firstDir = new File(tmpSdPath.substring(0, tmpSdPath.lastIndexOf(File.separator)));
                                        if (!firstDir.exists()) {
                                            firstDir.mkdirs();
                                        }
                                        if (bmp != null && !bmp.isRecycled()) {
                                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                            // PNG is lossless, so the saved temp file holds the
                                            // same pixels as the unfiltered bitmap.
                                            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                            byte[] bytes = baos.toByteArray();
                                            int size = bytes.length;
                                            FileOutputStream outputStream = new FileOutputStream(tmpSdPath);
                                            outputStream.write(bytes, 0, size);
                                            outputStream.close();
                                            baos.close();
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            } else {
                                return;
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            if (ImageLoader.this.mOnLoadingList != null) {
                                ImageLoader.this.mOnLoadingList.remove(request);
                            }
                            Message msg4 = handler.obtainMessage();
                            msg4.obj = null;
                            handler.sendMessage(msg4);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (request.getCallBack() != null) {
                    request.getCallBack().onImageLoader(null, null, null);
                }
            }
        }
    }

    /**
     * Storing the same object again does nothing; a different bitmap replaces the cached one,
     * which is then recycled, for example a new decode for a key whose older bitmap is still
     * cached.
     */
    public void addBitmapToMemoryCache(String filePath, Bitmap bmp) {
        Bitmap cacheBitmap = getBitmapFromMemCache(filePath);
        if (filePath == null) {
            return;
        }
        if (cacheBitmap == null || cacheBitmap.isRecycled() || cacheBitmap != bmp) {
            if (bmp != null && this.mMemoryCache != null) {
                synchronized (this.mMemoryCache) {
                    this.mMemoryCache.put(filePath, bmp);
                }
                if (cacheBitmap != null && cacheBitmap != bmp) {
                    recycleBitmap(cacheBitmap);
                }
            }
        }
    }

    /**
     * Null or empty keys and a missing cache give null; the lookup, removal and re-insertion share
     * one lock on the cache object, which the other cache methods also take.
     */
    private Bitmap getBitmapFromMemCache(String key) {
        if (key == null || "".equalsIgnoreCase(key)) {
            return null;
        }
        if (this.mMemoryCache == null) {
            return null;
        }
        synchronized (this.mMemoryCache) {
            Bitmap referenceCachedBp = this.mMemoryCache.get(key);
            if (referenceCachedBp == null) {
                return null;
            }
            // Removing and re-inserting the entry moves it to the most recently used end of the
            // LRU order.
            this.mMemoryCache.remove(key);
            this.mMemoryCache.put(key, referenceCachedBp);
            return referenceCachedBp;
        }
    }

    private Bitmap decodeThumbBitmapForFile(String pathName, int dstWidth, int dstHeight, boolean isThumbnails) {
        if (new File(pathName).exists()) {
            int be;
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, newOpts);
            newOpts.inSampleSize = computeScale(newOpts, dstWidth, dstHeight);
            if (!isThumbnails) {
                be = newOpts.inSampleSize;
                newOpts.inSampleSize = ((be / 2) + 2) + be;
            }
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inJustDecodeBounds = false;
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;
            try {
                return BitmapFactory.decodeStream(new FileInputStream(pathName), null, newOpts);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private int computeScale(BitmapFactory.Options options, int dstWidth, int dstHeight) {
        int mScale = 1;
        int bitmapHeigth = options.outHeight;
        int bitmapWidth = options.outWidth;
        if (bitmapHeigth > dstHeight || bitmapWidth > dstWidth) {
            int heightScale = Math.round(((float) bitmapHeigth) / ((float) dstHeight));
            int widthScale = Math.round(((float) bitmapWidth) / ((float) dstWidth));
            if (heightScale >= widthScale) {
                heightScale = widthScale;
            }
            mScale = heightScale;
            // Grow the scale until the pixel count is at most twice the target area
            while (((float) (bitmapWidth * bitmapHeigth)) / ((float) (mScale * mScale)) > ((float) ((dstWidth * dstHeight) * 2))) {
                mScale++;
            }
        }
        return mScale;
    }

    /**
     * An existing temp file at getTmpSdPath is decoded as-is and returned with no rotation,
     * border, square framing or filter. Otherwise the source is decoded at mThumbBitmapWidth and
     * these steps run in order; any exception gives null.
     */
    public Bitmap getImage(Context context, VideoImageRes imgRes) {
        if (imgRes == null) {
            return null;
        }
        Bitmap retBitmap;
        String tmpSdPath = imgRes.getTmpSdPath();
        if (tmpSdPath != null && new File(tmpSdPath).exists()) {
            try {
                retBitmap = BitmapFactory.decodeFile(tmpSdPath);
                return retBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        String filePathName = imgRes.getImagePath();
        int rotate = imgRes.getRotate();
        if (filePathName == null) {
            return null;
        }
        try {
            Bitmap bitmap;
            WBBorderRes border;
            retBitmap = BMBitmapUtil.sampeZoomFromFile(filePathName, this.mThumbBitmapWidth);
            // Rotating by 90 turns a 1080x720 bitmap into 720x1080; the source is recycled only
            // when createBitmap returned a new object.
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                int bw = retBitmap.getWidth();
                int bh = retBitmap.getHeight();
                matrix.setRotate((float) rotate);
                Bitmap rotateBmp = Bitmap.createBitmap(retBitmap, 0, 0, bw, bh, matrix, true);
                if (!(rotateBmp == retBitmap || retBitmap == null || retBitmap.isRecycled())) {
                    retBitmap.recycle();
                }
                retBitmap = rotateBmp;
            }
            border = imgRes.getBorderRes();
            // Border types other than IMAGE render a nine-patch outer border sized to the photo,
            // while IMAGE uses the border's own bitmap; either is stretched to the photo size, for
            // example a 500x500 mask on a 1000x750 photo scales by 2 and 1.5.
            if (border != null) {
                if (border.getBorderType() == null || border.getBorderType() != WBBorderRes.BorderType.IMAGE) {
                    bitmap = WBBorderUtils.processNinePathBorderOuter(context, retBitmap.getWidth(), retBitmap.getHeight(), border, null);
                } else {
                    bitmap = border.getLocalImageBitmap();
                }
                Matrix matrix = new Matrix();
                matrix.postScale(((float) retBitmap.getWidth()) / ((float) bitmap.getWidth()), ((float) retBitmap.getHeight()) / ((float) bitmap.getHeight()));
                Bitmap tmpBitmap = Bitmap.createBitmap(retBitmap.getWidth(), retBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tmpCas = new Canvas(tmpBitmap);
                tmpCas.drawBitmap(bitmap, matrix, null);
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                // Keep the photo only where the border mask is drawn
                Rect dest = new Rect(0, 0, retBitmap.getWidth(), retBitmap.getHeight());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // DST_ATOP keeps the pixels already on the canvas and composites them over the
                // photo, with the photo's alpha deciding which pixels remain visible.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                tmpCas.drawBitmap(retBitmap, null, dest, paint);
                retBitmap.recycle();
                retBitmap = tmpBitmap;
            }
            // Only slides that are not already square are framed; the photo is centered on a
            // square of side mThumbBitmapWidth, over either a blurred copy of itself or a solid
            // background color.
            if (imgRes.isNeedBeSquare() && retBitmap != null && !retBitmap.isRecycled() && retBitmap.getHeight() != retBitmap.getWidth()) {
                Bitmap retBmp = Bitmap.createBitmap(this.mThumbBitmapWidth, this.mThumbBitmapWidth, Bitmap.Config.ARGB_8888);
                Canvas cas = new Canvas(retBmp);
                int blurWidth;
                if (imgRes.isBlurBg()) {
                    // The blur source is at most 200 pixels on a side and never larger than the
                    // square, so a 1080 square gives 200.
                    blurWidth = 200;
                    if (retBmp.getWidth() < 200) {
                        blurWidth = retBmp.getWidth();
                    }
                    if (retBmp.getHeight() < blurWidth) {
                        blurWidth = retBmp.getHeight();
                    }
                    Bitmap blurbmp = Bitmap.createBitmap(blurWidth, blurWidth, Bitmap.Config.ARGB_8888);
                    Canvas blurCas = new Canvas(blurbmp);
                    Rect blurRect = null;
                    if (retBitmap.getWidth() > retBitmap.getHeight()) {
                        // For a 1000x600 photo this source rectangle is (200, 0, 700, 600); the
                        // region is stretched into the small blur square.
                        blurRect = new Rect((retBitmap.getWidth() - retBitmap.getHeight()) / 2, 0, retBitmap.getWidth() - (retBitmap.getHeight() / 2), retBitmap.getHeight());
                    } else {
                        blurRect = new Rect(0, (retBitmap.getHeight() - retBitmap.getWidth()) / 2, retBitmap.getWidth(), retBitmap.getHeight() - (retBitmap.getWidth() / 2));
                    }
                    blurCas.drawBitmap(retBitmap, blurRect, new Rect(0, 0, blurWidth, blurWidth), null);
                    Bitmap blurRetBmp = FastBlurFilter.blur(blurbmp, 16, true);
                    if (!(blurRetBmp == null || blurRetBmp.isRecycled())) {
                        // The blurred square is stretched to cover the whole canvas, for example
                        // 200 to 1080, and recycled once drawn.
                        cas.drawBitmap(blurRetBmp, new Rect(0, 0, blurWidth, blurWidth), new Rect(0, 0, this.mThumbBitmapWidth, this.mThumbBitmapWidth), null);
                        blurRetBmp.recycle();
                    }
                } else {
                    cas.drawColor(imgRes.getBgColor());
                }
                // The photo is drawn unscaled at integer-centered offsets, for example a 1080x720
                // photo on a 1080 square lands at (0, 180); a side longer than the square gives a
                // negative offset and is cropped.
                cas.drawBitmap(retBitmap, (float) ((this.mThumbBitmapWidth - retBitmap.getWidth()) / 2), (float) ((this.mThumbBitmapWidth - retBitmap.getHeight()) / 2), null);
                if (retBitmap == null) {
                    return retBmp;
                }
                if (retBitmap.isRecycled()) {
                    return retBmp;
                }
                // Only the composed square is returned, so the original photo is recycled here.
                retBitmap.recycle();
                return retBmp;
            }
            return retBitmap;
        } catch (Exception e3) {
            return null;
        }
    }

    /**
     * Returns the same object when there is no filter, NOFILTER, or the filter yields null or a
     * recycled bitmap, and callers compare identity to tell whether a new bitmap was made; the
     * input is not recycled.
     */
    public Bitmap addFilter(Context context, Bitmap bitmap, VideoImageRes imgRes) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        if (imgRes != null) {
            GPUFilterRes filterRes = imgRes.getFilterRes();
            if (!(filterRes == null || filterRes.getFilterType() == GPUFilterType.NOFILTER)) {
                Bitmap returnBitmap;
                Bitmap filterBmp = GPUFilter.filterForType(context, bitmap, filterRes.getFilterType());
                if (filterBmp != null && !filterBmp.isRecycled()) {
                    returnBitmap = filterBmp;
                } else {
                    returnBitmap = bitmap;
                }
                return returnBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Holds the loader only weakly, so a message still queued does not keep a discarded loader
     * reachable; each handler serves the single request it was built for.
     */
    private static class ImageHandler extends Handler {
        private final WeakReference<ImageLoader> mLoader;
        private ImageRequest mRequest;

        public ImageHandler(ImageLoader loader, ImageRequest request) {
            this.mLoader = new WeakReference<>(loader);
            this.mRequest = request;
        }

        /**
         * The request is removed first, which may dispatch the next loads, and then the listener
         * gets the bitmap with either the slide and its crop temp path or the plain file path.
         */
        @Override
        public void handleMessage(Message msg) {
            if (this.mRequest != null) {
                ImageLoader loader = this.mLoader.get();
                if (loader != null) {
                    loader.removeImageRequest(this.mRequest);
                }
                if (this.mRequest.getCallBack() != null) {
                    VideoImageRes imgRes = this.mRequest.getImgRes();
                    if (imgRes != null) {
                        this.mRequest.getCallBack().onImageLoader((Bitmap) msg.obj, this.mRequest.getImgRes(), imgRes.cropTmpSdPath());
                    } else {
                        this.mRequest.getCallBack().onImageLoader((Bitmap) msg.obj, null, this.mRequest.getFilePathName());
                    }
                }
            }
        }
    }
}
