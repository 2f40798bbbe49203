/*
 * Lists the GIF stickers (type 3) already placed in the video in a vertical list. It shows start
 * and end time labels and an add button whose clicks go to an OnStickAddClickListener. init
 * inflates the layout and snapshots its constraints. setVideoInfo binds to the video view and
 * fills the labels and list, and updateSticker rebuilds the list after changes such as
 * stickerDelete. The add button switches between a large empty-state size and a small size by
 * applying edited copies of the snapshot. cancel and confirm both hand sticker-change callbacks
 * back to whichever main bar was set.
 */
package com.qualano.videoeffect.magicfx.widget2_cod;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.control.StickerControl;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.StickerAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration.DividerItemDecoration;
import com.qualano.videoeffect.magicfx.util_cdi.TimeUtil;
import com.qualano.videoeffect.magicfx.widget2_cod.opbar.VideoMainOpBar2;
import com.qualano.videoeffect.magicfx.widget_cdio.opbar.NormalOpBar;
import com.qualano.videoeffect.magicfx.widget_cdio.opbar.VideoMainOpBar;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.slideshow.sticker.VideoSticker;
import org.cynefen.slideshow.sticker.VideoStickerManager;

/**
 * @desc 贴纸工具条
 */

public class StickerOpBar3 extends NormalOpBar implements VideoImageShowView.PlayTimeListener,
        StickerControl.OnStickerChangedListener {


    private VideoImageShowView videoView;
    private RecyclerView mRecyclerView;
    private VideoStickerManager videoStickerManager;
    private TextView startTextView;
    private TextView endTextView;
    private View goStoreView;
    private StickerAdapter mStickerAdapter;
    private VideoMainOpBar mainOpBar;
    private VideoMainOpBar2 mainOpBar2;
    public OnStickAddClickListener mOnStickAddClickListener;
    ConstraintLayout root;
    ConstraintSet mConstraintSet;

    public StickerOpBar3(Context context) {
        super(context);
    }

    public StickerOpBar3(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerOpBar3(Context context,
                         AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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


    public void setVideoInfo(VideoImageShowView videoShowView) {
        this.videoView = videoShowView;
        // Returns early without a view or input operator, but videoView is still stored.
        // mRecyclerView comes from init, so init must run first.
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }
        videoView.setPlayTimeListener(this);
        videoView.setOnStickerChangedListener(this);
        // Shares the view's sticker manager, installing the singleton on the view when it has
        // none.
        videoStickerManager = videoView.getStickerManager();
        if (videoStickerManager == null) {
            videoStickerManager = VideoStickerManager.getInstance();
            videoView.setStickerManager(videoStickerManager);
        }
        if (startTextView != null && endTextView != null) {
            startTextView.setText("00:00");
            // Labels span the whole video, from 00:00 to the formatted total length.
            endTextView.setText(TimeUtil.getDurationStr(videoShowView.getTotalTimeMs()));
        }
        int gifCount = videoStickerManager.getCount(3);
        Log.i("tt1--", "--gifCount--" + gifCount);
        // With stickers already placed, the add button starts small so the list gets room.
        if (gifCount > 0) {
            becomeToSmall();
        }
        List<VideoSticker> stickerList = new ArrayList<>();
        // Collects type-3 stickers by index from 0 to count − 1 and skips nulls. A new adapter is
        // created on each call.
        for (int i = 0; i < gifCount; i++) {
            VideoSticker sticker = videoStickerManager.get(i, 3);
            if (videoStickerManager != null && sticker != null) {
                stickerList.add(sticker);
            }
        }
        mStickerAdapter = new StickerAdapter(getContext(), stickerList);
        mRecyclerView.setAdapter(mStickerAdapter);
    }

    /**
     * Requires setVideoInfo to have stored a view. When both main bars are set, mainOpBar2 is
     * passed last.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setOnStickerChangedListener(null);
        if (mainOpBar != null) {
            videoView.setOnStickerChangedListener(mainOpBar);
        }
        if (mainOpBar2 != null) {
            videoView.setOnStickerChangedListener(mainOpBar2);
        }
    }

    @Override
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_sticker3, this, true);
        root = findViewById(R.id.root);
        mConstraintSet = new ConstraintSet();
        // The first clone captures the constraints of the freshly inflated layout.
        mConstraintSet.clone(root);
        mRecyclerView = findViewById(R.id.recycler_view);
        startTextView = findViewById(R.id.start);
        endTextView = findViewById(R.id.end);
        goStoreView = findViewById(R.id.go_store);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context);
        Drawable drawable;
        // Context.getDrawable(int) exists only from API 21, so older versions go through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(R.drawable.divider_item_decoration_bg);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.divider_item_decoration_bg);
        }
        // The divider drawable is set only if the resource resolved.
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        goStoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStickAddClickListener != null) {
                    mOnStickAddClickListener.onAddClick();
                }
            }
        });
        // Snapshots the constraints again after setup. becomeToSmall and becomeToBig always copy
        // this baseline instead of editing it.
        mConstraintSet.clone(root);
        afterInit();
    }

    public void setOnStickAddClickListener(OnStickAddClickListener listener) {
        this.mOnStickAddClickListener = listener;
    }


    public void updateSticker() {
        // Does nothing until setVideoInfo has supplied a manager.
        if (videoStickerManager != null) {
            int gifCount = videoStickerManager.getCount(3);
            List<VideoSticker> stickerList = new ArrayList<>();
            for (int i = 0; i < gifCount; i++) {
                VideoSticker sticker = videoStickerManager.get(i, 3);
                if (videoStickerManager != null && sticker != null) {
                    stickerList.add(sticker);
                }
            }
            mStickerAdapter = new StickerAdapter(getContext(), stickerList);
            mRecyclerView.setAdapter(mStickerAdapter);
            // Only the counts 0 and 1 resize the button. Going from 3 stickers to 2 keeps whatever
            // size is current.
            if (gifCount == 0) {
                becomeToBig();
            }
            if (gifCount == 1) {
                becomeToSmall();
            }
        }
    }

    @Override
    public void onPlayMsUpdate(int playTimeMs) {

    }

    public void setMainOpBar2(VideoMainOpBar2 mainOpBar) {
        this.mainOpBar2 = mainOpBar;
    }

    public void setMainOpBar(VideoMainOpBar mainOpBar) {
        this.mainOpBar = mainOpBar;
    }

    @Override
    public void stickerDelete(int id) {
        if (videoStickerManager != null) {
            videoStickerManager.removeById(id);
        }
        updateSticker();
    }


    @Override
    public void stickerSelect(int viewId) {

    }

    @Override
    public void stickerChanged() {

    }

    @Override
    public void stickerEdit() {

    }

    public interface OnStickAddClickListener {
        void onAddClick();
    }


    /**
     * Edits a copy of the baseline, so repeated switches never pile up changes. The add button
     * sits between the time panel and the list with no margins, as a 48 dp square.
     */
    private void becomeToSmall() {
        if (mConstraintSet != null && root != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mConstraintSet);
            constraintSet.connect(R.id.go_store, ConstraintSet.TOP, R.id.video_time_panel, ConstraintSet.BOTTOM, 0);
            constraintSet.connect(R.id.go_store, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            constraintSet.connect(R.id.go_store, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            constraintSet.connect(R.id.go_store, ConstraintSet.BOTTOM, R.id.recycler_view, ConstraintSet.TOP, 0);
            int width = BMScreenInfoUtil.dip2px(getContext(), 48);
            constraintSet.constrainWidth(R.id.go_store, width);
            constraintSet.constrainHeight(R.id.go_store, width);
            constraintSet.applyTo(root);
        }
    }

    /**
     * Empty-state layout: same anchors as the small layout, but with 20-pixel top and bottom
     * margins and a 55 dp square button.
     */
    private void becomeToBig() {
        if (mConstraintSet != null && root != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mConstraintSet);
            constraintSet.connect(R.id.go_store, ConstraintSet.TOP, R.id.video_time_panel, ConstraintSet.BOTTOM, 20);
            constraintSet.connect(R.id.go_store, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            constraintSet.connect(R.id.go_store, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            constraintSet.connect(R.id.go_store, ConstraintSet.BOTTOM, R.id.recycler_view, ConstraintSet.TOP, 20);
            int width = BMScreenInfoUtil.dip2px(getContext(), 55);
            constraintSet.constrainWidth(R.id.go_store, width);
            constraintSet.constrainHeight(R.id.go_store, width);
            constraintSet.applyTo(root);
        }
    }
}
