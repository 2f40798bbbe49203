/*
 * Provides a panel that rotates or mirrors the source clips of a video preview and sets the
 * preview background to a blur or a solid color. Clicks on the two icons arrive in onClick, and
 * picks from the horizontal background list come back through the adapter listener into blur and
 * color. Every action works on the VideoImageShowView given to setVideoInfo; until that call, each
 * action does nothing. After changing clip fields the code seeks to the current play position with
 * the new settings.
 */
package com.qualano.videoeffect.magicfx.widget2_cod.opbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.control.SrcInputOperator;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.VideoBackgroundAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.HeadTailItemDecoration;
import com.qualano.videoeffect.magicfx.widget_cdio.opbar.NormalOpBar;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class EditBackgroundOpBar2 extends NormalOpBar implements View.OnClickListener, VideoBackgroundAdapter.Listener {

    /**
     * Preview whose clips and background this panel edits. It is null until setVideoInfo runs, and
     * every handler checks it first.
     */
    private VideoImageShowView videoView;

    public EditBackgroundOpBar2(final Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        // The layout is attached straight to this view, so the findViewById calls below find its
        // children.
        LayoutInflater.from(context)
                .inflate(R.layout.plus_view_bar_edit_background2, this, true);
        final View videoRotateIcon = findViewById(R.id.video_rotate_icon);
        final View videoFlipIcon = findViewById(R.id.video_flip_icon);
        videoRotateIcon.setOnClickListener(this);
        videoFlipIcon.setOnClickListener(this);

        initBackgroundView();
        afterInit();
    }

    private void initBackgroundView() {
        final RecyclerView backgroundContainer = findViewById(R.id.edit_background_container);
        backgroundContainer.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Each of the three spacing arguments is 15 dp converted to pixels.
        backgroundContainer.addItemDecoration(new HeadTailItemDecoration(
                BMScreenInfoUtil.dip2px(getContext(), 15),
                BMScreenInfoUtil.dip2px(getContext(), 15),
                BMScreenInfoUtil.dip2px(getContext(), 15)
        ));
        final VideoBackgroundAdapter videoBackgroundAdapter = new VideoBackgroundAdapter();
        // The adapter reports background picks back to this panel's blur and color methods.
        videoBackgroundAdapter.setListener(this);
        backgroundContainer.setAdapter(videoBackgroundAdapter);
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
    }

    @Override
    public String getTile() {
        return getContext().getResources().getString(R.string.plus_edit_op_background);
    }

    @Override
    public void cancel() {
        // Cancel and confirm do the same thing. Rotation, flip and background changes are already
        // written when clicked, so closing the panel leaves them in place.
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
            case R.id.video_rotate_icon:
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    final SrcInputOperator inputOperator = videoView.getInputOperator();
                    if (inputOperator == null) {
                        return;
                    }
                    // Each non-null clip turns by 90 degrees, so all clips keep the same rotation
                    // relative to one another.
                    for (final InputRes res : inputOperator.getSrcList()) {
                        if (res != null) {
                            int rotate = res.userRotation + 90;
                            // Wraps the angle into 0..359. For example, 270 + 90 = 360 becomes 0,
                            // and a stored -270 gives -180, which becomes 180.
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

                    // Only the first clip is read and flipped here. A missing operator or a
                    // missing first clip ends the click with nothing changed.
                    final InputRes res = inputOperator.getItem(0);
                    if (res == null) {
                        return;
                    }
                    boolean isFlipHorizontal = res.isFlipHorizontal;
                    boolean isFlipVertical = res.isFlipVertical;
                    int tempRotate = res.userRotation;
                    // Normalises the user rotation to 0..359 before it is added to the clip's own
                    // videoRotation.
                    while (tempRotate < 0) {
                        tempRotate += 360;
                    }
                    while (tempRotate >= 360) {
                        tempRotate -= 360;
                    }

                    // At a quarter or three-quarter turn of user plus video rotation, the vertical
                    // flag toggles instead of the horizontal one. For example, userRotation 90
                    // with videoRotation 0 sums to 90 and toggles isFlipVertical, while a sum of
                    // 180 toggles isFlipHorizontal.
                    if ((tempRotate + res.videoRotation) % 360 == 90 || (tempRotate + res.videoRotation) % 360 == 270) {
                        isFlipVertical = isFlipVertical ? false : true;
                    } else {
                        isFlipHorizontal = isFlipHorizontal ? false : true;
                    }
                    res.isFlipVertical = isFlipVertical;
                    res.isFlipHorizontal = isFlipHorizontal;
                    videoView.seekTo(videoView.getCurPlayMs(), false);
                }
                break;
        }
    }

    @Override
    public void blur() {
        if (videoView != null) {
            // A blur pick sets the preview blur size to 16.
            videoView.setBlurSize(16);
        }
    }

    @Override
    public void color(int color) {
        if (videoView != null) {
            // The chosen color is passed unchanged to the preview background.
            videoView.setBgColor(color);
        }
    }

    private void resetState() {

    }
}
