/*
 * Provides an editing bar that trims, rotates, flips and sets the aspect ratio of the first input
 * resource of a VideoImageShowView. init inflates the layout and wires the rotate, flip and
 * aspect-ratio controls. setVideoInfo must follow to attach the view, load the clip into the
 * preview seek bar and register for its range callbacks. range stores the handle fractions that
 * confirm turns into cut times. Rotation, flip and aspect changes are written straight to the
 * resource or to the parent ConstraintLayout, and the view is then re-seeked or given a new fit
 * state.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.opbar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.VideoScaleAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import org.cynefen.slideshow.utils.ToastUtils;
import com.qualano.videoeffect.magicfx.widget_cdio.PreViewSeekBar;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

@Deprecated
public class EditOpBar extends NormalOpBar implements
        PreViewSeekBar.ClipListener, View.OnClickListener, VideoScaleAdapter.Listener {

    private TextView startTimeView, endTimeView;
    private PreViewSeekBar previewView;
    private View textContainer;

    /**
     * Trim handle positions as fractions of the clip duration, written only by range and read by
     * confirm; the defaults 0 and 1 keep the whole clip.
     */
    private float lScalar = 0, rScalar = 1.0f;

    /**
     * Null until setVideoInfo; the click, confirm and fit handlers return early while it is null.
     */
    public VideoImageShowView videoView;

    public EditOpBar(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        // Inflating with attachToRoot true makes the layout's views children of this bar, so the
        // findViewById calls below search that layout.
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_edit, this, true);
        previewView = findViewById(R.id.edit_op_preview);

        textContainer = findViewById(R.id.time_ccontainer_view);

        startTimeView = findViewById(R.id.start_time_view);
        endTimeView = findViewById(R.id.end_time_view);

        View rotateIcon = findViewById(R.id.video_rotate_icon);
        View flipIcon = findViewById(R.id.video_flip_icon);

        rotateIcon.setOnClickListener(this);
        flipIcon.setOnClickListener(this);

        initScaleView();
        afterInit();
    }


    private void initScaleView(){
        RecyclerView rv = findViewById(R.id.edit_container);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(linearLayoutManager);
        rv.addItemDecoration(new HeadTailItemDecoration(
                BMScreenInfoUtil.dip2px(getContext(), 15),
                BMScreenInfoUtil.dip2px(getContext(), 15),
                BMScreenInfoUtil.dip2px(getContext(), 30)));
        VideoScaleAdapter adapter = new VideoScaleAdapter(getContext());
        // The adapter reports the chosen ratio through fitState and a background request through
        // showBackgroundView.
        adapter.setListener(this);
        rv.setAdapter(adapter);
    }

    public void setVideoInfo(VideoImageShowView videoView) {

        this.videoView = videoView;

        if (this.videoView == null) {
            return;
        }

        // The clip listener is registered only when a view is given, so range callbacks cannot
        // arrive before there is a resource to measure against.
        previewView.setClipListener(this);

        InputRes res = this.videoView.getInputOperator().getItem(0);

        if (res == null) {
            return;
        }
        Log.i("jj--", "res.resType--" + res.resType);
        // Only resType 0 loads the preview; any other type leaves the seek bar empty.
        switch (res.resType) {
            // 0 is a video resource
            case 0:
                previewView.beginPreView(res.filePath, res.durationMs);
                // Handle positions are cut times over duration: a cut from 2000 to 8000 ms of a
                // 10000 ms clip gives 0.2 and 0.8.
                previewView.setHandlePosition(res.cutStartTimeMs / (float) res.durationMs,
                        res.cutEndTimeMs / (float) res.durationMs);
                break;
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

    @Override
    public void confirm() {

        InputRes res = videoView == null ? null : videoView.getInputOperator().getItem(0);
        // With no video resource, confirm simply closes the bar like cancel.
        if (res == null || res.resType != 0) {
            removeThis();
            resetState();
            return;
        }

        // The kept span must be at least one second: 10000 ms × (0.55 − 0.50) = 500 ms shows the
        // toast and leaves the bar open with nothing written.
        if(res.durationMs * (rScalar - lScalar) < 1000){
            ToastUtils.showToast(getContext(), "The video too short", Toast.LENGTH_SHORT);
            return;

        }

        // The cast truncates: 10000 × 0.2 = 2000 and 10000 × 0.8 = 8000 ms.
        res.cutStartTimeMs = (long) (res.durationMs * lScalar);
        res.cutEndTimeMs = (long) (res.durationMs * rScalar);

        if (videoView != null) {
            // The resource's start in the overall timeline is read before the update, and playback
            // then resumes from that point.
            int startTime = videoView.getInputOperator().getItemResStartMs(res);
            videoView.updateCurrentVideoInfo(res);
            videoView.seekTo(startTime, false);
            videoView.play();
        }

        removeThis();
        resetState();
    }

    private void resetState() {
    }

    @Override
    public void range(float lScalar, float rScalar) {
        this.lScalar = lScalar;
        this.rScalar = rScalar;
        updateTimeText(lScalar, rScalar);
    }


    private void updateTimeText(float lScalar, float rScalar) {
        if (textContainer == null
                || startTimeView == null
                || endTimeView == null)
            return;

        // The start label's left edge follows the left handle and the end label's right edge
        // follows the right handle: width 1000, fractions 0.2 and 0.8 and end label width 100 give
        // x = 200 and x = 700.
        int startTimeViewX = (int) (textContainer.getWidth() * lScalar);
        int endTimeViewX = ((int) (textContainer.getWidth() * rScalar) - endTimeView.getWidth());

        // If the start label would reach the end label's current x, it is pulled left to leave a
        // 10 px gap. The end label is then pushed to 10 px past the start label if they would
        // still overlap.
        if ((startTimeViewX + startTimeView.getWidth()) >= endTimeView.getX()) {
            startTimeViewX = (int) (endTimeView.getX() - startTimeView.getWidth() - 10);
        }

        if (endTimeViewX <= (startTimeViewX + startTimeView.getWidth())) {
            endTimeViewX = startTimeViewX + startTimeView.getWidth() + 10;
        }

        startTimeView.setX(startTimeViewX);
        endTimeView.setX(endTimeViewX);

        InputRes res = videoView.getInputOperator().getItem(0);
        if (res == null || res.resType != 0) {
            return;
        }
        // Label times use the same truncating product as confirm, so they match the cut that would
        // be saved.
        int endTime = (int) (res.durationMs * rScalar);
        int startTime = (int) (res.durationMs * lScalar);
        startTimeView.setText(formatTime(startTime));
        endTimeView.setText(formatTime(endTime));
    }


    private String formatTime(int timeMs) {
        // Seconds are truncated and minutes are not wrapped into hours: 125000 ms gives "02:05"
        // and 6000000 ms gives "100:00".
        int timeS = timeMs / 1000;
        int min = timeS / 60;
        int sec = timeS % 60;

        String res = "";
        res += (min < 10) ? "0" + min + ":" : min + ":";
        res += (sec < 10) ? "0" + sec : sec;
        return res;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_rotate_icon:
                if (this.videoView == null)
                    return;
                if (videoView.isPlaying()) {
                    videoView.pause();
                }

                InputRes res = this.videoView.getInputOperator().getItem(0);
                if (res == null) {
                    return;
                }

                // Each tap adds 90 degrees and the loops bring the result into 0 to 359, so 270
                // becomes 0 and a stored −90 becomes 0.
                int rotate = res.userRotation;
                rotate += 90;
                while (rotate < 0)
                    rotate += 360;
                while (rotate >= 360)
                    rotate -= 360;

                res.userRotation = rotate;
                this.videoView.seekTo(videoView.getCurPlayMs(), false);
                break;

            case R.id.video_flip_icon:
                if (this.videoView == null)
                    return;
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                res = this.videoView.getInputOperator().getItem(0);
                if (res == null) {
                    return;
                }

                boolean flipX = res.isFlipHorizontal;
                boolean flipY = res.isFlipVertical;

                // The stored rotation is normalised before the test below; with videoRotation 0, a
                // userRotation of −90 becomes 270 and toggles the vertical flip.
                rotate = res.userRotation;
                while (rotate < 0)
                    rotate += 360;
                while (rotate >= 360)
                    rotate -= 360;

                // When the total rotation, reduced modulo 360, is 90 or 270, the picture is on its
                // side, so the vertical flip is toggled to mirror it left to right on screen. Any
                // other sum toggles the horizontal flip.
                if ((res.videoRotation + rotate) % 360 == 90 || (res.videoRotation + rotate) % 360 == 270)
                    flipY = !flipY;
                else
                    flipX = !flipX;

                res.isFlipVertical = flipY;
                res.isFlipHorizontal = flipX;
                this.videoView.seekTo(videoView.getCurPlayMs(), false);
                break;
        }
    }

    @Override
    public void showBackgroundView() {
        // The background bar is opened as a sibling in this bar's parent, and it is given the same
        // video view.
        EditBackgroundOpBar editBackgroundOpBar = new EditBackgroundOpBar(getContext());
        editBackgroundOpBar.setVideoInfo(videoView);
        addViewToParent(editBackgroundOpBar);
    }

    @Override
    public void fitState(VideoScaleAdapter.Scale scale) {
        // Every ratio except ORIGINAL is passed as a width and height pair, for example SCALE_9_16
        // as 9 and 16.
        switch (scale) {
            case ORIGINAL:
                fitOriginal();
                break;
            case SCALE_1_1:
                fitStateNormal(1, 1);
                break;
            case SCALE_1_2:
                fitStateNormal(1, 2);
                break;
            case SCALE_2_1:
                fitStateNormal(2, 1);
                break;
            case SCALE_3_4:
                fitStateNormal(3, 4);
                break;
            case SCALE_3_5:
                fitStateNormal(3, 5);
                break;
            case SCALE_4_3:
                fitStateNormal(4, 3);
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
            case SCALE_9_16:
                fitStateNormal(9, 16);
                break;
            case SCALE_16_9:
                fitStateNormal(16, 9);
                break;
        }
    }

    /**
     * Removes the fixed ratio from the view's constraints and sizes the container to the screen
     * width. After one second, it applies a blur size of at least 1 and fit state 1. Nothing
     * happens unless the parent is a ConstraintLayout.
     */
    private void fitOriginal() {
        if (videoView == null)
            return;

        ViewGroup container = (ViewGroup) videoView.getParent();

        if (container instanceof ConstraintLayout) {
            ConstraintLayout clContainer = (ConstraintLayout) container;

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(clContainer);

            constraintSet.setDimensionRatio(videoView.getId(), "");

            constraintSet.applyTo(clContainer);

            videoView.setContainerWidthAndHeight(
                    BMScreenInfoUtil.screenWidth(getContext()));

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // videoView is checked again because setVideoInfo may have set it to null
                    // during the one-second delay.
                    if (videoView == null)
                        return;
                    int blurSize = videoView.getBlurSize();
                    if(blurSize == 0)
                        blurSize = 1;
                    videoView.setBlurSize(blurSize);
                    videoView.setFitState(1);
                }
            }, 1000);
        }
    }

    private void fitStateNormal(final int W, final int H) {
        if (videoView == null)
            return;

        ViewGroup container = (ViewGroup) videoView.getParent();

        if (container instanceof ConstraintLayout) {
            ConstraintLayout clContainer = (ConstraintLayout) container;

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(clContainer);

            // The ratio is written as "W:H", for example "16:9", on the video view's constraints.
            constraintSet.setDimensionRatio(videoView.getId(), W + ":" + H);

            // Only SCALE_16_9 passes W = 16. It uses fit state 6 and skips the delayed call when
            // the view already reports that state. All other ratios use fit state 3 with the
            // screen width and the W and H pair.
            if (W == 16) {
                constraintSet.applyTo(clContainer);
                if (videoView.getFitState() != 6)
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (videoView == null )
                                return;
                            videoView.setFitState(6);
                        }
                    }, 1000);

                return;
            }

            constraintSet.applyTo(clContainer);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView == null)
                        return;
                    videoView.setFitState(3,
                            BMScreenInfoUtil.screenWidth(getContext()), W, H);
                }
            }, 1000);
        }
    }

    private void addViewToParent(View v) {
        // Adds the view only when this bar is attached. The new view fills the parent and slides
        // up over 300 ms from a distance equal to this bar's height.
        if (getParent() != null) {
            ((ViewGroup) getParent()).addView(v,
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TranslateAnimation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(300);
            v.startAnimation(animation);
        }
    }
}
