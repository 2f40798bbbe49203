/*
 * Provides a background editing bar for a VideoImageShowView. Two buttons change the orientation
 * of the first input item, and a horizontal list of background choices reports back through blur
 * and color. Each orientation change pauses playback, writes userRotation or the flip flags on
 * that InputRes, and then seeks to the current position. setVideoInfo must be called before any of
 * this has an effect; until then every handler returns without doing anything. Cancel and confirm
 * take the same steps.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.opbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.VideoBackgroundAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

/**
 * Serves as its own click listener for both buttons and as the adapter's listener for background
 * picks.
 */
@Deprecated
public class EditBackgroundOpBar extends NormalOpBar implements View.OnClickListener, VideoBackgroundAdapter.Listener {

    public EditBackgroundOpBar(Context context) {
        super(context);
    }

    /**
     * Inflates the bar's layout into this view, wires the buttons and the list, and calls
     * afterInit last.
     */
    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(com.qualano.videoeffect.magicfx.R.layout.plus_view_bar_edit_background, this, true);

        View rotateBtn = findViewById(com.qualano.videoeffect.magicfx.R.id.video_rotate_icon);
        View flipBtn = findViewById(com.qualano.videoeffect.magicfx.R.id.video_flip_icon);

        rotateBtn.setOnClickListener(this);
        flipBtn.setOnClickListener(this);
        initBackgroundView();

        afterInit();
    }


    /**
     * Horizontal list of background options. The three spacing values are 15dp each, converted to
     * pixels for the device's density.
     */
    private void initBackgroundView() {

        RecyclerView rootView = findViewById(com.qualano.videoeffect.magicfx.R.id.edit_background_container);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        rootView.setLayoutManager(linearLayoutManager);
        rootView.addItemDecoration(
                new HeadTailItemDecoration(
                        BMScreenInfoUtil.dip2px(getContext(), 15),
                        BMScreenInfoUtil.dip2px(getContext(), 15),
                        BMScreenInfoUtil.dip2px(getContext(), 15)));

        VideoBackgroundAdapter adapter = new VideoBackgroundAdapter();
        adapter.setListener(this);

        rootView.setAdapter(adapter);

    }

    /**
     * Null until setVideoInfo is called, and every handler checks it.
     */
    private VideoImageShowView videoView;

    public void setVideoInfo(VideoImageShowView videoInfo) {
        this.videoView = videoInfo;
    }

    @Override
    public String getTile() {
        return getContext().getResources().getString(com.qualano.videoeffect.magicfx.R.string.plus_edit_op_background);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Adds 90 and wraps the result into 0..359, e.g. 270 becomes 360 and then 0, so four
            // taps bring the item back to its starting rotation.
            case R.id.video_rotate_icon:
                if (videoView != null) {

                    if (videoView.isPlaying()) {

                        videoView.pause();
                    }
                    // Only the first input item is changed.
                    InputRes res = videoView.getInputOperator().getItem(0);
                    if (res != null) {

                        int rotation = res.userRotation;
                        rotation = rotation + 90;

                        while (rotation < 0) {

                            rotation = rotation + 360;
                        }

                        while (rotation >= 360) {
                            rotation = rotation - 360;
                        }
                        res.userRotation = rotation;
                        videoView.seekTo(videoView.getCurPlayMs(), false);
                    }
                }

                break;
            case R.id.video_flip_icon:
                if (videoView != null) {
                    if (videoView.isPlaying()) {

                        videoView.pause();
                    }
                    InputRes res = videoView.getInputOperator().getItem(0);
                    if (res != null) {
                        boolean isFlipH = res.isFlipHorizontal;
                        boolean isFlipV = res.isFlipVertical;

                        // A normalized local copy; the stored userRotation is not changed by a
                        // flip.
                        int userRotation = res.userRotation;
                        while (userRotation < 0) {

                            userRotation = userRotation + 360;
                        }

                        while (userRotation >= 360) {
                            userRotation = userRotation - 360;
                        }

                        // When the item's total rotation is 90 or 270, the vertical flag is
                        // toggled instead of the horizontal one. The sum is wrapped into 0..359,
                        // so user 270 plus video 90 gives 0 and takes the horizontal branch.
                        int totalRotation = ((userRotation + res.videoRotation) % 360 + 360) % 360;
                        // For example, user 90 and video 0 give 90, so the vertical flag is
                        // toggled.
                        if ((totalRotation == 90)
                                || (totalRotation == 270)) {

                            //V
                            isFlipV = !isFlipV;
                        } else {

                            //H
                            isFlipH = !isFlipH;
                        }
                        res.isFlipHorizontal = isFlipH;
                        res.isFlipVertical = isFlipV;
                        videoView.seekTo(videoView.getCurPlayMs(), false);
                    }
                }
                break;
        }
    }

    private void resetState() {

    }

    @Override
    public void blur() {

        if (videoView != null) {

            // Adapter callback for the blur choice, which applies a fixed blur size.
            videoView.setBlurSize(16);
        }
    }

    @Override
    public void color(int color) {

        if (videoView != null) {

            // Adapter callback for a color choice, passed on as the background color.
            videoView.setBgColor(color);
        }
    }
}
