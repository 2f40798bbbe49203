/*
 * Provides the edit panel: a trim bar over the clips, rotate and flip buttons, and a list of
 * aspect ratios that reshape the preview. PreViewSeekBar2 reports the chosen range as fractions of
 * total length through range, which stores them and moves the time labels. confirm turns the
 * fractions into milliseconds, removes clips outside the range, cuts the two boundary clips, then
 * restarts playback from the new start. Aspect choices arrive in fitState, change the dimension
 * ratio of the preview inside its ConstraintLayout, and set the preview fit mode a second later.
 * setVideoInfo must be called before the trim bar shows anything.
 */
package com.qualano.videoeffect.magicfx.widget2_cod.opbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.control.SrcInputOperator;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.VideoScaleAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import org.cynefen.slideshow.utils.ToastUtils;
import com.qualano.videoeffect.magicfx.widget2_cod.DataConvertor;
import com.qualano.videoeffect.magicfx.widget2_cod.PreViewSeekBar2;
import com.qualano.videoeffect.magicfx.widget_cdio.opbar.NormalOpBar;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class EditOpBar2 extends NormalOpBar implements PreViewSeekBar2.ClipListener, View.OnClickListener, VideoScaleAdapter.Listener {

    public VideoImageShowView videoView;

    private TextView startTimeView;
    private TextView endTimeView;
    private View textContainer;
    private PreViewSeekBar2 previewView;

    /**
     * The trim range is held as fractions of total time from 0 to 1. It starts at 0 and 1, so
     * confirming without dragging keeps the whole length.
     */
    private float lScalar;
    private float rScalar;

    /**
     * Notified after a confirmed trim is applied and before playback restarts.
     */
    private OnEditStateChangeListener mOnEditStateChangeListener;

    public EditOpBar2(Context context) {
        super(context);
        lScalar = 0f;
        rScalar = 1f;
    }

    @Override
    public void init(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.plus_view_bar_edit2, this, true);
        previewView = findViewById(R.id.edit_op_preview);
        textContainer = findViewById(R.id.time_ccontainer_view);
        startTimeView = findViewById(R.id.start_time_view);
        endTimeView = findViewById(R.id.end_time_view);
        final View videoRotateIcon = findViewById(R.id.video_rotate_icon);
        final View videoFlipIcon = findViewById(R.id.video_flip_icon);
        videoRotateIcon.setOnClickListener(this);
        videoFlipIcon.setOnClickListener(this);
        initScaleView();
        afterInit();
    }

    private void initScaleView() {
        final RecyclerView container = findViewById(R.id.edit_container);
        container.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Item spacing is 15, 15 and 30 dp, converted to pixels.
        container.addItemDecoration(new HeadTailItemDecoration(
                BMScreenInfoUtil.dip2px(getContext(), 15),
                BMScreenInfoUtil.dip2px(getContext(), 15),
                BMScreenInfoUtil.dip2px(getContext(), 30)
        ));
        final VideoScaleAdapter videoScaleAdapter = new VideoScaleAdapter(getContext());
        videoScaleAdapter.setListener(this);
        container.setAdapter(videoScaleAdapter);
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        // The trim bar starts only when an input operator exists. It receives the clip list
        // converted by DataConvertor and the total length in ms.
        if (videoView != null && videoView.getInputOperator() != null) {
            previewView.setClipListener(this);
            previewView.beginPreView(DataConvertor.getInstance().convert(videoView.getInputOperator()), videoView.getTotalTimeMs());
        }
    }

    @Override
    public String getTile() {
        return getContext().getResources().getString(R.string.plus_main_op_edit);
    }

    @Override
    public void cancel() {
        removeThis();
        resetState();
    }

    public void setOnEditStateChangeListener(OnEditStateChangeListener onEditStateChangeListener) {
        mOnEditStateChangeListener = onEditStateChangeListener;
    }

    @Override
    public void confirm() {
        // Without a preview there is nothing to trim, so confirm acts as cancel.
        if (videoView == null) {
            cancel();
            return;
        }
        final SrcInputOperator inputOperator = videoView.getInputOperator();
        final int totalTime = videoView.getTotalTimeMs();
        // Fractions map to ms by multiplying by the total. For example, a total of 10000 with
        // fractions 0.2 and 0.75 gives 2000 and 7500.
        int lRealTime = (int) (totalTime * lScalar);
        int rRealTime = (int) (totalTime * rScalar);

        // A range shorter than one second is refused with a toast, and the panel stays open.
        if (rRealTime - lRealTime < 1000) {
            ToastUtils.showToast(getContext(), "The video too short", Toast.LENGTH_SHORT);
            return;
        }
        // Finds the clip holding each cut point. lRes and rRes can be the same clip.
        int lRealIndex = inputOperator.getItemIndexByMs(lRealTime);
        int rRealIndex = inputOperator.getItemIndexByMs(rRealTime);

        final InputRes lRes = inputOperator.getItem(lRealIndex);
        final InputRes rRes = inputOperator.getItem(rRealIndex);

        // The end side is cut first, so removing later clips leaves lRealIndex and every earlier
        // index unchanged.
        if (rRes != null) {
            long time = 0l;
            // Walks from the last clip down to just past rRealIndex, removing each clip and adding
            // its shown length to time. Null entries are skipped and stay in the list.
            for (int i = inputOperator.getSrcList().size() - 1; i > rRealIndex; i--) {
                final InputRes res = inputOperator.getItem(i);
                if (res != null) {
                    time += res.totalShowMs;
                    inputOperator.getSrcList().remove(i);
                }
            }
            // curTime is how much of rRes lies past the cut. For example, a total of 10000, a cut
            // at 7500 and 1500 ms of removed clips gives 1000 to take off the end of rRes.
            long curTime = totalTime - rRealTime - time;
            if (rRes.resType == 0) {
                // A cutEndTimeMs of -1 is replaced by durationMs before subtracting. The end is
                // then kept no lower than the start, so the clip length is zero at worst.
                rRes.cutEndTimeMs = rRes.cutEndTimeMs == -1 ? rRes.durationMs : rRes.cutEndTimeMs;
                rRes.cutEndTimeMs = rRes.cutEndTimeMs - curTime;
                rRes.cutEndTimeMs = rRes.cutEndTimeMs > rRes.cutStartTimeMs ? rRes.cutEndTimeMs : rRes.cutStartTimeMs;
                rRes.totalShowMs = (int) (rRes.cutEndTimeMs - rRes.cutStartTimeMs);
            } else if (rRes.resType == 1) {
                // For resType 1 the cut comes off showTimes, floored at 0, and totalShowMs is
                // rebuilt as showTimes plus lastTime.
                rRes.showTimes = rRes.showTimes > curTime ? (int) (rRes.showTimes - curTime) : 0;
                rRes.totalShowMs = rRes.showTimes + rRes.lastTime;
            }
        }
        if (lRes != null) {
            long time = 0l;
            // Removes each non-null clip before lRealIndex and sums their shown lengths into time.
            for (int i = lRealIndex - 1; i >= 0; i--) {
                final InputRes res = inputOperator.getItem(i);
                if (res != null) {
                    time += res.totalShowMs;
                    inputOperator.getSrcList().remove(i);
                }
            }
            // curTime is the cut's offset inside lRes. For example, a cut at 2000 with 1500 ms of
            // earlier clips moves the start of lRes 500 ms in. When lRes is also rRes, the end cut
            // above still holds and both cuts combine.
            long curTime = lRealTime - time;
            if (lRes.resType == 0) {
                lRes.cutEndTimeMs = lRes.cutEndTimeMs == -1 ? lRes.durationMs : lRes.cutEndTimeMs;
                lRes.cutStartTimeMs = lRes.cutStartTimeMs + curTime;
                // If the moved start passes the end, the start is set back to 0.
                lRes.cutStartTimeMs = lRes.cutStartTimeMs > lRes.cutEndTimeMs ? 0 : lRes.cutStartTimeMs;
                lRes.totalShowMs = (int) (lRes.cutEndTimeMs - lRes.cutStartTimeMs);
            } else if (lRes.resType == 1) {
                lRes.showTimes = lRes.showTimes > curTime ? (int) (lRes.showTimes - curTime) : 0;
                lRes.totalShowMs = lRes.showTimes + lRes.lastTime;
            }
        }
        if (videoView != null) {
            // runOperator runs before the new start time is read. The listener hears of the change
            // before the seek and play.
            inputOperator.runOperator();
            int startTime = videoView.getInputOperator().getVideoStartTimeMs();
            if (mOnEditStateChangeListener != null) {
                mOnEditStateChangeListener.onConfirm();
            }
            videoView.seekTo(startTime, false);
            videoView.play();
        }
        removeThis();
        resetState();
    }

    @Override
    public void range(float lScalar, float rScalar) {
        // Called by the trim bar as the handles move. It only records the range, and nothing is
        // cut until confirm.
        this.lScalar = lScalar;
        this.rScalar = rScalar;
        updateTimeText(lScalar, rScalar);
    }

    private void updateTimeText(float lScalar, float rScalar) {
        // The label views are null until init has inflated the layout.
        if (textContainer == null || startTimeView == null || endTimeView == null) {
            return;
        }
        // The start label's left edge follows the left fraction of the container width. The end
        // label's right edge follows the right fraction.
        int lx = (int) (textContainer.getWidth() * lScalar);
        int rx = (int) (textContainer.getWidth() * rScalar) - endTimeView.getWidth();

        // Keeps the labels apart. The start label is pulled back to end 10 px before the end
        // label's current x, then the end label is pushed at least 10 px past the start label's
        // right edge. For example, with width 600, fractions 0.5 and 0.55, labels 60 px wide and
        // the end label at x 270, lx goes from 300 to 200 and rx stays 270.
        lx = lx + startTimeView.getWidth() >= endTimeView.getX() ? (int) (endTimeView.getX() - startTimeView.getWidth() - 10) : lx;
        rx = rx <= lx + startTimeView.getWidth() ? lx + startTimeView.getWidth() + 10 : rx;

        startTimeView.setX(lx);
        endTimeView.setX(rx);

        if (videoView == null) {
            return;
        }
        final int video = videoView.getTotalTimeMs();
        startTimeView.setText(formatTime((int) (video * lScalar)));
        endTimeView.setText(formatTime((int) (video * rScalar)));
    }

    private String formatTime(int ms) {
        // Seconds are truncated, so 125900 ms gives 02:05. Minutes do not roll into hours, so
        // 3700000 ms gives 61:40.
        int totalSecond = ms / 1000;
        final int minute = totalSecond / 60;
        final int second = totalSecond % 60;
        return (minute < 10 ? "0" + minute : minute + "") + ":" + (second < 10 ? "0" + second : second + "");
    }

    private void resetState() {

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.video_rotate_icon:
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    final SrcInputOperator inputOperator = videoView.getInputOperator();
                    if (inputOperator == null) {
                        return;
                    }
                    for (final InputRes res : inputOperator.getSrcList()) {
                        if (res != null) {
                            int rotate = res.userRotation + 90;
                            while (rotate < 0) {
                                rotate += 360;
                            }
                            while (rotate >= 360) {
                                rotate -= 360;
                            }
                            res.userRotation = rotate;
                        }
                    }
                    videoView.seekTo(videoView.getCurPlayMs(), false);
                }
                break;

            case R.id.video_flip_icon:
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    final SrcInputOperator inputOperator = videoView.getInputOperator();
                    if (inputOperator == null) {
                        return;
                    }
                    // Every non-null clip is flipped, each on the axis chosen by its own user plus
                    // video rotation.
                    for (final InputRes res : inputOperator.getSrcList()) {
                        if (res != null) {
                            boolean isFlipHorizontal = res.isFlipHorizontal;
                            boolean isFlipVertical = res.isFlipVertical;
                            int tempRotate = res.userRotation;
                            while (tempRotate < 0) {
                                tempRotate += 360;
                            }
                            while (tempRotate >= 360) {
                                tempRotate -= 360;
                            }

                            // At a quarter or three-quarter turn, the vertical flag toggles
                            // instead of the horizontal one.
                            if ((tempRotate + res.videoRotation) % 360 == 90 || (tempRotate + res.videoRotation) % 360 == 270) {
                                isFlipVertical = isFlipVertical ? false : true;
                            } else {
                                isFlipHorizontal = isFlipHorizontal ? false : true;
                            }
                            res.isFlipVertical = isFlipVertical;
                            res.isFlipHorizontal = isFlipHorizontal;
                        }
                    }
                    videoView.seekTo(videoView.getCurPlayMs(), false);
                }
                break;

        }
    }

    @Override
    public void showBackgroundView() {
        // The background panel gets the same preview and is added to this panel's parent, above
        // this panel.
        final EditBackgroundOpBar2 editBackgroundOpBar2 = new EditBackgroundOpBar2(getContext());
        editBackgroundOpBar2.setVideoInfo(videoView);
        addViewToParent(editBackgroundOpBar2);
    }

    @Override
    public void fitState(VideoScaleAdapter.Scale scale) {
        // Each ratio choice maps to width and height numbers for fitStateNormal. ORIGINAL instead
        // empties the ratio and sizes the container to the screen width.
        switch (scale) {
            case ORIGINAL:
                fitOriginal();
                break;

            case SCALE_16_9:
                fitStateNormal(16, 9);
                break;

            case SCALE_9_16:
                fitStateNormal(9, 16);
                break;

            case SCALE_1_1:
                fitStateNormal(1, 1);
                break;

            case SCALE_4_3:
                fitStateNormal(4, 3);
                break;

            case SCALE_3_4:
                fitStateNormal(3, 4);
                break;

            case SCALE_1_2:
                fitStateNormal(1, 2);
                break;

            case SCALE_2_1:
                fitStateNormal(2, 1);
                break;

            case SCALE_3_5:
                fitStateNormal(3, 5);
                break;

            case SCALE_4_5:
                fitStateNormal(4, 5);
                break;

            case SCALE_5_3:
                fitStateNormal(5, 3);
                break;

            case SCALE_5_4:
                fitStateNormal(5, 4);
                break;
        }
    }

    private void fitOriginal() {
        if (videoView != null) {
            final ViewGroup parent = (ViewGroup) videoView.getParent();
            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout constraintLayout = (ConstraintLayout) parent;
                final ConstraintSet set = new ConstraintSet();
                set.clone(constraintLayout);
                set.setDimensionRatio(videoView.getId(), "");
                set.applyTo(constraintLayout);

                videoView.setContainerWidthAndHeight(BMScreenInfoUtil.screenWidth(getContext()));
                // The preview settings are applied one second later on the UI thread. The null
                // check covers a preview cleared by setVideoInfo in the meantime.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            int blurSize = videoView.getBlurSize();
                            // A blur size of 0 is raised to 1 before fit mode 1 is set. Other
                            // sizes stay as they are.
                            blurSize = blurSize == 0 ? 1 : blurSize;
                            videoView.setBlurSize(blurSize);
                            videoView.setFitState(1);
                        }
                    }
                },  1000);
            }
        }
    }

    private void fitStateNormal(final int ratioWidth, final int ratioHeight) {
        if (videoView != null) {
            final ViewGroup parent = (ViewGroup) videoView.getParent();
            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout constraintLayout = (ConstraintLayout) parent;
                final ConstraintSet set = new ConstraintSet();
                set.clone(constraintLayout);
                set.setDimensionRatio(videoView.getId(), ratioWidth + ":" + ratioHeight);
                // 16:9 takes its own branch. Fit mode 6 is set only when the preview is not
                // already in it, and no width or ratio is passed.
                if (ratioWidth == 16) {
                    set.applyTo(constraintLayout);
                    if (videoView.getFitState() != 6) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (videoView != null) {
                                    videoView.setFitState(6);
                                }
                            }
                        }, 1000);
                    }
                } else {
                    set.applyTo(constraintLayout);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView != null) {
                                // Other ratios pass fit mode 3 with the screen width and the
                                // chosen ratio numbers.
                                videoView.setFitState(3, BMScreenInfoUtil.screenWidth(getContext()), ratioWidth, ratioHeight);
                            }
                        }
                    },  1000);
                }
            }
        }
    }

    private void addViewToParent(View view) {
        // Without a parent, the new panel is never added or shown.
        if (getParent() != null) {
            ((ViewGroup) getParent()).addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The new panel slides up from this panel's height to its place over 300 ms.
            Animation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }

    /**
     * 编辑状态回调
     */
    interface OnEditStateChangeListener {
        /**
         * 确认按键被点击
         */
        void onConfirm();
    }
}
