/*
 * Keeps the ordered list of input items for a slideshow and works out timeline positions from each
 * item's show duration. Edits to the list go into a queue of Runnables, which are applied only
 * when runOperator drains that queue under its lock; the "Now" methods change the list at once
 * instead. Image loading and cache eviction go through the instance returned by
 * ResLoader.getInstance(). Removing an item clears its cached bitmaps and deletes its temporary
 * files. A theme can add an opening and a closing video segment, and their times are copied into
 * public fields when the theme is set.
 */
package com.cynefen.videoeditor.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.theme.VIThemeRes;
import com.cynefen.videoeditor.theme.json.VIThemeEffectItem;
import com.cynefen.videoeditor.theme.json.VIThemeEffectTexture;
import com.cynefen.videoeditor.utils.ResLoader;
import com.cynefen.videoeditor.utils.ResRequest;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.cynefen.slideshow.trans.TransRes;

public class SrcInputOperator {
    private static final String TAG = "SlideShow";
    private static final boolean isShowDebugInfo = false;
    /**
     * Set to null by clear(). Most loader calls below check for null and for ResLoader.isShutDown
     * first and do nothing otherwise. restartResLoader or runOperator get a loader again.
     */
    public ResLoader mResLoader = null;
    /**
     * The caller's list is stored by reference, so every edit made here also shows in the caller's
     * list. It may be null, and then most queries return 0, -1 or null.
     */
    List<InputRes> mSrcList = null;
    /**
     * Written only by getTotalTimeMs; updateTotalTimeMs returns its sum but does not store it
     * here.
     */
    public int mTotalTimeMs = 0;
    /**
     * Pending list edits, run first-in first-out by runOperator. The list's own monitor guards
     * every access.
     */
    final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();

    public SrcInputOperator() {
        mResLoader = ResLoader.getInstance();
    }

    /**
     * A loader is fetched only when a list is given; with a null list, mResLoader stays null.
     */
    public SrcInputOperator(List<InputRes> srcList) {
        mSrcList = srcList;
        if (mSrcList != null) {
            if (mResLoader == null || ResLoader.isShutDown) {
                mResLoader = ResLoader.getInstance();
            }
        }
        updateTotalTimeMs();
    }

    /**
     * Needed after clear(), which shuts down thumbnail loading and drops the loader.
     */
    public void restartResLoader() {
        mResLoader = ResLoader.getInstance();
    }

    /**
     * Called once a queued edit has run, on the thread that called runOperator, including when the
     * edit changed nothing.
     */
    public interface OperatorProcFinishListener {
        void OperatorProcFinishListener();
    }

    public void setSrcList(List<InputRes> srcList) {
        mSrcList = srcList;
        updateTotalTimeMs();
    }

    public List<InputRes> getSrcList() {
        return mSrcList;
    }

    /**
     * 更新总显示时间
     */
    public int updateTotalTimeMs() {
        // Adds updateTotalMs() of each non-null item, then subtracts the last item's transition
        // time. Example: three items of 3000 ms whose last transition is 500 ms give 9000 - 500 =
        // 8500. If the last entry is null, nothing is subtracted.
        int resultTimeMs = 0;
        if (mSrcList != null) {
            synchronized (mSrcList) {
                for (int i = 0; i < mSrcList.size(); i++) {
                    InputRes res = mSrcList.get(i);
                    if (res != null) {
                        resultTimeMs += res.updateTotalMs();
                        if (i == mSrcList.size() - 1) {
                            resultTimeMs = resultTimeMs - res.getTransTime();
                        }
                    }
                }
            }
        }
        return resultTimeMs;
    }

    public int getCount() {
        return mSrcList != null ? mSrcList.size() : 0;
    }

    public InputRes getItem(int index) {
        return mSrcList != null && index >= 0 && index < mSrcList.size() ? mSrcList.get(index) : null;
    }

    public boolean contains(InputRes itemRes) {
        return mSrcList != null ? mSrcList.contains(itemRes) : false;
    }

    /**
     * Returns the first item whose running end time, built from totalShowMs, is greater than
     * timeMs. Example: items of 2000 and 3000 ms with timeMs 2000 give the second item, because
     * 2000 is not > 2000 but 5000 is. Past the end, or with a negative time, it returns null.
     */
    public InputRes getItemByMs(int timeMs) {
        if (timeMs >= 0 && mSrcList != null) {
            int totalMs = 0;
            for (int i = 0; i < mSrcList.size(); i++) {
                InputRes res = mSrcList.get(i);
                if (res != null) {
                    totalMs += res.totalShowMs;
                    if (totalMs > timeMs) {
                        return res;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Indexes out of range are clamped to 0, not wrapped. Example: with three items, index 5 and
     * index -1 both return item 0.
     */
    public InputRes getCycleItem(int index) {
        if (mSrcList != null && mSrcList.size() > 0) {
            if (index < 0) {
                index = 0;
            }
            if (index >= mSrcList.size()) {
                index = 0;
            }
            if (index <= mSrcList.size()) {
                return mSrcList.get(index);
            }
        }
        return null;
    }

    public int getItemIndexByMs(int timeMs) {
        InputRes res = getItemByMs(timeMs);
        int index = -1;
        if (res != null) {
            index = getItemIndex(res);
        }
        return index;
    }

    /**
     * Lookup uses equals(), so the first matching entry's index is returned, or -1 if none
     * matches.
     */
    public int getItemIndex(InputRes res) {
        int index = -1;
        if (res != null && mSrcList != null && mSrcList.contains(res)) {
            index = mSrcList.indexOf(res);
        }
        return index;
    }

    /**
     * Sums updateTotalMs() of every item before res and adds a fixed 10 ms. Example: items of 3000
     * and 4000 ms before res give 7010. The first item gives 10, and an item not in the list gives
     * 0. Transition overlaps are not subtracted here.
     */
    public int getItemResStartMs(InputRes res) {
        int itemStartMs = 0;
        if (res != null && mSrcList != null && mSrcList.contains(res)) {
            int index = mSrcList.indexOf(res);
            if (index >= 0 && index < mSrcList.size()) {
                for (int i = 0; i < index; i++) {
                    InputRes inputRes = mSrcList.get(i);
                    if (inputRes != null) {
                        itemStartMs += inputRes.updateTotalMs();
                    }
                }
                itemStartMs += 10;
            }
        }
        return itemStartMs;
    }

    /**
     * An index past the end sums every item, and an index of 0 or less gives 10. A null list
     * returns 0 without the 10 ms.
     */
    public int getItemResStartMs(int index) {
        if (mSrcList == null)
            return 0;
        int itemStartMs =  0;
        for (int i = 0; i < index && i < mSrcList.size(); i++) {
            InputRes inputRes = mSrcList.get(i);
            if (inputRes != null) {
                itemStartMs += inputRes.updateTotalMs();
            }
        }
        itemStartMs += 10;
        return itemStartMs;
    }

    /**
     * Sums totalShowMs up to and including res. If res has a transition other than trans_none, its
     * transition time is subtracted. Otherwise updateTotalMs()+10 is subtracted. Example: items of
     * 3000 and 4000 ms with a 500 ms transition on the second give 7000 - 500 = 6500. Without that
     * transition, and with updateTotalMs() returning 4000, they give 7000 - 4010 = 2990.
     */
    public int getItemResStartTransMs(InputRes res) {
        int itemStartTransMs = 0;
        if (res != null && mSrcList != null && mSrcList.contains(res)) {
            int index = mSrcList.indexOf(res);
            if (index >= 0 && index < mSrcList.size()) {
                for (int i = 0; i <= index; i++) {
                    InputRes inputRes = mSrcList.get(i);
                    if (inputRes != null) {
                        itemStartTransMs += inputRes.totalShowMs;
                        if(i == index) {
                            TransRes tranRes = inputRes.getTransRes();
                            if (tranRes != null && tranRes.getTransNameResId() != R.string.trans_none) {
                                itemStartTransMs -= inputRes.getTransTime();
                            }
                            else {
                                itemStartTransMs -= (inputRes.updateTotalMs()+10);
                            }
                        }
                    }
                }
            }
        }
        return itemStartTransMs;
    }

    /**
     * Same sum as updateTotalTimeMs, minus the last item's transition, but it takes no lock and
     * does not skip null entries. It also stores the result in mTotalTimeMs. An empty or null list
     * gives 0.
     */
    public int getTotalTimeMs() {
        int resultTimeMs = 0;
        if (mSrcList != null && mSrcList.size() > 0) {
            for (int i = 0; i < mSrcList.size(); i++) {
                InputRes res = mSrcList.get(i);
                resultTimeMs += res.updateTotalMs();
                if (i == mSrcList.size() - 1) {
                    resultTimeMs = resultTimeMs - res.getTransTime();
                }
            }
        }
        mTotalTimeMs = resultTimeMs;
        return resultTimeMs;
    }

    /**
     * Empties the list in place, so the caller's list is emptied too. Pending edits are thrown
     * away unrun. After this, methods that need the loader do nothing until a loader is fetched
     * again.
     */
    public void clear() {
        if (mSrcList != null) {
            mSrcList.clear();
        }
        synchronized (mRunOnDraw) {
            mRunOnDraw.clear();
        }
        if (mResLoader != null) {
            mResLoader.shutdownThumbLoder();
            mResLoader = null;
        }
    }

    /**
     * Null runnables are ignored. The edit takes effect only at the next runOperator call.
     */
    public void addOperator(Runnable runnable) {
        if (runnable != null)
            synchronized (mRunOnDraw) {
                mRunOnDraw.add(runnable);
            }
    }

    /**
     * Runs the queued edits in order on the calling thread while holding the queue lock, so
     * addOperator from another thread blocks until the queue is drained. While mSrcList is null,
     * nothing runs and the queue is kept.
     */
    public void runOperator() {
        if (mSrcList != null) {
            if (mResLoader == null) {
                mResLoader = ResLoader.getInstance();
            }
            synchronized (mRunOnDraw) {
                while (!mRunOnDraw.isEmpty()) {
                    Runnable runnable = mRunOnDraw.removeFirst();
                    runnable.run();
                }
            }
        }
    }

    private void ____________ResLoader________________() {
    }

    /**
     * These setters pass values on only while a loader exists; after clear() they are dropped
     * without notice.
     */
    public void isSaveFitBgFilterBmp(boolean isSave) {
        if (mResLoader != null) {
            mResLoader.isSaveFitBgFilterBmp(isSave);
        }
    }

    public void setIconSize(int iconSize) {
        if (mResLoader != null) {
            mResLoader.setIconSize(iconSize);
        }
    }

    public void setOutputSize(int width, int height) {
        if (mResLoader != null) {
            mResLoader.setOutputSize(width, height);
        }
    }


    /**
     * Cache entries are evicted only while the loader is live, but the four files are deleted in
     * every case. The three stored paths are then nulled. The crop icon path comes from a method,
     * so it has no field to clear.
     */
    public void removeCacheRes(final InputRes res) {
        if (res != null) {
            if (mResLoader != null && !ResLoader.isShutDown) {
                mResLoader.removeImage(res.tmpSdPath);
                mResLoader.removeImage(res.tmpSdFitBgPath);
                mResLoader.removeImage(res.tmpSdFilterPath);
                mResLoader.removeImage(res.cropIconThumbPath());
            }
            deleteSdFile(res.tmpSdPath);
            deleteSdFile(res.tmpSdFitBgPath);
            deleteSdFile(res.tmpSdFilterPath);
            deleteSdFile(res.cropIconThumbPath());
            res.tmpSdPath = null;
            res.tmpSdFitBgPath = null;
            res.tmpSdFilterPath = null;
        }
    }

    /**
     * Does nothing at all, not even delete files, without a loader and a list. The main temporary
     * image is evicted from the cache only for resType 2; its file and path are kept. The
     * fit-background and filter files are deleted and their paths nulled.
     */
    public void removeCacheFitAndFilter() {
        if (mResLoader != null && mSrcList != null) {
            for (InputRes res : mSrcList) {
                if (mResLoader != null && !ResLoader.isShutDown) {
                    if (res.resType == 2)
                        mResLoader.removeImage(res.tmpSdPath);
                    mResLoader.removeImage(res.tmpSdFitBgPath);
                    mResLoader.removeImage(res.tmpSdFilterPath);
                }
                deleteSdFile(res.tmpSdFitBgPath);
                deleteSdFile(res.tmpSdFilterPath);
                res.tmpSdFitBgPath = null;
                res.tmpSdFilterPath = null;
            }
        }
    }

    /**
     * Single-item form of the method above, with the same resType 2 rule and the same need for a
     * loader and a list.
     */
    public void removeCacheFitAndFilter(InputRes res) {
        if (mResLoader != null && mSrcList != null && res != null) {
            if (mResLoader != null && !ResLoader.isShutDown) {
                if (res.resType == 2)
                    mResLoader.removeImage(res.tmpSdPath);
                mResLoader.removeImage(res.tmpSdFitBgPath);
                mResLoader.removeImage(res.tmpSdFilterPath);
            }
            deleteSdFile(res.tmpSdFitBgPath);
            deleteSdFile(res.tmpSdFilterPath);
            res.tmpSdFitBgPath = null;
            res.tmpSdFilterPath = null;
        }
    }

    /**
     * Clears only the filtered image: the cache entry while the loader is live, then the file and
     * the path.
     */
    public void removeCacheFilterRes(InputRes res) {
        if (mResLoader != null && res != null) {
            if (mResLoader != null && !ResLoader.isShutDown) {
                mResLoader.removeImage(res.tmpSdFilterPath);
            }
            deleteSdFile(res.tmpSdFilterPath);
            res.tmpSdFilterPath = null;
        }
    }

    public void resLoaderCleanResFilterFile(InputRes res) {
    }


    /**
     * A cache lookup by the crop temp path only; it never loads. It returns null when the image is
     * not cached or the loader is gone.
     */
    public Bitmap getResImage(InputRes res) {
        Bitmap bmp = null;
        if (res != null && mResLoader != null && !ResLoader.isShutDown) {
            bmp = mResLoader.getImage(res.cropTmpPath());
        }
        return bmp;
    }

    public Bitmap getPathImage(String path) {
        Bitmap bmp = null;
        if (mResLoader != null && !ResLoader.isShutDown) {
            bmp = mResLoader.getImage(path);
        }
        return bmp;
    }

    /**
     * Without a loader, the listener is called at once with nulls and the method returns null, so
     * callers waiting on the callback still get one.
     */
    public Bitmap loadImage(Context context, InputRes res, ResRequest.ResLoaderListener listener, boolean isReload) {
        Bitmap bmp = null;
        if (mResLoader != null) {
            bmp = mResLoader.loadImage(context, res, listener, isReload);
        } else {
            if (listener != null)
                listener.onImageLoader(null, res, null);
        }
        return bmp;
    }

    public Bitmap loadImage(Context context, String path, boolean isCrop, ResRequest.ResLoaderListener listener, boolean isAsync) {
        Bitmap bmp = null;
        if (mResLoader != null) {
            bmp = mResLoader.loadImage(context, path, isCrop, listener, isAsync);
        } else {
            if (listener != null)
                listener.onImageLoader(null, null, path);
        }
        return bmp;
    }

    public Bitmap loadIcon(Context context, InputRes res, ResRequest.ResLoaderListener listener) {
        Bitmap bmp = null;
        if (mResLoader != null) {
            bmp = mResLoader.loadIcon(context, res, listener);
        } else {
            if (listener != null)
                listener.onImageLoader(null, res, null);
        }
        return bmp;
    }

    /**
     * Without a loader, this logs and returns null.
     */
    public Bitmap getResImageSync(Context context, InputRes res) {
        Bitmap bmp = null;
        if (mResLoader != null) {
            bmp = mResLoader.getImageSync(context, res);
        } else {
            Log.i(TAG, "-------getResImageSync-------mResLoader is null!");
        }
        return bmp;
    }

    /**
     * Null paths, null bitmaps and recycled bitmaps are not cached.
     */
    public void putImageToCache(String path, Bitmap newBmp) {
        if (mResLoader != null && path != null && newBmp != null && !newBmp.isRecycled()) {
            mResLoader.putImage(path, newBmp);
        }
    }

    public void removeImageToCache(String path) {
        if (mResLoader != null && path != null) {
            mResLoader.removeImage(path);
        }
    }

    private void ________________Modify________________() {
    }

    /**
     * Queued: it appends when runOperator next runs.
     */
    public final void add(InputRes res) {
        add(res, -1);
    }

    public final void add(final InputRes res, final int position) {
        add(res, position, null);
    }

    public final void add(final InputRes res, OperatorProcFinishListener listener) {
        add(res, -1, listener);
    }

    /**
     * When it runs, an item already in the list (by equals) is not added again, but the listener
     * is still called. A position outside 0..size-1 appends.
     */
    public final void add(final InputRes res, final int position, final OperatorProcFinishListener listener) {
        addOperator(new Runnable() {

            @Override
            public void run() {
                if (!mSrcList.contains(res)) {
                    if (position >= 0 && position < mSrcList.size())
                        mSrcList.add(position, res);
                    else
                        mSrcList.add(res);
                }
                if (listener != null)
                    listener.OperatorProcFinishListener();
            }
        });
    }

    /**
     * Changes the list at once on the caller's thread, without the queue lock. mSrcList must not
     * be null.
     */
    public void addNow(final InputRes res, final int position) {
        if (mSrcList.contains(res))
            return;
        if (position >= 0 && position < mSrcList.size()) {
            mSrcList.add(position, res);
        }
        else
            mSrcList.add(res);
    }

    /**
     * Applies at once and does the same cache and file cleanup as removeCacheRes, but leaves the
     * item's path fields set.
     */
    public void deleteNow(final InputRes res) {
        if (mSrcList.contains(res)) {
            mSrcList.remove(res);
            if (mResLoader != null && !ResLoader.isShutDown) {
                mResLoader.removeImage(res.tmpSdPath);
                mResLoader.removeImage(res.tmpSdFitBgPath);
                mResLoader.removeImage(res.tmpSdFilterPath);
                mResLoader.removeImage(res.cropIconThumbPath());
            }
            deleteSdFile(res.tmpSdPath);
            deleteSdFile(res.tmpSdFitBgPath);
            deleteSdFile(res.tmpSdFilterPath);
            deleteSdFile(res.cropIconThumbPath());
        }
    }

    public void delete(final InputRes res) {
        delete(res, null);
    }

    /**
     * Queued form of deleteNow. The listener is called even when the item was not in the list.
     */
    public void delete(final InputRes res, final OperatorProcFinishListener listener) {
        addOperator(new Runnable() {

            @Override
            public void run() {
                if (mSrcList.contains(res)) {
                    mSrcList.remove(res);
                    if (mResLoader != null && !ResLoader.isShutDown) {
                        mResLoader.removeImage(res.tmpSdPath);
                        mResLoader.removeImage(res.tmpSdFitBgPath);
                        mResLoader.removeImage(res.tmpSdFilterPath);
                        mResLoader.removeImage(res.cropIconThumbPath());
                    }
                    deleteSdFile(res.tmpSdPath);
                    deleteSdFile(res.tmpSdFitBgPath);
                    deleteSdFile(res.tmpSdFilterPath);
                    deleteSdFile(res.cropIconThumbPath());
                }
                if (listener != null)
                    listener.OperatorProcFinishListener();
            }

        });
    }

    /**
     * Moves the item at xStart so that it ends up at index xEnd. If either index is out of range,
     * only the listener is called. Example: [A,B,C,D] with 0 to 3 removes A, then appends it
     * because 3 is no longer below the new size, giving [B,C,D,A]. 3 to 0 gives [D,A,B,C].
     */
    public void switchPosition(final int xStart, final int xEnd, final OperatorProcFinishListener listener) {
        addOperator(new Runnable() {

            @Override
            public void run() {
                if (mSrcList != null) {
                    int size = mSrcList.size();
                    if (xStart < 0 || xStart >= size || xEnd < 0 || xEnd >= size) {
                        if (listener != null)
                            listener.OperatorProcFinishListener();
                        return;
                    }
                    InputRes res = null;
                    // Neighbours: removing xEnd and inserting it at xStart swaps the two. Example:
                    // [A,B,C] with 0 to 1 gives [B,A,C].
                    if (xEnd - xStart == 1) {
                        if (xEnd < mSrcList.size() && xStart >= 0) {
                            mSrcList.add(xStart, mSrcList.remove(xEnd));
                        }
                    } else if (xStart - xEnd == 1) {
                        if (xStart < mSrcList.size() && xEnd >= 0) {
                            mSrcList.add(xEnd, mSrcList.remove(xStart));
                        }
                    } else if (xStart > xEnd) {
                        if (xStart >= 0 && xStart < mSrcList.size())
                            res = mSrcList.remove(xStart);
                        if (res != null) {
                            if (xEnd >= 0 && xEnd < mSrcList.size()) {
                                mSrcList.add(xEnd, res);
                            } else if (xEnd >= 0) {
                                mSrcList.add(res);
                            } else {
                                mSrcList.add(0, res);
                            }
                        }
                    } else {
                        if (xStart >= 0 && xStart < mSrcList.size())
                            res = mSrcList.remove(xStart);
                        if (res != null) {
                            if (xEnd >= 0 && xEnd < mSrcList.size()) {
                                mSrcList.add(xEnd, res);
                            } else if (xEnd < 0) {
                                mSrcList.add(0, res);
                            } else {
                                mSrcList.add(res);
                            }
                        }
                    }
                }
                if (listener != null)
                    listener.OperatorProcFinishListener();

            }

        });
    }

    /**
     * 删除文件
     */
    public void deleteSdFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File mFile = new File(path);
                if (mFile.exists()) {
                    mFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    private void ________________Theme________________() {
    }

    /**
     * Copied from the theme by setThemeRes and reset to false or 0 whenever a new theme, or null,
     * is set.
     */
    public VIThemeRes mThemeRes = null;
    public boolean isHaveVideoStart = false;
    public boolean isHaveVideoEnd = false;
    public int videoStartShowTimeMs = 0;
    public int videoStartTransTimeMs = 0;

    public int videoEndShowTimeMs = 0;
    public int videoEndTransTimeMs = 0;

    /**
     * The field is swapped while holding the old theme's monitor, so the swap waits for any block
     * synchronized on that object. The texture eviction below uses the old theme even when the
     * same theme object is set again.
     */
    public void setThemeRes(VIThemeRes themeRes) {
        VIThemeRes oldThemeRes = mThemeRes;
        if (oldThemeRes != null) {
            synchronized (oldThemeRes) {
                mThemeRes = themeRes;
            }
        } else
            mThemeRes = themeRes;
        isHaveVideoStart = false;
        isHaveVideoEnd = false;
        videoStartShowTimeMs = 0;
        videoStartTransTimeMs = 0;
        videoEndShowTimeMs = 0;
        videoEndTransTimeMs = 0;
        if (mThemeRes != null) {
            if (mThemeRes.haveVideoStart) {
                isHaveVideoStart = true;
                videoStartShowTimeMs = mThemeRes.startShowTime;
                videoStartTransTimeMs = mThemeRes.startTransTime;
            } else isHaveVideoStart = false;
            if (mThemeRes.haveVideoEnd) {
                isHaveVideoEnd = true;
                videoEndShowTimeMs = mThemeRes.endShowTime;
                videoEndTransTimeMs = mThemeRes.endTransTime;
            } else isHaveVideoEnd = false;
        } else {
            isHaveVideoStart = false;
            isHaveVideoEnd = false;
        }

        // drop the previous theme's effect textures from the cache
        if (mResLoader != null && !ResLoader.isShutDown && oldThemeRes != null) {
            if(oldThemeRes.themeJson != null && oldThemeRes.themeJson.effectList != null) {
                for (VIThemeEffectItem effectItem: oldThemeRes.themeJson.effectList) {
                    if (effectItem.effectRes != null && effectItem.effectRes.textures != null) {
                        for (VIThemeEffectTexture textureItem: effectItem.effectRes.textures) {
                            mResLoader.removeImage(textureItem.fileName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Read from mThemeRes directly, not from the copied fields. Example: a show time of 2000 and a
     * transition of 500 give 2500. With no theme or no opening video, it returns 0.
     */
    public int getVideoStartTimeMs() {
        if (mThemeRes != null) {
            if (mThemeRes.haveVideoStart)
                return mThemeRes.startShowTime + mThemeRes.startTransTime;
        }
        return 0;
    }

    /**
     * Closing counterpart: end show time plus end transition time, or 0 with no theme or no
     * closing video.
     */
    public int getVideoEndTimeMs() {
        if (mThemeRes != null) {
            if (mThemeRes.haveVideoEnd)
                return mThemeRes.endShowTime + mThemeRes.endTransTime;
        }
        return 0;
    }

}
