/*
 * A bar for recording special effects over the playing video: while the user holds an effect item,
 * the effect is applied from the current play position and a coloured band grows on a timeline
 * preview. setVideoInfo wires this bar to the video view and snapshots the existing effect list.
 * fingerDown and fingerUp bracket each effect as fractions of total play time, while coverRunnable
 * stretches the band every 100 ms. back removes the newest effect; cancel restores the snapshot
 * while confirm keeps the changes. Both then run resetState, which needs videoView, colorCoverView
 * and colorCoverContainer already set.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.EffectOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import com.qualano.videoeffect.magicfx.util_cdi.ColorCoverContainer;
import com.qualano.videoeffect.magicfx.util_cdi.PointEventUtil;
import com.qualano.videoeffect.magicfx.util_cdi.TipSP;
import com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView;
import com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView.Cover;
import com.qualano.videoeffect.magicfx.widget_cdio.PreViewSeekBar;
import com.qualano.videoeffect.magicfx.widget_cdio.tips.ToolTip;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.filter.effect.SpecialEffectShowManager;

/**
 * 视频效果编辑
 *
 */
@Deprecated
public class EffectOpBar extends NormalOpBar implements VideoImageShowView.PlayTimeListener, PreViewSeekBar.VisibleListener, EffectOpAdapter.Listener, VideoImageShowView.BarCommonCallback {
    private PreViewSeekBar previewView;
    public VideoImageShowView videoView;
    public ColorCoverView colorCoverView;
    public Cover mCover;
    private SpecialEffectShowManager specialEffectShowManager;
    private ColorCoverContainer colorCoverContainer;
    private FrameLayout fullTool;
    /**
     * Copy of the manager's effects taken in setVideoInfo for a video input (resType 0); it stays
     * null otherwise, and cancel then leaves the effects untouched.
     */
    private List<SpecialEffectRes> effectsOnOpen;
    /**
     * Maps the preview seek bar to the video using only the first input item, pausing playback
     * before any seek.
     */
    private PreViewSeekBar.ActionListener actionListener = new PreViewSeekBar.ActionListener() {
        @Override
        public void fingerDown() {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }

        @Override
        public void seek(float p, boolean byFinger) {
            if (videoView == null || videoView.getInputOperator() == null) {
                return;
            }
            if (videoView == null) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            InputRes inputRes = videoView.getInputOperator().getItem(0);
            if (inputRes != null) {
                // The seek target is measured within the trimmed span: a cut of 2000 to 7000 ms
                // gives 5000 ms, so p = 0.4 seeks to 2000. A non-positive span falls back to the
                // full durationMs.
                long cutDuration = inputRes.cutEndTimeMs - inputRes.cutStartTimeMs;
                if (cutDuration <= 0) {
                    cutDuration = inputRes.durationMs;
                }
                if (byFinger) {
                    videoView.seekTo((int) (cutDuration * p), true);
                } else {
                    videoView.seekTo((int) (cutDuration * p), false);
                }
            }
        }
    };

    public EffectOpBar(Context context) {
        super(context);
    }

    public EffectOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        // Inflates the layout into this view before the lookups, since findViewById searches the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_effect, this, true);
        previewView = findViewById(R.id.effect_op_preview);
        colorCoverView = findViewById(R.id.color_cover);
        initEffectView();
        afterInit();
    }

    private void tips() {
        // Shows the tooltip once ever: the key is recorded in TipSP after adding it, and nothing
        // is shown until setFullTool supplies a container.
        if (!TipSP.isTipShowed(getContext(), "tip_key_effect") && fullTool != null) {
            ToolTip toolTip = new ToolTip(getContext());
            toolTip.setResource(BMBitmapUtil.getImageFromAssetsFile(getContext().getResources(), "particle/ghots.png"));
            fullTool.addView(toolTip);
            TipSP.recordTipShowed(getContext(), "tip_key_effect");
        }
    }

    private void initEffectView() {
        RecyclerView rv = findViewById(R.id.effect_container);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Converts 15 dp to pixels once and uses that value for the head, tail and gap spacing of
        // the horizontal effect list.
        int padding = BMScreenInfoUtil.dip2px(getContext(), 15);
        rv.addItemDecoration(new HeadTailItemDecoration(padding, padding, padding));
        EffectOpAdapter adapter = new EffectOpAdapter(getContext());
        // The adapter reports presses back through this bar's fingerDown and fingerUp.
        adapter.setListener(this);
        rv.setAdapter(adapter);
    }

    /**
     * Rebuilds the drawn bands from the container's EFFECT covers, discarding whatever the cover
     * view held. cancel uses this to bring back the covers saved before this session.
     */
    public void setCoverContainer(ColorCoverContainer colorCoverContainer) {
        this.colorCoverContainer = colorCoverContainer;
        if (colorCoverView != null) {
            colorCoverView.clear();
            List<Cover> coverList = colorCoverContainer.getCovers(MainOpAdapter.OpEntity.EFFECT);
            if (coverList != null) {
                for (Cover cover : coverList)
                    colorCoverView.addCover(cover);
            }
        }
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        // Stored before the checks below, so resetState can still detach from a view that has no
        // input operator.
        this.videoView = videoView;
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }
        if (videoView == null || previewView == null) {
            return;
        }
        videoView.setPlayTimeListener(this);
        videoView.setBarCommonCallback(this);
        previewView.setActionListener(actionListener);
        previewView.setVisibleListener(this);
        if (colorCoverView != null && colorCoverView.getCovers().size() > 0) {
            videoView.setEffectBackVisibility(View.VISIBLE);
        }
        InputRes inputRes = videoView.getInputOperator().getItem(0);
        if (inputRes == null)
            return;
        // Only a video input gets the preview strip and effect manager. A manager already on the
        // view is reused, so effects from earlier sessions remain in the list copied into
        // effectsOnOpen.
        if (inputRes.resType == 0) {
            previewView.beginPreView(inputRes.filePath, inputRes.durationMs);
            specialEffectShowManager = videoView.getSpecialEffectShowManager();
            if (specialEffectShowManager == null) {
                specialEffectShowManager = new SpecialEffectShowManager();
                videoView.setSpecialEffectShowManager(specialEffectShowManager);
            }
            effectsOnOpen = new ArrayList<>(specialEffectShowManager.getSpecialEffectList());
        }
    }

    @Override
    public String getTile() {
        return getContext().getString(R.string.plus_main_op_effect);
    }

    @Override
    public void cancel() {
        // Puts back the effects the bar opened with: those added here go, those undone return.
        if (effectsOnOpen != null) {
            specialEffectShowManager.clear();
            for (SpecialEffectRes res : effectsOnOpen) {
                specialEffectShowManager.add(res);
            }
            // Reapplies the filter so playback reflects the restored list rather than the effects
            // added in this session.
            videoView.addSpecialEffectFilter();
        }
        if (colorCoverContainer != null) {
            // Runs before resetState, so the covers resetState hands back to the container are the
            // restored ones, not this session's.
            setCoverContainer(colorCoverContainer);
        }
        removeThis();
        resetState();
    }

    @Override
    public void confirm() {
        // Keeps the recorded effects; resetState passes the bands now drawn to the container.
        removeThis();
        resetState();
    }

    /**
     * Detaches the video callbacks and stops band growth, so a closed bar no longer reacts to
     * playback.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setEffectBackVisibility(View.GONE);
        if (previewView != null) {
            previewView.dispose();
        }
        colorCoverContainer.addCovers(colorCoverView.getCovers(), MainOpAdapter.OpEntity.EFFECT,true);
        colorCoverView.clear();
        removeCallbacks(coverRunnable);
    }

    @Override
    public void onPlayMsUpdate(final int playms) {
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }
        // The scroll is posted to this view's queue rather than applied inside the callback.
        final int totalms = videoView.getInputOperator().getTotalTimeMs();
        post(new Runnable() {
            @Override
            public void run() {
                scrollXByMs(playms, totalms);
            }
        });
        //video play end, stop cover effect
        boolean isEnd = (playms + 200) >= totalms;
        // Clearing the flag once playback is back before the end lets the end handling run again
        // on the next pass.
        if (!isEnd && updatedEndCover) {
            updatedEndCover = false;
        }
        // An effect still held at the end is closed at 1.0. The repeating band updater is swapped
        // for a one-shot that fills the band to the end.
        if (currentEffectRes != null && isEnd && !updatedEndCover) {
            currentEffectRes.setEndShowPosition(1.0f);
            currentEffectRes = null;
            removeCallbacks(coverRunnable);
            post(coverRunnable2);
            updatedEndCover = true;
        }
    }

    public void scrollXByMs(int ms, int totalms) {
        if (previewView != null)
            previewView.setSeekBarPosition((float) ms / totalms);
    }

    public void setDefaultSeekBallPosition(float p) {
        if (previewView != null)
            previewView.setSeekBarPosition(p);
    }

    /**
     * Repeats every 100 ms, extending the active band's end to the current play fraction but never
     * before its start. It only stops through removeCallbacks in fingerUp, onPlayMsUpdate or
     * resetState.
     */
    public Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float p1 = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (mCover.start <= p1) {
                    mCover.end = p1;
                }
            }
            colorCoverView.invalidate();
            postDelayed(coverRunnable, 100);
        }
    };

    /**
     * Runs once: it sets the active band's end to 1.0 when playback reached the end during a hold.
     */
    public Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float p1 = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (mCover.start <= p1) {
                    mCover.end = 1.0f;
                }
            }
            if (colorCoverView != null)
                colorCoverView.invalidate();
            removeCallbacks(coverRunnable2);
        }
    };
    /**
     * True once the end-of-play handling has run for the current pass, so it is not repeated on
     * every update near the end.
     */
    boolean updatedEndCover = false;

    @Override
    public void viewVisible() {
        if (colorCoverView != null) {
            colorCoverView.invalidate();
        }
    }


    /**
     * The effect copy being recorded between fingerDown and fingerUp; null when no hold is active.
     */
    private SpecialEffectRes currentEffectRes;

    @Override
    public void fingerDown(SpecialEffectRes effectRes) {
        if (videoView == null || effectRes == null)
            return;
        // The back control appears with the first band.
        if (colorCoverView.getCovers().size() == 0)
            videoView.setEffectBackVisibility(View.VISIBLE);
        if (!videoView.isPlaying()) {
            videoView.play();
        }
        // Each hold gets its own band, starting and ending at the current play fraction, for
        // example 3000 of 12000 ms gives 0.25. coverRunnable then widens it.
        mCover = new Cover(getRandomColor());
        mCover.start = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
        mCover.end = mCover.start;
        if (colorCoverView != null) {
            colorCoverView.addCover(mCover);
            colorCoverView.invalidate();
        }
        post(coverRunnable);
        // A copy is stored so each hold keeps its own start and end positions even when the same
        // effect item is pressed again.
        currentEffectRes = effectRes.copyRes();
        currentEffectRes.setStartShowPosition(videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs());
        if (specialEffectShowManager != null)
            specialEffectShowManager.add(currentEffectRes);
        videoView.addSpecialEffectFilter();
        if (!videoView.isPlaying()) {
            videoView.play();
        }
        PointEventUtil.pointEvent(getContext(), "Magic", "Effect", effectRes.getName());
    }

    @Override
    public void fingerUp() {
        if (colorCoverView != null && mCover != null) {
            // A tap that left a zero-length band is widened by 0.02 so it stays visible, for
            // example 0.25 becomes 0.25 to 0.27.
            if (mCover.start == mCover.end) {
                mCover.end = mCover.start + 0.02f;
                colorCoverView.invalidate();
            }
        }
        removeCallbacks(coverRunnable);
        mCover = null;
        if (currentEffectRes != null) {
            // Closes the effect at the current play fraction, which leaves it applied only over
            // the held span.
            currentEffectRes.setEndShowPosition(videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs());
            currentEffectRes = null;
        }
    }

    @Override
    public void back() {
        if (videoView != null && colorCoverView != null && colorCoverView.getCovers().size() > 0) {
            // If no covers remain after pushCoverCache, the back control is hidden.
            colorCoverView.pushCoverCache();
            if (colorCoverView.getCovers().size() <= 0)
                videoView.setEffectBackVisibility(View.GONE);
        }
        if (videoView == null)
            return;
        if (specialEffectShowManager != null) {
            // Removes the most recently added effect by index count - 1, and reapplies the filter
            // only when something was removed.
            SpecialEffectRes ar = specialEffectShowManager.remove(specialEffectShowManager.getCount() - 1);
            if (ar != null) {
                videoView.addSpecialEffectFilter();
            }
        }
    }

    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
        // The tooltip needs this container, so it is attempted here rather than in init.
        tips();
    }
}
