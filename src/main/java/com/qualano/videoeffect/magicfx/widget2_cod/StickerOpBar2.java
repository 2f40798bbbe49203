/*
 * Adds GIF stickers to the video at the current play position, and draws a colored band on a cover
 * view that grows while the finger stays down to mark each sticker's time span. setVideoInfo makes
 * this bar the video view's play-time and sticker-change listener and starts the seek preview.
 * setCoverContainer loads the saved bands. fingerDown and fingerUp from the adapter open and close
 * a span, and coverRunnable stretches the open band every 100 ms. cancel and confirm both detach
 * the listeners, write the bands back to the container and stop the runnable.
 */
package com.qualano.videoeffect.magicfx.widget2_cod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.control.StickerControl;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter2;
import com.qualano.videoeffect.magicfx.adapter_cole.StickerOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import com.qualano.videoeffect.magicfx.util_cdi.ColorCoverContainer;
import com.qualano.videoeffect.magicfx.widget2_cod.opbar.VideoMainOpBar2;
import com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView;
import com.qualano.videoeffect.magicfx.widget_cdio.opbar.NormalOpBar;

import java.util.List;

import org.galmerix.lib.sticker.core.BMSticker;
import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.lib.filter.gpu.gifsticker.GIFManager;
import org.cynefen.lib.filter.gpu.gifsticker.PlusGifRes;
import org.cynefen.slideshow.sticker.VideoSticker;
import org.cynefen.slideshow.sticker.VideoStickerManager;

/**
 * @desc 贴纸工具条
 */

public class StickerOpBar2 extends NormalOpBar implements PreViewSeekBar2.VisibleListener,
        VideoImageShowView.PlayTimeListener,
        StickerOpAdapter.Listener, StickerControl.OnStickerChangedListener {


    private PreViewSeekBar2 previewView;
    public VideoImageShowView videoView;
    private RecyclerView sticker;
    public ColorCoverView colorCoverView;
    /**
     * Sticker opened by the last fingerDown and not yet closed. Either fingerUp or onPlayMsUpdate
     * near the video end writes its endPosScale and then clears this field.
     */
    private VideoSticker currentSticker;
    /**
     * Band being grown for currentSticker. coverRunnable reads it on each tick, and fingerUp
     * clears it.
     */
    public ColorCoverView.Cover mCover;
    private VideoStickerManager videoStickerManager;
    private ColorCoverContainer colorCoverContainer;
    private VideoMainOpBar2 mainOpBar;

    public StickerOpBar2(Context context) {
        super(context);
    }

    public StickerOpBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerOpBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_sticker2, this, true);
        previewView = findViewById(R.id.sticker_op_preview);
        colorCoverView = findViewById(R.id.color_cover);
        initStickerView();
        afterInit();
    }

    private void initStickerView() {
        sticker = findViewById(R.id.sticker_container);
        // Horizontal strip of GIFs, with 15 dp passed as all three spacings of the head/tail
        // decoration.
        sticker.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int dp15 = BMScreenInfoUtil.dip2px(getContext(), 15);
        sticker.addItemDecoration(new HeadTailItemDecoration(dp15, dp15, dp15));
        // The list comes from the GIFManager singleton, and this bar receives the adapter's
        // fingerDown, fingerUp and onExpand callbacks.
        StickerOpAdapter adapter = new StickerOpAdapter(getContext(), GIFManager.getInstance().getData(getContext()));
        adapter.setListener(this);
        sticker.setAdapter(adapter);
    }

    /**
     * Must be called before fingerDown or resetState, because both use colorCoverContainer without
     * a null check.
     */
    public void setCoverContainer(ColorCoverContainer colorCoverContainer) {
        this.colorCoverContainer = colorCoverContainer;
        addCoverToCoverView(false);
    }

    /**
     * Rebuilds the cover view from scratch so it mirrors the container after every add or delete.
     * It clears the view, then adds each band the container keeps under the MUSIC entry. It
     * repaints only when asked; setCoverContainer passes false.
     */
    private void addCoverToCoverView(boolean invalidate) {
        if (colorCoverView != null) {
            colorCoverView.clear();
            List<ColorCoverView.Cover> covers = colorCoverContainer.getCovers(MainOpAdapter2.OpEntity.MUSIC);
            if (covers != null) {
                for (ColorCoverView.Cover cover : covers) {
                    colorCoverView.addCover(cover);
                }
                if (invalidate) {
                    colorCoverView.invalidate();
                }
            }
        }
    }

    public void setVideoInfo(VideoImageShowView videoShowView) {
        this.videoView = videoShowView;
        // If the view, its input operator or the preview is missing, videoView is still stored but
        // no listeners are attached.
        if (videoView == null || videoView.getInputOperator() == null || previewView == null) {
            return;
        }
        videoView.setPlayTimeListener(this);
        videoView.setOnStickerChangedListener(this);
        previewView.setActionListener(actionListener);
        previewView.setVisibleListener(this);
        previewView.beginPreView(DataConvertor.getInstance().convert(videoView.getInputOperator()),
                videoView.getTotalTimeMs());
        // Reuses the view's sticker manager, or installs the singleton on the view, so the bar and
        // the view always edit the same sticker set.
        videoStickerManager = videoView.getStickerManager();
        if (videoStickerManager == null) {
            videoStickerManager = VideoStickerManager.getInstance();
            videoView.setStickerManager(videoStickerManager);
        }
    }

    @Override
    public String getTile() {
        return getContext().getResources().getString(R.string.plus_main_op_sticker);
    }

    @Override
    public void cancel() {
        // Cancel and confirm behave the same: stickers already added stay in the manager either
        // way.
        removeThis();
        resetState();
    }

    @Override
    public void confirm() {
        removeThis();
        resetState();
    }

    /**
     * Needs videoView and colorCoverContainer set. It hands sticker-change callbacks back to the
     * main bar if one is set and stores the view's bands under MUSIC in the container. It then
     * clears the view and stops coverRunnable so no tick runs after the bar closes.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setOnStickerChangedListener(null);
        if (mainOpBar != null) {
            videoView.setOnStickerChangedListener(mainOpBar);
        }
        if (previewView != null) {
            previewView.dispose();
        }
        colorCoverContainer.addCovers(colorCoverView.getCovers(), MainOpAdapter2.OpEntity.MUSIC, true);
        colorCoverView.clear();
        removeCallbacks(coverRunnable);
    }


    @Override
    public void viewVisible() {
        if (colorCoverView != null) {
            colorCoverView.invalidate();
        }
    }

    @Override
    public void onPlayMsUpdate(final int playMs) {
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }
        final int totalTimeMs = videoView.getInputOperator().getTotalTimeMs();
        // Playback counts as at the end within 200 ms of the total. For example, with 10000 ms
        // total, 9850 + 200 = 10050 ≥ 10000 gives true.
        boolean isEnd = playMs + 200 >= totalTimeMs;
        // The seek-bar move is posted so it runs on this view's UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                scrollXByMs(playMs, totalTimeMs);
            }
        });
        if (!isEnd && updatedEndCover) {
            updatedEndCover = false;
        }
        // A sticker still open at the video end is closed at full length (1). The periodic band
        // update stops, and coverRunnable2 stretches the band to the end once.
        if (currentSticker != null && isEnd && !updatedEndCover) {
            currentSticker.endPosScale = 1;
            currentSticker = null;
            removeCallbacks(coverRunnable);
            post(coverRunnable2);
            updatedEndCover = false;
        }
    }

    public void scrollXByMs(int ms, int totalTimeMs) {
        if (previewView != null) {
            // Maps play time to a seek-bar fraction: 2500 of 10000 ms gives 0.25.
            float ratio = (float) ms / totalTimeMs;
            previewView.setSeekBarPosition(ratio);
        }
    }

    public void setDefaultSeekBallPosition(float v) {
        if (previewView != null) {
            previewView.setSeekBarPosition(v);
        }
    }

    @Override
    public void fingerDown(PlusGifRes gif) {
        if (videoView == null || gif == null) {
            return;
        }
        // Cleared first, so a failed add leaves no open sticker for fingerUp to close.
        currentSticker = null;
        BMSticker sticker = videoView.addGifSticker(gif.getResType(), gif.getDataPath());
        if (videoStickerManager != null && sticker != null) {
            currentSticker = new VideoSticker();
            // Start is stored as a fraction of the total length. For example, 3000 of 12000 ms
            // gives 0.25.
            currentSticker.startPosScale = (float) videoView.getCurPlayMs() / videoView.getTotalTimeMs();
            currentSticker.StickerID = sticker.stickerId;
            currentSticker.sticker = sticker;
            // Type 3 is the value StickerOpBar3 counts and lists.
            currentSticker.stickerType = 3;
            videoStickerManager.add(currentSticker);
        }
        if (currentSticker == null) {
            return;
        }
        // Playback must run, because coverRunnable only lengthens the band as play time advances.
        if (!videoView.isPlaying()) {
            videoView.play();
        }
        //动图+跟踪条效果
        mCover = new ColorCoverView.Cover(getRandomColor());
        // The band starts with zero width at the current fraction, and coverRunnable then pushes
        // its end forward.
        mCover.start = (float) videoView.getCurPlayMs() / videoView.getTotalTimeMs();
        mCover.end = mCover.start;
        // currentSticker is non-null here, since the sticker was added above.
        // colorCoverContainer must already be set.
        colorCoverContainer.addStickerCover(currentSticker.StickerID, mCover);
        addCoverToCoverView(true);
        post(coverRunnable);
    }


    @Override
    public void onExpand(int pos) {
        if (sticker != null) {
            // Scrolls one past the expanded item, so the item after it also comes into view.
            sticker.scrollToPosition(pos + 1);
        }
    }

    @Override
    public void fingerUp() {
        if (colorCoverView != null && mCover != null) {
            // A band released before time moved would be invisible, so it is given 0.02 of the
            // timeline. For example, start 0.25 gives end 0.27.
            if (mCover.start == mCover.end) {
                mCover.end = mCover.start + 0.02f;
                colorCoverView.invalidate();
            }
        }
        removeCallbacks(coverRunnable);
        mCover = null;
        if (currentSticker != null) {
            // The sticker's end is the play fraction at release, matching the band's last tick.
            currentSticker.endPosScale = (float) videoView.getCurPlayMs() / videoView.getTotalTimeMs();
            currentSticker = null;
        }
    }

    @Override
    public void stickerDelete(int id) {
        if (videoStickerManager != null) {
            videoStickerManager.removeById(id);
        }
        if (colorCoverContainer != null) {
            colorCoverContainer.removeStickerCover(id);
        }
        addCoverToCoverView(true);
    }


    @Override
    public void stickerSelect(int viewId) {

    }

    @Override
    public void stickerChanged() {

    }

    @Override
    public void stickerEdit() {

    }


    public void setMainOpBar(VideoMainOpBar2 mainOpBar) {
        this.mainOpBar = mainOpBar;
    }


    /**
     * 随播放进度延长当前色带
     **/
    public Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick sets the band end to the current play fraction, unless play time is before
            // the band start, as after a seek back. It then reschedules itself every 100 ms until
            // fingerUp, onPlayMsUpdate or resetState removes it.
            if (mCover != null) {
                float rate = (float) videoView.getCurPlayMs() / videoView.getTotalTimeMs();
                if (mCover.start <= rate) {
                    mCover.end = rate;
                }
            }
            colorCoverView.invalidate();
            postDelayed(coverRunnable, 100);
        }
    };
    public Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {
            // Runs once and closes the open band at 1, the end of the timeline, when play time is
            // not before its start.
            if (mCover != null) {
                float rate = (float) videoView.getCurPlayMs() / videoView.getTotalTimeMs();
                if (mCover.start <= rate) {
                    mCover.end = 1;
                }
            }
            if (colorCoverView != null) {
                colorCoverView.invalidate();
            }
            removeCallbacks(coverRunnable2);
        }
    };

    private PreViewSeekBar2.ActionListener actionListener = new PreViewSeekBar2.ActionListener() {
        @Override
        public void fingerDown() {
            // Touching the preview pauses playback so the user can scrub.
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }


        @Override
        public void seek(float rate, boolean dispatch) {
            if (videoView == null || videoView.getInputOperator() == null ||
                    videoView == null) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // Converts the bar fraction to ms: 0.5 of 8000 gives 4000. The dispatch flag is passed
            // on to seekTo unchanged.
            long totalTimeMs = videoView.getTotalTimeMs();
            if (dispatch) {
                videoView.seekTo((int) (totalTimeMs * rate), true);
            } else {
                videoView.seekTo((int) (totalTimeMs * rate), false);
            }
        }
    };
    boolean updatedEndCover = false;
}
