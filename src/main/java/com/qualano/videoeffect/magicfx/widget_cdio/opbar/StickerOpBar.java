/*
 * Lets the user place GIF stickers on a playing video and marks each sticker's time span as a
 * colored cover on a timeline strip. Pressing an item in the horizontal sticker list adds the
 * sticker at the current play position and starts playback. A repeating runnable then stretches
 * the sticker's cover until the finger lifts or playback reaches the end. Covers live in a shared
 * ColorCoverContainer keyed by sticker id, and the strip is rebuilt from it. Call init,
 * setCoverContainer and setVideoInfo before any touch; cancel and confirm both detach the
 * listeners and write the strip's covers back.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.control.StickerControl;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.StickerOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import com.qualano.videoeffect.magicfx.util_cdi.ColorCoverContainer;
import com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView;
import com.qualano.videoeffect.magicfx.widget_cdio.PreViewSeekBar;

import java.util.List;

import org.galmerix.lib.sticker.core.BMSticker;
import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.lib.filter.gpu.gifsticker.GIFManager;
import org.cynefen.lib.filter.gpu.gifsticker.PlusGifRes;
import org.cynefen.slideshow.sticker.VideoSticker;
import org.cynefen.slideshow.sticker.VideoStickerManager;

/**
 * Acts as the preview seek bar's visibility listener, the video's play-time and sticker-change
 * listener, and the sticker list's touch listener.
 */
@Deprecated
public class StickerOpBar extends NormalOpBar implements PreViewSeekBar.VisibleListener, VideoImageShowView.PlayTimeListener, StickerOpAdapter.Listener, StickerControl.OnStickerChangedListener {


    public StickerOpBar(Context context) {
        super(context);
    }

    public StickerOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private PreViewSeekBar previewView;

    private RecyclerView sticker;


    /**
     * Must run before setVideoInfo, because setVideoInfo returns early while previewView is still
     * null.
     */
    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_sticker, this, true);
        previewView = findViewById(R.id.sticker_op_preview);
        colorCoverView = ((ColorCoverView) this.findViewById(R.id.color_cover));
        initStickerView();
        afterInit();
    }

    private void initStickerView() {
        sticker = ((RecyclerView) this.findViewById(R.id.sticker_container));
        sticker.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 15dp converted to pixels for the current screen density and passed to the list's item
        // decoration.
        int dp15 = BMScreenInfoUtil.dip2px(getContext(), 15f);
        sticker.addItemDecoration(new HeadTailItemDecoration(dp15, dp15, dp15));
        // The list items come from the GIFManager singleton's data.
        StickerOpAdapter stickerOpAdapter = new StickerOpAdapter(getContext(), GIFManager.getInstance().getData(getContext()));
        stickerOpAdapter.setListener(this);
        sticker.setAdapter(stickerOpAdapter);
    }

    private ColorCoverContainer colorCoverContainer;

    public ColorCoverView colorCoverView;

    private VideoMainOpBar mainOpBar;

    public VideoImageShowView videoView;
    private VideoStickerManager videoStickerManager;

    /**
     * Must be set before any path reaches addCoverToCoverView, which reads the container without a
     * null check.
     */
    public void setCoverContainer(ColorCoverContainer colorCoverContainer) {
        this.colorCoverContainer = colorCoverContainer;
        addCoverToCoverView(false);
    }

    /**
     * Rebuilds the strip from the container on every call. If the container has no list, the strip
     * stays cleared. It redraws only when asked to.
     */
    private void addCoverToCoverView(boolean invalidate) {
        if (colorCoverView != null) {
            colorCoverView.clear();
            List<ColorCoverView.Cover> covers = colorCoverContainer.getCovers(MainOpAdapter.OpEntity.MUSIC);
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


    /**
     * The view is stored before the checks, so a null or half-ready view is still kept. Listeners
     * are wired only when the input operator and preview exist.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        if (this.videoView == null || this.videoView.getInputOperator() == null || previewView == null) {
            return;
        }
        this.videoView.setPlayTimeListener(this);
        this.videoView.setOnStickerChangedListener(this);
        previewView.setActionListener(actionListener);
        previewView.setVisibleListener(this);
        // Only the first input is examined.
        InputRes inputRes = this.videoView.getInputOperator().getItem(0);
        // only video inputs (resType 0) get a preview and a sticker manager
        if (inputRes == null || inputRes.resType != 0) {
            return;
        }

        previewView.beginPreView(inputRes.filePath, inputRes.durationMs);


        // Reuses the view's sticker manager; otherwise it installs the singleton, so later adds
        // and removes use the same manager.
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
        removeThis();
        resetState();
    }

    @Override
    public void confirm() {
        removeThis();
        resetState();
    }

    /**
     * videoView and colorCoverContainer must already be set, since both are used without null
     * checks here.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setOnStickerChangedListener(null);
        if (mainOpBar != null) {
            // Gives sticker-change events back to the main op bar once this bar closes.
            videoView.setOnStickerChangedListener(mainOpBar);
        }
        if (previewView != null)
            previewView.dispose();

        // Saves the covers drawn during this session into the container before the strip is
        // cleared.
        colorCoverContainer.addCovers(colorCoverView.getCovers(), MainOpAdapter.OpEntity.MUSIC, true);
        colorCoverView.clear();
        // Stops the cover-growing loop so it does not keep reposting after the bar is gone.
        removeCallbacks(coverRunnable);

    }
    //////////////////////////////////Preview///////////////////

    @Override
    public void viewVisible() {
        if (colorCoverView != null) {
            colorCoverView.invalidate();
        }
    }

    private PreViewSeekBar.ActionListener actionListener = new PreViewSeekBar.ActionListener() {
        @Override
        public void fingerDown() {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }

        @Override
        public void seek(float progress, boolean formUser) {
            if (videoView != null && videoView.getInputOperator() != null) {
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                }
                InputRes inputRes = videoView.getInputOperator().getItem(0);
                if (inputRes != null) {
                    // Seek targets are a fraction of the trimmed length. For example, a cut from
                    // 2000 to 7000 gives 5000 ms, and progress 0.4 seeks to 2000 ms. If there is
                    // no trim (end not after start), the full duration is used.
                    long needPlayMs = inputRes.cutEndTimeMs - inputRes.cutStartTimeMs;
                    if (needPlayMs <= 0) {
                        needPlayMs = inputRes.durationMs;
                    }
                    if (formUser) {
                        videoView.seekTo((int) (needPlayMs * progress), true);
                    } else {
                        videoView.seekTo((int) (needPlayMs * progress), false);
                    }

                }
            }
        }
    };

    /**
     * Called with the current play time; it drives the seek ball and finishes a sticker that is
     * still held at the end.
     */
    @Override
    public void onPlayMsUpdate(final int playTime) {
        if (videoView != null && videoView.getInputOperator() != null) {
            int total = videoView.getInputOperator().getTotalTimeMs();
            final int tl = total;
            // The scroll is posted so the seek bar is moved on this view's thread.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollXByMs(playTime, tl);
                }
            });
            // Anything within 200 ms of the end counts as the end. With a total of 10000 ms, a
            // play time of 9800 already qualifies.
            boolean end = playTime + 200 >= total;
            // Clears the flag once playback leaves the end zone, so the next arrival at the end is
            // handled again.
            if (!end && updatedEndCover) {
                updatedEndCover = false;
            }
            // A sticker still held at the end is closed at scale 1, and its cover is finished once
            // by coverRunnable2 instead of the repeating loop.
            if (currentSticker != null && end && !updatedEndCover) {
                currentSticker.endPosScale = 1;
                currentSticker = null;
                removeCallbacks(coverRunnable);
                post(coverRunnable2);
                updatedEndCover = true;
            }

        }
    }

    public void scrollXByMs(final int playTime, int total) {
        if (previewView != null) {
            previewView.setSeekBarPosition((float) playTime / total);
        }

    }

    public void setDefaultSeekBallPosition(final float position) {
        if (previewView != null) previewView.setSeekBarPosition(position);
    }

    /**
     * Every 100 ms it moves the active cover's end to the current play fraction and redraws. It
     * reposts itself until fingerUp, resetState or the end handling removes it.
     */
    public Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float end = ((float) videoView.getCurPlayMs()) / videoView.getTotalTimeMs();
                // The end is never set before the start, for example after playback loops back.
                if (mCover.start <= end) {
                    mCover.end = end;
                }
            }
            colorCoverView.invalidate();
            postDelayed(coverRunnable, 100);
        }
    };

    /**
     * Runs once to stretch the active cover to the end of the strip.
     */
    public Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float end = ((float) videoView.getCurPlayMs()) / videoView.getTotalTimeMs();
                if (mCover.start <= end) {
                    mCover.end = 1;
                }
            }
            if (colorCoverView != null)
                colorCoverView.invalidate();
            // Drops any extra queued copy of this runnable.
            removeCallbacks(coverRunnable2);
        }
    };

    // 封面区间
    public ColorCoverView.Cover mCover;
    /**
     * Not null only while a sticker is being held, from fingerDown until fingerUp or the end of
     * playback.
     */
    private VideoSticker currentSticker;

    /**
     * The start scale is the play fraction: 3000 ms into 12000 ms gives 0.25.
     */
    @Override
    public void fingerDown(PlusGifRes selectRes) {
        if (videoView == null || selectRes == null) {
            return;
        }
        BMSticker bmSticker = videoView.addGifSticker(selectRes.getResType(), selectRes.getDataPath());
        if (videoStickerManager != null && bmSticker != null) {
            currentSticker = new VideoSticker();
            currentSticker.startPosScale = ((float) videoView.getCurPlayMs()) / videoView.getTotalTimeMs();
            currentSticker.StickerID = bmSticker.stickerId;
            currentSticker.sticker = bmSticker;
            currentSticker.stickerType = 3;
            videoStickerManager.add(currentSticker);

        }
        // Playback must run for the cover loop to stretch the span while the finger is down.
        if (!videoView.isPlaying()) {
            videoView.play();
        }
        // A cover is made only when the sticker was registered with the manager.
        if (currentSticker != null) {
            mCover = new ColorCoverView.Cover(getRandomColor());
            mCover.start = ((float) videoView.getCurPlayMs()) / videoView.getTotalTimeMs();
            mCover.end = mCover.start;
            // Keyed by sticker id so that stickerDelete can remove this cover later.
            colorCoverContainer.addStickerCover(currentSticker.StickerID, mCover);
            addCoverToCoverView(true);
            post(coverRunnable);
        }


    }


    /**
     * Scrolls so the item after the expanded one is brought into view.
     */
    @Override
    public void onExpand(int position) {
        if (sticker != null)
            sticker.scrollToPosition(position + 1);
    }

    /**
     * Ends the hold: closes the cover and records where the sticker stops.
     */
    @Override
    public void fingerUp() {
        // A tap with no playback progress still gets a visible span of 0.02; a start of 0.3 ends
        // at 0.32.
        if (colorCoverView != null && mCover != null && mCover.start == mCover.end) {
            mCover.end = mCover.start + 0.02f;
            colorCoverView.invalidate();
        }
        removeCallbacks(coverRunnable);
        mCover = null;
        if (currentSticker != null) {
            // The end scale is taken from the same play fraction that drives the cover.
            currentSticker.endPosScale = ((float) videoView.getCurPlayMs()) / videoView.getTotalTimeMs();
            currentSticker = null;

        }
    }

    @Override
    public void stickerChanged() {

    }

    /**
     * Removes the sticker from both the manager and the container, then redraws the strip without
     * its cover.
     */
    @Override
    public void stickerDelete(int stickid) {
        if (videoStickerManager != null) {
            videoStickerManager.removeById(stickid);
        }

        if (colorCoverContainer != null) {
            colorCoverContainer.removeStickerCover(stickid);
        }
        addCoverToCoverView(true);
    }

    @Override
    public void stickerEdit() {

    }

    @Override
    public void stickerSelect(int stickid) {

    }

    /**
     * Makes sure the end handling in onPlayMsUpdate runs only once per arrival at the end zone.
     */
    boolean updatedEndCover = false;

    /**
     * This bar is restored as the video's sticker-change listener when this bar resets.
     */
    public void setMainOpBar(VideoMainOpBar mainOpBar) {
        this.mainOpBar = mainOpBar;
    }
}
