/*
 * Lets the user paint time-ranged filters onto a video by holding a filter item while the video
 * plays. Pressing an item (fingerDown) builds a GPUFilterProxy and a FunctionFilterHelper record,
 * starts both at the current play position, and opens a coloured segment on the ColorCoverView
 * that coverRunnable stretches every 100 ms. Releasing (fingerUp) closes the filter and the
 * segment. onPlayMsUpdate feeds play time to the active filter and the preview seek bar, and
 * closes an open segment when the video reaches its end. setVideoInfo, setCoverContainer and
 * setFunctionFilterHelpers must run before items are pressed or the bar is closed, since
 * fingerDown and resetState use their values directly.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.opbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.FilterOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import com.qualano.videoeffect.magicfx.util_cdi.ColorCoverContainer;
import com.qualano.videoeffect.magicfx.util_cdi.PointEventUtil;
import com.qualano.videoeffect.magicfx.util_cdi.TipSP;
import com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView;
import com.qualano.videoeffect.magicfx.widget_cdio.PreViewSeekBar;
import com.qualano.videoeffect.magicfx.widget_cdio.tips.ToolTip;

import java.util.ArrayList;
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

/**
 * 滤镜
 */
@Deprecated
public class FilterOpBar extends NormalOpBar implements VideoImageShowView.PlayTimeListener, PreViewSeekBar.VisibleListener, FilterOpAdapter.Listener, VideoImageShowView.BarCommonCallback {

    private RecyclerView recyclerView;
    private PreViewSeekBar previewView;
    private ColorCoverContainer colorCoverContainer;
    /**
     * Shows one coloured segment per filter application, each as a start/end fraction of the whole
     * timeline.
     */
    public ColorCoverView colorCoverView;

    /**
     * Segment being drawn while a finger is down; fingerUp sets it back to null, so coverRunnable
     * stops moving any segment.
     */
    public ColorCoverView.Cover mCover;
    private FilterOpAdapter adapter;
    public VideoImageShowView videoView;
    /**
     * Filter from the latest press; it is kept after fingerUp, so onPlayMsUpdate keeps passing it
     * the play time.
     */
    private GPUFilterProxy currentFilter;
    private FunctionFilterHelper helper;
    /**
     * Shared list owned by the caller; fingerDown appends one helper per press and back removes
     * the last one.
     */
    List<FunctionFilterHelper> functionFilterHelpers;
    private FrameLayout fullTool;

    public void setFunctionFilterHelpers(List<FunctionFilterHelper> functionFilterHelpers) {
        this.functionFilterHelpers = functionFilterHelpers;
    }

    public FilterOpBar(Context context) {
        super(context);
    }

    public FilterOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_filter, this, true);
        previewView = findViewById(R.id.filter_op_preview);
        colorCoverView = findViewById(R.id.color_cover);
        // The list has to exist before afterInit runs, and tips later relies on the adapter
        // created here.
        initFilterView();
        afterInit();
        FunctionFilterManager.getInstance().getData(context);
    }

    private void initFilterView() {
        recyclerView = findViewById(R.id.filter_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int margin = BMScreenInfoUtil.dip2px(getContext(), 15);
        final int extraWidth = margin;
        final int itemWidth = margin;
        // 15 dp is used for the head/tail extra width, the item width and the margin alike.
        recyclerView.addItemDecoration(new HeadTailItemDecoration(extraWidth, itemWidth, margin));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(itemAnimator);

        // Each inner list is one group of filter resources, which the adapter can expand (see
        // onExpand and tips).
        List<ArrayList<PlusFilterRes>> filterConfigs = FunctionFilterManager.getInstance().getData(getContext());

        adapter = new FilterOpAdapter(getContext(), filterConfigs);

        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        // The view is stored even when it cannot be used yet, so later null checks on videoView
        // alone can still pass.
        if (videoView == null || videoView.getInputOperator() == null || previewView == null) {
            return;
        }
        videoView.setPlayTimeListener(this);
        videoView.setBarCommonCallback(this);
        previewView.setActionListener(actionListener);
        previewView.setVisibleListener(this);
        // Segments restored by setCoverContainer mean there is already something to undo, so the
        // back button is shown at once.
        if (colorCoverView != null) {
            if (colorCoverView.getCovers().size() > 0) {
                videoView.setFilterBackVisibility(View.VISIBLE);
            }
        }

        InputRes video = videoView.getInputOperator().getItem(0);
        // Thumbnails are built only when the first input has resType 0, using its file path and
        // duration.
        if (video != null && video.resType == 0) {
            previewView.beginPreView(video.filePath, video.durationMs);
        }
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
     * Runs for both cancel and confirm: it detaches this bar from the video view, saves the
     * segments under the FILTER key and stops the growth timer. It expects videoView and
     * colorCoverContainer to be set.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setFilterBackVisibility(View.GONE);
        if (previewView != null) {
            previewView.dispose();
        }
        // The segments are copied into the shared container before the view is cleared, so
        // setCoverContainer can restore them when the bar opens again.
        colorCoverContainer.addCovers(colorCoverView.getCovers(), MainOpAdapter.OpEntity.FILTER, true);
        colorCoverView.clear();
        removeCallbacks(coverRunnable);
    }

    @Override
    public void onPlayMsUpdate(final int playTime) {
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }
        if (currentFilter != null) {
            // The proxy receives the live play time from the video view, not the playTime
            // argument.
            currentFilter.setCurrentTime(videoView.getCurPlayMs());
        }
        final int total = videoView.getInputOperator().getTotalTimeMs();
        // The scroll is posted to run later on the view's message queue, after this update
        // returns.
        post(new Runnable() {
            @Override
            public void run() {
                scrollXByMs(playTime, total);
            }
        });
        // The end window is 200 ms: with total 10000, a playTime of 9800 or more counts as the
        // end.
        boolean seekToEnd = playTime + 200 >= total;
        // Once playback leaves the end window (for example after a seek back), the flag clears so
        // the end handling can run on the next pass.
        if (!seekToEnd && updatedEndCover) {
            updatedEndCover = false;
        }
        if (seekToEnd && !updatedEndCover) {
            if (currentFilter != null) {
                // An end time of -1 means the filter is still open, with the finger held. It is
                // closed at the full length, the growth timer stops, and coverRunnable2 snaps the
                // segment to the right edge.
                if (currentFilter.getEndTime() == -1) {
                    currentFilter.setEndTime(total);
                    helper.setEndTime(total);
                    removeCallbacks(coverRunnable);
                    post(coverRunnable2);
                }
            }
            updatedEndCover = true;
        }
    }

    public void scrollXByMs(int playTime, int total) {
        if (previewView != null) {
            // Maps the time to a 0..1 position, so 3000 of 12000 ms gives 0.25.
            float pos = playTime * 1.0f / total;
            previewView.setSeekBarPosition(pos);
        }
    }

    private PreViewSeekBar.ActionListener actionListener = new PreViewSeekBar.ActionListener() {
        @Override
        public void seek(float percent, boolean lastSeek) {
            if (videoView == null || videoView.getInputOperator() == null) {
                return;
            }
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
            InputRes video = videoView.getInputOperator().getItem(0);
            if (video != null) {
                // Uses the trimmed length; when no positive trim range is set it falls back to the
                // full duration. With a cut from 2000 to 8000 and percent 0.5, the target is 3000
                // ms.
                long total = video.cutEndTimeMs - video.cutStartTimeMs;
                if (total <= 0) {
                    total = video.durationMs;
                }
                if (!lastSeek) {
                    // The lastSeek flag is passed through, so the final seek of a drag is marked
                    // apart from the intermediate ones.
                    videoView.seekTo((int) (total * percent), false);
                } else {
                    videoView.seekTo((int) (total * percent), true);
                }
            }
        }

        @Override
        public void fingerDown() {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    };

    public void setDefaultSeekBallPosition(float position) {
        if (previewView != null) {
            previewView.setSeekBarPosition(position);
        }
    }

    @Override
    public void viewVisible() {
        if (colorCoverView != null) {
            colorCoverView.invalidate();
        }
    }

    /**
     * Replaces whatever the cover view shows with the FILTER segments saved in the container,
     * which resetState writes back.
     */
    public void setCoverContainer(ColorCoverContainer coverContainer) {
        this.colorCoverContainer = coverContainer;
        if (colorCoverView != null) {
            colorCoverView.clear();
            List<ColorCoverView.Cover> covers = colorCoverContainer.getCovers(MainOpAdapter.OpEntity.FILTER);
            if (covers != null) {
                for (ColorCoverView.Cover c : covers) {
                    colorCoverView.addCover(c);
                }
            }
        }
    }


    @Override
    public void onExpand(int position) {
        if (recyclerView != null) {
            // Scrolls to the entry one past the expanded position.
            recyclerView.scrollToPosition(position + 1);
        }
    }

    /**
     * Grows the live segment to the current play fraction, redraws and re-posts itself every 100
     * ms until removeCallbacks stops it. The end moves only while progress is not behind the
     * start, so a playback jump backwards cannot make the end fall before the start.
     */
    public Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float progress = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (mCover.start <= progress) {
                    mCover.end = progress;
                }
            }
            colorCoverView.invalidate();
            FilterOpBar.this.postDelayed(this, 100);
        }
    };
    /**
     * Runs once at the end of the video: it sets the live segment's end to exactly 1.0 rather than
     * a computed fraction, then removes any copies of itself still pending.
     */
    public Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float progress = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (mCover.start <= progress) {
                    mCover.end = 1.0f;
                }
            }
            if (colorCoverView != null) {
                colorCoverView.invalidate();
            }
            FilterOpBar.this.removeCallbacks(this);
        }
    };

    @Override
    public void fingerDown(PlusFilterRes item) {
        Log.i("uu---", "fingerDown-11-");
        if (videoView == null) {
            return;
        }
        if (item == null) {
            return;
        }

        helper = new FunctionFilterHelper(item.getFilterType());

        // resType 2 is an image-blend effect whose helper records the blend arg and asset image
        // name. Any other type is built from the filter type alone and recorded as resType 1.
        if (item.getResType() == 2) {
            currentFilter = new GPUFilterProxy(createEffectFilter(item));
            helper.setResType(2);

            if (item.getArg1() != null && item.getArg1() instanceof Integer) {
                helper.setArg1((Integer) item.getArg1());
            }

            helper.setImageName(item.getImageName());
        } else {
            currentFilter = new GPUFilterProxy(getContext(), item.getFilterType());
            helper.setResType(1);
        }

        // Helpers, proxies added to the video and cover segments are all appended here together,
        // one per press; back removes one of each.
        functionFilterHelpers.add(helper);

        int curProgress = videoView.getCurPlayMs();

        currentFilter.setStartTime(curProgress);
        helper.setStartTime(curProgress);
        videoView.addFunctionFilter(currentFilter);
        // The first segment makes the back button worth showing.
        if (this.colorCoverView.getCovers().size() == 0) {
            videoView.setFilterBackVisibility(View.VISIBLE);
        }
        // The segment only grows while the video plays, so playback is started if it is paused.
        if (!videoView.isPlaying()) {
            videoView.play();
        }

        mCover = new ColorCoverView.Cover(getRandomColor());
        // Start and end both begin at the current fraction, for example 0.4 at 4000 of 10000 ms,
        // giving a zero-width segment that coverRunnable widens.
        float progress = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
        mCover.start = progress;
        mCover.end = progress;
        if (colorCoverView != null) {
            colorCoverView.addCover(mCover);
            colorCoverView.invalidate();
        }
        post(coverRunnable);

        // Records an event with the pressed filter's name.
        PointEventUtil.pointEvent(getContext(), "Magic", "Filter", item.getName());
    }

    private GPUImageFilter createEffectFilter(PlusFilterRes filter) {
        // Returns null when the asset image cannot be loaded, and the filter is then built from
        // null.
        Bitmap bitmap = BMBitmapUtil.getImageFromAssetsFile(getContext().getResources(), filter.getImageName());
        if (bitmap == null) {
            return null;
        }
        // The longer side is set to 800 px before use (see sampeZoomFromBitmap).
        bitmap = sampeZoomFromBitmap(bitmap, 800);
        GPUFilterType type = filter.getFilterType();
        // Without a usable blend type the screen blend is used.
        if (type == null || type.equals(GPUFilterType.NOFILTER)) {
            type = GPUFilterType.BLEND_SCREEN;
        }
        // arg1 is an Integer percent, 60 giving a mix of 0.6; without one the filter keeps its mix.
        Integer map = filter.getArg1() instanceof Integer ? (Integer) filter.getArg1() : null;
        // A mutable ARGB_8888 copy of the scaled image goes to the filter, not the scaled bitmap
        // itself.
        GPUImageFilter effectfilter = createFilterForBlendType(getContext(), type, bitmap.copy(Bitmap.Config.ARGB_8888, true));
        if (map != null) {
            effectfilter.setMix(map / 100f);
        }
        return effectfilter;
    }

    private GPUImageFilter createFilterForBlendType(Context context, GPUFilterType type, Bitmap pm) {
        GPUImageTwoInputFilter filter;
        filter = (GPUImageTwoInputFilter) GPUFilterFactoryPlus.createFilterForType(context, type);
        // When no filter is created or the image is missing or recycled, a plain GPUImageFilter is
        // returned in place of the blend.
        if (filter == null || pm == null || pm.isRecycled()) {
            return new GPUImageFilter();
        }
        filter.setBitmap(pm);
        return filter;
    }

    /**
     * Scales so the longer side equals max, upscaling small images too. 1600x1200 with 800 gives
     * scale 0.5, or 800x600. 400x300 gives scale 2, also 800x600.
     */
    private Bitmap sampeZoomFromBitmap(Bitmap bgBitmap, int max) {
        int bw = bgBitmap.getWidth();
        int bh = bgBitmap.getHeight();
        float a = (float) max / (float) bw;
        float b = (float) max / (float) bh;
        float scale = (a < b ? a : b);
        Matrix mat = new Matrix();
        mat.postScale(scale, scale);
        // Passing true for filter smooths the image while it is scaled.
        bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bw, bh, mat, true);
        return bgBitmap;
    }

    /**
     * Marks that the end-of-video handling has already run for the current visit to the end
     * window.
     */
    boolean updatedEndCover = false;

    @Override
    public void fingerUp() {
        if (colorCoverView != null && mCover != null) {
            // A quick tap leaves a zero-width segment; it is widened by 2% of the timeline so it
            // stays visible, so a start of 0.4 gets an end of 0.42.
            if (mCover.start == mCover.end) {
                mCover.end = mCover.start + 0.02f;
                colorCoverView.invalidate();

            }
        }
        if (videoView != null && helper != null) {
            int endTime = videoView.getCurPlayMs();
            if (currentFilter != null) {
                // The end time is set only if onPlayMsUpdate has not already closed the filter at
                // the video's end.
                if (currentFilter.getEndTime() == -1) {
                    currentFilter.setEndTime(endTime);
                    helper.setEndTime(endTime);
                }
            }
        }

        // Stops the growth first, then drops mCover, so a pending run finds no segment to move.
        removeCallbacks(coverRunnable);
        mCover = null;
    }

    @Override
    public void back() {
        if (videoView == null) {
            return;
        }
        if (colorCoverView == null) {
            return;
        }
        // Undoes the latest application by calling pushFunctionFilter and pushCoverCache and
        // dropping the last helper. These three calls pair with the three appends made in
        // fingerDown, so the lists stay aligned.
        if (colorCoverView.getCovers().size() > 0) {

            videoView.pushFunctionFilter();
            colorCoverView.pushCoverCache();
            if (functionFilterHelpers.size() > 0) {
                functionFilterHelpers.remove(functionFilterHelpers.size() - 1);
            }
            // When no segments remain, there is nothing left to undo, so the back button is
            // hidden.
            if (colorCoverView.getCovers().size() <= 0) {
                videoView.setFilterBackVisibility(View.GONE);
            }
        }
    }

    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
        tips();
    }

    private void tips() {
        // The tip is shown at most once, because the "tip_key_filter" flag is recorded as soon as
        // it is added.
        if (TipSP.isTipShowed(getContext(), "tip_key_filter")) {
            return;
        }
        if (fullTool == null) {
            return;
        }
        if (adapter == null) {
            return;
        }

        // Expands the first group so the tooltip has visible items to point at.
        adapter.expandSpecial(0);

        ToolTip tip = new ToolTip(getContext());
        // Sets a 91 dp left padding on the tooltip.
        tip.setTipsPaddingLeft(BMScreenInfoUtil.dip2px(getContext(), 91));
        tip.setResource(BMBitmapUtil.getImageFromAssetsFile(getContext().getResources(), "filter/leak/effect_screen_leak_27/img_main_icon.data"));
        fullTool.addView(tip);
        TipSP.recordTipShowed(getContext(), "tip_key_filter");
    }


}
