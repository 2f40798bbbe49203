/*
 * Operation bar for painting particle "magic finger" strokes onto a video while it plays, with
 * each stroke's time span marked as a colored cover on a timeline. setVideoInfo registers this bar
 * as the video view's listener and starts the preview scrubber. Picking an item in the horizontal
 * list sets the current effect and enables drawing. onFingerDown opens a stroke: it creates a
 * ParticleTrack and a ColorCoverView.Cover, which onFingerMoved and the 100 ms coverRunnable
 * extend, and onFingerUp or the clip end closes it. cancel and confirm both hand the drawn covers
 * to the shared ColorCoverContainer and detach every listener.
 */
package com.qualano.videoeffect.magicfx.widget2_cod.opbar;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.MagicFingerOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter2;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import com.qualano.videoeffect.magicfx.util_cdi.ColorCoverContainer;
import com.qualano.videoeffect.magicfx.util_cdi.PointEventUtil;
import com.qualano.videoeffect.magicfx.util_cdi.TipSP;
import com.qualano.videoeffect.magicfx.widget2_cod.DataConvertor;
import com.qualano.videoeffect.magicfx.widget2_cod.PreViewSeekBar2;
import com.qualano.videoeffect.magicfx.widget_cdio.ColorCoverView;
import com.qualano.videoeffect.magicfx.widget_cdio.MagicEffectSizeBar;
import com.qualano.videoeffect.magicfx.widget_cdio.opbar.NormalOpBar;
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
 * The video view, preview scrubber, size bar and first tip call back into this bar once
 * setVideoInfo, magicSize or tips has registered it.
 */
public class MagicFingerOpBar extends NormalOpBar implements VideoImageShowView.PlayTimeListener, GPUVideoView.OnFingerClickListener, VideoImageShowView.MagicOpListener, PreViewSeekBar2.VisibleListener, MagicEffectSizeBar.EffectSizeBarListener, VideoImageShowView.BarCommonCallback, MagicTipOne.Listener{
    public VideoImageShowView videoView;
    public ColorCoverView colorCoverView;
    public MagicBean curMagicBean;
    /**
     * The open stroke; it is non-null only between onFingerDown and onFingerUp and is shared with
     * the cover runnables and onPlayMsUpdate.
     */
    public ParticleTrack mParticleTrack;
    public ColorCoverView.Cover mCover;
    private MagicEffectSizeBar sizeBar;
    /**
     * Effect size in the range 0 to 1, set from MagicRes.scale when an item is picked or from the
     * size bar, and copied into each new track in onFingerDown.
     */
    public float magicScale = 0.5f;
    private PreViewSeekBar2 previewView;
    /**
     * Scrubber callbacks pause playback first, so dragging the preview never races a playing
     * video.
     */
    private PreViewSeekBar2.ActionListener actionListener = new PreViewSeekBar2.ActionListener() {
        @Override
        public void fingerDown() {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }

        @Override
        public void seek(float poi, boolean fromUser) {
            if (videoView == null || videoView.getInputOperator() == null)
                return;
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                // The position is a fraction of the clip, so with total 10000 ms and poi 0.25 the
                // video seeks to 2500 ms; fromUser is forwarded as the seek flag.
                long total = videoView.getTotalTimeMs();
                if (fromUser) {
                    videoView.seekTo((int) (total * poi), true);
                } else {
                    videoView.seekTo((int) (total * poi), false);
                }
            }
        }
    };


    public MagicFingerOpBar(Context context) {
        super(context);
    }

    public MagicFingerOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicFingerOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_magic2, this, true);
        previewView = findViewById(R.id.magic_op_preview);
        RecyclerView outerRV = findViewById(R.id.magic_container);
        outerRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // 15 dp is used for the leading, trailing and between-item spacing of the effect list.
        int padding = BMScreenInfoUtil.dip2px(getContext(), 15);
        outerRV.addItemDecoration(new HeadTailItemDecoration(padding, padding, padding));
        MagicFingerOpAdapter outerAdapter = new MagicFingerOpAdapter(getContext());
        outerAdapter.setOpItemListener(new MagicFingerOpAdapter.MagicOpItemListener() {
            @Override
            public void onMagicItem(MagicBean magicBean) {
                // Any pick enables drawing, but only a non-null bean replaces the current effect;
                // the second control is shown only for MagicRes items, whose scale also resets
                // magicScale.
                videoView.canMagic(true);
                if (magicBean != null) {
                    curMagicBean = magicBean;
                    if (curMagicBean instanceof MagicRes) {
                        magicScale = ((MagicRes) curMagicBean).scale;
                        videoView.setMagicOpVisibility(View.VISIBLE, View.VISIBLE);
                    } else {
                        videoView.setMagicOpVisibility(View.VISIBLE, View.GONE);
                    }
                    PointEventUtil.pointEvent(getContext(), "Magic", "Magic", curMagicBean.getMagicName());
                }
                tips();
            }
        });
        outerRV.setAdapter(outerAdapter);
        colorCoverView = findViewById(R.id.color_cover);
        afterInit();
    }

    public void tips() {
        // The first tip appears once, as recorded under "tip_key_magic", and only after
        // setFullTool has supplied a host; the record is written as soon as it is added.
        if (!TipSP.isTipShowed(getContext(), "tip_key_magic") && fullTool != null) {
            MagicTipOne tip = new MagicTipOne(getContext());
            tip.setListener(this);
            fullTool.addView(tip);
            TipSP.recordTipShowed(getContext(), "tip_key_magic");
        }
    }

    /**
     * The view is stored even when it has no input operator, but then nothing is wired. The shared
     * ParticleTrackFilterManager singleton is installed only if the view has no manager yet.
     */
    public void setVideoInfo(VideoImageShowView videoShowView) {
        videoView = videoShowView;
        if (videoView == null || videoView.getInputOperator() == null)
            return;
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
            // The scrubber is fed the converted input frames and the clip length in milliseconds.
            previewView.beginPreView(DataConvertor.getInstance().convert(videoShowView.getInputOperator()), videoShowView.getTotalTimeMs());
        }
    }

    @Override
    public String getTile() {
        return getContext().getResources().getString(R.string.plus_main_op_finger);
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
     * This needs videoView and colorCoverContainer to be set. It detaches all listeners, disables
     * drawing and moves the on-screen covers into the container under FINGER before clearing the
     * view, so reopening the bar can restore them.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setMagicOpListener(null);
        if (previewView != null) {
            previewView.dispose();
        }
        videoView.canMagic(false);
        videoView.clearCache();
        videoView.setOnFingerClickListener(null);

        colorCoverContainer.addCovers(colorCoverView.getCovers(), MainOpAdapter2.OpEntity.FINGER, true);
        colorCoverView.clear();
        videoView.setMagicOpVisibility(View.GONE, View.GONE);
        removeCallbacks(coverRunnable);
        if (sizeBar != null && sizeBar.getVisibility() == View.VISIBLE) {
            sizeBar.dismissAnimation();
        }
    }

    /**
     * This latch makes the end-of-clip handling run once per arrival near the end; it rearms when
     * playback is earlier than 200 ms before the end.
     */
    boolean updatedEndCover = false;
    @Override
    public void onPlayMsUpdate(final int currentMS) {
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }
        final int total = videoView.getInputOperator().getTotalTimeMs();
        // The scrubber update is posted so it runs on the UI thread through this view's queue.
        post(new Runnable() {
            @Override
            public void run() {
                scrollXByMs(currentMS, total);
            }
        });
        // With total 10000, currentMS 9800 counts as the end and 9799 does not.
        boolean isEnd = currentMS  + 200 >= total ? true : false;
        if(!isEnd&&updatedEndCover){
            updatedEndCover = false;
        }
        if(isEnd&&!updatedEndCover){
            // A stroke still open at the clip end is closed at total. Its cover stops growing in
            // steps and is snapped to the end of the timeline once by coverRunnable2.
            if(mParticleTrack!=null&&mParticleTrack.endTime==-1){
                mParticleTrack.endTime = total;
                removeCallbacks(coverRunnable);
                post(coverRunnable2);
            }
            updatedEndCover = true;
        }
    }

    /**
     * The seek bar takes a fraction, so 2500 of 10000 ms places it at 0.25.
     */
    public void scrollXByMs(int curTime, int total) {
        if (previewView != null) {
            previewView.setSeekBarPosition(((float) curTime) / total);
        }
    }

    public void setDefaultSeekBallPosition(float position) {
        if (previewView != null) {
            previewView.setSeekBarPosition(position);
        }
    }

    @Override
    public void onFingerDown(float x, float y) {
        if (videoView == null)
            return;
        // Each touch starts a new track with the current effect and scale, timed from the current
        // play position. Playback is started so later segments get advancing timestamps.
        mParticleTrack = new ParticleTrack(curMagicBean);
        mParticleTrack.setMagicResScale(magicScale);
        mParticleTrack.startTime = videoView.getCurPlayMs();
        if (!videoView.isPlaying()) {
            videoView.play();
        }
        // The first segment has zero length at the touch point.
        mParticleTrack.addTrack(new ParticleTrack.Track(new PointF(x, y), new PointF(x, y), videoView.getCurPlayMs()));
        // The track reaches the video's filter list through the input operator's queue;
        // runOperator then executes the queued work.
        videoView.getInputOperator().addOperator(new Runnable() {
            @Override
            public void run() {
                videoView.addMagicFingerFilter(mParticleTrack);
            }
        });
        videoView.getInputOperator().runOperator();
        // The cover starts with zero width at the playhead fraction and is widened by
        // coverRunnable.
        mCover = new ColorCoverView.Cover(getRandomColor());
        mCover.start = ((float) videoView.getCurPlayMs()) / videoView.getTotalTimeMs();
        mCover.end = mCover.start;
        if (colorCoverView != null) {
            colorCoverView.addCover(mCover);
            colorCoverView.invalidate();
        }
        post(coverRunnable);
        if (sizeBar != null && sizeBar.getVisibility() == View.VISIBLE) {
            sizeBar.dismissAnimation();
        }
    }

    @Override
    public void onFingerUp() {
        // An endTime of -1 means still open; a stroke already closed at the clip end keeps that
        // time.
        if(mParticleTrack!=null&&mParticleTrack.endTime==-1){
            mParticleTrack.endTime = videoView.getCurPlayMs();
        }
        if (colorCoverView != null) {
            // A zero-width cover, as from a tap on a paused frame, is widened by 0.02 of the
            // timeline, so a start of 0.4 becomes 0.4 to 0.42.
            if (mCover.start == mCover.end) {
                mCover.end = mCover.start + 0.02f;
                colorCoverView.invalidate();
            }
        }
        // For a track of one or two segments, the first segment's end point is moved 100 px right
        // and down, giving a short tap a non-zero length.
        if(mParticleTrack!=null){
            int size = mParticleTrack.getSize();
            if(size==1||size==2){
                PointF pointF = mParticleTrack.getTracks().get(0).lastPoint;
                mParticleTrack.getTracks().get(0).lastPoint= new PointF(pointF.x + 100, pointF.y + 100);
            }
        }

        // This stops the cover growth and clears the stroke state, so later moves add nothing
        // until the next finger down.
        removeCallbacks(coverRunnable);
        mParticleTrack = null;
        mCover = null;
    }

    @Override
    public void onFingerMoved(float x, float y, float nextX, float nextY) {
        if (videoView == null)
            return;
        if (!videoView.isPlaying()) {
            videoView.play();
        }
        if (mParticleTrack != null) {
            mParticleTrack.addTrack(new ParticleTrack.Track(new PointF(x, y), new PointF(nextX, nextY), videoView.getCurPlayMs()));
        }
    }

    /**
     * This reschedules itself every 100 ms until removed. The end only follows the playhead when
     * it is not before the start, so a backward seek never moves a cover's end before its start;
     * at 3000 of 10000 ms the end becomes 0.3.
     */
    public Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if(mCover!=null){
            	float end = ((float) videoView.getCurPlayMs()) / videoView.getTotalTimeMs();
	            if (mCover.start<=end) {
		            mCover.end = end;
	            }
            }
            colorCoverView.invalidate();
            postDelayed(coverRunnable, 100);
        }
    };
    /**
     * This runs once: it stretches the open cover to 1 if the playhead is not before its start,
     * then repaints.
     */
    public Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {
            if(mCover!=null&&mCover.start<=(((float) videoView.getCurPlayMs()) / videoView.getTotalTimeMs())){
                mCover.end = 1f;
            }
            if(colorCoverView!=null){
                colorCoverView.invalidate();
            }
            removeCallbacks(coverRunnable2);
        }
    };

    @Override
    public void back() {
        // This acts only when the manager holds at least one track, and calls the video's and
        // cover view's caches together.
        if (videoView.getMagicFingerManager() == null || videoView.getMagicFingerManager().getSize() <= 0)
            return;
        if (videoView != null && colorCoverView != null) {
            videoView.pushMagicCache();
            colorCoverView.pushCoverCache();
        }
    }

    @Override
    public void magicSize() {
        if (videoView == null)
            return;
        // The size bar is looked up inside the video view once and gets this bar as its listener;
        // each call syncs the slider to magicScale and toggles its visibility.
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

    @Override
    public void viewVisible() {
        if (colorCoverView != null) {
            colorCoverView.invalidate();
        }
    }

    private ColorCoverContainer colorCoverContainer;

    /**
     * This replaces whatever covers the view shows with those stored under FINGER, restoring
     * strokes from earlier sessions.
     */
    public void setCoverContainer(ColorCoverContainer coverContainer) {
        colorCoverContainer = coverContainer;
        if (colorCoverView != null) {
            colorCoverView.clear();
            List<ColorCoverView.Cover> covers = colorCoverContainer.getCovers(MainOpAdapter2.OpEntity.FINGER);
            if (covers != null) {
                for (ColorCoverView.Cover c : covers) {
                    colorCoverView.addCover(c);
                }
            }
        }
    }

    @Override
    public void onActionDown() {
        // Touching the bar also hides an open size bar.
        super.onActionDown();
        if (sizeBar != null && sizeBar.getVisibility() == View.VISIBLE) {
            sizeBar.dismissAnimation();
        }
    }

    @Override
    public void seekBarProgress(float progress) {
        // Values outside 0 to 1 are ignored; a change affects only strokes started afterwards,
        // since the scale is copied into each track at finger down.
        if (progress >= 0 && progress <= 1) {
            magicScale = progress;
		}
	}

	private FrameLayout fullTool;

	public void setFullTool(FrameLayout fullTool) {
		this.fullTool = fullTool;
	}

	@Override
	public void magicTipClick() {
		if (fullTool != null) {
			MagicTipTwo magicTipTwo = new MagicTipTwo(getContext());
			if (curMagicBean instanceof MagicRes) {
				if (((MagicRes) curMagicBean).resType == 0) {
					magicTipTwo.setResource(BMBitmapUtil.getImageFromAssetsFile(getContext().getResources(), ((MagicRes) curMagicBean).tip));
				} else {
					magicTipTwo.setResource(BMBitmapUtil.getImageFromSDFile(getContext(), ((MagicRes) curMagicBean).tip));
				}
			}
			fullTool.addView(magicTipTwo);
		}
	}
}
