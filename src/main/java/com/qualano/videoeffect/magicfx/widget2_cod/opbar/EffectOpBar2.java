/*
 * Records effects into a video by touch: while an effect button is held, a copy of that effect
 * starts at the current play position and a colored cover grows on a timeline strip, and releasing
 * the button ends both. setVideoInfo must run first, since it registers this bar with the video
 * view, starts the preview seek bar, makes sure a SpecialEffectShowManager exists and snapshots
 * its effect list. Play-time updates then move the seek bar and close an effect still held near
 * the end. cancel restores the snapshot and confirm keeps the changes; both detach the listeners
 * and hand the covers back to the shared ColorCoverContainer.
 */
package com.qualano.videoeffect.magicfx.widget2_cod.opbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.EffectOpAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.filter.effect.SpecialEffectShowManager;

/**
 * Takes four roles at once: it receives play-time updates and back presses from the video view,
 * visibility changes from the preview bar, and press and release events from the effect list
 * adapter.
 */
public class EffectOpBar2 extends NormalOpBar implements VideoImageShowView.PlayTimeListener,
        PreViewSeekBar2.VisibleListener, EffectOpAdapter.Listener, VideoImageShowView.BarCommonCallback {
    private PreViewSeekBar2 previewView;
    private ColorCoverContainer colorCoverContainer;
    private SpecialEffectShowManager specialEffectShowManager;
    public VideoImageShowView videoView;
    public ColorCoverView colorCoverView;
    public ColorCoverView.Cover mCover;
    /**
     * Copy of the manager's effects taken in setVideoInfo; it stays null if setVideoInfo returned
     * early, and cancel then leaves the effects untouched.
     */
    private List<SpecialEffectRes> effectsOnOpen;

    public EffectOpBar2(Context context) {
        super(context);
    }

    public EffectOpBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectOpBar2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(Context context) {
        // The layout is inflated into this bar, so the finds that follow look inside it.
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_effect2, this, true);
        previewView = findViewById(R.id.effect_op_preview);
        colorCoverView = findViewById(R.id.color_cover);
        initEffectView();
        afterInit();
    }

    private void tips() {
        // The tip appears at most once per install, because the key is recorded after showing it;
        // without a fullTool host nothing is shown or recorded.
        if (TipSP.isTipShowed(getContext(), "tip_key_effect") || fullTool == null) return;
        ToolTip toolTips = new ToolTip(getContext());
        Bitmap b = BMBitmapUtil.getImageFromAssetsFile(getContext().getResources(), "particle/ghots.png");
        toolTips.setResource(b);
        fullTool.addView(toolTips);
        TipSP.recordTipShowed(getContext(), "tip_key_effect");
    }

    private void initEffectView() {
        RecyclerView recyclerView = findViewById(R.id.effect_container);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        int padding = BMScreenInfoUtil.dip2px(getContext(), 15);
        recyclerView.addItemDecoration(new HeadTailItemDecoration(padding, padding, padding));
        EffectOpAdapter effectAdapter = new EffectOpAdapter(getContext());
        effectAdapter.setListener(this);
        recyclerView.setAdapter(effectAdapter);
    }

    /**
     * Replaces whatever the cover strip holds with the container's EFFECT covers; cancel calls it
     * again to throw away the covers drawn in this session.
     */
    public void setCoverContainer(ColorCoverContainer coverContainer) {
        this.colorCoverContainer = coverContainer;
        if (colorCoverView != null) {
            colorCoverView.clear();
            List<ColorCoverView.Cover> l = this.colorCoverContainer.getCovers(MainOpAdapter2.OpEntity.EFFECT);
            if (l != null) {
                for (ColorCoverView.Cover c : l) {
                    colorCoverView.addCover(c);
                }
            }
        }
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        // On an early return the video view is stored but no listeners are set and no snapshot is
        // taken.
        if (this.videoView == null || videoView.getInputOperator() == null || previewView == null)
            return;
        videoView.setPlayTimeListener(this);
        videoView.setBarCommonCallback(this);
        previewView.setActionListener(actionListener);
        previewView.setVisibleListener(this);
        if (colorCoverView != null) {
            // The undo button is shown only when covers already exist from earlier sessions.
            if (colorCoverView.getCovers().size() > 0) {
                videoView.setEffectBackVisibility(View.VISIBLE);
            }
        }
        previewView.beginPreView(DataConvertor.getInstance().convert(videoView.getInputOperator()),
                videoView.getTotalTimeMs());
        specialEffectShowManager = videoView.getSpecialEffectShowManager();
        if (specialEffectShowManager == null) {
            specialEffectShowManager = new SpecialEffectShowManager();
            videoView.setSpecialEffectShowManager(specialEffectShowManager);
        }
        // Copying into a new list keeps the snapshot unchanged when effects are later added to or
        // removed from the manager.
        effectsOnOpen = new ArrayList<>(specialEffectShowManager.getSpecialEffectList());
    }

    @Override
    public String getTile() {
        return getContext().getString(R.string.plus_main_op_effect);
    }

    @Override
    public void cancel() {
        // Puts back the effects the bar opened with: those added here go, those undone return.
        if (effectsOnOpen != null) {
            // The manager is emptied and refilled from the snapshot, and the filter is then
            // reapplied so playback shows the restored set.
            specialEffectShowManager.clear();
            for (SpecialEffectRes res : effectsOnOpen) {
                specialEffectShowManager.add(res);
            }
            videoView.addSpecialEffectFilter();
        }
        if (colorCoverContainer != null) {
            // Reloads the container's covers, so resetState below writes the original set back
            // rather than this session's covers.
            setCoverContainer(colorCoverContainer);
        }
        removeThis();
        resetState();

    }

    @Override
    public void confirm() {
        removeThis();
        resetState();
    }

    private SpecialEffectRes currentEffectRes;

    /**
     * Shared cleanup for cancel and confirm; the covers are handed to the container before the
     * strip is cleared, and the 100 ms cover loop is stopped in case a finger is still down.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setEffectBackVisibility(View.GONE);
        if (previewView != null) {
            previewView.dispose();
        }
        colorCoverContainer.addCovers(colorCoverView.getCovers(), MainOpAdapter2.OpEntity.EFFECT, true);
        colorCoverView.clear();
        removeCallbacks(coverRunnable);
    }

    private PreViewSeekBar2.ActionListener actionListener = new PreViewSeekBar2.ActionListener() {
        @Override
        public void fingerDown() {
            // Pausing on touch keeps playback from moving the position while the user drags.
            if (videoView != null && videoView.isPlaying()) videoView.pause();
        }

        @Override
        public void seek(float value, boolean isDrag) {
            if (videoView == null || videoView.getInputOperator() == null) return;
            if (videoView == null) return;
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // value is a fraction of the video, so value 0.25 with totalMs 8000 seeks to 2000 ms;
            // isDrag is passed through as seekTo's flag.
            long totalMs = videoView.getTotalTimeMs();
            if (isDrag) {
                videoView.seekTo((int) (totalMs * value), true);
            } else {
                videoView.seekTo((int) (totalMs * value), false);
            }
        }


    };

    @Override
    public void onPlayMsUpdate(final int playTime) {
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }
        final int total = videoView.getInputOperator().getTotalTimeMs();
        // The seek bar is moved through post so the update runs on the view's own thread.
        post(new Runnable() {
            @Override
            public void run() {
                EffectOpBar2.this.scrollXByMs(playTime, total);
            }
        });
        // The end counts as reached within 200 ms of the total: with total 10000, playTime 9850
        // gives 10050 >= 10000.
        boolean atEnd = playTime + 200 >= total;
        if (atEnd == false) {
            // Clearing the flag away from the end lets the end handling run again the next time
            // playback reaches it.
            updatedEndCover = false;
        }
        if (currentEffectRes != null) {
            if (atEnd && !updatedEndCover) {
                // A held effect is closed at the full length, and coverRunnable2 stretches its
                // cover to the end in place of the repeating updater.
                currentEffectRes.setEndShowPosition(1);
                currentEffectRes = null;
                removeCallbacks(coverRunnable);
                post(coverRunnable2);
                updatedEndCover = true;
            }
        }
    }

    public void scrollXByMs(int playTime, int totalTimeMs) {
        if (previewView != null) {
            // Converts the time to a fraction, so 3000 of 12000 places the ball at 0.25; a zero
            // total gives a float NaN or infinity, not an exception.
            previewView.setSeekBarPosition(((float) playTime) / ((float) totalTimeMs));
        }
    }


    public void setDefaultSeekBallPosition(float pos) {
        if (previewView != null) {
            previewView.setSeekBarPosition(pos);
        }
    }

    @Override
    public void viewVisible() {
        if (colorCoverView != null) {
            colorCoverView.invalidate();
        }
    }

    @Override
    public void fingerDown(SpecialEffectRes res) {
        if (videoView == null || res == null) return;
        // The undo button appears with the first cover of the strip.
        if (colorCoverView.getCovers().size() == 0) videoView.setEffectBackVisibility(View.VISIBLE);
        if (!videoView.isPlaying()) videoView.play();
        mCover = new ColorCoverView.Cover(getRandomColor());
        mCover.start = videoView.getCurPlayMs() * 1f / videoView.getTotalTimeMs();
        // The cover starts with zero width and coverRunnable widens it while the finger stays
        // down.
        mCover.end = mCover.start;
        if (colorCoverView != null) {
            colorCoverView.addCover(mCover);
            colorCoverView.invalidate();
        }
        post(coverRunnable);
        // Each press works on a copy, so setting start and end positions does not change the
        // adapter's res and repeated presses stay separate entries.
        currentEffectRes = res.copyRes();
        currentEffectRes.setStartShowPosition((float) videoView.getCurPlayMs() / videoView.getTotalTimeMs());
        if (specialEffectShowManager != null) {
            specialEffectShowManager.add(currentEffectRes);
        }
        videoView.addSpecialEffectFilter();
        if (videoView.isPlaying() == false) {
            videoView.play();
        }
        PointEventUtil.pointEvent(getContext(), "Magic", "Effect", res.getName());
    }

    /**
     * Set once a held effect has been closed at the end, so later updates near the end do not
     * close anything again.
     */
    boolean updatedEndCover = false;
    /**
     * Every 100 ms, sets the cover end to the current play fraction, but only when that is not
     * behind the start, and then reschedules itself until removeCallbacks stops it.
     */
    public Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if (EffectOpBar2.this.mCover != null) {
                float va = ((float) videoView.getCurPlayMs()) / ((float) videoView.getTotalTimeMs());
                if (mCover.start <= va) {
                    mCover.end = va;
                }
            }
            colorCoverView.invalidate();
            postDelayed(this, 100);
        }
    };

    /**
     * Runs once: it sets the cover end to 1 when the play position is not before the start, and
     * removes any pending copies of itself.
     */
    public Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float va = ((float) videoView.getCurPlayMs()) / ((float) videoView.getTotalTimeMs());
                if (mCover.start <= va) {
                    mCover.end = 1;
                }
            }
            if (colorCoverView != null) {
                colorCoverView.invalidate();
            }
            removeCallbacks(this);
        }
    };

    @Override
    public void fingerUp() {
        if (colorCoverView != null && mCover != null && mCover.start == mCover.end) {
            mCover.end += 0.02f; //keep a short tap visible as a cover
            colorCoverView.invalidate();
        }
        // The growth loop is stopped before mCover is dropped, so the cover keeps the end it has
        // now.
        removeCallbacks(coverRunnable);
        mCover = null;
        // Null here means the end handling in onPlayMsUpdate already closed this effect at
        // position 1.
        if (currentEffectRes != null) {
            //deal end touch point
            currentEffectRes.setEndShowPosition(((float) videoView.getCurPlayMs()) / (float) videoView.getTotalTimeMs());
            currentEffectRes = null;
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void back() {
        if (videoView != null) {
            if (colorCoverView != null && colorCoverView.getCovers().size() > 0) {
                colorCoverView.pushCoverCache();
                if (colorCoverView.getCovers().size() <= 0) {
                    videoView.setEffectBackVisibility(View.GONE);
                }
            }
        }
        //effect back
        if (videoView != null) {
            if (specialEffectShowManager != null) {
                SpecialEffectRes tmpRes = specialEffectShowManager.remove(specialEffectShowManager.getCount() - 1);
                if (tmpRes != null) {
                    videoView.addSpecialEffectFilter();
                }
            }

        }
    }

    private FrameLayout fullTool;

    /**
     * Shows the one-time tip as soon as a host is supplied.
     */
    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
        tips();
    }
}
