/*
 * Builds the video editor's main bottom bar. It inflates a layout holding a seek preview strip, a
 * play-time label and a horizontal menu of operations. Each menu choice creates a sub-panel and
 * stacks it over this bar in the same parent with a slide-up animation. Each panel gets a subset
 * of the shared video view, color cover container and full-screen tool frame. setVideoInfo must
 * receive a video view with an input operator before the preview strip starts and play-time
 * callbacks begin moving the seek bar and time label. dispose releases the cover container and the
 * video view's effect and sticker managers.
 */
package com.qualano.videoeffect.magicfx.widget2_cod.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.control.StickerControl;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter2;
import com.qualano.videoeffect.magicfx.util_cdi.ColorCoverContainer;
import com.qualano.videoeffect.magicfx.util_cdi.PointEventUtil;
import com.qualano.videoeffect.magicfx.widget2_cod.DataConvertor;
import com.qualano.videoeffect.magicfx.widget2_cod.PreViewSeekBar2;
import com.qualano.videoeffect.magicfx.widget2_cod.StickerOpBar3;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;

public class VideoMainOpBar2 extends RelativeLayout implements VideoImageShowView.PlayTimeListener, StickerControl.OnStickerChangedListener {

    /**
     * Optional in the layout, so every use is null-checked; its drag callbacks go to
     * actionListener.
     */
    public PreViewSeekBar2 previewView;
    /**
     * Created once in init and shared by the magic, finger, filter and effect panels and by
     * sticker deletion; released in dispose.
     */
    public ColorCoverContainer colorCoverContainer;

    public TextView mCurrentTime;
    public VideoImageShowView videoView;
    public FrameLayout fullTool;
    /**
     * Assigned only when the sticker menu item is clicked, so updateGifSticker does nothing before
     * that.
     */
    public StickerOpBar3 stickerOpBar;
    /**
     * Called only for the MUSIC menu item; that item opens no panel of its own.
     */
    OnItemClickListener onItemClickListener;

    /**
     * Turns touches on the preview strip into player actions: a finger down pauses, and a seek
     * maps a fraction of the strip to a time in milliseconds.
     */
    private PreViewSeekBar2.ActionListener actionListener = new PreViewSeekBar2.ActionListener() {

        @Override
        public void fingerDown() {
            // Pausing stops onPlayMsUpdate from moving the seek bar while the finger is dragging
            // it.
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }

        /**
         * 根据百分比调整进度
         * @param position 比例位置
         * @param isLeft 是否在左边 true 左滑动停止，当前进度在Left滑块
         */
        @Override
        public void seek(float position, boolean isLeft) {
            if (videoView == null) {
                return;
            }
            if(videoView.getInputOperator() == null){
                return;
            }
            if (videoView == null) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // The fraction scales total time, e.g. 0.25 of 8000 ms seeks to 2000 ms, with the int
            // cast truncating; the branches differ only in passing isLeft on as seekTo's second
            // argument.
            long t = videoView.getTotalTimeMs();

            if (isLeft) {
                videoView.seekTo((int) (t * position), true);

            } else {
                videoView.seekTo((int) (t * position), false);
            }
        }
    };

    /**
     * Every constructor runs init, so the layout and menu are set up however the view is created.
     */
    public VideoMainOpBar2(Context context) {
        super(context);
        init(context);
    }

    public VideoMainOpBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoMainOpBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The time panel receives the video view and tool frame but not the cover container or a
     * starting seek position.
     */
    public void timeClick() {
        TimeOpBar effectOpBar = new TimeOpBar(getContext());
        effectOpBar.setVideoInfo(videoView);
        effectOpBar.setFullTool(fullTool);
        addViewToParent(effectOpBar);
    }

    /**
     * The seek ball starts at the strip's position only when playback is paused, because a playing
     * video keeps moving that position.
     */
    public void magicClick() {
        MagicOpBar2 effectOpBar = new MagicOpBar2(getContext());
        effectOpBar.setCoverContainer(this.colorCoverContainer);
        effectOpBar.setVideoInfo(this.videoView);
        effectOpBar.setFullTool(fullTool);
        if (this.videoView != null && !this.videoView.isPlaying() && this.previewView != null) {
            effectOpBar.setDefaultSeekBallPosition(this.previewView.getSeekBarPosition());
        }
        addViewToParent(effectOpBar);
    }

    public void fingerClick() {
        MagicFingerOpBar effectOpBar = new MagicFingerOpBar(getContext());
        effectOpBar.setCoverContainer(this.colorCoverContainer);
        effectOpBar.setVideoInfo(this.videoView);
        effectOpBar.setFullTool(fullTool);
        if (this.videoView != null && !this.videoView.isPlaying() && this.previewView != null) {
            effectOpBar.setDefaultSeekBallPosition(this.previewView.getSeekBarPosition());
        }
        addViewToParent(effectOpBar);
    }

    /**
     * The filter panel gets this bar's helper list by reference, so helpers it adds are visible
     * through getFunctionFilterHelpers.
     */
    public void filterClick() {
        final FilterOpBar2 effectOpBar = new FilterOpBar2(getContext());
        effectOpBar.setCoverContainer(this.colorCoverContainer);
        effectOpBar.setVideoInfo(this.videoView);
        effectOpBar.setFunctionFilterHelpers(functionFilterHelpers);
        if (this.videoView != null && !this.videoView.isPlaying() && this.previewView != null) {
            effectOpBar.setDefaultSeekBallPosition(this.previewView.getSeekBarPosition());
        }
        // The tool frame reaches the filter panel only after 300 ms on the panel's own queue, so
        // for that interval the panel holds none.
        effectOpBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                effectOpBar.setFullTool(fullTool);
            }
        }, 300);
        addViewToParent(effectOpBar);
    }


    /**
     * Maps a starting entry to a panel: MUSIC opens the magic panel here, unlike the menu path,
     * and other values open nothing.
     */
    public void setDefaultFunction(MainOpAdapter.OpEntity initFunction) {
        switch (initFunction) {
            case MAGIC:
                Log.i("uu---","magicClick-22-");
                magicClick();
                break;
            case FILTER:
                filterClick();
                break;
            case MUSIC:
                magicClick();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the panel over this bar, filling the parent, and slides it from one bar-height below
     * into place over 300 ms; if this bar has no parent, the panel is not added.
     */
    public void addViewToParent(View view) {
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, this.getHeight(), 0);
            translateAnimation.setDuration(300);
            view.startAnimation(translateAnimation);
        }
    }

    /**
     * Field initializers have already run at this point, so actionListener and mainOpClickListener
     * are non-null when passed on; the layout must contain main_op_options because menuView is not
     * null-checked.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_video_main2, this, true);
        previewView = findViewById(R.id.main_op_preview);
        mCurrentTime = findViewById(R.id.video_run_time);
        if (previewView != null) {
            previewView.setActionListener(actionListener);
        }
        RecyclerView menuView = findViewById(R.id.main_op_options);
        menuView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        MainOpAdapter2 adapter = new MainOpAdapter2(context);
        adapter.setMainOpClickListener(mainOpClickListener);
        menuView.setAdapter(adapter);
        this.colorCoverContainer = new ColorCoverContainer();
    }


    /**
     * 设置视频视图，并开始预览
     *
     * @param videoView 视频视图
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        // Stored even when the preview cannot start, so panels opened later still get the video
        // view.
        this.videoView = videoView;
        Log.i("hh--","beginPreView-1--b-");
        if (this.videoView == null || this.videoView.getInputOperator() == null || previewView == null) {
            return;
        }
        // Listeners are registered only once the input operator and preview strip exist.
        videoView.setPlayTimeListener(this);
        videoView.setOnStickerChangedListener(this);
        Log.i("hh--","beginPreView-bbb-");
        // The preview receives converted input data plus the total duration in milliseconds.
        previewView.beginPreView(DataConvertor.getInstance().convert(videoView.getInputOperator()), videoView.getTotalTimeMs());

    }

    /**
     * Float division turns milliseconds into a fraction, e.g. 3000 of 12000 gives 0.25; a total of
     * zero gives Infinity or NaN rather than throwing.
     */
    public void scrollXByMs(int playTime, int totalTime) {
        if (previewView != null)
            previewView.setSeekBarPosition(1f * playTime / totalTime);
    }

    @Override
    public void onPlayMsUpdate(final int playTime) {
        if (videoView == null || this.videoView.getInputOperator() == null) {
            return;
        }

        // Both updates touch views, so they are posted to this view's queue, and the total time is
        // read again from the operator when the runnable runs.
        post(new Runnable() {
            @Override
            public void run() {
                scrollXByMs(playTime, videoView.getInputOperator().getTotalTimeMs());
                // Formats whole minutes and seconds, e.g. 75500 ms gives "01:15"; minutes are not
                // wrapped at an hour.
                mCurrentTime.setText(String.format("%02d:%02d", playTime / 1000 / 60, playTime / 1000 % 60));
            }
        });
    }

    /**
     * Opens the panel for the tapped menu item and records an analytics point for every item
     * except MUSIC.
     */
    private MainOpAdapter2.MainOpClickListener mainOpClickListener = new MainOpAdapter2.MainOpClickListener() {
        @Override
        public void onMainOpItemClick(MainOpAdapter2.OpEntity opEntity) {
            // A null item is ignored.
            if (opEntity == null) {
                return;
            }
            switch (opEntity) {
                case MAGIC: {
                    Log.i("uu---","magicClick-11-");
                    magicClick();
                    PointEventUtil.pointEvent(getContext(),"Magic", "Function","MAGIC");
                }
                break;
                case FINGER:
                    fingerClick();
                    PointEventUtil.pointEvent(getContext(),"Magic", "Function","FINGER");
                    break;
                case FILTER: {
                    filterClick();
                    PointEventUtil.pointEvent(getContext(),"Magic", "Function","FILTER");
                }
                break;
                case EFFECT: {
                    // The effect panel receives the tool frame only after 500 ms, while the video
                    // view and cover container are set at once.
                    final EffectOpBar2 effectOpBar2 = new EffectOpBar2(getContext());
                    effectOpBar2.setCoverContainer(colorCoverContainer);
                    effectOpBar2.setVideoInfo(videoView);
                    effectOpBar2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            effectOpBar2.setFullTool(fullTool);
                        }
                    }, 500);
                    if (videoView != null && !videoView.isPlaying() && previewView != null) {
                        effectOpBar2.setDefaultSeekBallPosition(previewView.getSeekBarPosition());
                    }
                    addViewToParent(effectOpBar2);
                    PointEventUtil.pointEvent(getContext(),"Magic", "Function","EFFECT");
                }
                break;
                case STICKER: {
                    Log.i("tt1--","--setVideoInfo-222-");
                    // Each click creates a new sticker panel and replaces the earlier reference;
                    // the panel gets this bar so it can call back into it.
                    stickerOpBar = new StickerOpBar3(getContext());
                    stickerOpBar.setVideoInfo(videoView);
                    stickerOpBar.setMainOpBar2(VideoMainOpBar2.this);
                    // The add listener is passed only if setAddClickListener was called before the
                    // click.
                    if (mAddClickListener != null) {
                        stickerOpBar.setOnStickAddClickListener(mAddClickListener);
                    }
                    if (videoView != null && !videoView.isPlaying() && previewView != null) {
                    }
                    addViewToParent(stickerOpBar);
                    PointEventUtil.pointEvent(getContext(),"Magic", "Function","STICKER");
                }
                break;
                // No panel is opened; the tap is only forwarded to the outside listener, if one is
                // set.
                case MUSIC:
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemCLickListener();
                    }
                    break;
                case EDIT:
                    EditOpBar2 editOpBar = new EditOpBar2(getContext());
                    // After an edit is confirmed, the preview strip is rebuilt from the current
                    // input, under the same checks setVideoInfo uses.
                    editOpBar.setOnEditStateChangeListener(new EditOpBar2.OnEditStateChangeListener() {
                        @Override
                        public void onConfirm() {
                            if (videoView == null || previewView == null) {
                                return;
                            }
                            if (videoView.getInputOperator() == null) {
                                return;
                            }
                            Log.i("hh--","beginPreView-aaa-");
                            previewView.beginPreView(DataConvertor.getInstance().convert(videoView.getInputOperator()), videoView.getTotalTimeMs());
                        }
                    });
                    editOpBar.setVideoInfo(videoView);
                    addViewToParent(editOpBar);
                    PointEventUtil.pointEvent(getContext(),"Magic", "Function","EDIT");
                    break;
                case TIME:
                    timeClick();
                    PointEventUtil.pointEvent(getContext(),"Magic", "Function","TIME");
                    break;
            }
        }
    };

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemCLickListener();
    }

    /**
     * Created once and handed by reference to each filter panel, so all of them share one list.
     */
    private List<FunctionFilterHelper> functionFilterHelpers = new ArrayList<>();

    public List<FunctionFilterHelper> getFunctionFilterHelpers() {
        return functionFilterHelpers;
    }

    /**
     * Each manager is cleared before it is detached from the video view by setting it to null.
     */
    public void dispose() {
        if (colorCoverContainer != null) {
            colorCoverContainer.dispose();
        }
        if (videoView != null) {
            if (videoView.getSpecialEffectShowManager() != null) {
                videoView.getSpecialEffectShowManager().clear();
                videoView.setSpecialEffectShowManager(null);
            }
            if (videoView.getStickerManager() != null) {
                videoView.getStickerManager().clear();
                videoView.setStickerManager(null);
            }
        }
    }

    @Override
    public void stickerChanged() {
    }

    @Override
    public void stickerSelect(int id) {
    }

    @Override
    public void stickerEdit() {
    }

    /**
     * The same index is passed as an id to the sticker manager and as the key to the cover
     * container, so both drop the matching entry.
     */
    @Override
    public void stickerDelete(int index) {
        if (videoView != null && videoView.getStickerManager() != null) {
            videoView.getStickerManager().removeById(index);
        }
        if (colorCoverContainer != null) {
            colorCoverContainer.removeStickerCover(index);
        }
    }

    /**
     * Read when the sticker panel opens, so it must be set before the sticker item is tapped.
     */
    public StickerOpBar3.OnStickAddClickListener mAddClickListener;

    public void setAddClickListener(StickerOpBar3.OnStickAddClickListener listener) {
        this.mAddClickListener = listener;
    }

    /**
     * Only panels opened after this call receive the new frame; panels already open keep what they
     * were given.
     */
    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
    }


    /**
     * 更新gif贴纸
     */
    public void updateGifSticker() {
        // Refreshes stickers on the most recently opened sticker panel.
        if (stickerOpBar != null) {
            stickerOpBar.updateSticker();
        }
    }
}
