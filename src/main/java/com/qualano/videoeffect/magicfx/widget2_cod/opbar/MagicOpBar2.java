/*
 * Lets the user paint finger-traced particle effects onto a video and marks each stroke as a
 * colored span on a timeline strip. Picking an item in the horizontal list sets curMagicBean. A
 * touch on the video then runs onFingerDown, onFingerMoved and onFingerUp, which build one
 * ParticleTrack and one ColorCoverView.Cover per stroke; while the finger is down, coverRunnable
 * stretches the cover to the play position every 100 ms. setVideoInfo wires every listener and
 * must follow init. cancel and confirm both unregister through resetState, which needs
 * setCoverContainer called first because it hands the drawn covers to that container.
 */
package com.qualano.videoeffect.magicfx.widget2_cod.opbar;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.MagicOpAdapter;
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

public class MagicOpBar2 extends NormalOpBar implements VideoImageShowView.PlayTimeListener, GPUVideoView.OnFingerClickListener, VideoImageShowView.MagicOpListener, PreViewSeekBar2.VisibleListener, MagicEffectSizeBar.EffectSizeBarListener, VideoImageShowView.BarCommonCallback, MagicTipOne.Listener {

    private PreViewSeekBar2 previewView;
    private MagicEffectSizeBar sizeBar;
    private FrameLayout fullTool;

    private ColorCoverContainer colorCoverContainer;

    /**
     * Pauses playback when the preview strip is touched, and turns a drag into a seek by scaling
     * the fraction pos by the total length: pos 0.25 of a 40000 ms video seeks to 10000 ms;
     * samePosition is passed through as seekTo's flag.
     */
    private PreViewSeekBar2.ActionListener actionListener = new PreViewSeekBar2.ActionListener() {
        @Override
        public void fingerDown() {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }

        @Override
        public void seek(float pos, boolean samePosition) {
            if (videoView == null || videoView.getInputOperator() == null || videoView == null) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }

            long totalTime = videoView.getTotalTimeMs();

            if (samePosition) {
                videoView.seekTo((int) (totalTime * pos), true);
            } else {
                videoView.seekTo((int) (totalTime * pos), false);
            }
        }

    };

    public MagicBean curMagicBean;

    public VideoImageShowView videoView;

    public ParticleTrack mParticleTrack;

    public ColorCoverView.Cover mCover;
    public ColorCoverView colorCoverView;

    /**
     * Reposts itself every 100 ms from onFingerDown until onFingerUp, the end-of-video handling or
     * resetState removes it. It moves the open cover's end to the current play fraction, but only
     * when that fraction is not before the cover's start, so after playback wraps to an earlier
     * time the end stays where it was.
     */
    public Runnable coverRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCover != null) {

                float ratio = videoView.getCurPlayMs() * 1f / videoView.getTotalTimeMs();

                if (mCover.start <= ratio) {
                    mCover.end = ratio;
                }

            }

            colorCoverView.invalidate();
            postDelayed(coverRunnable, 100);
        }
    };

    /**
     * Runs once when playback reaches the end with a stroke still open and stretches that cover to
     * the end of the strip (1f); removing its own callbacks drops any further queued posts of it.
     */
    public Runnable coverRunnable2 = new Runnable() {
        @Override
        public void run() {

            if (mCover != null) {
                float ratio = videoView.getCurPlayMs() * 1f / videoView.getTotalTimeMs();
                if (mCover.start <= ratio) {
                    mCover.end = 1f;
                }
            }

            if (colorCoverView != null) {
                colorCoverView.invalidate();
            }

            removeCallbacks(coverRunnable2);
        }
    };

    public MagicOpBar2(Context context) {
        super(context);
    }

    public MagicOpBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicOpBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        // The views found here (preview strip, list, cover strip) must exist before setVideoInfo
        // and setCoverContainer are used.
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_magic2, this, true);
        previewView = findViewById(R.id.magic_op_preview);

        RecyclerView recyclerView= findViewById(R.id.magic_container);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);

        int margin = BMScreenInfoUtil.dip2px(getContext(), 15);
        HeadTailItemDecoration headTailItemDecoration = new HeadTailItemDecoration(margin, margin, margin);//头尾添加空白item

        recyclerView.addItemDecoration(headTailItemDecoration);



        MagicOpAdapter adapter=new MagicOpAdapter(getContext());
        adapter.setOpItemListener(new MagicOpAdapter.MagicOpItemListener() {
            @Override
            public void onMagicItem(MagicBean magicBean) {
                Log.i("uu---", "position-99-");
                // Enabled on every list click, even when magicBean is null; resetState turns it
                // off again.
                videoView.canMagic(true);

                if (magicBean != null) {

                    curMagicBean = magicBean;

                    // Only MagicRes items carry a scale, which becomes the default for the next
                    // stroke, and only they make the second view shown by setMagicOpVisibility
                    // visible.
                    if (curMagicBean instanceof MagicRes) {
                        magicScale = ((MagicRes) curMagicBean).scale;
                        videoView.setMagicOpVisibility(View.VISIBLE, View.VISIBLE);
                    } else {
                        videoView.setMagicOpVisibility(View.VISIBLE, View.GONE);
                    }

                    PointEventUtil.pointEvent(getContext(),"Magic","Magic",curMagicBean.getMagicName());
                }
                tips();

            }
        });
        recyclerView.setAdapter(adapter);

        colorCoverView = findViewById(R.id.color_cover);

        afterInit();
    }

    /**
     * Shows the first hint at most once, using the TipSP key as the flag; without fullTool it
     * returns before recording, so the hint can still appear on a later click.
     */
    public void tips() {
        if (TipSP.isTipShowed(getContext(), "tip_key_magic"))
            return;
        if (fullTool == null)
            return;

        MagicTipOne magicTipOne = new MagicTipOne(getContext());
        magicTipOne.setListener(this);
        fullTool.addView(magicTipOne);
        TipSP.recordTipShowed(getContext(), "tip_key_magic");
    }


    /**
     * The view is stored even when the checks below fail, so resetState can still reach it.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;

        if (this.videoView == null || this.videoView.getInputOperator() == null || previewView == null) {
            return;
        }

        // A shared ParticleTrackFilterManager is installed only when the view has none, so strokes
        // already held by an existing manager stay.
        if (this.videoView.getMagicFingerManager() == null) {
            this.videoView.setMagicFingerManager(ParticleTrackFilterManager.getInstance());
        }
        this.videoView.setPlayTimeListener(this);
        this.videoView.setOnFingerClickListener(this);
        this.videoView.setMagicOpVisibility(View.VISIBLE, View.GONE);
        this.videoView.setMagicOpListener(this);
        this.videoView.setBarCommonCallback(this);
        this.previewView.setActionListener(actionListener);
        this.previewView.setVisibleListener(this);

        // Starts the thumbnail strip from the converted input list and the total length, which
        // seek and scrollXByMs map fractions onto.
        this.previewView.beginPreView(DataConvertor.getInstance().convert(videoView.getInputOperator()), videoView.getTotalTimeMs());

    }

    @Override
    public String getTile() {
        return getContext().getResources().getString(R.string.plus_main_op_magic);
    }

    /**
     * Same steps as confirm: the drawn covers are saved to the container in both cases.
     */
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

        // Copies this session's covers into the shared container under the MAGIC entry before the
        // view is cleared, so they survive closing the bar.
        colorCoverContainer.addCovers(colorCoverView.getCovers(), MainOpAdapter2.OpEntity.MAGIC, true);
        colorCoverView.clear();

        videoView.setMagicOpVisibility(View.GONE, View.GONE);
        removeCallbacks(coverRunnable);
        if (sizeBar != null && sizeBar.getVisibility() == VISIBLE) {
            sizeBar.dismissAnimation();
        }
    }

    /**
     * Keeps the seek ball in step with playback and closes an open stroke when playback reaches
     * the end.
     */
    @Override
    public void onPlayMsUpdate(final int playMs) {
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }
        final int totalTimeMs = videoView.getInputOperator().getTotalTimeMs();

        // The scroll is posted so the preview is updated from this view's message queue.
        post(new Runnable() {
            @Override
            public void run() {
                scrollXByMs(playMs, totalTimeMs);
            }
        });

        // Counts as the end once playback is within 200 ms of it: with 10000 ms in total, 9850
        // gives 10050 >= 10000, so the end is reached.
        boolean listEnd = playMs + 200 >= totalTimeMs;

        // updatedEndCover latches so the end handling runs once per pass through the final 200 ms
        // and rearms once playback leaves them.
        if (!listEnd && updatedEndCover) {
            updatedEndCover = false;
        }

        if (listEnd && !updatedEndCover) {
            // An endTime of -1 means the finger is still down; the stroke is then closed at the
            // total length and the cover is finished by coverRunnable2 instead of the repeating
            // runnable.
            if (mParticleTrack != null && mParticleTrack.endTime == -1) {
                mParticleTrack.endTime = totalTimeMs;

                removeCallbacks(coverRunnable);

                post(coverRunnable2);
            }

            updatedEndCover = true;

        }
    }

    public void scrollXByMs(int playMs, int totalTimeMs) {

        if (previewView != null) {
            previewView.setSeekBarPosition(playMs / (float) totalTimeMs);
        }
    }

    public void setDefaultSeekBallPosition(float s) {
        if (previewView != null) {
            previewView.setSeekBarPosition(s);
        }
    }

    /**
     * Starts a stroke at the current play time with the current scale, and starts playback so the
     * stroke spans time as the finger moves.
     */
    @Override
    public void onFingerDown(float x, float y) {

        if (videoView == null) {
            return;
        }

        mParticleTrack = new ParticleTrack(curMagicBean);
        mParticleTrack.setMagicResScale(magicScale);
        mParticleTrack.startTime = videoView.getCurPlayMs();

        if (!videoView.isPlaying()) {
            videoView.play();
        }

        // The first segment starts and ends at the touch point, so a tap without movement still
        // holds one segment.
        mParticleTrack.addTrack(new ParticleTrack.Track(new PointF(x, y), new PointF(x, y), videoView.getCurPlayMs()));

        if (isOneTime) {
            // The filter is added through the input operator's queue, then runOperator runs it.
            videoView.getInputOperator().addOperator(
                    new Runnable() {
                        @Override
                        public void run() {
                            videoView.addMagicFingerFilter(mParticleTrack);
                        }
                    }
            );
            videoView.getInputOperator().runOperator();
        } else {
            videoView.getInputOperator().addOperator(
                    new Runnable() {
                        @Override
                        public void run() {
                            videoView.addMagicFingerFilter(mParticleTrack);
                        }
                    }
            );
            videoView.getInputOperator().runOperator();
        }

        mCover = new ColorCoverView.Cover(getRandomColor());
        // The cover spans fractions of the total length: touching at 2500 ms of 10000 ms gives
        // start 0.25, with end equal to start until coverRunnable extends it.
        mCover.start = videoView.getCurPlayMs() * 1f / videoView.getTotalTimeMs();
        mCover.end = mCover.start;

        if (colorCoverView != null) {
            colorCoverView.addCover(mCover);
            colorCoverView.invalidate();
        }

        post(coverRunnable);

        if (sizeBar != null && sizeBar.getVisibility() == VISIBLE) {
            sizeBar.dismissAnimation();
        }
    }

    /**
     * Closes the stroke opened by onFingerDown and stops extending its cover.
     */
    @Override
    public void onFingerUp() {
        // endTime is only set if onPlayMsUpdate has not already closed the stroke at the end of
        // the video.
        if (mParticleTrack != null && mParticleTrack.endTime == -1) {
            mParticleTrack.endTime = videoView.getCurPlayMs();
        }

        if (colorCoverView != null) {
            // A stroke whose cover never grew is given a 0.02 width so it stays visible: start
            // 0.25 ends at 0.27.
            if (mCover.start == mCover.end) {
                mCover.end = mCover.start + 0.02f;
                colorCoverView.invalidate();
            }
        }

        // A single-segment stroke (a tap) gets its last point nudged by 0.01 on each axis so its
        // start and end points differ, and isOneTime records that the last stroke was a tap.
        if (mParticleTrack != null && mParticleTrack.getSize() == 1) {
            PointF pointF = ((ParticleTrack.Track) mParticleTrack.getTracks().get(0)).lastPoint;
            pointF.x += 0.01f;
            pointF.y += 0.01f;
            isOneTime = true;
        } else {
            isOneTime = false;
        }

        removeCallbacks(coverRunnable);

        // Clearing both ends the stroke: later onFingerMoved calls add nothing until the next
        // onFingerDown.
        mParticleTrack = null;
        mCover = null;
    }

    @Override
    public void onFingerMoved(float sx, float sy, float ex, float ey) {
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.play();
            }

            if (mParticleTrack != null) {
                mParticleTrack.addTrack(new ParticleTrack.Track(new PointF(sx, sy), new PointF(ex, ey), videoView.getCurPlayMs()));
            }
        }
    }

    /**
     * Latch used by onPlayMsUpdate; see the end handling there.
     */
    private boolean updatedEndCover = false;
    private boolean isOneTime = false;

    /**
     * Scale for the next stroke, kept in 0..1 by seekBarProgress and overwritten by a MagicRes
     * item's own scale when one is picked.
     */
    public float magicScale = 0.5f;

    /**
     * Undo step: the effect cache and the cover cache are pushed together, only when the manager
     * holds at least one track, so the two stay paired.
     */
    @Override
    public void back() {
        if (videoView.getMagicFingerManager() != null && videoView.getMagicFingerManager().getSize() > 0 && videoView != null && colorCoverView != null) {
            videoView.pushMagicCache();
            colorCoverView.pushCoverCache();
        }
    }

    /**
     * Toggles the size bar; it is looked up once from the video view's layout and seeded with
     * magicScale each time.
     */
    @Override
    public void magicSize() {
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

    @Override
    public void viewVisible() {
        if (colorCoverView != null) {
            colorCoverView.invalidate();
        }
    }

    /**
     * Clears the strip first so repeated calls do not duplicate covers, then reloads the spans
     * saved under MAGIC.
     */
    public void setCoverContainer(ColorCoverContainer colorCoverContainer) {
        this.colorCoverContainer = colorCoverContainer;
        if (colorCoverView != null) {
            colorCoverView.clear();
            List<ColorCoverView.Cover> list = this.colorCoverContainer.getCovers(MainOpAdapter2.OpEntity.MAGIC);
            if (list != null) {
                for (ColorCoverView.Cover cover : list) {
                    colorCoverView.addCover(cover);
                }
            }
        }
    }

    @Override
    public void onActionDown() {
        super.onActionDown();
        if (sizeBar != null && sizeBar.getVisibility() == View.VISIBLE) {
            sizeBar.dismissAnimation();
        }
    }

    /**
     * Values outside 0..1 are ignored, keeping the previous scale.
     */
    @Override
    public void seekBarProgress(float progress) {
        if (progress >= 0 && progress <= 1) {
            magicScale = progress;
        }
    }

    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
    }

    /**
     * Shows the second hint; for a MagicRes item its tip image is loaded first, otherwise the hint
     * is added without a resource.
     */
    @Override
    public void magicTipClick() {
        if (fullTool == null)  return;

        MagicTipTwo magicTipTwo = new MagicTipTwo(getContext());

            if (curMagicBean instanceof  MagicRes){
                // resType 0: tip image bundled in assets, otherwise on external storage
                if (((MagicRes)curMagicBean).resType==0)
                {
                    magicTipTwo.setResource(BMBitmapUtil.getImageFromAssetsFile(getContext().getResources(), ((MagicRes)curMagicBean).tip));
                }
                else
                {
                    magicTipTwo.setResource(BMBitmapUtil.getImageFromSDFile(getContext(), ((MagicRes)curMagicBean).tip));

                }

            }

        fullTool.addView(magicTipTwo);
    }
}
