/*
 * Lets the user lay timed effect filters over a playing video by holding a filter item. Pressing
 * an item builds a GPU filter proxy that starts at the current play time, adds it to the video
 * view and appends a matching FunctionFilterHelper to a list shared with the caller. Releasing the
 * item sets the end time. While the finger is down, a repeating runnable stretches a colored cover
 * segment so it marks the covered span as a fraction of the total duration. Play-time callbacks
 * move the preview seek bar and close a still-open filter when playback nears the end. back()
 * undoes the newest filter, cover and helper together, while cancel and confirm detach the
 * listeners and hand the covers to the container.
 */
package com.qualano.videoeffect.magicfx.widget2_cod.opbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.FilterOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter2;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import com.qualano.videoeffect.magicfx.util_cdi.ColorCoverContainer;
import com.qualano.videoeffect.magicfx.util_cdi.PointEventUtil;
import com.qualano.videoeffect.magicfx.util_cdi.TipSP;
import com.qualano.videoeffect.magicfx.widget2_cod.DataConvertor;
import com.qualano.videoeffect.magicfx.widget2_cod.PreViewSeekBar2;
import com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView;
import com.qualano.videoeffect.magicfx.widget_cdio.opbar.NormalOpBar;
import com.qualano.videoeffect.magicfx.widget_cdio.tips.ToolTip;

import java.util.List;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageTwoInputFilter;
import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.lib.filter.gpu.GPUFilterFactoryPlus;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.funcfilter.GPUFilterProxy;
import org.cynefen.lib.filter.gpu.funcfilter.entity.PlusFilterRes;
import org.cynefen.lib.filter.gpu.funcfilter.manager.FunctionFilterManager;

public class FilterOpBar2 extends NormalOpBar implements VideoImageShowView.PlayTimeListener,
        PreViewSeekBar2.VisibleListener, FilterOpAdapter.Listener, VideoImageShowView.BarCommonCallback {

    public VideoImageShowView videoView;
    private PreViewSeekBar2 previewView;
    private RecyclerView recyclerView;
    private FilterOpAdapter adapter;
    private ColorCoverContainer colorCoverContainer;
    public ColorCoverView colorCoverView;
    private FunctionFilterHelper helper;
    private FrameLayout fullTool;

    /**
     * Supplied by the caller and must be set before the first fingerDown, which appends to it;
     * back() removes its last entry.
     */
    List<FunctionFilterHelper> functionFilterHelpers;


    public void setFunctionFilterHelpers(List<FunctionFilterHelper> functionFilterHelpers) {
        this.functionFilterHelpers = functionFilterHelpers;
    }

    public FilterOpBar2(Context context) {
        super(context);
    }

    public FilterOpBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterOpBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_filter2, this, true);
        previewView = findViewById(R.id.filter_op_preview);
        colorCoverView = findViewById(R.id.color_cover);
        initFilterView();
        afterInit();
        FunctionFilterManager.getInstance().getData(context);
    }

    private void initFilterView() {
        recyclerView = findViewById(R.id.filter_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The same 15dp value is passed for all three spacing arguments of the decoration.
        int spacePx = BMScreenInfoUtil.dip2px(getContext(), 15);
        recyclerView.addItemDecoration(new HeadTailItemDecoration(spacePx, spacePx, spacePx));

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(200);
        animator.setRemoveDuration(200);
        recyclerView.setItemAnimator(animator);


        // The adapter lists the filter data from FunctionFilterManager and reports presses,
        // releases and expansions back to this bar through the listener.
        adapter = new FilterOpAdapter(getContext(), FunctionFilterManager.getInstance().getData(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    public void setVideoInfo(VideoImageShowView view) {
        // The view is stored before the checks below, so later calls such as resetState still
        // reach it even when listener setup is skipped.
        this.videoView = view;
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }

        if (previewView == null) {
            return;
        }

        this.videoView.setPlayTimeListener(this);
        this.videoView.setBarCommonCallback(this);
        previewView.setActionListener(actionListener);
        previewView.setVisibleListener(this);

        // The back control shows only if covers are already present, so setCoverContainer must run
        // before this for restored covers to count.
        if (colorCoverView != null) {
            if (colorCoverView.getCovers().size() > 0) {
                view.setFilterBackVisibility(VISIBLE);
            }
        }

        previewView.beginPreView(DataConvertor.getInstance().convert(
                view.getInputOperator()), view.getTotalTimeMs());
    }

    @Override
    public String getTile() {
        return getContext().getString(R.string.plus_main_op_filter);
    }

    @Override
    public void cancel() {
        resetState();
        removeThis();
    }

    @Override
    public void confirm() {
        resetState();
        removeThis();
    }

    /**
     * Clears the listeners first so no play-time updates arrive during teardown. The covers are
     * then stored in the container under the FILTER key, where a later setCoverContainer finds
     * them again, and the cover-growing runnable is stopped.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setFilterBackVisibility(GONE);
        if (previewView != null) {
            previewView.dispose();
        }

        // cache
        colorCoverContainer.addCovers(this.colorCoverView.getCovers(), MainOpAdapter2.OpEntity.FILTER, true);
        colorCoverView.clear();
        removeCallbacks(coverRunnable);
    }


    @Override
    public void onPlayMsUpdate(final int playTime) {
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }

        // 更新 currentTime
        if (currentFilter != null) {
            // Keeps the active filter in step with the player clock so its time range can be
            // checked against the current position.
            currentFilter.setCurrentTime(this.videoView.getCurPlayMs());
        }


        final int total = videoView.getInputOperator().getTotalTimeMs();
        // The seek bar moves through the view's message queue rather than directly inside this
        // callback.
        post(new Runnable() {
            @Override
            public void run() {
                scrollXByMs(playTime, total);
            }
        });

        boolean atEnd = playTime + 200 >= total;

        // 修改结束位置
        if (!atEnd && updatedEndCover) { // when rewind
            updatedEndCover = false;
        }

        if (atEnd && !updatedEndCover) {
            // An end time of -1 is treated as still open. At the end of the video the filter and
            // its helper are closed at the total duration, the growth runnable stops and
            // coverRunnable2 pins the cover's end to the full width.
            if (currentFilter != null && currentFilter.getEndTime() == -1) {
                currentFilter.setEndTime(total);
                helper.setEndTime(total);

                removeCallbacks(coverRunnable);
                post(coverRunnable2);
            }
            updatedEndCover = true;
        }
    }

    /**
     * Converts play time to a fraction, e.g. 2500 of 10000 gives 0.25. A total of 0 makes float
     * division yield NaN or infinity.
     */
    public void scrollXByMs(int curr, int total) {
        if (previewView != null) {
            float percent = (float) curr / total;
            previewView.setSeekBarPosition(percent);
        }
    }

    public void setDefaultSeekBallPosition(float percent) {
        if (previewView != null) {
            previewView.setSeekBarPosition(percent);
        }
    }

    /**
     * Pauses on touch so playback does not keep moving the position while the user drags.
     */
    private PreViewSeekBar2.ActionListener actionListener = new PreViewSeekBar2.ActionListener() {
        @Override
        public void fingerDown() {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }

        @Override
        public void seek(float percent, boolean fromUser) {
            if (videoView == null || videoView.getInputOperator() == null) {
                return;
            }

            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                long totalMs = videoView.getTotalTimeMs();
                if (fromUser) {
                    // Maps the fraction back to milliseconds, e.g. 0.5 of 8000 gives 4000.
                    // fromUser is passed on as seekTo's flag.
                    videoView.seekTo((int) (totalMs * percent), true);
                } else {
                    videoView.seekTo((int) (totalMs * percent), false);
                }
            }
        }
    };


    @Override
    public void viewVisible() {
        if (colorCoverView != null) {
            colorCoverView.invalidate();
        }
    }

    /**
     * Rebuilds the cover view from the container's FILTER covers; a null list leaves the view
     * empty.
     */
    public void setCoverContainer(ColorCoverContainer container) {
        colorCoverContainer = container;

        if (colorCoverView != null) {
            colorCoverView.clear();

            List<ColorCoverView.Cover> covers = colorCoverContainer.getCovers(MainOpAdapter2.OpEntity.FILTER);
            if (covers != null) {
                for (ColorCoverView.Cover cover : covers) {
                    colorCoverView.addCover(cover);
                }
            }
        }
    }

    @Override
    public void onExpand(int position) {
        if (recyclerView != null) {
            // Scrolls to the item after the expanded one so that item comes into view.
            recyclerView.scrollToPosition(position + 1);
        }
    }

    /**
     * The cover segment that is growing while a filter is held; it is null once the finger lifts.
     */
    public ColorCoverView.Cover mCover;
    /**
     * Runs every 100 ms and sets the cover's end to the current progress, e.g. 3000 of 12000 gives
     * 0.25. If playback is before the segment's start, the end is left alone. The runnable reposts
     * itself until fingerUp, resetState or the end-of-video branch removes it.
     */
    public Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float progress = videoView.getCurPlayMs() * 1.f / videoView.getTotalTimeMs();
                if (mCover.start <= progress) {
                    mCover.end = progress;
                }
            }

            colorCoverView.invalidate();
            postDelayed(coverRunnable, 100);
        }
    };

    /**
     * Runs once at the end of the video and sets the open cover's end to 1, the full timeline
     * width.
     */
    public Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float progress = videoView.getCurPlayMs() * 1.f / videoView.getTotalTimeMs();
                if (mCover.start <= progress) {
                    mCover.end = 1f;
                }
            }
            if (colorCoverView != null) {
                colorCoverView.invalidate();
            }
            removeCallbacks(coverRunnable2);
        }
    };

    /**
     * The proxy made by the latest press; fingerUp and the end-of-video branch close it only while
     * its end time is -1.
     */
    private GPUFilterProxy currentFilter;

    @Override
    public void fingerDown(PlusFilterRes plusFilterRes) {
        Log.i("uu---","fingerDown--");
        if (videoView == null || plusFilterRes == null) {
            return;
        }

        helper = new FunctionFilterHelper(plusFilterRes.getFilterType());

        // Resource type 2 blends an asset image. Its helper keeps the type, the image name and any
        // Integer mix value, while other resources are built straight from their filter type and
        // recorded as type 1.
        if (plusFilterRes.getResType() == 2) {
            GPUImageFilter effectFilter = createEffectFilter(plusFilterRes);
            currentFilter = new GPUFilterProxy(effectFilter);
            helper.setResType(2);
            if(plusFilterRes.getArg1()!=null&&plusFilterRes.getArg1() instanceof Integer){
                helper.setArg1((Integer) plusFilterRes.getArg1());
            }
            helper.setImageName(plusFilterRes.getImageName());
        } else {
            currentFilter = new GPUFilterProxy(getContext(), plusFilterRes.getFilterType());
            helper.setResType(1);
        }

        functionFilterHelpers.add(helper);

        // The proxy and the helper share one start time so the list matches what is drawn.
        int curPlayMs = this.videoView.getCurPlayMs();
        currentFilter.setStartTime(curPlayMs);
        helper.setStartTime(curPlayMs);


        videoView.addFunctionFilter(currentFilter);

        // The back control appears just before the first cover is added.
        if (this.colorCoverView.getCovers().size() == 0) {
            videoView.setFilterBackVisibility(VISIBLE);
        }

        // Playback starts so that holding the item sweeps the filter forward through time.
        if (!videoView.isPlaying()) {
            videoView.play();
        }

        mCover = new ColorCoverView.Cover(getRandomColor());
        // The segment starts with zero width at the current fraction of the video, and
        // coverRunnable then widens it.
        mCover.start = (this.videoView.getCurPlayMs() * 1.0f) / this.videoView.getTotalTimeMs();
        mCover.end = mCover.start;
        if (colorCoverView != null) {
            colorCoverView.addCover(mCover);
            colorCoverView.invalidate();
        }

        post(coverRunnable);

        PointEventUtil.pointEvent(getContext(), "Magic", "Filter", plusFilterRes.getName());
    }

    /**
     * Returns null when the asset cannot be loaded. The image is scaled to fit 800 px and a null
     * or NOFILTER type falls back to BLEND_SCREEN. An Integer arg1 is read as a percent mix, e.g.
     * 75 becomes 0.75.
     */
    private GPUImageFilter createEffectFilter(PlusFilterRes res) {
        String imageName = res.getImageName();
        Bitmap originBMap = BMBitmapUtil.getImageFromAssetsFile(getContext().getResources(), imageName);
        if (originBMap == null) {
            return null;
        }
        originBMap = sampeZoomFromBitmap(originBMap, 800);
        GPUFilterType mType = res.getFilterType();
        if (null == mType || mType.equals(GPUFilterType.NOFILTER)) {
            mType = GPUFilterType.BLEND_SCREEN;
        }
        Integer blend = res.getArg1() instanceof Integer ? (Integer) res.getArg1() : null;

        if (originBMap == null) {
            return null;
        }
        GPUImageFilter gpuImageFilter = createFilterForBlendType(getContext(), mType, originBMap.copy(Bitmap.Config.ARGB_8888, true));
        if (blend != null) {
            gpuImageFilter.setMix(blend / 100.0f);
        }
        return gpuImageFilter;
    }

    /**
     * The factory result is cast, so the type must map to a two-input filter. The bitmap becomes
     * the second input, and a plain GPUImageFilter is returned when the factory gives null or the
     * bitmap is missing or recycled.
     */
    private GPUImageFilter createFilterForBlendType(final Context context, GPUFilterType filterIndex, final Bitmap bitmap) {
        final GPUImageTwoInputFilter gpuImageFilter2 = (GPUImageTwoInputFilter) GPUFilterFactoryPlus.createFilterForType(context, filterIndex);
        if (gpuImageFilter2 != null && bitmap != null && !bitmap.isRecycled()) {
            gpuImageFilter2.setBitmap(bitmap);
            return gpuImageFilter2;
        }

        return new GPUImageFilter();
    }

    /**
     * Scales by the smaller ratio so the image fits an 800-pixel square. 1600x1200 gives min(0.5,
     * 0.667) = 0.5, so 800x600, and 400x200 is enlarged by min(2, 4) = 2 to 800x400.
     */
    private Bitmap sampeZoomFromBitmap(Bitmap bitmap, int scaledSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) scaledSize) / (float) width;
        float scaleHeight = ((float) scaledSize) / (float) height;
        float scale = Math.min(scaleWidth, scaleHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }


    /**
     * A quick tap leaves a zero-width cover, so it is widened by 0.02 of the timeline to stay
     * visible. A filter that is still open ends at the current play time, then growth stops and
     * the segment is released.
     */
    @Override
    public void fingerUp() {

        if (colorCoverView != null && mCover != null && mCover.start == mCover.end) {
            mCover.end = mCover.start + 0.02f;
            colorCoverView.invalidate();
        }
        if (videoView != null&&helper!=null) {
            int curPlayMs = this.videoView.getCurPlayMs();
            if (currentFilter != null && currentFilter.getEndTime() == -1) {
                currentFilter.setEndTime(curPlayMs);
                helper.setEndTime(curPlayMs);

            }
        }

        removeCallbacks(coverRunnable);
        mCover = null;
    }


    /**
     * Pops the newest filter, cover and helper together so the three stay aligned, and hides the
     * back control once no covers remain.
     */
    @Override
    public void back() {
        if (videoView == null) {
            return;
        }

        if (colorCoverView != null && colorCoverView.getCovers().size() > 0) {
            videoView.pushFunctionFilter();
            colorCoverView.pushCoverCache();
            if(functionFilterHelpers.size()>0){
                functionFilterHelpers.remove(functionFilterHelpers.size()-1);
            }

            if (colorCoverView.getCovers().size() <= 0) {
                videoView.setFilterBackVisibility(GONE);
            }
        }
    }

    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
        tips();
    }

    boolean updatedEndCover = false;

    /**
     * Runs only until the tip has been recorded once. It expands the first adapter item and adds a
     * tooltip, padded by 91dp, to the full-screen tool layer.
     */
    private void tips() {
        if (!TipSP.isTipShowed(getContext(), "tip_key_filter") && fullTool != null) {
            if (adapter != null) {
                adapter.expandSpecial(0);
                ToolTip tip = new ToolTip(getContext());
                tip.setTipsPaddingLeft(BMScreenInfoUtil.dip2px(getContext(), 91));
                tip.setResource(BMBitmapUtil.getImageFromAssetsFile(getContext().getResources(),
                        "filter/leak/effect_screen_leak_27/img_main_icon.data"));
                fullTool.addView(tip);

                TipSP.recordTipShowed(getContext(), "tip_key_filter");
            }
        }
    }
}
