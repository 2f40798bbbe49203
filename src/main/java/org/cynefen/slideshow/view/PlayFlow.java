/*
 * Renders a slideshow offline one frame at a time. startSave lays out each image's end time, then
 * for each frame finds the current image, swaps the listener's bitmap and calls updateFilters.
 * updateFilters rebuilds the filter chain from the theme phase, image action, transition, special
 * effects, stickers and GIFs. The setters must run before startSave, which reads them during the
 * run. mCurBitmap, mNextBitmap and mTransIndex pass the image loaded for a transition to the frame
 * loop so it is not decoded twice. release may come from another thread: it raises the volatile
 * stop flag, then takes the same lock as startSave.
 */
package org.cynefen.slideshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.cynefen.lib.filter.gpu.newfilter.GPUImageGifStickerFilter;
import com.cynefen.slideshow.save.VideoGif;
import com.cynefen.videoeditor.control.PlayControl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynefen.lib.filter.gpu.newfilter.GPUImageColorTransparentFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageGrayToColorFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageReverseFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageScaleFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageStickerAddFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageTransferBlindFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageTransferFanFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageTransferFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageTransferMoveFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageTransferSixteenInOneFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageTransparentFilter;
import org.cynefen.lib.filter.gpu.newfilter.GPUImageZoomFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageThreeInputFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageTwoInputFilter;
import org.cynefen.slideshow.filter.effect.SpecialEffectManager;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.filter.effect.SpecialEffectShowManager;
import org.cynefen.slideshow.save.VideoImage;
import org.cynefen.slideshow.save.VideoParam;
import org.cynefen.slideshow.theme.ThemeFilterRes;
import org.cynefen.slideshow.theme.ThemeFilterResourceRes;
import org.cynefen.slideshow.theme.ThemeImageAction;
import org.cynefen.slideshow.theme.ThemeRes;
import org.cynefen.slideshow.trans.TransManager;
import org.cynefen.slideshow.trans.TransRes;
import org.cynefen.slideshow.utils.VideoImageRes;

/**
 * Plays the slideshow of a source list frame by frame. In save mode startSave() walks the whole
 * timeline at VideoParam.FPS on the calling thread: the theme's intro, each image for its show, last
 * and transition times (the last image without its transition), then the theme's outro. For each
 * frame it hands the current image and the filter group to the listener, asks it to render and
 * reports the frame index.
 */
public class PlayFlow {

    /**
     * Callbacks from the save loop, called on the thread that runs startSave.
     */
    public interface PlayFlowListener {
        /**
         * Receives each newly decoded image, whose recycling PlayFlow keeps to itself.
         */
        void setGpuBitmapWithoutRender(Bitmap bmp);

        /**
         * Receives the filter group again each time updateFilters changes its contents.
         */
        void setFilterWithoutRecycle(GPUImageFilter filter);

        void onTimeUpdate(int timeMs);

        void onPlayFinish();

        void requestRender();

        void onCurPlayUpdate(int index);

        void curProcessedFrameIndex(int index);

        void onAudioRefreshView(int endStartTime, int endEndTime, int relativeDelay, int startTime,
                                String time, float clipSize, float selectedPercent);

        void showSticker(float curSeconds);

        void showProcessDialog();

        void hideProcessDialog();
    }

    /**
     * Used to open theme assets, to build the GIF filter and to reach TransManager and transition
     * images.
     */
    private Context mContext;
    /**
     * Its filter list is rewritten by updateFilters; when null, filters are never updated.
     */
    private GPUImageFilterGroup mFilterGroup;
    /**
     * startSave does nothing unless this is set.
     */
    private boolean isSaveMode = false;
    /**
     * Never null, because setSrcList swaps null for an empty list.
     */
    private List<VideoImageRes> mSrcList = new ArrayList<>();
    private PlayFlowListener mListener;
    private ThemeRes mTheme;
    private SpecialEffectShowManager mSpecialEffectShowManager;
    private ArrayList<VideoImage> mStickerList;
    private ArrayList<VideoGif> mGifList;
    /**
     * Volatile because release sets it from another thread while startSave reads it before each
     * frame.
     */
    private volatile boolean isStop = false;
    /**
     * Image now shown by the listener; PlayFlow recycles it when a new image replaces it or in
     * release.
     */
    private Bitmap mCurBitmap;
    /**
     * Next image, decoded when its transition starts; startSave shows it instead of decoding it
     * again when the index moves on.
     */
    private Bitmap mNextBitmap;
    /**
     * Index of the image whose outgoing transition loaded mNextBitmap, or -1 before any.
     */
    private int mTransIndex = -1;
    /**
     * Length of the whole timeline, used to turn effect positions given as fractions into
     * milliseconds.
     */
    private int mTotalMs;
    /**
     * Drawn when no other filter applies, so the group is never left empty.
     */
    private final GPUImageFilter mPlainFilter = new GPUImageFilter();
    /**
     * Created only when the theme has image actions; startSave sets its scale and points for each
     * image.
     */
    private GPUImageScaleFilter mActionFilter;
    private GPUImageStickerAddFilter mStickerFilter;
    private GPUImageGifStickerFilter mGifFilter;
    /**
     * Theme effects followed by the user's effects, in drawing order.
     */
    private final List<SpecialEffectRes> mEffects = new ArrayList<>();
    /**
     * Transition filters per resource; null results are stored too, so a resource with no filter
     * is not retried.
     */
    private final Map<TransRes, GPUImageFilter> mTransFilters = new HashMap<>();
    /**
     * Last action whose resources were applied to each theme filter, so they are set again only
     * when the action changes.
     */
    private final Map<ThemeFilterRes, ThemeImageAction> mCurActions = new HashMap<>();
    /**
     * Asset images by file name, decoded once; a failed decode leaves null here and is tried
     * again.
     */
    private final Map<String, Bitmap> mArt = new HashMap<>();

    public PlayFlow(Context context, GPUImageFilterGroup filterGroup) {
        mContext = context;
        mFilterGroup = filterGroup;
    }

    public void setIsSaveMode(boolean saveMode) {
        isSaveMode = saveMode;
    }

    /**
     * The null check keeps startSave's isEmpty test from failing.
     */
    public void setSrcList(List<VideoImageRes> srcList) {
        mSrcList = srcList == null ? new ArrayList<VideoImageRes>() : srcList;
    }

    public void setPlayFlowListener(PlayFlowListener listener) {
        mListener = listener;
    }

    public void setTheme(ThemeRes theme) {
        mTheme = theme;
    }

    public void setSpecialEffectShowManager(SpecialEffectShowManager manager) {
        mSpecialEffectShowManager = manager;
    }

    public void setStickerList(ArrayList<VideoImage> stickerList) {
        mStickerList = stickerList;
    }

    public void setGifList(ArrayList<VideoGif> gifList) {
        mGifList = gifList;
    }

    /**
     * Blocks until every frame has been handed to the listener, or release() stops it.
     */
    public synchronized void startSave() {
        // Returns without any frame or onPlayFinish when not in save mode, with no listener or
        // with no images.
        if (!isSaveMode || mListener == null || mSrcList.isEmpty()) {
            return;
        }
        // Cleared so an earlier stop does not end this run at its first frame.
        isStop = false;
        // The intro is the theme's opening show plus its opening transition, or 0 without a theme.
        int intro = mTheme == null ? 0 : mTheme.startShowTime + mTheme.startTransTime;
        int outro = mTheme == null ? 0 : mTheme.endShowTime + mTheme.endTransTime;
        // end time of each image on the timeline
        int[] ends = new int[mSrcList.size()];
        // t runs along the timeline and starts after the intro.
        int t = intro;
        for (int i = 0; i < mSrcList.size(); i++) {
            VideoImageRes res = mSrcList.get(i);
            // The last image has no transition. Example: intro 1000, two images each with show
            // 3000, last 500 and transition 1000 give ends 5500 and 9000.
            t += res.getShowTimes() + res.getLastTime() + (i < mSrcList.size() - 1 ? res.getTransTime() : 0);
            ends[i] = t;
        }
        int totalMs = t + outro;
        // Multiplying before dividing keeps precision; a partial last frame is dropped.
        int totalFrames = VideoParam.FPS * totalMs / 1000;
        mTotalMs = totalMs;
        // Filters are built once before the loop and reused for every frame.
        prepareFilters();

        // -1 so the first frame always loads an image.
        int curIndex = -1;
        for (int frame = 0; frame < totalFrames && !isStop; frame++) {
            int timeMs = frame * 1000 / VideoParam.FPS;
            int index = 0;
            // Picks the first image whose end is after timeMs, capped at the last image, so intro
            // frames map to 0 and outro frames to the last image. With ends 5500 and 9000, timeMs
            // 5500 gives index 1.
            while (index < ends.length - 1 && timeMs >= ends[index]) {
                index++;
            }
            // Images are swapped only when the index changes, not on every frame.
            if (index != curIndex) {
                curIndex = index;
                // the next image, loaded for the transition into it, is shown as it is
                Bitmap bmp = mNextBitmap != null && mTransIndex == index - 1 ? mNextBitmap : loadBitmap(mSrcList.get(index));
                // Cleared either way, so a next image is used at most once.
                mNextBitmap = null;
                // If decoding fails, the previous image stays on screen while the index below
                // still moves on.
                if (bmp != null) {
                    Bitmap old = mCurBitmap;
                    mCurBitmap = bmp;
                    mListener.setGpuBitmapWithoutRender(bmp);
                    // The old image is recycled only after the listener has the new one, and never
                    // when both are the same object.
                    if (old != null && old != bmp) {
                        old.recycle();
                    }
                }
                mListener.onCurPlayUpdate(index);
                // prepareFilters creates this filter only when the theme has a non-empty action
                // list, so mTheme is not null here; actions repeat in turn when there are more
                // images than actions.
                if (mActionFilter != null) {
                    ThemeImageAction action = mTheme.imageActionList.get(index % mTheme.imageActionList.size());
                    mActionFilter.setScale(action.startScale, action.endScale);
                    mActionFilter.setStartLeftTopPoint(new PointF(action.startX, action.startY));
                    mActionFilter.setEndLeftTopPoint(new PointF(action.endX, action.endY));
                }
            }
            // The first image starts after the intro; any other image starts where the previous
            // one ends.
            updateFilters(timeMs, index, index == 0 ? intro : ends[index - 1], ends[index]);
            mListener.onTimeUpdate(timeMs);
            mListener.showSticker(timeMs / 1000f);
            mListener.requestRender();
            // Reported after requestRender, once per frame in order.
            mListener.curProcessedFrameIndex(frame);
        }
        // A stopped run never reports completion.
        if (!isStop) {
            mListener.onPlayFinish();
        }
    }

    /** The filters kept for the whole save: the image action, the special effects, the stickers and the GIFs. */
    private void prepareFilters() {
        // Replaced on each call whenever the theme has actions.
        if (mTheme != null && mTheme.imageActionList != null && !mTheme.imageActionList.isEmpty()) {
            mActionFilter = new GPUImageScaleFilter();
        }
        // Cleared so a second save does not add the same effects twice.
        mEffects.clear();
        if (mTheme != null && mTheme.imageSpecialEffectLists != null) {
            // the theme's effects by name from the effect list, over the whole show
            SpecialEffectManager manager = new SpecialEffectManager();
            for (String name : mTheme.imageSpecialEffectLists) {
                SpecialEffectRes res = manager.getRes(name);
                if (res != null) {
                    // A copy of each found effect is added; names with no match are skipped.
                    mEffects.add(res.copyRes());
                }
            }
        }
        if (mSpecialEffectShowManager != null && mSpecialEffectShowManager.getSpecialEffectList() != null) {
            // The user's effects come after the theme's, so they are drawn after them.
            mEffects.addAll(mSpecialEffectShowManager.getSpecialEffectList());
        }
        for (SpecialEffectRes res : mEffects) {
            // Only effects without a filter get one; filters already set are kept.
            if (res.getFilter() == null) {
                res.setFilter(PlayControl.createEffectFilter(res, true));
            }
        }
        // Created only when stickers exist; updateFilters chooses which ones show on each frame.
        if (mStickerList != null && !mStickerList.isEmpty()) {
            mStickerFilter = new GPUImageStickerAddFilter();
        }
        if (mGifList != null && !mGifList.isEmpty()) {
            // Takes the whole GIF list once; the current time is set each frame.
            mGifFilter = new GPUImageGifStickerFilter(mContext);
            mGifFilter.setGifStickerList(mGifList);
        }
    }

    /**
     * Puts the filters drawn at timeMs into the group, in drawing order, and hands the group to the
     * listener again when they change. The image at index shows from imageStart to imageEnd.
     */
    private void updateFilters(int timeMs, int index, int imageStart, int imageEnd) {
        // Without a group nothing is drawn through filters and the listener is not called.
        if (mFilterGroup == null) {
            return;
        }
        // Rebuilt on each frame and compared with the group's list at the end.
        List<GPUImageFilter> filters = new ArrayList<>();
        // Opening show phase, timed from 0.
        if (mTheme != null && timeMs < mTheme.startShowTime) {
            addThemeFilters(filters, mTheme.startFilterLists, timeMs, mTheme.startShowTime);
        } else if (timeMs < imageStart) {
            // Time is measured from the start of the opening transition.
            addThemeFilters(filters, mTheme.startTransFilterList, timeMs - mTheme.startShowTime, mTheme.startTransTime);
        } else if (timeMs < imageEnd) {
            if (mActionFilter != null) {
                // Progress runs from 0 to 1 over the image's whole span, including its transition.
                mActionFilter.setTransPercent((timeMs - imageStart) * 1f / (imageEnd - imageStart));
                filters.add(mActionFilter);
            }
            GPUImageFilter trans = transFilterAt(timeMs, index, imageStart, imageEnd);
            if (trans != null) {
                filters.add(trans);
            }
        } else if (timeMs < imageEnd + mTheme.endTransTime) {
            addThemeFilters(filters, mTheme.endTransFilterList, timeMs - imageEnd, mTheme.endTransTime);
        } else {
            // Closing show phase, timed from the end of the closing transition.
            addThemeFilters(filters, mTheme.endFilterLists, timeMs - imageEnd - mTheme.endTransTime, mTheme.endShowTime);
        }
        for (SpecialEffectRes res : mEffects) {
            GPUImageFilter filter = res.getFilter();
            // Positions are fractions of the whole timeline, and both ends count: positions 0.25
            // and 0.5 of 8000 ms draw from 2000 to 4000 ms.
            if (filter == null || timeMs < (int) (res.getStartShowPosition() * mTotalMs)
                    || timeMs > (int) (res.getEndShowPosition() * mTotalMs)) {
                continue;
            }
            // These filters are advanced once for each frame on which they are drawn.
            if (filter instanceof GPUImageReverseFilter) {
                ((GPUImageReverseFilter) filter).cycleReverse();
            } else if (filter instanceof GPUImageZoomFilter) {
                ((GPUImageZoomFilter) filter).cycleScale();
            } else if (filter instanceof GPUImageGrayToColorFilter) {
                ((GPUImageGrayToColorFilter) filter).cycleProcess();
            }
            filters.add(filter);
        }
        if (mStickerFilter != null) {
            List<VideoImage> shown = new ArrayList<>();
            for (VideoImage sticker : mStickerList) {
                // A sticker shows from i_startMSec to i_endMSec, both inclusive, and only when it
                // has a file name.
                if (sticker.imageFileName == null || timeMs < sticker.i_startMSec || timeMs > sticker.i_endMSec) {
                    continue;
                }
                if (sticker.stickerBmp == null || sticker.stickerBmp.isRecycled()) {
                    // Decoded only when missing or recycled; a sticker whose decode fails is left
                    // out of this frame.
                    sticker.stickerBmp = BitmapFactory.decodeFile(sticker.imageFileName);
                }
                if (sticker.stickerBmp != null) {
                    shown.add(sticker);
                }
            }
            // Set even when empty, so stickers from an earlier frame do not remain.
            mStickerFilter.setStickerList(shown);
            if (!shown.isEmpty()) {
                filters.add(mStickerFilter);
            }
        }
        if (mGifFilter != null) {
            mGifFilter.setCurrentTimeMs(timeMs);
            for (VideoGif gif : mGifList) {
                // A negative end means the GIF runs to the end; one active GIF is enough to add
                // the filter once.
                if (timeMs >= gif.i_startMSec && (gif.i_endMSec < 0 || timeMs <= gif.i_endMSec)) {
                    filters.add(mGifFilter);
                    break;
                }
            }
        }
        // An empty chain gets the plain filter so the group always has something to draw.
        if (filters.isEmpty()) {
            filters.add(mPlainFilter);
        }
        List<GPUImageFilter> group = mFilterGroup.getFilters();
        // List equality compares the filters in order, so the group is rewritten only when the
        // chain changes.
        if (!filters.equals(group)) {
            // The group's list is locked while its contents are replaced.
            synchronized (group) {
                group.clear();
                group.addAll(filters);
            }
            // The listener hears of the group only when its contents changed.
            mListener.setFilterWithoutRecycle(mFilterGroup);
        }
    }

    /**
     * Adds each theme filter of a start or end phase, timeMs into the phase of phaseMs, made from
     * its class name and set from its resources and its action timeline.
     */
    private void addThemeFilters(List<GPUImageFilter> filters, List<ThemeFilterRes> list, int timeMs, int phaseMs) {
        if (list == null) {
            return;
        }
        for (ThemeFilterRes res : list) {
            // A filter is active from startMs up to but not including endMs; a negative endMs
            // means until the end of the phase.
            if (timeMs < res.startMs || (res.endMs >= 0 && timeMs >= res.endMs)) {
                continue;
            }
            // Built once per resource from a class name in the package of GPUImageScaleFilter.
            if (res.gpuFilter == null) {
                try {
                    res.gpuFilter = (GPUImageFilter) Class.forName(GPUImageScaleFilter.class.getPackage().getName()
                            + "." + res.filterClassName).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A filter that cannot be built is skipped for this frame, and since gpuFilter
                    // stays null, it is tried again on the next one.
                    continue;
                }
                // The filter's own resources are applied once, when it is built.
                setThemeRes(res.gpuFilter, res.resLists);
            }
            // a three-input filter blends the current image through the theme's image
            if (res.gpuFilter instanceof GPUImageThreeInputFilter
                    && ((GPUImageThreeInputFilter) res.gpuFilter).getTextureBitmap() != mCurBitmap) {
                ((GPUImageThreeInputFilter) res.gpuFilter).setBitmap(mCurBitmap);
            }
            // Time and phase length are both measured from the filter's own start.
            setProcess(res.gpuFilter, actionValue(res, timeMs - res.startMs, phaseMs - res.startMs));
            filters.add(res.gpuFilter);
        }
    }

    /**
     * The value of a theme filter's action timeline timeMs into its phase: each action goes from its
     * startPercent to its endPercent over its showTimeMs (the rest of the phase when it has none),
     * and brings its own resources when it starts.
     */
    private float actionValue(ThemeFilterRes res, int timeMs, int phaseMs) {
        List<ThemeImageAction> actions = res.imageActionList;
        // With no action timeline the value is 1.
        if (actions == null || actions.isEmpty()) {
            return 1f;
        }
        int start = 0;
        // The loop always ends, because the last action returns whatever the time.
        for (int i = 0; ; i++) {
            ThemeImageAction action = actions.get(i);
            // An action without a time of its own fills the rest of the phase.
            int length = action.showTimeMs > 0 ? action.showTimeMs : phaseMs - start;
            // The last action also covers any time past the end, with its progress held at 1.
            if (timeMs < start + length || i == actions.size() - 1) {
                // put returns the action applied before, so resources are set only when the action
                // changes.
                if (action.resLists != null && mCurActions.put(res, action) != action) {
                    setThemeRes(res.gpuFilter, action.resLists);
                }
                // Example: an action of 2000 ms from 0 to 1 that starts at 1000, read at 1500,
                // gives 0.25.
                float percent = length > 0 ? Math.max(0f, Math.min(1f, (timeMs - start) * 1f / length)) : 1f;
                return action.startPercent + (action.endPercent - action.startPercent) * percent;
            }
            start += length;
        }
    }

    /**
     * A theme filter's resources: an image (type 0, from the assets) as its last input, its mode
     * (type 2, reserve2) as overlay mode or blend type.
     */
    private void setThemeRes(GPUImageFilter filter, List<ThemeFilterResourceRes> list) {
        if (list == null) {
            return;
        }
        for (ThemeFilterResourceRes res : list) {
            // Type 0 is an asset image, cached in mArt by file name.
            if (res.type == 0) {
                Bitmap art = mArt.get(res.fileName);
                if (art == null) {
                    try (InputStream in = mContext.getAssets().open(res.fileName)) {
                        art = BitmapFactory.decodeStream(in);
                        mArt.put(res.fileName, art);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A three-input filter takes the image as its third input and a two-input filter
                // as its second; other filters ignore it.
                if (filter instanceof GPUImageThreeInputFilter) {
                    ((GPUImageThreeInputFilter) filter).setBitmap3(art);
                } else if (filter instanceof GPUImageTwoInputFilter) {
                    ((GPUImageTwoInputFilter) filter).setBitmap(art);
                }
            } else if (res.type == 2) {
                // Type 2 passes reserve2 to the two filter types that take a mode.
                if (filter instanceof GPUImageTransferSixteenInOneFilter) {
                    ((GPUImageTransferSixteenInOneFilter) filter).setOverlyMode(res.reserve2);
                } else if (filter instanceof GPUImageColorTransparentFilter) {
                    ((GPUImageColorTransparentFilter) filter).setType(res.reserve2);
                }
            }
        }
    }

    /** The progress value of a theme or transition filter. */
    private static void setProcess(GPUImageFilter filter, float value) {
        // The first matching type takes the value; any other filter is left unchanged.
        if (filter instanceof GPUImageTransferSixteenInOneFilter) {
            ((GPUImageTransferSixteenInOneFilter) filter).setCurProcIndex(value);
        } else if (filter instanceof GPUImageTransferFilter) {
            ((GPUImageTransferFilter) filter).setTransPercent(value);
        } else if (filter instanceof GPUImageTransparentFilter) {
            ((GPUImageTransparentFilter) filter).setTransPercent(value);
        } else if (filter instanceof GPUImageColorTransparentFilter) {
            ((GPUImageColorTransparentFilter) filter).setTransPercent(value);
        }
    }

    /**
     * The transition from the image at index into the next one over the last transTime of the
     * image, or null: the image's own transition, else the theme's transitions in turn.
     */
    private GPUImageFilter transFilterAt(int timeMs, int index, int imageStart, int imageEnd) {
        // The last image has no outgoing transition.
        if (index >= mSrcList.size() - 1) {
            return null;
        }
        // The image's own transition comes first; otherwise the theme's transitions are used in
        // turn by image index.
        TransRes res = mSrcList.get(index).getTransRes();
        if (res == null && mTheme != null && mTheme.themeTransLists != null && !mTheme.themeTransLists.isEmpty()) {
            res = TransManager.getInstance(mContext).getRes(mTheme.themeTransLists.get(index % mTheme.themeTransLists.size()));
        }
        // Capped at the image's span, so a long transition cannot start before the image does.
        int transMs = res == null ? 0 : Math.min(res.getTransTime(), imageEnd - imageStart);
        // Active only in the final transMs of the image: with imageEnd 5500 and 1000 ms it runs
        // from 4500.
        if (transMs <= 0 || timeMs < imageEnd - transMs) {
            return null;
        }
        // containsKey, not get, so a stored null is not rebuilt.
        if (!mTransFilters.containsKey(res)) {
            mTransFilters.put(res, createTransFilter(res));
        }
        GPUImageTwoInputFilter filter = (GPUImageTwoInputFilter) mTransFilters.get(res);
        if (filter == null) {
            return null;
        }
        // The next image is decoded once per transition and kept in mNextBitmap for startSave to
        // show.
        if (mTransIndex != index) {
            mTransIndex = index;
            mNextBitmap = loadBitmap(mSrcList.get(index + 1));
            filter.setBitmap(mNextBitmap);
        }
        float percent = (timeMs - (imageEnd - transMs)) * 1f / transMs;
        // Sixteen-in-one filters step through frames 0 to 15, so 0.5 becomes 7.5; others take 0 to
        // 1.
        setProcess(filter, filter instanceof GPUImageTransferSixteenInOneFilter ? percent * 15 : percent);
        return filter;
    }

    /** The filter of a transition: its named filter type, or its image of sixteen masks. */
    private GPUImageFilter createTransFilter(TransRes res) {
        String name = res.getFileName();
        int type = res.getReserve1();
        // A single image holding every mask becomes a sixteen-in-one filter with the resource's
        // overlay mode.
        if (res.getResType() == TransRes.ResType.MUTIPLE_IMAGES_IN_ONE) {
            GPUImageTransferSixteenInOneFilter filter = new GPUImageTransferSixteenInOneFilter();
            filter.setBitmap3(res.getBitmap(mContext));
            filter.setOverlyMode(res.getOverlyMode());
            return filter;
        } else if ("Transparent".equals(name)) {
            return new GPUImageTransparentFilter();
        } else if ("Blind".equals(name)) {
            // reserve1 chooses the variant of a named filter.
            return GPUImageTransferBlindFilter.getInstance(type);
        } else if ("Transfer".equals(name)) {
            return GPUImageTransferMoveFilter.getInstance(type);
        } else if ("FanTransfer".equals(name)) {
            return GPUImageTransferFanFilter.getInstance(type);
        }
        // Unknown names have no filter, so the transition is skipped.
        return null;
    }

    /** The image scaled so that its longer side is at most the video's side. */
    private Bitmap loadBitmap(VideoImageRes res) {
        String path = res.getImagePath();
        // An image without a path yields null, and startSave keeps the image it had.
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the size.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int side = Math.max(opts.outWidth, opts.outHeight);
        int max = Math.max(VideoParam.VIDEO_WIDTH, VideoParam.VIDEO_HEIGHT);
        opts.inSampleSize = 1;
        // Finds the largest power-of-two sample that keeps the longer side at least max: 4000
        // against 1000 gives 4, a 1000 side. An unreadable size gives -1 and sample 1.
        while (side / (opts.inSampleSize * 2) >= max) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    public void release() {
        // Set before taking the lock, so a running startSave sees it at the next frame, returns
        // and frees the lock.
        isStop = true;
        // Waits for any running startSave to return before recycling the bitmaps it uses.
        synchronized (this) {
            if (mCurBitmap != null && !mCurBitmap.isRecycled()) {
                mCurBitmap.recycle();
            }
            if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                mNextBitmap.recycle();
            }
            mCurBitmap = null;
            mNextBitmap = null;
            // With no listener, startSave returns at once until a new one is set.
            mListener = null;
        }
    }
}
