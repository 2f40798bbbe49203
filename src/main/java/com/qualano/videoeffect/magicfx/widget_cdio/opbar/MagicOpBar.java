/*
 * Lets the user draw particle "magic" effects over a playing video with a finger, and marks each
 * stroke as a colored segment on a timeline strip. Picking an item in the horizontal list sets the
 * current magic bean and scale. setVideoInfo then makes this bar the video view's listener and
 * starts the frame preview. Each finger press queues a new particle track as a filter, plays the
 * video, and opens a cover segment that coverRunnable stretches every 100 ms until the finger
 * lifts or playback nears the end. Cancel and confirm both unhook the listeners, hand the drawn
 * covers to the shared container and remove the bar. resetState dereferences videoView and
 * colorCoverContainer directly, so setVideoInfo and setCoverContainer must run first.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.opbar;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.MagicOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import com.qualano.videoeffect.magicfx.util_cdi.ColorCoverContainer;
import com.qualano.videoeffect.magicfx.util_cdi.PointEventUtil;
import com.qualano.videoeffect.magicfx.util_cdi.TipSP;
import com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView;
import com.qualano.videoeffect.magicfx.widget_cdio.MagicEffectSizeBar;
import com.qualano.videoeffect.magicfx.widget_cdio.PreViewSeekBar;
import com.qualano.videoeffect.magicfx.widget_cdio.tips.MagicTipOne;
import com.qualano.videoeffect.magicfx.widget_cdio.tips.MagicTipTwo;

import java.util.List;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrackFilterManager;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;

/**
 * 魔法
 */
@Deprecated
public class MagicOpBar extends NormalOpBar implements VideoImageShowView.PlayTimeListener,
        GPUVideoView.OnFingerClickListener, VideoImageShowView.MagicOpListener, PreViewSeekBar.VisibleListener,
        MagicEffectSizeBar.EffectSizeBarListener, VideoImageShowView.BarCommonCallback, MagicTipOne.Listener {
    /**
     * Wired as the video view's play-time, finger, magic-op and common-bar listener by
     * setVideoInfo; resetState unhooks them again.
     */
    public VideoImageShowView videoView;
    /**
     * Stays null until a list item is picked; each finger press passes it to the new
     * ParticleTrack.
     */
    public MagicBean curMagicBean;
    /**
     * Touches on the preview strip pause playback, and seeks map the strip fraction onto the first
     * input's duration.
     */
    private PreViewSeekBar.ActionListener actionListener = new PreViewSeekBar.ActionListener() {
        @Override
        public void fingerDown() {
            if (videoView != null)
                if (videoView.isPlaying())
                    videoView.pause();
        }

        @Override
        public void seek(float percent, boolean touch) {
            if (videoView == null || videoView.getInputOperator() == null) {
                return;
            }
            if (videoView == null || videoView == null)
                return;
            if (videoView.isPlaying())
                videoView.pause();
            InputRes inputRes = videoView.getInputOperator().getItem(0);
            if (inputRes != null) {
                // Uses the cut range when it is set, otherwise the full duration. For example, cut
                // 2000..7000 gives 5000, and percent 0.4 seeks to 2000 ms.
                long duration = inputRes.cutEndTimeMs - inputRes.cutStartTimeMs;
                if (duration <= 0L) duration = inputRes.durationMs;
                if (touch) {
                    videoView.seekTo((int) (percent * duration), true);
                } else {
                    videoView.seekTo((int) (percent * duration), false);
                }
            }
        }
    };
    private FrameLayout fullTool;
    private PreViewSeekBar previewView;
    /**
     * Holds only this session's segments; resetState hands them to colorCoverContainer, which
     * keeps covers per operation under the MAGIC entry.
     */
    public ColorCoverView colorCoverView;
    private ColorCoverContainer colorCoverContainer;
    private MagicEffectSizeBar sizeBar;
    /** 魔法效果比例. */
    public float magicScale = 0.5f;

    public MagicOpBar(Context context) {
        super(context);
    }

    public MagicOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This runs from the NormalOpBar constructor, before this class's field initializers.
     * previewView and colorCoverView keep the values set here because they have no initializer,
     * while magicScale, actionListener and the runnables are assigned afterwards.
     */
    @Override
    public void init(Context context) {
        // Replaces the base layout rather than adding to it, so this layout must supply the title,
        // cancel and confirm ids that afterInit looks up.
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_magic, this, true);
        previewView = findViewById(R.id.magic_op_preview);
        RecyclerView containerView = findViewById(R.id.magic_container);
        containerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The same 15dp pixel value is passed for all three spacings of the decoration.
        int headTail = BMScreenInfoUtil.dip2px(getContext(), 15);
        containerView.addItemDecoration(new HeadTailItemDecoration(headTail, headTail, headTail));
        // magic
        MagicOpAdapter magicOpAdapter = new MagicOpAdapter(getContext());
        magicOpAdapter.setOpItemListener(new MagicOpAdapter.MagicOpItemListener() {
            @Override
            public void onMagicItem(MagicBean bean) {
                Log.i("uu---", "position-aa-");
                // Drawing is enabled on every pick, even when the bean is null.
                videoView.canMagic(true);
                if (null != bean) {
                    curMagicBean = bean;
                    // Only MagicRes items carry their own scale and turn on the second magic-op
                    // control; other beans keep the 0.5 default or the last slider value.
                    if (curMagicBean instanceof MagicRes) {
                        magicScale = ((MagicRes) curMagicBean).scale;
                        videoView.setMagicOpVisibility(View.VISIBLE, View.VISIBLE);
                    } else {
                        videoView.setMagicOpVisibility(View.VISIBLE, View.GONE);
                    }
                    // point and tips
                    PointEventUtil.pointEvent(getContext(), "Magic", "Magic", curMagicBean.getMagicName());
                }
                // Runs on every pick, but TipSP lets the first tip appear only once.
                tips();
            }
        });
        containerView.setAdapter(magicOpAdapter);
        colorCoverView = findViewById(R.id.color_cover);
        afterInit();
    }

    @Override
    public String getTile() {
        return getContext().getResources().getString(R.string.plus_main_op_magic);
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
     * The order matters: listeners are detached first, then the covers are copied into the
     * container before the local view is cleared. Clearing first would lose the session's
     * segments.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setMagicOpListener(null);
        if (previewView != null)
            previewView.dispose();
        videoView.canMagic(false);
        videoView.clearCache();
        videoView.setOnFingerClickListener(null);
        colorCoverContainer.addCovers(colorCoverView.getCovers(), MainOpAdapter.OpEntity.MAGIC, true);
        colorCoverView.clear();
        videoView.setMagicOpVisibility(View.GONE, View.GONE);
        // coverRunnable reposts itself every 100 ms, so it keeps running until it is removed here
        // or on finger up.
        removeCallbacks(coverRunnable);
        if (sizeBar != null) {
            if (sizeBar.getVisibility() == View.VISIBLE) {
                sizeBar.dismissAnimation();
            }
        }
    }

    /**
     * The preview update is posted to this view's message queue rather than applied inline.
     */
    @Override
    public void onPlayMsUpdate(final int ms) {
        if (videoView != null && videoView.getInputOperator() != null) {
            final int total = videoView.getInputOperator().getTotalTimeMs();
            post(new Runnable() {
                @Override
                public void run() {
                    scrollXByMs(ms, total);
                }
            });

            // Counts as the end within 200 ms of the total, so 9850 of 10000 is at the end.
            // updatedEndCover makes the end handling run once per arrival and resets when playback
            // is earlier again.
            boolean atEnd = ms + 200 >= total;
            if (!atEnd && updatedEndCover) {
                updatedEndCover = false;
            }
            if (atEnd && !updatedEndCover) {
                // A press still held at the end (endTime -1) is closed at the total time, and
                // coverRunnable2 stretches its segment to the strip's end.
                if (mParticleTrack != null && mParticleTrack.endTime == -1) {
                    mParticleTrack.endTime = total;
                    removeCallbacks(coverRunnable);
                    post(coverRunnable2);
                }
                updatedEndCover = true;
            }
        }
    }

    /**
     * 更新bar视图的位置
     *
     * @param ms    当前时间
     * @param total 总时间
     */
    public void scrollXByMs(int ms, int total) {
        if (previewView != null) {
            // The position is a fraction of the total, so 2500 ms of 10000 gives 0.25.
            previewView.setSeekBarPosition(ms * 1.0f / total);
        }
    }

    /**
     * 设置默认ui.
     *
     * @param rate 比例
     */
    public void setDefaultSeekBallPosition(float rate) {
        if (previewView != null) {
            previewView.setSeekBarPosition(rate);
        }
    }

    /*屏幕处理*/
    private boolean isOneTime = false;
    /**
     * The track for the press in progress; null between presses, so moves after finger up are
     * ignored.
     */
    public ParticleTrack mParticleTrack;
    public ColorCoverView.Cover mCover;
    /**
     * Moves the open segment's end to the current play fraction, and only when that is not before
     * its start, as after a seek back. It then reposts itself.
     */
    public Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float cur = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (mCover.start <= cur)
                    mCover.end = cur;
            }
            colorCoverView.invalidate();
            postDelayed(coverRunnable, 100L);
        }
    };
    /**
     * A one-shot runnable that sets the open segment's end to 1.0 when playback reaches the end
     * with the finger still down.
     */
    public Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {
                float cur = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (mCover.start <= cur)
                    mCover.end = 1.0f;
            }
            if (colorCoverView != null)
                colorCoverView.invalidate();
            removeCallbacks(coverRunnable2);
        }
    };

    /**
     * All wiring is skipped unless the input operator and the preview strip exist. The shared
     * ParticleTrackFilterManager instance is installed only when the view has no manager yet.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        if (videoView != null && videoView.getInputOperator() != null) {
            if (previewView != null) {
                if (videoView.getMagicFingerManager() == null) {
                    videoView.setMagicFingerManager(ParticleTrackFilterManager.getInstance());
                }
                videoView.setPlayTimeListener(this);
                videoView.setOnFingerClickListener(this);
                videoView.setMagicOpVisibility(View.VISIBLE, View.GONE);
                videoView.setMagicOpListener(this);
                videoView.setBarCommonCallback(this);
                previewView.setActionListener(actionListener);
                previewView.setVisibleListener(this);
                final InputRes inputRes = videoView.getInputOperator().getItem(0);
                // The preview is started only when the first input's resType is 0.
                if (inputRes != null && inputRes.resType == 0) {
                    previewView.beginPreView(inputRes.filePath, inputRes.durationMs);
                }
            }
        }
    }

    /**
     * Each press builds a fresh track from the current bean and scale, with the current play time
     * as its start. Its first segment is a zero-length point at the touch position.
     */
    @Override
    public void onFingerDown(final float startX, final float startY) {
        if (videoView != null) {
            mParticleTrack = new ParticleTrack(curMagicBean);
            mParticleTrack.setMagicResScale(magicScale);
            mParticleTrack.startTime = videoView.getCurPlayMs();
            if (!videoView.isPlaying())
                videoView.play();
            mParticleTrack.addTrack(new ParticleTrack.Track(new PointF(startX, startY), new PointF(startX, startY), videoView.getCurPlayMs()));
            if (isOneTime) {
                videoView.getInputOperator().addOperator(new Runnable() {
                    @Override
                    public void run() {
                        videoView.addMagicFingerFilter(mParticleTrack);
                    }
                });
                videoView.getInputOperator().runOperator();
            } else {
                videoView.getInputOperator().addOperator(new Runnable() {
                    @Override
                    public void run() {
                        videoView.addMagicFingerFilter(mParticleTrack);
                    }
                });
                videoView.getInputOperator().runOperator();
            }
            // 添加颜色标记
            mCover = new ColorCoverView.Cover(getRandomColor());
            // The segment starts at the play fraction, for example 3000 of 12000 gives 0.25. It
            // begins with zero width and coverRunnable then widens it.
            mCover.start = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
            mCover.end = mCover.start;
            if (colorCoverView != null) {
                colorCoverView.addCover(mCover);
                colorCoverView.invalidate();
            }
            post(coverRunnable);
            // A new press hides the size bar if it is showing.
            if (sizeBar != null) {
                if (sizeBar.getVisibility() == View.VISIBLE) {
                    sizeBar.dismissAnimation();
                }
            }
        }
    }

    /**
     * Closes the track unless the end handling already did, and makes single taps visible in both
     * the filter and the timeline.
     */
    @Override
    public void onFingerUp() {
        if (mParticleTrack != null && mParticleTrack.endTime == -1)
            mParticleTrack.endTime = videoView.getCurPlayMs();
        if (colorCoverView != null) {
            // A tap leaves start equal to end, so the segment is widened by 0.02 of the strip so
            // it can be drawn.
            if (mCover.start == mCover.end) {
                mCover.end = mCover.start + 0.02f;
                colorCoverView.invalidate();
            }
        }
        // One segment means no move events came between down and up. Its last point is nudged by
        // 0.01 so the start and end points differ.
        if (mParticleTrack.getSize() == 1) {
            ParticleTrack.Track track = (ParticleTrack.Track) mParticleTrack.getTracks().get(0);
            track.lastPoint.x += 0.01f;
            track.lastPoint.y += 0.01f;
            isOneTime = true;
        } else {
            isOneTime = false;
        }
        // Stops stretching the segment and drops both references, so later moves add nothing.
        removeCallbacks(coverRunnable);
        mParticleTrack = null;
        mCover = null;
    }

    @Override
    public void onFingerMoved(float startX, float startY, float endX, float endY) {
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.play();
            }
            // Each move segment carries the play time at which it was drawn.
            if (mParticleTrack != null)
                mParticleTrack.addTrack(new ParticleTrack.Track(new PointF(startX, startY), new PointF(endX, endY), videoView.getCurPlayMs()));
        }
    }

    /**
     * Set once the end has been handled in onPlayMsUpdate; cleared when playback is earlier than
     * 200 ms before the total.
     */
    boolean updatedEndCover = false;

    /*底部回退*/
    @Override
    public void back() {
        // The magic cache and the cover cache are pushed together so the filter and the timeline
        // stay in step. This happens only when at least one track exists.
        if (videoView.getMagicFingerManager() != null) {
            if (videoView.getMagicFingerManager().getSize() > 0) {
                if (videoView != null && colorCoverView != null) {
                    videoView.pushMagicCache();
                    colorCoverView.pushCoverCache();
                }
            }
        }
    }

    @Override
    public void magicSize() {
        // The size bar lives in the video view's hierarchy. It is looked up and given this
        // listener once, then synced to magicScale before each show or hide toggle.
        if (videoView != null) {
            if (sizeBar == null) {
                sizeBar = videoView.findViewById(R.id.magic_adjust_size_bar);
                sizeBar.setEffectSizeBarListener(this);
            }
            if (sizeBar != null) {
                sizeBar.setSeekbarScalar(magicScale);

                if (sizeBar.getVisibility() == View.VISIBLE) {
                    sizeBar.dismissAnimation();
                } else {
                    sizeBar.showAnimation();
                }

            }
        }
    }

    /**
     * Redraws the segments when the preview becomes visible again.
     */
    @Override
    public void viewVisible() {
        if (colorCoverView != null) {
            colorCoverView.invalidate();
        }
    }

    /**
     * Reloads the segments stored under MAGIC into the local view, so earlier strokes appear
     * again; resetState later writes them back.
     */
    public void setCoverContainer(ColorCoverContainer coverContainer) {
        colorCoverContainer = coverContainer;
        if (colorCoverView != null) {
            colorCoverView.clear();
            List<ColorCoverView.Cover> covers = colorCoverContainer.getCovers(MainOpAdapter.OpEntity.MAGIC);
            if (null != covers) {
                for (ColorCoverView.Cover cover : covers) {
                    colorCoverView.addCover(cover);
                }
            }
        }
    }

    @Override
    public void onActionDown() {
        // Any touch on the bar also hides the size bar.
        super.onActionDown();
        if (sizeBar != null) {
            if (sizeBar.getVisibility() == View.VISIBLE) {
                sizeBar.dismissAnimation();
            }
        }
    }

    @Override
    public void seekBarProgress(float process) {
        // Values outside 0..1 are ignored. A new scale affects only tracks created at the next
        // finger press, because it is copied into the track when the track is created.
        if (process >= 0 && process <= 1) {
            magicScale = process;

        }
    }

    /**
     * This is the container for tip overlays; without it, tips and magicTipClick add nothing.
     */
    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
    }

    @Override
    public void magicTipClick() {
        if (fullTool != null) {
            MagicTipTwo two = new MagicTipTwo(getContext());
            // The tip image is read from assets when resType is 0 and from a file otherwise. For
            // other beans the tip view is added without an image.
            if (null != curMagicBean && curMagicBean instanceof MagicRes) {

                if (((MagicRes) curMagicBean).resType == 0) {
                    two.setResource(BMBitmapUtil.getImageFromAssetsFile(getContext().getResources(), ((MagicRes) curMagicBean).tip));
                } else {
                    two.setResource(BMBitmapUtil.getImageFromSDFile(getContext(), ((MagicRes) curMagicBean).tip));
                }
            }
            fullTool.addView(two);
        }
    }

    public void tips() {
        // Records the key as soon as the tip is added, so the tip shows once. If fullTool is
        // unset, nothing is recorded and the tip can appear later.
        if (!TipSP.isTipShowed(getContext(), "tip_key_magic")) {
            if (fullTool != null) {
                MagicTipOne one = new MagicTipOne(getContext());
                one.setListener(this);
                fullTool.addView(one);
                TipSP.recordTipShowed(getContext(), "tip_key_magic");
            }
        }
    }
}
