/*
 * Loads, caches and prepares the bitmaps that slideshow inputs need, through one shared loader
 * that getInstance creates on demand. A caller first gets any bitmap already cached under a
 * file-path key. On a miss, a request joins a pending list and dispatch hands it to a fixed thread
 * pool. The worker reuses the newest valid stage (filtered, fit-background or source temp, in
 * memory or on disk), or loads the source from a video frame or an image, then applies border,
 * rotation, fit background and colour filter on the GPU. It caches the result, posts it to a
 * Handler bound to the submitting thread and only then writes temp PNGs; the handler removes the
 * finished request, which dispatches the next ones, and calls the listener.
 */
package com.cynefen.videoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.cynefen.videoeditor.resouce.InputRes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.galmerix.instafilter.GPUFilter;
import org.galmerix.instafilter.resource.GPUFilterRes;
import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.filter.cpu.normal.FastBlurFilter;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.core.GPUImage;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageTwoInputFilter;
import org.galmerix.lib.filter.gpu.util.PixelBuffer;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageVideoGaussianBlurHFilter4;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageVideoGaussianBlurShadowHFilter4;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageVideoGaussianBlurShadowVFilter4;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageVideoGaussianBlurVFilter4;
import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.cynefen.slideshow.border.WBBorderRes;
import org.cynefen.slideshow.border.WBBorderUtils;
import org.cynefen.slideshow.save.VideoParam;

/**
 * Each resource stage has a recorded path (tmpSdPath, tmpSdFitBgPath, tmpSdFilterPath) and a crop
 * method giving the path for the current settings. A stage is reused only when the two match, and
 * the matching path also serves as its cache key.
 */
public class ResLoader {
    public static final boolean isShowDebugInfo = false;
    /**
     * Static, so every instance shares it even though most methods read it through this.
     * shutdownThumbLoder sets it, and the constructor clears it again when getInstance builds a
     * replacement.
     */
    public static boolean isShutDown = false;
    private static final String TAG = "SlideShow";
    /**
     * Created eagerly. shutdownThumbLoder sets it to null, so the next getInstance call builds a
     * fresh loader with a new pool and cache.
     */
    private static ResLoader mInstance = new ResLoader();
    /**
     * Cache budget in kilobytes; the constructor replaces the initial value with a quarter of the
     * maximum heap.
     */
    public static int totalCacheMemory = 1000;
    /**
     * Target length, in pixels, of an icon's longer side when sampeZoomFromBitmap scales it.
     */
    public int mIconSize = 160;
    /**
     * Keys are file paths (temp, crop, icon or plain file paths), and sizeOf counts sizes in
     * kilobytes. It is null once the loader is shut down, which most methods check before use.
     */
    public LruCache<String, Bitmap> mMemoryCache = null;
    /**
     * Requests handed to the thread pool that have not yet posted a result. The four overridden
     * methods are synchronized because worker threads remove entries while dispatch and execute
     * add and test them on the submitting thread.
     */
    public ArrayList<ResRequest> mOnLoadingList = new ArrayList<ResRequest>() {
        @Override
        public synchronized boolean add(ResRequest request) {
            return super.add(request);
        }

        @Override
        public synchronized boolean remove(Object o) {
            return super.remove(o);
        }

        @Override
        public synchronized boolean contains(Object o) {
            return super.contains(o);
        }

        @Override
        public synchronized void clear() {
            super.clear();
        }
    };
    /**
     * Output frame size in pixels: fit-background rendering targets it, and image sources are
     * decoded with its longer side as the bound.
     */
    public int mOutputHegiht = 720;
    public int mOutputWidth = 720;
    public String mCurLastUseKeyPath = null;
    /**
     * Pending requests in submission order; it is also the lock that guards dispatch. A request
     * stays here while it runs, and the result handler removes it through removeImageRequest.
     */
    private ArrayList<ResRequest> mImagesList = new ArrayList();
    private int mMaxCacheNum = 50;
    private ThreadPoolExecutor mThreadPool = null;
    /**
     * Counts accepted submissions. dispatch compares it with the pool's completed-task count to
     * tell that no submitted work is still outstanding.
     */
    private long mSubmittedTaskCount = 0L;
    /**
     * Square side and sampling width used by getImage(Context, InputRes).
     */
    private int mThumbBitmapWidth = VideoParam.VIDEO_WIDTH;
    private boolean onDispath = false;
    /**
     * When false, fit-background and filter intermediates found only in memory are not queued for
     * writing as temp PNGs.
     */
    public boolean isSaveFitBgFilterBmp = true;

    /**
     * Builds a fixed pool with one thread per processor but no fewer than four, so two cores still
     * give four threads. The cache budget is a quarter of the heap limit in kilobytes: a 256 MB
     * limit gives 262144 KB and a 65536 KB cache.
     */
    private ResLoader() {
        int mThreadSize = Runtime.getRuntime().availableProcessors();
        if (mThreadSize < 4) {
            mThreadSize = 4;
        }

        this.mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(mThreadSize);
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
        ResLoader.totalCacheMemory = maxMemory / 4;

        try {
            int cacheSize = ResLoader.totalCacheMemory;

            this.mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                public int sizeOf(String key, Bitmap bitmap) {
                    // Reports size in kilobytes, rounding down, to match the budget unit. A
                    // 720x720 ARGB_8888 bitmap has 2880-byte rows and 2073600 bytes, so it counts
                    // 2025; a 2x2 ARGB_4444 icon counts 0 and never pushes anything out.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };

            isShutDown = false;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Returns the sum of the sizeOf values, so the result is in kilobytes, or 0 after shutdown.
     */
    public int getCurCacheSize() {
        return this.isShutDown ? 0 : (this.mMemoryCache != null ? this.mMemoryCache.size() : 0);
    }

    /**
     * Evicts least-recently-used entries until the total is at most maxSize kilobytes. Evicted
     * bitmaps are only dropped from the cache, not recycled.
     */
    public void trimToSize(int maxSize) {
        if (!this.isShutDown && this.mMemoryCache != null) {

            synchronized (this.mMemoryCache) {
                this.mMemoryCache.trimToSize(maxSize);
            }

        }
    }

    public void setIconSize(int mIconSize) {
        this.mIconSize = mIconSize;
    }

    public void setOutputSize(int mOutputWidth, int mOutputHegiht) {
        this.mOutputWidth = mOutputWidth;
        this.mOutputHegiht = mOutputHegiht;
    }

    public void isSaveFitBgFilterBmp(boolean saveFitBgFitmap) {
        this.isSaveFitBgFilterBmp = saveFitBgFitmap;
    }

    /**
     * Stores a non-empty key and reports whether a bitmap is cached under it; the lookup also
     * marks that entry as recently used. An empty or null key leaves the stored path unchanged and
     * returns false.
     */
    public boolean setCurLastUseKeyPath(String curLastUseKeyPath) {
        if (!TextUtils.isEmpty(curLastUseKeyPath)) {
            this.mCurLastUseKeyPath = curLastUseKeyPath;
            if (this.mMemoryCache != null) {
                Bitmap bitmap = (Bitmap) this.mMemoryCache.get(curLastUseKeyPath);
                if (bitmap != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Forgets pending and in-flight requests and empties the cache without recycling the bitmaps.
     * Tasks already running in the pool keep going and can still add their results to the cache
     * and post them to their handlers.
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
     * One-way teardown: interrupts pool threads, drops the cache and both request lists, and
     * clears the singleton. A caller still holding this instance then sees null collections, so
     * addImageRequest ignores requests and loadIcon answers with nulls; getInstance returns a new
     * loader instead.
     */
    public void shutdownThumbLoder() {
        if (!this.isShutDown) {
            isShutDown = true;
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

    private void log(String msg) {
    }

    private void recycleBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }

    }

    /**
     * Creates a loader on demand when the previous one was shut down.
     */
    public static ResLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ResLoader();
        }

        return (ResLoader) mInstance;
    }

    /**
     * Ignores null keys and null or recycled bitmaps. Otherwise the bitmap replaces, and recycles,
     * any different bitmap already stored under the key.
     */
    public void putImage(String key, Bitmap mImage) {
        if (key != null && mImage != null && !mImage.isRecycled()) {
            this.addBitmapToMemoryCache(key, mImage);
        }
    }

    /**
     * Removes a cached entry without recycling it. Only when nothing is cached under the key are
     * pending requests dropped whose file path name, or path when there is none, equals the key. A
     * request already running still delivers its result.
     */
    public void removeImage(String key) {
        if (!this.isShutDown && this.mMemoryCache != null && key != null) {
            Bitmap bitmap = this.getBitmapFromMemCache(key);
            if (bitmap != null) {
                synchronized (this.mMemoryCache) {
                    this.mMemoryCache.remove(key);
                }

            } else if (this.mImagesList != null) {
                synchronized (this.mImagesList) {
                    Iterator<ResRequest> iterator = this.mImagesList.iterator();
                    while (iterator.hasNext()) {
                        ResRequest request = iterator.next();
                        String requestKey = request.getFilePathName() != null ? request.getFilePathName() : request.getPath();
                        if (key.equals(requestKey)) {
                            iterator.remove();
                        }
                    }

                }
            }
        }
    }

    /**
     * Null and empty keys give null, and a recycled bitmap is reported as missing.
     */
    public Bitmap getImage(String key) {
        Bitmap bitmap = this.getBitmapFromMemCache(key);
        return bitmap != null && bitmap.isRecycled() ? null : bitmap;
    }

    /**
     * Looks up the bitmap cached for the resource's current crop. Returns null after shutdown or
     * when that bitmap is absent or recycled.
     */
    public Bitmap getImage(InputRes imgRes) {
        if (imgRes != null && !this.isShutDown) {
            String key = imgRes.cropTmpPath();
            Bitmap bitmap = key != null ? this.getBitmapFromMemCache(key) : null;
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }

        return null;
    }

    /**
     * On a cache hit under the crop key, the listener runs at once on the calling thread and the
     * bitmap is returned. On a miss, a request is queued, null is returned, and the listener is
     * called later through the result handler. A null resource calls the listener with three
     * nulls.
     */
    public Bitmap loadImage(Context context, InputRes res, ResRequest.ResLoaderListener listener, boolean isSaveTmpFile) {
        Bitmap editBitmap = null;
        if (res != null) {
            String crop_key = res.cropTmpPath();
            if (crop_key != null) {
                editBitmap = this.getBitmapFromMemCache(crop_key);
            }

            if (editBitmap != null && !editBitmap.isRecycled()) {
                if (listener != null) {
                    listener.onImageLoader(editBitmap, res, res.cropTmpSdPath());
                }
            } else {
                ResRequest request = new ResRequest(context, res, listener);
                request.setIsSaveTmpFile(isSaveTmpFile);
                this.addImageRequest(request);
            }
        } else if (listener != null) {
            listener.onImageLoader(null, null, null);
        }

        return editBitmap;
    }

    /**
     * Same contract, keyed by the plain path; the listener receives a null resource and the path.
     * A null path returns null without calling the listener. isAssetsFile makes the worker open
     * the name from the app's assets instead of the file system.
     */
    public Bitmap loadImage(Context context, String filePath, boolean isAssetsFile, ResRequest.ResLoaderListener listener, boolean isSaveTmpFile) {
        if (filePath == null) {
            return null;
        } else {
            Bitmap editBitmap = this.getBitmapFromMemCache(filePath);
            if (editBitmap != null && !editBitmap.isRecycled()) {
                if (listener != null) {
                    listener.onImageLoader(editBitmap, null, filePath);
                }

                return editBitmap;
            } else {
                ResRequest request = new ResRequest(context, filePath, isAssetsFile, listener);
                request.setIsSaveTmpFile(isSaveTmpFile);
                this.addImageRequest(request);
                return editBitmap;
            }
        }
    }

    /**
     * Icons are cached under the crop icon key. A miss queues an icon request that always asks for
     * the icon to be written to a temp file. On a hit the listener gets the crop temp path, not
     * the icon path, and after shutdown it is called with nulls.
     */
    public Bitmap loadIcon(Context context, InputRes res, ResRequest.ResLoaderListener listener) {
        Bitmap bitmap = null;
        if (res != null && this.mImagesList != null) {
            String crop_key = res.cropIconThumbPath();
            if (crop_key != null) {
                bitmap = this.getBitmapFromMemCache(crop_key);
            }

            if (bitmap != null && !bitmap.isRecycled()) {
                if (listener != null) {
                    listener.onImageLoader(bitmap, res, res.cropTmpSdPath());
                }
            } else {
                ResRequest request = new ResRequest(context, res, listener);
                request.setIsSaveTmpFile(true);
                request.isLoadIcon = true;
                this.addImageRequest(request);
            }
        } else if (listener != null) {
            listener.onImageLoader(null, null, null);
        }

        return bitmap;
    }

    /**
     * Requests are identified by their file path name, else their path; with neither, or with an
     * empty one, nothing is queued.
     */
    private void addImageRequest(ResRequest request) {
        if (request != null && this.mImagesList != null) {
            String fileName;
            if ((fileName = request.getFilePathName()) == null && (fileName = request.getPath()) == null) {
                return;
            }

            if (!TextUtils.isEmpty(fileName)) {
                synchronized (this.mImagesList) {
                    int index = -1;
                    // A request equal to a pending one (by ResRequest.equals) first hands its
                    // callback to the older object. A running task's handler holds that older
                    // object and will deliver through it.
                    if ((index = this.mImagesList.indexOf(request)) >= 0) {
                        ResRequest loadRequest = (ResRequest) this.mImagesList.get(index);
                        if (loadRequest != null && request.getCallBack() != null) {
                            loadRequest.setCallBack(request.getCallBack());
                        }
                    }

                    // The older entry is then replaced by the new one at the end of the list, so a
                    // repeated request moves behind the others.
                    this.mImagesList.remove(request);
                    this.mImagesList.add(request);
                }

                // Dispatch runs outside the list lock because it takes that lock again itself.
                this.dispatch();
            }

        }
    }

    /**
     * Called by the result handler when a request finishes. Removing it frees a slot, and any
     * remaining pending requests are dispatched at once; an empty list just clears the dispatch
     * flag.
     */
    public void removeImageRequest(ResRequest request) {
        if (request != null && this.mImagesList != null) {
            synchronized (this.mImagesList) {
                if (request != null) {
                    this.mImagesList.remove(request);
                }

                if (this.mImagesList.size() > 0) {
                    this.dispatch();
                } else {
                    this.onDispath = false;
                }

            }
        }
    }

    /**
     * Submits at most as many pending requests as the pool has idle core threads. With four core
     * threads and one active there are three slots, and the first three list entries go to
     * execute; entries already running are skipped there, so a slot can stay empty until the next
     * dispatch. With fewer pending requests than slots, the whole list is passed.
     */
    private void dispatch() {
        this.onDispath = true;
        int addedSize = 0;
        if (this.mThreadPool.getActiveCount() < this.mThreadPool.getCorePoolSize()) {
            addedSize = this.mThreadPool.getCorePoolSize() - this.mThreadPool.getActiveCount();
            Iterator<ResRequest> iterator;
            ResRequest request;
            int i;
            synchronized (this.mImagesList) {
                // When every submitted task has finished, entries left in mOnLoadingList would
                // only block execute, so they are dropped.
                if (this.mThreadPool.getActiveCount() == 0 && this.mThreadPool.getCompletedTaskCount() == this.mSubmittedTaskCount) {
                    this.mOnLoadingList.clear();
                }

                if (this.mImagesList.size() >= addedSize) {
                    for (i = 0; i < addedSize && i < this.mImagesList.size(); ++i) {
                        request = (ResRequest) this.mImagesList.get(i);
                        this.execute(request);
                    }
                } else {
                    iterator = this.mImagesList.iterator();

                    while (iterator.hasNext()) {
                        request = (ResRequest) iterator.next();
                        this.execute(request);
                    }
                }
            }
        }

    }

    /**
     * Appends the given string as a path segment to the external images content URI; for example
     * "42" yields that URI followed by /42.
     */
    public Uri getImgUri(String mVideoPath) {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mVideoPath);
    }

    private void execute(final ResRequest request) {
        // A request that is already running is not submitted twice. It enters mOnLoadingList when
        // it is submitted, and leaves it before the result message is posted.
        if (request != null && !this.mOnLoadingList.contains(request)) {
            try {
                // The no-argument Handler constructor binds the handler to the calling thread's
                // Looper, so results arrive on the thread that submitted the request.
                final ResLoader.ImageHandler handler = new ResLoader.ImageHandler(this, request);
                this.mOnLoadingList.add(request);
                // Runs on a pool thread. Every path ends by removing the request from the
                // in-flight set and posting one message whose obj is the result bitmap or null.
                this.mThreadPool.execute(new Runnable() {
                    public void run() {
                        try {
                            InputRes imgRes = request.getImgRes();
                            Bitmap editBitmap = null;
                            String fileName2;
                            // Requests made by path rather than by resource: the file is decoded
                            // unscaled from assets or the file system, cached under the path name,
                            // and posted. A failed decode posts null and caches nothing.
                            if (imgRes == null) {
                                if ((fileName2 = request.getFilePathName()) != null && !TextUtils.isEmpty(fileName2)) {
                                    try {
                                        InputStream is;
                                        if (request.isAssetsFile()) {
                                            is = request.getContext().getAssets().open(fileName2);
                                            try {
                                                editBitmap = BitmapFactory.decodeStream(is);
                                            } finally {
                                                is.close();
                                            }
                                        } else {
                                            editBitmap = BitmapFactory.decodeFile(fileName2);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        editBitmap = null;
                                    }

                                    if (editBitmap != null && !editBitmap.isRecycled()) {
                                        ResLoader.this.addBitmapToMemoryCache(fileName2, editBitmap);
                                    }
                                }

                                if (ResLoader.this.mOnLoadingList != null) {
                                    ResLoader.this.mOnLoadingList.remove(request);
                                }

                                Message message = handler.obtainMessage();
                                message.obj = editBitmap;
                                handler.sendMessage(message);
                                return;
                            }

                            // Icon requests do all their work in getIcon.
                            if (request.isLoadIcon) {
                                editBitmap = ResLoader.this.getIcon(request.getContext(), imgRes, request.isSaveTmpFile());
                                if (ResLoader.this.mOnLoadingList != null) {
                                    ResLoader.this.mOnLoadingList.remove(request);
                                }

                                Message message = handler.obtainMessage();
                                message.obj = editBitmap;
                                handler.sendMessage(message);
                                return;
                            }

                            // fileName2 is where the source temp currently is and cropPath is
                            // where it should be for the present crop; matching values mean the
                            // stored temp is still valid.
                            fileName2 = imgRes.tmpSdPath;
                            String cropPath = imgRes.cropTmpSdPath();
                            Bitmap checkBitmap;
                            // Solid-colour resources hold only one colour, so they get a bitmap a
                            // tenth of the output size: 720x1280 gives 72x128. A side that drops
                            // to zero becomes 10 and the other keeps the ratio, so 1280x8 gives
                            // 1600x10. A dimension still zero falls back to 1x1.
                            if (imgRes.resType == 2) {
                                // An old temp entry for a different crop is removed from the
                                // cache, without recycling, before the new one is stored.
                                if (fileName2 != null && !cropPath.equals(fileName2) && !ResLoader.isShutDown && ResLoader.this.mMemoryCache != null) {
                                    ResLoader.this.mMemoryCache.remove(fileName2);
                                }

                                int w = ResLoader.this.mOutputWidth / 10;
                                int h = ResLoader.this.mOutputHegiht / 10;
                                if (h == 0) {
                                    w = ResLoader.this.mOutputWidth * 10 / ResLoader.this.mOutputHegiht;
                                    h = 10;
                                }

                                if (w == 0) {
                                    h = ResLoader.this.mOutputHegiht * 10 / ResLoader.this.mOutputWidth;
                                    w = 10;
                                }

                                if (w == 0 || h == 0) {
                                    h = 1;
                                    w = 1;
                                }

                                editBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                                Canvas canvas = new Canvas(editBitmap);
                                canvas.drawColor(imgRes.bgColor);
                                // Points tmpSdPath at the crop key, so the next lookup treats this
                                // bitmap as current.
                                imgRes.tmpSdPath = cropPath;
                                ResLoader.this.addBitmapToMemoryCache(cropPath, editBitmap);
                                if (ResLoader.this.mOnLoadingList != null) {
                                    ResLoader.this.mOnLoadingList.remove(request);
                                }

                                Message message = handler.obtainMessage();
                                message.obj = editBitmap;
                                handler.sendMessage(message);
                                return;
                            }

                            String fileNameFitBg = imgRes.tmpSdFitBgPath;
                            String cropFitBgPath = imgRes.cropTmpSdFitBgPath();
                            String fileNameFilter = imgRes.tmpSdFilterPath;
                            String cropFilterPath = imgRes.cropTmpSdFilterPath();
                            HashMap<String, Bitmap> needSaveTmpFilesMap = new HashMap();
                            // Lookup state: 2 filter file on sd, 3 check fit bg, 4 fit bg file on sd,
                            // 5 check source, 6 source file on sd, 0 load source, 256 found
                            int isMake;
                            boolean isFileExist;
                            boolean isFitBgReady;
                            boolean isFilterReady;
                            Bitmap savedBitmap;
                            // Filter stage, reused only when the stored filter path equals the one
                            // for the current settings. An in-memory filter result with no file is
                            // queued for writing, or dropped when intermediates are not saved, and
                            // the search goes on at the fit-background stage. If the file exists,
                            // stage 2 decodes it instead of using the memory copy.
                            if (fileNameFilter != null && fileNameFilter.equals(cropFilterPath)) {
                                savedBitmap = ResLoader.this.getBitmapFromMemCache(fileNameFilter);
                                isFileExist = false;

                                try {
                                    isFileExist = (new File(fileNameFilter)).exists();
                                } catch (Exception e) {
                                }

                                if (savedBitmap != null && !savedBitmap.isRecycled()) {
                                    if (!isFileExist) {
                                        if (ResLoader.this.isSaveFitBgFilterBmp) {
                                            needSaveTmpFilesMap.put(fileNameFilter, savedBitmap);
                                        } else {
                                            savedBitmap = null;
                                        }

                                        imgRes.tmpSdFilterPath = fileNameFilter;
                                    } else {
                                        savedBitmap = null;
                                    }

                                    isFitBgReady = true;
                                    isFilterReady = true;
                                } else {
                                    isFitBgReady = false;
                                    isFilterReady = false;
                                    savedBitmap = null;
                                }

                                if (isFileExist) {
                                    isMake = 2;
                                } else {
                                    isMake = 3;
                                }
                            } else {
                                isMake = 3;
                                isFitBgReady = false;
                                isFileExist = false;
                                isFilterReady = false;
                                savedBitmap = null;
                            }

                            boolean needLoadSource = false;
                            String fileName;
                            // A decoded filter file completes the search: 256 skips every later
                            // stage, and the bitmap is cached under the filter path. A failed
                            // decode falls back to the fit-background check.
                            if (isMake == 2) {
                                editBitmap = BitmapFactory.decodeFile(fileNameFilter);
                                if (editBitmap != null && !editBitmap.isRecycled()) {
                                    fileName = fileNameFilter;
                                    isMake = 256;
                                    isFitBgReady = true;
                                    isFilterReady = true;
                                } else {
                                    editBitmap = null;
                                    fileName = null;
                                    isMake = 3;
                                }
                            } else {
                                editBitmap = null;
                                fileName = null;
                            }

                            // Fit-background stage, same scheme. A cached copy without a file is
                            // queued for writing when intermediates are saved, and the stage
                            // counts as ready, so only the filter has to be redone. An existing
                            // file is decoded at stage 4; otherwise the search moves to the
                            // source.
                            if (isMake == 3 && cropFitBgPath.equals(fileNameFitBg)) {
                                checkBitmap = ResLoader.this.getBitmapFromMemCache(fileNameFitBg);

                                try {
                                    isFileExist = (new File(fileNameFitBg)).exists();
                                } catch (Exception e) {
                                }

                                if (checkBitmap != null && !checkBitmap.isRecycled()) {
                                    if (!isFileExist) {
                                        if (ResLoader.this.isSaveFitBgFilterBmp) {
                                            needSaveTmpFilesMap.put(fileNameFitBg, checkBitmap);
                                            savedBitmap = checkBitmap;
                                        }

                                        imgRes.tmpSdFitBgPath = fileNameFitBg;
                                    }

                                    isFitBgReady = true;
                                    isFilterReady = false;
                                }

                                if (isFileExist) {
                                    isMake = 4;
                                } else {
                                    isMake = 5;
                                }

                                editBitmap = null;
                                fileName = null;
                            } else if (isMake != 256) {
                                isMake = 5;
                            }

                            // A decoded fit-background file needs only the filter pass; a failed
                            // decode moves on to the source.
                            if (isMake == 4) {
                                editBitmap = BitmapFactory.decodeFile(fileNameFitBg);
                                if (editBitmap != null && !editBitmap.isRecycled()) {
                                    fileName = fileNameFitBg;
                                    isMake = 256;
                                    isFitBgReady = true;
                                    isFilterReady = false;
                                } else {
                                    editBitmap = null;
                                    fileName = null;
                                    isMake = 5;
                                }
                            }

                            // Source stage. A cached source without a file is queued for writing
                            // regardless of the save setting, and both processed stages count as
                            // not ready because they must be rebuilt from it. An existing file
                            // goes to stage 6, otherwise to a fresh load (state 0).
                            if (isMake == 5 && cropPath.equals(fileName2)) {
                                checkBitmap = ResLoader.this.getBitmapFromMemCache(fileName2);

                                try {
                                    isFileExist = (new File(fileName2)).exists();
                                } catch (Exception e) {
                                }

                                if (checkBitmap != null && !checkBitmap.isRecycled()) {
                                    if (!isFileExist) {
                                        needSaveTmpFilesMap.put(fileName2, checkBitmap);
                                        imgRes.tmpSdPath = fileName2;
                                        savedBitmap = checkBitmap;
                                    }

                                    isFitBgReady = false;
                                    isFilterReady = false;
                                }

                                if (isFileExist) {
                                    isMake = 6;
                                } else {
                                    isMake = 0;
                                }

                                editBitmap = null;
                                fileName = null;
                            } else if (isMake != 256) {
                                isMake = 0;
                            }

                            // A source file that fails to decode forces a fresh load, just like
                            // state 0.
                            if (isMake == 6) {
                                editBitmap = BitmapFactory.decodeFile(fileName2);
                                if (editBitmap != null && !editBitmap.isRecycled()) {
                                    fileName = fileName2;
                                    isFitBgReady = false;
                                    isFilterReady = false;
                                } else {
                                    needLoadSource = true;
                                    editBitmap = null;
                                    fileName = null;
                                }
                            } else {
                                needLoadSource = isMake == 0;
                            }

                            // Fresh load by type: 0 grabs a video frame at the cut start, and 1
                            // decodes the image bounded by the longer output side (720x1280 gives
                            // 1280). Any other type fills a full-size colour bitmap that needs no
                            // fit or filter pass. The result is keyed by the crop path.
                            if (needLoadSource) {
                                if (imgRes.resType == 0) {
                                    editBitmap = ResLoader.this.LoadCutVideoFrameImage(imgRes.filePath, (int) imgRes.cutStartTimeMs, (int) imgRes.cutEndTimeMs, true);
                                    isFilterReady = false;
                                    isFitBgReady = false;
                                } else if (imgRes.resType == 1) {
                                    editBitmap = ResLoader.getImage2(request.getContext(), imgRes.getImagePath(), imgRes.getRotate(), true, ResLoader.this.mOutputWidth > ResLoader.this.mOutputHegiht ? ResLoader.this.mOutputWidth : ResLoader.this.mOutputHegiht);
                                    isFilterReady = false;
                                    isFitBgReady = false;
                                } else {
                                    editBitmap = Bitmap.createBitmap(ResLoader.this.mOutputWidth, ResLoader.this.mOutputHegiht, Bitmap.Config.ARGB_4444);
                                    Canvas canvas = new Canvas(editBitmap);
                                    canvas.drawColor(imgRes.bgColor);
                                    isFilterReady = true;
                                    isFitBgReady = true;
                                }

                                fileName = cropPath;
                            }

                            // The filter result is built on the fit background, so a fit
                            // background that must be redone invalidates the filter too.
                            if (!isFitBgReady) {
                                isFilterReady = false;
                            }

                            // Stale outputs are deleted from disk and cache before rebuilding so
                            // that a later lookup cannot pick them up; the recorded path is
                            // cleared.
                            if (!isFilterReady) {
                                if (fileNameFilter != null) {
                                    ResLoader.this.deleteSdFile(fileNameFilter);
                                    if (!ResLoader.isShutDown && ResLoader.this.mMemoryCache != null) {
                                        ResLoader.this.mMemoryCache.remove(fileNameFilter);
                                    }
                                }

                                imgRes.tmpSdFilterPath = null;
                            }

                            if (!isFitBgReady) {
                                if (fileNameFitBg != null) {
                                    ResLoader.this.deleteSdFile(fileNameFitBg);
                                    if (!ResLoader.isShutDown && ResLoader.this.mMemoryCache != null) {
                                        ResLoader.this.mMemoryCache.remove(fileNameFitBg);
                                    }

                                }

                                imgRes.tmpSdFitBgPath = null;
                                fileNameFitBg = null;
                            }

                            // A fresh load also invalidates the old source temp. fileName2 becomes
                            // null, so later steps do not touch the removed entry.
                            if (needLoadSource) {
                                if (fileName2 != null) {
                                    ResLoader.this.deleteSdFile(fileName2);
                                    if (!ResLoader.isShutDown && ResLoader.this.mMemoryCache != null) {
                                        ResLoader.this.mMemoryCache.remove(fileName2);
                                    }
                                }

                                imgRes.tmpSdPath = null;
                                fileName2 = null;
                            }

                            boolean isRecycleAfterSave;
                            String cacheKey;
                            // A freshly loaded source replaces whatever was queued before: only it
                            // is written, under the crop path.
                            if (editBitmap != null && !editBitmap.isRecycled()) {
                                if (needLoadSource) {
                                    needSaveTmpFilesMap.clear();
                                    needSaveTmpFilesMap.put(cropPath, editBitmap);
                                    imgRes.tmpSdPath = cropPath;
                                    savedBitmap = editBitmap;
                                }

                                // Fit-background pass, keeping its input alive (isRecycleSource
                                // false). If a new bitmap comes back while something is queued for
                                // writing, the input is recycled unless it is the queued bitmap,
                                // and queued bitmaps are recycled after writing. With nothing
                                // queued, the input is recycled now and the fit background is
                                // queued when intermediates are saved.
                                if (!isFitBgReady) {
                                    checkBitmap = ResLoader.addRotateFitBg(request.getContext(), editBitmap, imgRes, ResLoader.this.mOutputWidth, ResLoader.this.mOutputHegiht, false);
                                    if (checkBitmap != null && !checkBitmap.isRecycled() && checkBitmap != editBitmap) {
                                        imgRes.tmpSdFitBgPath = cropFitBgPath;
                                        if (needSaveTmpFilesMap.size() > 0) {
                                            if (editBitmap != null && savedBitmap != editBitmap && !editBitmap.isRecycled()) {
                                                editBitmap.recycle();
                                            }

                                            isRecycleAfterSave = true;
                                        } else {
                                            if (editBitmap != null && !editBitmap.isRecycled()) {
                                                editBitmap.recycle();
                                            }

                                            if (ResLoader.this.isSaveFitBgFilterBmp) {
                                                needSaveTmpFilesMap.put(cropFitBgPath, checkBitmap);
                                                savedBitmap = checkBitmap;
                                            }

                                            isRecycleAfterSave = false;
                                        }

                                        // The source entry leaves the cache because the fit
                                        // background now stands in for it.
                                        if (fileName2 != null && !ResLoader.isShutDown && ResLoader.this.mMemoryCache != null) {
                                            ResLoader.this.mMemoryCache.remove(fileName2);
                                        }

                                        editBitmap = checkBitmap;
                                        fileName = cropFitBgPath;
                                    } else {
                                        // The pass returned its input unchanged, so no
                                        // fit-background path is recorded.
                                        imgRes.tmpSdFitBgPath = null;
                                        isRecycleAfterSave = false;
                                    }
                                } else {
                                    isRecycleAfterSave = false;
                                }

                                // Filter pass with the same recycling rules. The fit-background
                                // entry leaves the cache and the result is keyed by the filter
                                // path; without a new bitmap, the key stays that of the last stage
                                // reached.
                                if (editBitmap != null && !editBitmap.isRecycled() && !isFilterReady) {
                                    checkBitmap = ResLoader.this.addFilter(request.getContext(), editBitmap, imgRes);
                                    if (checkBitmap != null && !checkBitmap.isRecycled() && checkBitmap != editBitmap) {
                                        imgRes.tmpSdFilterPath = cropFilterPath;
                                        if (needSaveTmpFilesMap.size() > 0) {
                                            if (editBitmap != null && savedBitmap != editBitmap && !editBitmap.isRecycled()) {
                                                editBitmap.recycle();
                                            }

                                            isRecycleAfterSave = true;
                                        } else {
                                            if (editBitmap != null && !editBitmap.isRecycled()) {
                                                editBitmap.recycle();
                                            }

                                            if (ResLoader.this.isSaveFitBgFilterBmp) {
                                                needSaveTmpFilesMap.put(cropFilterPath, checkBitmap);
                                            }
                                        }

                                        if (fileNameFitBg != null && !ResLoader.isShutDown && ResLoader.this.mMemoryCache != null) {
                                            ResLoader.this.mMemoryCache.remove(fileNameFitBg);
                                        }

                                        editBitmap = checkBitmap;
                                        cacheKey = cropFilterPath;
                                    } else {
                                        imgRes.tmpSdFilterPath = null;
                                        cacheKey = fileName;
                                    }
                                } else {
                                    cacheKey = fileName;
                                }
                            } else {
                                cacheKey = fileName;
                                isRecycleAfterSave = false;
                            }

                            // Caches the final bitmap; a null result leaves the cache unchanged.
                            ResLoader.this.addBitmapToMemoryCache(cacheKey, editBitmap);
                            // An icon already cached for this resource is rebuilt from the new
                            // result so it matches, scaled so its longer side equals mIconSize:
                            // 1280x720 with 160 gives 160x90. No icon is created here when none
                            // was cached.
                            String iconKey = imgRes.cropIconThumbPath();
                            Bitmap iconMap = ResLoader.this.getBitmapFromMemCache(iconKey);
                            if (iconMap != null && !iconMap.isRecycled()) {
                                Bitmap iconBm = ResLoader.sampeZoomFromBitmap(editBitmap, ResLoader.this.mIconSize);
                                if (iconBm != editBitmap && !iconBm.isRecycled()) {
                                    if (ResLoader.isShutDown || ResLoader.this.mMemoryCache == null) {
                                        iconBm.recycle();
                                    } else {
                                        ResLoader.this.mMemoryCache.remove(iconKey);
                                        ResLoader.this.addBitmapToMemoryCache(iconKey, iconBm);
                                    }
                                }
                            }

                            if (ResLoader.this.mOnLoadingList != null) {
                                ResLoader.this.mOnLoadingList.remove(request);
                            }

                            // The result is posted before the temp files are written, so the
                            // caller does not wait on PNG encoding.
                            Message message = handler.obtainMessage();
                            message.obj = editBitmap;
                            handler.sendMessage(message);
                            // Queued bitmaps are written only for requests that asked for temp
                            // files. Otherwise, when recycling after saving was chosen, they are
                            // recycled unsaved.
                            if (needSaveTmpFilesMap.size() > 0) {
                                if (request.isSaveTmpFile()) {
                                    for (String key : needSaveTmpFilesMap.keySet()) {
                                        ResLoader.this.saveBitmapToSd(key, needSaveTmpFilesMap.get(key), isRecycleAfterSave);
                                    }

                                    needSaveTmpFilesMap.clear();
                                } else if (isRecycleAfterSave) {
                                    for (String key : needSaveTmpFilesMap.keySet()) {
                                        Bitmap tmpBitmap = needSaveTmpFilesMap.get(key);
                                        if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
                                            tmpBitmap.recycle();
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (ResLoader.this.mOnLoadingList != null) {
                                ResLoader.this.mOnLoadingList.remove(request);
                            }

                            Message message = handler.obtainMessage();
                            message.obj = null;
                            handler.sendMessage(message);
                        }

                    }
                });
                // Counted only after the pool accepted the task, which keeps dispatch's comparison
                // with the completed count in step.
                this.mSubmittedTaskCount++;
            } catch (Exception e) {
                e.printStackTrace();
                this.mOnLoadingList.remove(request);
                if (request.getCallBack() != null) {
                    request.getCallBack().onImageLoader(null, null, null);
                }
            }
        }

    }

    /**
     * Puts the bitmap unless the same object is already stored under the key. A different bitmap
     * previously stored there is recycled after the put, so holders of the old one must check
     * isRecycled. After shutdown the incoming bitmap is recycled instead of stored; null keys and
     * null bitmaps are ignored.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        Bitmap oldBitmap = this.getBitmapFromMemCache(key);
        if (key != null && (oldBitmap == null || oldBitmap.isRecycled() || oldBitmap != bitmap) && bitmap != null) {
            if (this.mMemoryCache == null) {
                bitmap.recycle();
            } else {
                synchronized (this.mMemoryCache) {
                    this.mMemoryCache.put(key, bitmap);
                }

                if (oldBitmap != null && oldBitmap != bitmap) {
                    oldBitmap.recycle();
                }

            }
        }
    }

    /**
     * Empty keys and a missing cache give null. A hit is removed and put back, which leaves it as
     * the most recently used entry before it is returned.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else if (this.mMemoryCache == null) {
            return null;
        } else {
            synchronized (this.mMemoryCache) {
                Bitmap b = (Bitmap) this.mMemoryCache.get(key);
                if (b == null) {
                    return null;
                } else {
                    this.mMemoryCache.remove(key);
                    this.mMemoryCache.put(key, b);
                    return b;
                }
            }
        }
    }

    /**
     * Deletes the file if present; empty paths are ignored and errors are only logged.
     */
    public void deleteSdFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            try {
                File file = new File(fileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A bounds-only pass reads the dimensions, computeScale picks the sample size, and a second
     * decode reads pixels as RGB_565, two bytes per pixel. A retry (isFirstDecode false) samples
     * more coarsely: a sample of 2 becomes 2 + 1 + 2 = 5. A missing file gives null.
     */
    private Bitmap decodeThumbBitmapForFile(String pathName, int viewWidth, int viewHeight, boolean isFirstDecode) {
        File file = new File(pathName);
        if (!file.exists()) {
            return null;
        } else {
            Bitmap newBitmap = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, opts);
            opts.inSampleSize = this.computeScale(opts, viewWidth, viewHeight);
            if (!isFirstDecode) {
                opts.inSampleSize += opts.inSampleSize / 2 + 2;
            }

            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;

            try {
                newBitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, opts);
                return newBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Starts from the smaller rounded side ratio, then raises it until the sampled pixel count is
     * at most twice the target area. For 4000x3000 to 720x720 the ratios are 4 and 6, so 4 is
     * picked, and 12000000 / 16 = 750000 is already under 1036800. A 2000x200 image gives ratios 3
     * and 0; dividing by 0 gives infinity, so the loop raises it to 1.
     */
    private int computeScale(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > targetHeight || width > targetWidth) {
            int heightRatio = Math.round((float) height / (float) targetHeight);
            int widthRatio = Math.round((float) width / (float) targetWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            for (float totalPixels = (float) (width * height); totalPixels / (float) (inSampleSize * inSampleSize) > (float) (targetWidth * targetHeight * 2); ++inSampleSize) {
            }
        }

        return inSampleSize;
    }

    /**
     * Synchronous icon builder used by icon requests on a pool thread. The icon key is the
     * recorded icon path, or else the one for the current crop. A cached icon is returned as is;
     * failing that, a saved icon file is decoded and cached; failing that, a source is found and
     * scaled to mIconSize.
     */
    public Bitmap getIcon(Context context, InputRes res, boolean isSaveTmpSdFile) {
        String tmpSdPath = res.tmpSdPath;
        String fileNameFitBg = res.tmpSdFitBgPath;
        String fileNameFilter = res.tmpSdFilterPath;
        String toSdPath_ = res.iconThumbPath;
        if (toSdPath_ == null) {
            toSdPath_ = res.cropIconThumbPath();
        }

        // Solid-colour resources get a 2x2 icon of their colour, cached under the crop icon key
        // after any stale icon entry is dropped.
        if (res.resType == 2) {
            if (res.iconThumbPath != null && !res.cropIconThumbPath().equals(res.iconThumbPath) && !isShutDown && this.mMemoryCache != null) {
                this.mMemoryCache.remove(res.iconThumbPath);
            }

            int w = 2;
            int h = 2;
            Bitmap editBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(editBitmap);
            canvas.drawColor(res.bgColor);
            res.iconThumbPath = res.cropIconThumbPath();
            this.addBitmapToMemoryCache(res.iconThumbPath, editBitmap);
            return editBitmap;
        }

        if (toSdPath_ != null) {
            Bitmap editBitmap = this.getBitmapFromMemCache(toSdPath_);
            boolean needMakeIcon;
            // A recycled cache entry is removed and treated as a miss.
            if (editBitmap != null) {
                if (!editBitmap.isRecycled()) {
                    needMakeIcon = false;
                } else {
                    if (!isShutDown && this.mMemoryCache != null) {
                        this.mMemoryCache.remove(toSdPath_);
                    }

                    editBitmap = null;
                    needMakeIcon = true;
                }
            } else {
                needMakeIcon = true;
            }

            if (editBitmap == null) {
                try {
                    if ((new File(toSdPath_)).exists()) {
                        editBitmap = BitmapFactory.decodeFile(toSdPath_);
                    }
                } catch (Exception e) {
                }

                if (editBitmap == null || !editBitmap.isRecycled()) {
                    if (editBitmap == null) {
                        Bitmap sourceBitmap;
                        // Source search order: cached filter result, cached fit background and
                        // cached source temp, then the same three as files, and finally a fresh
                        // load. Bitmaps taken from the cache stay owned by it and are not recycled
                        // here; decoded or loaded ones are marked by isNeedrecycleSource.
                        if (fileNameFilter != null) {
                            sourceBitmap = this.getBitmapFromMemCache(fileNameFilter);
                            if (sourceBitmap != null && sourceBitmap.isRecycled()) {
                                if (!isShutDown && this.mMemoryCache != null) {
                                    this.mMemoryCache.remove(fileNameFilter);
                                }

                                sourceBitmap = null;
                            }
                        } else {
                            sourceBitmap = null;
                        }

                        if (sourceBitmap == null && fileNameFitBg != null) {
                            sourceBitmap = this.getBitmapFromMemCache(fileNameFitBg);
                            if (sourceBitmap != null && sourceBitmap.isRecycled()) {
                                if (!isShutDown && this.mMemoryCache != null) {
                                    this.mMemoryCache.remove(fileNameFitBg);
                                }

                                sourceBitmap = null;
                            }
                        }

                        if (sourceBitmap == null && tmpSdPath != null) {
                            sourceBitmap = this.getBitmapFromMemCache(tmpSdPath);
                            if (sourceBitmap != null && sourceBitmap.isRecycled()) {
                                if (!isShutDown && this.mMemoryCache != null) {
                                    this.mMemoryCache.remove(tmpSdPath);
                                }

                                sourceBitmap = null;
                            }
                        }

                        boolean isNeedrecycleSource;
                        File tempFile;
                        if (sourceBitmap == null && fileNameFilter != null) {
                            tempFile = new File(fileNameFilter);

                            try {
                                if (tempFile.exists()) {
                                    sourceBitmap = BitmapFactory.decodeFile(fileNameFilter);
                                }
                            } catch (Exception e) {
                            }

                            if (sourceBitmap != null) {
                                if (!sourceBitmap.isRecycled()) {
                                    isNeedrecycleSource = true;
                                } else {
                                    sourceBitmap = null;
                                    isNeedrecycleSource = false;
                                }
                            } else {
                                isNeedrecycleSource = false;
                            }
                        } else {
                            isNeedrecycleSource = false;
                        }

                        if (sourceBitmap == null && fileNameFitBg != null) {
                            tempFile = new File(fileNameFitBg);

                            try {
                                if (tempFile.exists()) {
                                    sourceBitmap = BitmapFactory.decodeFile(fileNameFitBg);
                                }
                            } catch (Exception e) {
                            }

                            if (sourceBitmap != null) {
                                if (sourceBitmap.isRecycled()) {
                                    sourceBitmap = null;
                                } else {
                                    isNeedrecycleSource = true;
                                }
                            }
                        }

                        if (sourceBitmap == null && tmpSdPath != null) {
                            try {
                                if ((new File(tmpSdPath)).exists()) {
                                    sourceBitmap = BitmapFactory.decodeFile(tmpSdPath);
                                }
                            } catch (Exception e) {
                            }

                            if (sourceBitmap != null) {
                                if (sourceBitmap.isRecycled()) {
                                    sourceBitmap = null;
                                } else {
                                    isNeedrecycleSource = true;
                                }
                            }
                        }

                        if (sourceBitmap == null) {
                            Bitmap loadedBitmap;
                            if (res.resType == 0) {
                                loadedBitmap = this.LoadCutVideoFrameImage(res.filePath, (int) res.cutStartTimeMs, (int) res.cutEndTimeMs, true);
                            } else {
                                int maxSize = this.mOutputWidth > this.mOutputHegiht ? this.mOutputWidth : this.mOutputHegiht;
                                loadedBitmap = getImage2(context, res.getImagePath(), res.getRotate(), true, maxSize);
                            }

                            if (loadedBitmap != null && !loadedBitmap.isRecycled()) {
                                sourceBitmap = loadedBitmap;
                            }

                            isNeedrecycleSource = true;
                        }

                        Bitmap iconBitmap;
                        // When scaling yields a new bitmap, the source is recycled if it was
                        // decoded here. When scaling hands back the source itself, which can
                        // happen when its longer side already equals mIconSize, the source becomes
                        // the icon.
                        if (sourceBitmap != null && needMakeIcon
                                && (iconBitmap = sampeZoomFromBitmap(sourceBitmap, this.mIconSize)) != sourceBitmap
                                && !iconBitmap.isRecycled()) {
                            if (isNeedrecycleSource) {
                                sourceBitmap.recycle();
                            }
                        } else {
                            iconBitmap = sourceBitmap;
                        }

                        // The icon is cached under the crop icon key and, on request, written as a
                        // PNG. It is not recycled after writing because the cache holds it.
                        if (iconBitmap != null && needMakeIcon) {
                            res.iconThumbPath = res.cropIconThumbPath();
                            this.addBitmapToMemoryCache(res.iconThumbPath, iconBitmap);
                            if (isSaveTmpSdFile) {
                                this.saveBitmapToSd(res.iconThumbPath, iconBitmap, false);
                            }
                        }

                        return iconBitmap;
                    }

                    // An icon decoded from its saved file is cached under the crop icon key.
                    res.iconThumbPath = res.cropIconThumbPath();
                    this.addBitmapToMemoryCache(res.iconThumbPath, editBitmap);
                }
            }

            if (editBitmap != null) {
                return editBitmap;
            }
        }

        // Reached when no icon key is available for the resource.
        this.getBitmapFromMemCache(fileNameFilter);
        this.mMemoryCache.remove(fileNameFilter);
        this.getBitmapFromMemCache(fileNameFitBg);
        this.mMemoryCache.remove(fileNameFitBg);
        this.getBitmapFromMemCache(tmpSdPath);
        this.mMemoryCache.remove(tmpSdPath);

        try {
            (new File(fileNameFilter)).exists();
        } catch (Exception e) {
        }

        try {
            (new File(fileNameFitBg)).exists();
        } catch (Exception e) {
        }

        Bitmap sourceBitmap = sampeZoomFromBitmap(null, this.mIconSize);
        res.iconThumbPath = res.cropIconThumbPath();
        this.addBitmapToMemoryCache(res.iconThumbPath, sourceBitmap);
        return sourceBitmap;
    }

    /**
     * Builds the final frame for a resource on the calling thread, without adding to the cache or
     * writing temp files. Order: cached crop result, then the saved filter file, then the saved
     * source temp, then a fresh load, each followed by the fit-background and filter passes when
     * not yet final. Null arguments or a shut-down loader give null.
     */
    public Bitmap getImageSync(Context context, InputRes res) {
        Bitmap fitBitmap = null;
        if (res != null && context != null) {
            if (isShutDown) {
                return null;
            }

            String fileName2 = res.tmpSdPath;
            String cropPath = res.cropTmpSdPath();
            String fileNameFilter = res.tmpSdFilterPath;
            String cropFilterPath = res.cropTmpSdFilterPath();
            Bitmap editBitmap = this.getImage(res);
            if (editBitmap != null && !editBitmap.isRecycled()) {
                return editBitmap;
            }

            int h;
            int w;
            // Solid colour: the same tenth-size bitmap as the asynchronous path, returned
            // directly.
            if (res.resType == 2) {
                w = this.mOutputWidth / 10;
                h = this.mOutputHegiht / 10;
                if (h == 0) {
                    w = this.mOutputWidth * 10 / this.mOutputHegiht;
                    h = 10;
                }

                if (w == 0) {
                    h = this.mOutputHegiht * 10 / this.mOutputWidth;
                    w = 10;
                }

                if (w == 0 || h == 0) {
                    h = 1;
                    w = 1;
                }

                editBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(editBitmap);
                canvas.drawColor(res.bgColor);
            } else if (cropFilterPath.equals(fileNameFilter)) {
                try {
                    if ((new File(fileNameFilter)).exists()) {
                        editBitmap = BitmapFactory.decodeFile(fileNameFilter);
                    }
                } catch (Exception e) {
                }
            } else {
                this.removeImage(fileNameFilter);
                this.removeImage(res.tmpSdFitBgPath);
            }

            if (editBitmap != null && !editBitmap.isRecycled()) {
                return editBitmap;
            }

            // The saved source temp is used only when it matches the current crop, and it still
            // goes through both passes.
            if (cropPath.equals(fileName2)) {
                try {
                    if ((new File(fileName2)).exists()) {
                        editBitmap = BitmapFactory.decodeFile(fileName2);
                    }
                } catch (Exception e) {
                }
            }

            if (editBitmap == null || editBitmap.isRecycled()) {
                if (res.resType == 0) {
                    editBitmap = this.LoadCutVideoFrameImage(res.filePath, (int) res.cutStartTimeMs, (int) res.cutEndTimeMs, true);
                } else {
                    w = this.mOutputWidth > this.mOutputHegiht ? this.mOutputWidth : this.mOutputHegiht;
                    editBitmap = getImage2(context, res.getImagePath(), res.getRotate(), true, w);
                }
            }

            // A new fit-background bitmap replaces the source, which is recycled; otherwise the
            // source continues unchanged.
            if (editBitmap != null && !editBitmap.isRecycled()
                    && (fitBitmap = addRotateFitBg(context, editBitmap, res, this.mOutputWidth, this.mOutputHegiht, false)) != null
                    && !fitBitmap.isRecycled() && fitBitmap != editBitmap) {
                editBitmap.recycle();
            } else {
                fitBitmap = editBitmap;
            }

            if (fitBitmap != null && !fitBitmap.isRecycled()) {
                // A new filtered bitmap likewise replaces and recycles its input.
                Bitmap filterBitmap = this.addFilter(context, fitBitmap, res);
                if (filterBitmap != null && !filterBitmap.isRecycled() && filterBitmap != fitBitmap) {
                    fitBitmap.recycle();
                    return filterBitmap;
                }
            }
        }

        return fitBitmap;
    }

    /**
     * Makes a thumbnail-sized bitmap. A saved temp file is decoded directly; otherwise the image
     * is sampled to mThumbBitmapWidth, rotated, framed by the border and, when the resource asks
     * for a square, centred on a square canvas. Any exception gives null.
     */
    public Bitmap getImage(Context context, InputRes res) {
        if (res == null) {
            return null;
        } else {
            String path = res.getTmpSdPath();
            if (path != null && (new File(path)).exists()) {
                try {
                    return BitmapFactory.decodeFile(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                path = res.getImagePath();
                int rotate = res.getRotate();
                if (path == null) {
                    return null;
                } else {
                    try {
                        Bitmap bitmap = BMBitmapUtil.sampeZoomFromFile(path, this.mThumbBitmapWidth);
                        // Rotates by the stored angle; the unrotated bitmap is recycled when a new
                        // one is made.
                        if (rotate != 0) {
                            Matrix matrix = new Matrix();
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            matrix.setRotate((float) rotate);
                            Bitmap newBit = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                            if (bitmap != newBit) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }

                                bitmap = newBit;
                            }
                        }

                        WBBorderRes borderRes = res.getBorderRes();
                        Bitmap outBitmap;
                        // The border bitmap is stretched to the image size and drawn first, then
                        // the image is drawn with DST_ATOP. That keeps the border where it is
                        // opaque, lets the image show where it is transparent, and gives the
                        // result the image's alpha. Both the border and the plain image are
                        // recycled afterwards.
                        if (borderRes != null) {
                            if (borderRes.getBorderType() != null && borderRes.getBorderType() == WBBorderRes.BorderType.IMAGE) {
                                outBitmap = borderRes.getLocalImageBitmap();
                            } else {
                                outBitmap = WBBorderUtils.processNinePathBorderOuter(context, bitmap.getWidth(), bitmap.getHeight(), borderRes, null);
                            }

                            Matrix matrix = new Matrix();
                            matrix.postScale((float) bitmap.getWidth() / (float) outBitmap.getWidth(), (float) bitmap.getHeight() / (float) outBitmap.getHeight());
                            Bitmap innerBitmap = bitmap;
                            Bitmap cornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(cornerBitmap);
                            canvas.drawBitmap(outBitmap, matrix, null);
                            if (outBitmap != null && !outBitmap.isRecycled()) {
                                outBitmap.recycle();
                            }

                            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            Paint xferPaint = new Paint();
                            xferPaint.setAntiAlias(true);
                            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
                            xferPaint.setXfermode(mode);
                            canvas.drawBitmap(innerBitmap, null, src, xferPaint);
                            innerBitmap.recycle();
                            bitmap = cornerBitmap;
                        }

                        // Non-square results are centred on a mThumbBitmapWidth square whose
                        // background is the resource colour or a blurred copy of the image's
                        // central square; for a 540x720 image that square is Rect(0, 90, 540,
                        // 630). The blur works on a copy at most 200 pixels a side, radius 16, and
                        // is stretched over the whole square.
                        if (res.isNeedBeSquare() && bitmap != null && !bitmap.isRecycled()) {
                            int h = bitmap.getHeight();
                            int w = bitmap.getWidth();
                            if (h != w) {
                                Bitmap squareBitmap = Bitmap.createBitmap(this.mThumbBitmapWidth, this.mThumbBitmapWidth, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(squareBitmap);
                                int blurImageViewWidth;
                                int blurImageViewHeight;
                                Bitmap blurCenterInputBitmap;
                                Canvas centerCanvas;
                                if (res.isBlurBg()) {
                                    blurImageViewWidth = blurImageViewHeight = 200;
                                    if (squareBitmap.getWidth() < blurImageViewWidth) {
                                        blurImageViewWidth = squareBitmap.getWidth();
                                    }

                                    if (squareBitmap.getHeight() < blurImageViewHeight) {
                                        blurImageViewHeight = squareBitmap.getHeight();
                                    }

                                    blurCenterInputBitmap = Bitmap.createBitmap(blurImageViewWidth, blurImageViewHeight, Bitmap.Config.ARGB_8888);
                                    centerCanvas = new Canvas(blurCenterInputBitmap);
                                    Rect tallCenterSquare = new Rect(0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), (bitmap.getHeight() + bitmap.getWidth()) / 2);
                                    Rect centerSquare;
                                    if (bitmap.getWidth() > bitmap.getHeight()) {
                                        centerSquare = new Rect((bitmap.getWidth() - bitmap.getHeight()) / 2, 0, (bitmap.getWidth() + bitmap.getHeight()) / 2, bitmap.getHeight());
                                    } else {
                                        centerSquare = tallCenterSquare;
                                    }

                                    centerCanvas.drawBitmap(bitmap, centerSquare, new Rect(0, 0, blurImageViewWidth, blurImageViewHeight), null);
                                    blurCenterInputBitmap = FastBlurFilter.blur(blurCenterInputBitmap, 16, true);

                                    if (blurCenterInputBitmap != null && !blurCenterInputBitmap.isRecycled()) {
                                        canvas.drawBitmap(blurCenterInputBitmap, new Rect(0, 0, blurImageViewWidth, blurImageViewHeight), new Rect(0, 0, this.mThumbBitmapWidth, this.mThumbBitmapWidth), null);
                                        blurCenterInputBitmap.recycle();
                                    }
                                } else {
                                    canvas.drawColor(res.getBgColor());
                                }

                                // Centring offsets are half the leftover space: if the side were
                                // 720, a 720x540 image would be drawn at (0, 90). A dimension
                                // larger than the square gives a negative offset, and the overhang
                                // is clipped.
                                canvas.drawBitmap(bitmap, (this.mThumbBitmapWidth - bitmap.getWidth()) / 2, (this.mThumbBitmapWidth - bitmap.getHeight()) / 2, null);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }

                                return squareBitmap;
                            }
                        }

                        return bitmap;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Applies the resource's colour filter through GPUFilter when one other than NOFILTER is set.
     * The input comes back unchanged for null or recycled input, missing arguments, no filter, or
     * a null or recycled filter result. Callers detect a new bitmap by comparing references and
     * then own the recycling of the input.
     */
    public Bitmap addFilter(Context context, Bitmap bitmap, InputRes res) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        } else if (res == null || context == null) {
            return bitmap;
        } else {
            GPUFilterRes filterRes = res.getFilterRes();

            Bitmap outBitmap = bitmap;
            if (filterRes != null && filterRes.getFilterType() != GPUFilterType.NOFILTER) {
                outBitmap = GPUFilter.filterForType(context, bitmap, filterRes.getFilterType());
                if (outBitmap == null || outBitmap.isRecycled()) {
                    outBitmap = bitmap;
                }
            }

            return outBitmap;
        }
    }

    /**
     * With isLocalFile false, an existing file is decoded at full size. In every other case,
     * including a false flag with no file, sampeZoomFromFile samples it, scales it to fit
     * decodeWidth and rotates it. Empty paths give null.
     */
    public static Bitmap getImage2(Context context, String imagePath, int rotate, boolean isLocalFile, int decodeWidth) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(imagePath)) {
            return bitmap;
        } else {
            if (!isLocalFile) {
                File file = new File(imagePath);
                if (file.exists()) {
                    try {
                        return BitmapFactory.decodeFile(imagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            bitmap = sampeZoomFromFile(imagePath, decodeWidth, rotate);
            return bitmap;
        }
    }

    /**
     * Decodes with a sample size, then scales so the longer side equals dinstWH, upscaling small
     * images too, and rotates within the same matrix. With 1280, a 4000x3000 file ends as 1280x960
     * and a 640x480 one is doubled to 1280x960. The sampled intermediate is recycled when a new
     * bitmap results; an undecodable file gives null.
     */
    public static Bitmap sampeZoomFromFile(String filePath, int dinstWH, int rotate) {
        Bitmap oldBitmap = sampledBitmapFromFile(filePath, dinstWH, dinstWH);
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            int w = oldBitmap.getWidth();
            int h = oldBitmap.getHeight();
            float dx = (float) dinstWH / (float) w;
            float dy = (float) dinstWH / (float) h;
            float scale = dx < dy ? dx : dy;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            if (rotate != 0) {
                matrix.postRotate((float) rotate);
            }

            Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, w, h, matrix, true);
            if (oldBitmap != newBitmap) {
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            }

            return newBitmap;
        } else {
            return null;
        }
    }

    /**
     * Scales so the longer side equals dinstWH (1280x720 to 160 gives 160x90) and leaves the input
     * alone. Callers compare the result with the input to decide whether to recycle it.
     */
    public static Bitmap sampeZoomFromBitmap(Bitmap oldBitmap, int dinstWH) {
        int w = oldBitmap.getWidth();
        int h = oldBitmap.getHeight();
        float dx = (float) dinstWH / (float) w;
        float dy = (float) dinstWH / (float) h;
        float scale = dx < dy ? dx : dy;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bmp = Bitmap.createBitmap(oldBitmap, 0, 0, w, h, matrix, true);
        return bmp;
    }

    /**
     * The first decode reads only the dimensions; the second decodes pixels with the sample size
     * chosen from them.
     */
    public static Bitmap sampledBitmapFromFile(String filePath, int dstWidth, int dstHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Takes the larger rounded ratio so neither side stays far above the request: 4000x3000 to
     * 1280x1280 gives ratios 3 and 2, so 3. Rounding keeps small overshoots at 1: 1300x1000 gives
     * 1 and 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        } else {
            float widthRatio = (float) width / (float) reqWidth;
            int ratioH = Math.round((float) height / (float) reqHeight);
            int ratioW = Math.round(widthRatio);
            return ratioH > ratioW ? ratioH : ratioW;
        }
    }

    /**
     * Renders a bitmap into a width x height frame: an optional border composite, then the user
     * rotation, the flips and the fit mode from mFitState, drawn by filterBitmap on the GPU. Null
     * or recycled input, a null resource, or a frame under 10 pixels a side returns the input as
     * is.
     */
    public static Bitmap addRotateFitBg(Context context, Bitmap bitmap, InputRes res, int width, int height, boolean isRecycleSource) {
        if (bitmap == null) {
            return bitmap;
        } else if (bitmap.isRecycled()) {
            return bitmap;
        } else if (res != null && width >= 10 && height >= 10) {
            Bitmap outBitmap = bitmap;
            WBBorderRes borderRes = res.getBorderRes();
            int imageWidth;
            int imageHeight;
            // The border is composited into a new ARGB_8888 bitmap as in getImage(Context,
            // InputRes). The caller's bitmap is recycled here only when isRecycleSource is set.
            if (borderRes != null && context != null) {
                Bitmap borderBitmap;
                if (borderRes.getBorderType() != null && borderRes.getBorderType() == WBBorderRes.BorderType.IMAGE) {
                    borderBitmap = borderRes.getLocalImageBitmap();
                } else {
                    borderBitmap = WBBorderUtils.processNinePathBorderOuter(context, bitmap.getWidth(), bitmap.getHeight(), borderRes, null);
                }

                Matrix matrix = new Matrix();
                matrix.postScale((float) bitmap.getWidth() / (float) borderBitmap.getWidth(), (float) bitmap.getHeight() / (float) borderBitmap.getHeight());
                outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outBitmap);
                canvas.drawBitmap(borderBitmap, matrix, null);
                if (borderBitmap != null && !borderBitmap.isRecycled()) {
                    borderBitmap.recycle();
                }

                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Paint xferPaint = new Paint();
                xferPaint.setAntiAlias(true);
                PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
                xferPaint.setXfermode(mode);
                canvas.drawBitmap(bitmap, null, src, xferPaint);
                if (isRecycleSource) {
                    bitmap.recycle();
                }

                imageWidth = outBitmap.getWidth();
                imageHeight = outBitmap.getHeight();
            } else {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
            }

            // Normalises negative rotations by adding 360, then the modulo below brings any value
            // into 0..359: -90 becomes 270 and 450 becomes 90.
            int rotate;
            for (rotate = res.userRotation; rotate < 0; rotate += 360) {
            }

            float bitmapRatioWH;
            // A quarter turn swaps the visible width and height, so a 1280x720 image rotated by 90
            // is treated as ratio 0.5625.
            if ((rotate %= 360) != 90 && rotate != 270) {
                bitmapRatioWH = (float) imageWidth * 1.0F / (float) imageHeight;
            } else {
                bitmapRatioWH = (float) imageHeight * 1.0F / (float) imageWidth;
            }

            // 90 and 270 are exchanged before reaching the renderer, so a user rotation of 90 is
            // passed to filterBitmap as 270.
            if (rotate == 90) {
                rotate = 270;
            } else if (rotate == 270) {
                rotate = 90;
            }

            // Size of the image fitted inside the frame: a 720x1280 frame (ratio 0.5625) and a 4:3
            // image (1.333) give src_w 720 and src_h 540.
            float frameRatioWH = (float) width / (float) height;
            int src_w;
            int src_h;
            if (bitmapRatioWH <= frameRatioWH) {
                src_h = height;
                src_w = (int) ((float) height * bitmapRatioWH);
            } else {
                src_w = width;
                src_h = (int) ((float) width / bitmapRatioWH);
            }

            // A blur size of zero or less is raised to 1.
            int blurSize = res.blurSize;
            if (blurSize <= 0) {
                blurSize = 1;
            }

            // coordinateImageRect holds the image's place in the frame as left, top, right,
            // bottom. It is filled only for fit states above 2 and passed to the blur filters.
            // With the 720x1280 example and state 3 or 6, top is (1280 - 540 + 2) / 2 / 1280 =
            // 0.2898, bottom 0.7102, left 0 and right 1.
            int fitState = res.mFitState;
            float[] coordinateImageRect = new float[4];
            if (fitState > 2) {
                coordinateImageRect[0] = 0.0F;
                coordinateImageRect[1] = 0.0F;
                if (height != src_h) {
                    coordinateImageRect[1] = (float) (height - src_h + 2) * 1.0F / 2.0F / (float) height;
                }

                coordinateImageRect[3] = 1.0F - coordinateImageRect[1];
                // States 4 and 5 measure x in units of the frame height, with the right edge at
                // the frame ratio minus the left. A 1280x720 frame and a 3:4 image fitted to
                // 540x720 give left (1280 - 540 + 2) / 2 / 720 = 0.5153 and right 1.7778 - 0.5153
                // = 1.2625.
                if (res.mFitState != 6 && res.mFitState > 3) {
                    if (width != src_w) {
                        coordinateImageRect[0] = (float) (width - src_w + 2) * 1.0F / 2.0F / (float) height;
                    }

                    coordinateImageRect[2] = frameRatioWH - coordinateImageRect[0];
                } else {
                    coordinateImageRect[0] = 0.0F;
                    coordinateImageRect[1] = 0.0F;
                    if (width != src_w) {
                        coordinateImageRect[0] = (float) (width - src_w + 2) * 1.0F / 2.0F / (float) width;
                    }

                    if (height != src_h) {
                        coordinateImageRect[1] = (float) (height - src_h + 2) * 1.0F / 2.0F / (float) height;
                    }

                    coordinateImageRect[2] = 1.0F - coordinateImageRect[0];
                    coordinateImageRect[3] = 1.0F - coordinateImageRect[1];
                }
            }

            // Fit states: 1 centres inside on the resource colour, and 2 crops to fill on black. 3
            // and 6 centre inside over a Gaussian blur when isBlurBg is set, 4 and 5 use the
            // shadow blur variants, and without blur 3 to 6 centre inside on the resource colour.
            // Any other value skips rendering. Each blur group runs the plain filter, then the
            // horizontal and vertical passes, with texel spacing 1.5.
            GPUImageFilter normalFilter = new GPUImageFilter();
            Bitmap filterBm;
            GPUImageFilterGroup filterGroup;
            switch (fitState) {
                case 1:
                    filterBm = filterBitmap(outBitmap, normalFilter, true, width, height, GPUImage.ScaleType.CENTER_INSIDE, rotate, res.isFlipHorizontal, res.isFlipVertical, res.bgColor);
                    break;
                case 2:
                    filterBm = filterBitmap(outBitmap, normalFilter, true, width, height, GPUImage.ScaleType.CENTER_CROP, rotate, res.isFlipHorizontal, res.isFlipVertical, Color.BLACK);
                    break;
                case 3:
                    if (res.isBlurBg) {
                        filterGroup = new GPUImageFilterGroup(new ArrayList());
                        filterGroup.setUseEconomizeMode(true);
                        GPUImageVideoGaussianBlurHFilter4 videoGaussianBlurHFilter4 = GPUImageVideoGaussianBlurHFilter4.getInstance(blurSize);
                        GPUImageVideoGaussianBlurVFilter4 videoGaussianBlurVFilter4 = GPUImageVideoGaussianBlurVFilter4.getInstance(blurSize);
                        videoGaussianBlurHFilter4.setTexelSpacingMultiplier(1.5F);
                        videoGaussianBlurHFilter4.setImageRect(coordinateImageRect[0], coordinateImageRect[1], coordinateImageRect[2], coordinateImageRect[3]);
                        videoGaussianBlurVFilter4.setTexelSpacingMultiplier(1.5F);
                        videoGaussianBlurVFilter4.setImageRect(coordinateImageRect[0], coordinateImageRect[1], coordinateImageRect[2], coordinateImageRect[3]);
                        filterGroup.addFilter(normalFilter);
                        filterGroup.addFilter(videoGaussianBlurHFilter4);
                        filterGroup.addFilter(videoGaussianBlurVFilter4);
                        filterBm = filterBitmap(outBitmap, (GPUImageFilter) filterGroup, true, width, height, GPUImage.ScaleType.CENTER_INSIDE, rotate, res.isFlipHorizontal, res.isFlipVertical, Color.BLACK);
                    } else {
                        filterBm = filterBitmap(outBitmap, normalFilter, true, width, height, GPUImage.ScaleType.CENTER_INSIDE, rotate, res.isFlipHorizontal, res.isFlipVertical, res.bgColor);
                    }
                    break;
                case 4:
                case 5:
                    if (res.isBlurBg) {
                        filterGroup = new GPUImageFilterGroup(new ArrayList());
                        filterGroup.setUseEconomizeMode(true);
                        GPUImageVideoGaussianBlurShadowHFilter4 videoGaussianBlurShadowHFilter4 = GPUImageVideoGaussianBlurShadowHFilter4.getInstance(blurSize);
                        GPUImageVideoGaussianBlurShadowVFilter4 videoGaussianBlurShadowVFilter4 = GPUImageVideoGaussianBlurShadowVFilter4.getInstance(blurSize);
                        videoGaussianBlurShadowHFilter4.setTexelSpacingMultiplier(1.5F);
                        videoGaussianBlurShadowHFilter4.setImageRect(coordinateImageRect[0], coordinateImageRect[1], coordinateImageRect[2], coordinateImageRect[3]);
                        videoGaussianBlurShadowVFilter4.setTexelSpacingMultiplier(1.5F);
                        videoGaussianBlurShadowVFilter4.setImageRect(coordinateImageRect[0], coordinateImageRect[1], coordinateImageRect[2], coordinateImageRect[3]);
                        filterGroup.addFilter(normalFilter);
                        filterGroup.addFilter(videoGaussianBlurShadowHFilter4);
                        filterGroup.addFilter(videoGaussianBlurShadowVFilter4);
                        filterBm = filterBitmap(outBitmap, (GPUImageFilter) filterGroup, true, width, height, GPUImage.ScaleType.CENTER_INSIDE, rotate, res.isFlipHorizontal, res.isFlipVertical, Color.BLACK);
                    } else {
                        filterBm = filterBitmap(outBitmap, normalFilter, true, width, height, GPUImage.ScaleType.CENTER_INSIDE, rotate, res.isFlipHorizontal, res.isFlipVertical, res.bgColor);
                    }
                    break;
                case 6:
                    if (res.isBlurBg) {
                        filterGroup = new GPUImageFilterGroup(new ArrayList());
                        filterGroup.setUseEconomizeMode(true);
                        GPUImageVideoGaussianBlurHFilter4 videoGaussianBlurHFilter4 = GPUImageVideoGaussianBlurHFilter4.getInstance(blurSize);
                        GPUImageVideoGaussianBlurVFilter4 videoGaussianBlurVFilter4 = GPUImageVideoGaussianBlurVFilter4.getInstance(blurSize);
                        videoGaussianBlurHFilter4.setTexelSpacingMultiplier(1.5F);
                        videoGaussianBlurHFilter4.setImageRect(coordinateImageRect[0], coordinateImageRect[1], coordinateImageRect[2], coordinateImageRect[3]);
                        videoGaussianBlurVFilter4.setTexelSpacingMultiplier(1.5F);
                        videoGaussianBlurVFilter4.setImageRect(coordinateImageRect[0], coordinateImageRect[1], coordinateImageRect[2], coordinateImageRect[3]);
                        filterGroup.addFilter(normalFilter);
                        filterGroup.addFilter(videoGaussianBlurHFilter4);
                        filterGroup.addFilter(videoGaussianBlurVFilter4);
                        filterBm = filterBitmap(outBitmap, (GPUImageFilter) filterGroup, true, width, height, GPUImage.ScaleType.CENTER_INSIDE, rotate, res.isFlipHorizontal, res.isFlipVertical, Color.BLACK);
                    } else {
                        filterBm = filterBitmap(outBitmap, normalFilter, true, width, height, GPUImage.ScaleType.CENTER_INSIDE, rotate, res.isFlipHorizontal, res.isFlipVertical, res.bgColor);
                    }
                    break;
                default:
                    filterBm = outBitmap;
            }

            // A rendered result is returned. An intermediate border composite is recycled, and the
            // caller's bitmap is recycled only with isRecycleSource. When rendering gave no new
            // bitmap, the border composite or the input is returned.
            if (filterBm != null && !filterBm.isRecycled() && filterBm != outBitmap) {
                if (isRecycleSource) {
                    outBitmap.recycle();
                    return filterBm;
                }

                if (outBitmap == bitmap) {
                    return filterBm;
                }

                outBitmap.recycle();
                return filterBm;
            }

            return outBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Draws inBitmap through inFilter into an offscreen buffer of outWidth x outHeight with the
     * given scale type, rotation, flips and background colour, and reads the pixels back. With
     * isNeedFilter, the filter is destroyed after use. If creating the renderer fails, an
     * Exception returns the input and any other Throwable returns null. While rendering, an
     * Exception returns the input and other Throwables return whatever was read back, possibly
     * null.
     */
    public static Bitmap filterBitmap(Bitmap inBitmap, GPUImageFilter inFilter, boolean isNeedFilter, int outWidth, int outHeight, GPUImage.ScaleType scaleType, int rotate, boolean flipHoriztal, boolean flipVertical, int bgColor) {
        if (inFilter != null && inBitmap != null && !inBitmap.isRecycled()) {
            GPUVideoRenderer render;
            Bitmap outBitmap = null;
            PixelBuffer pixelBuffer;

            try {
                render = new GPUVideoRenderer(null, inFilter, inBitmap.getWidth(), inBitmap.getHeight(), outWidth, outHeight);
            } catch (Exception e) {
                e.printStackTrace();
                if (isNeedFilter) {
                    try {
                        inFilter.destroy();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                return inBitmap;
            } catch (Throwable t) {
                t.printStackTrace();
                if (isNeedFilter) {
                    try {
                        inFilter.destroy();
                    } catch (Throwable t2) {
                        t2.printStackTrace();
                    }
                }

                return null;
            }

            try {
                // Background channels are scaled to 0..1 with full alpha, ignoring the colour's
                // own alpha: 0xFF336699 gives 0.2, 0.4, 0.6, 1.
                render.setGpuBgColors(1.0F * (float) Color.red(bgColor) / 255.0F, 1.0F * (float) Color.green(bgColor) / 255.0F, 1.0F * (float) Color.blue(bgColor) / 255.0F, 1.0F);
                render.switchImagePlayer(true);
                render.setImageBitmap(inBitmap, false);
                render.setScaleType(scaleType);
                // Only 90, 180 and 270 map to a turn; any other value renders unrotated. The
                // vertical flip flag is handed to setRotation negated.
                Rotation rot = Rotation.NORMAL;
                if (rotate == 90) {
                    rot = Rotation.ROTATION_90;
                } else if (rotate == 180) {
                    rot = Rotation.ROTATION_180;
                } else if (rotate == 270) {
                    rot = Rotation.ROTATION_270;
                }

                render.setRotation(rot, flipHoriztal, !flipVertical);
                pixelBuffer = new PixelBuffer(outWidth, outHeight);
                pixelBuffer.setRenderer(render);
                outBitmap = pixelBuffer.getBitmap();
                render.deleteImage();
                pixelBuffer.destroy();
                if (isNeedFilter) {
                    inFilter.destroy();
                }

                return outBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return inBitmap;
            } catch (Throwable t) {
                t.printStackTrace();
                return outBitmap;
            }
        } else {
            return inBitmap;
        }
    }

    /**
     * Sets two-input filters to the unrotated orientation with the second flip flag on; other
     * filters are left alone.
     */
    public static void filterSetRotation(GPUImageFilter inFilter) {
        if (inFilter instanceof GPUImageTwoInputFilter) {
            GPUImageTwoInputFilter inFilterTwoInput = (GPUImageTwoInputFilter) inFilter;
            inFilterTwoInput.setRotation(Rotation.NORMAL, false, true);
        }

    }

    /**
     * Grabs one frame from a video file. The length parsed from the first metadata value is
     * treated as milliseconds, and a missing or non-positive length gives null. With
     * isSaveTmpFile, the start time is clamped to 0..length: start 5000 on a 3000 ms clip grabs at
     * 3000, and -1 grabs at 0. Without it, the frame is taken at the length only when endTimeMs
     * exceeds it, otherwise at 0.
     */
    public Bitmap LoadCutVideoFrameImage(String filepath, int startTimeMs, int endTimeMs, boolean isSaveTmpFile) {
        Bitmap bitmap = null;
        if (filepath == null) {
            return null;
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filepath);
                String durationText = retriever.extractMetadata(9);
                int timeNum = 0;
                if (durationText != null) {
                    timeNum = Integer.parseInt(durationText);
                }

                if (timeNum <= 0) {
                    return null;
                }

                // The second metadata value is only parsed; a non-numeric value throws, which ends
                // in a null result.
                String rotationText = retriever.extractMetadata(24);
                if (rotationText != null) {
                    Integer.parseInt(rotationText);
                }

                int frameTimeMs = startTimeMs;
                if (!isSaveTmpFile) {
                    frameTimeMs = endTimeMs != -1 && endTimeMs <= timeNum ? 0 : timeNum;
                    if (endTimeMs < 0) {
                        frameTimeMs = 0;
                    }
                } else if (frameTimeMs >= 0) {
                    if (frameTimeMs > timeNum) {
                        frameTimeMs = timeNum;
                    }
                } else {
                    frameTimeMs = 0;
                }

                // Milliseconds are converted to the microseconds getFrameAtTime expects.
                bitmap = retriever.getFrameAtTime(frameTimeMs * 1000L, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }
    }

    /**
     * Writes the bitmap as a PNG, which is lossless, so the quality value has no effect. It
     * creates the parent directory when missing, otherwise deletes an existing file first, and
     * encodes the whole image in memory before writing. With isRecycled, the bitmap is recycled
     * only after a successful write. A path without a separator skips the directory step and is
     * written as given.
     */
    public final void saveBitmapToSd(String fileName, Bitmap bitmap, boolean isRecycled) {
        if (!TextUtils.isEmpty(fileName) && bitmap != null && !bitmap.isRecycled()) {
            try {
                String fp = fileName.substring(0, fileName.lastIndexOf(File.separator));
                File file = new File(fp);
                if (!file.exists()) {
                    file.mkdirs();
                } else {
                    File file2 = new File(fileName);
                    if (file2.exists()) {
                        file2.delete();
                    }
                }
            } catch (Exception e) {
            }

            try {
                if (bitmap != null && !bitmap.isRecycled()) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytes = baos.toByteArray();
                    int len = bytes.length;
                    FileOutputStream outStream = new FileOutputStream(fileName);

                    try {
                        outStream.write(bytes, 0, len);
                        outStream.close();
                        baos.close();
                        if (isRecycled) {
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            outStream.close();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Delivers a worker's result on the thread that created it. It holds the loader through a
     * SoftReference, so a collected loader just skips the bookkeeping step.
     */
    private static class ImageHandler extends Handler {
        private final SoftReference<ResLoader> mActivity;
        private ResRequest mRequest;

        public ImageHandler(ResLoader activity, ResRequest request) {
            this.mActivity = new SoftReference<>(activity);
            this.mRequest = request;
        }

        @Override
        public void handleMessage(Message msg) {
            // Removes the finished request first, which dispatches the next pending ones, and then
            // calls the listener. The listener gets the bitmap plus either the resource with its
            // crop temp path or the plain file path.
            if (this.mRequest != null) {
                ResLoader activityLoder = (ResLoader) this.mActivity.get();
                if (activityLoder != null) {
                    activityLoder.removeImageRequest(this.mRequest);
                }

                if (this.mRequest.getCallBack() != null) {
                    InputRes imgRes = this.mRequest.getImgRes();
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
