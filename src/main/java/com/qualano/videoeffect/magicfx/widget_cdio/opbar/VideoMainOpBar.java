/*
 * Hosts the main editing screen's option row and a preview seek bar tied to a video view. Tapping
 * an option in the horizontal list opens a feature panel (filter, magic, finger, effect or edit),
 * which is stacked over this bar in its parent; the music option is forwarded to a listener
 * instead. After setVideoInfo, the video view reports play time back here, which moves the seek
 * bar and updates a mm:ss label, while dragging the seek bar pauses playback and seeks. Opened
 * panels share this bar's cover container, video view, full-tool frame and filter helper list.
 * dispose clears the cover container and the video view's effect and sticker managers.
 */
package com.qualano.videoeffect.magicfx.widget_cdio.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynefen.videoeditor.control.StickerControl;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.adapter_cole.MainOpAdapter;
import com.qualano.videoeffect.magicfx.util_cdi.ColorCoverContainer;
import com.qualano.videoeffect.magicfx.util_cdi.PointEventUtil;
import com.qualano.videoeffect.magicfx.widget2_cod.StickerOpBar3;
import com.qualano.videoeffect.magicfx.widget2_cod.opbar.MagicFingerOpBar;
import com.qualano.videoeffect.magicfx.widget_cdio.PreViewSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;

public class VideoMainOpBar extends RelativeLayout implements VideoImageShowView.PlayTimeListener, StickerControl.OnStickerChangedListener{
	/**
	 * Null until setVideoInfo is called; the methods here check it before use, but panels are
	 * handed whatever value it holds.
	 */
	public VideoImageShowView videoView;

	public PreViewSeekBar previewView;

	public TextView mCurrentTime;

	/**
	 * Created in init and handed to each filter, magic, finger and effect panel; stickerDelete
	 * removes covers from it by sticker id.
	 */
	public ColorCoverContainer colorCoverContainer;

	/**
	 * Panels read this when they are built, except the filter and effect panels, which read it
	 * after a delay, so a value set within that delay still reaches them.
	 */
	public FrameLayout fullTool;

	public StickerOpBar3.OnStickAddClickListener mAddClickListener;
	/**
	 * Only the MUSIC option calls this listener.
	 */
	OnItemClickListener onItemClickListener;
	public StickerOpBar3 stickerOpBar;

	public interface OnItemClickListener{
		public void onItemCLickListener();
	}
	private PreViewSeekBar.ActionListener actionListener = new PreViewSeekBar.ActionListener() {
		@Override
		public void fingerDown() {
			if (videoView != null){
				if (videoView.isPlaying()){
					videoView.pause();
				}
			}
		}

		@Override
		public void seek(float percentage,boolean isCurrentSeek) {
			// Seek positions are relative to the first input only. For example, a cut from 2000 to
			// 12000 ms gives a duration of 10000, and a percentage of 0.25 seeks to 2500 ms.
			if (videoView == null || videoView.getInputOperator() == null) return;
			if (videoView != null && videoView.isPlaying()){
				videoView.pause();
			}

			InputRes inputRes = videoView.getInputOperator().getItem(0);
			if (inputRes != null){
				long duration = inputRes.cutEndTimeMs - inputRes.cutStartTimeMs;
				// When the cut end is not after the cut start, for example when both are 0, the
				// input's full duration is used instead.
				if (duration <= 0){
					duration = inputRes.durationMs;
				}
				// The two branches differ only in the flag passed to seekTo.
				if(isCurrentSeek){
					videoView.seekTo((int) (duration * percentage),true);
				}else{
					videoView.seekTo((int) (duration * percentage),false);
				}
			}
		}
	};

	//filter家族
	private List<FunctionFilterHelper> functionFilterHelpers = new ArrayList<>();

	private MainOpAdapter.MainOpClickListener mainOpClickListener = new MainOpAdapter.MainOpClickListener() {
		@Override
		public void onMainOpItemClick(MainOpAdapter.OpEntity opType) {

			// Unlike setDefaultFunction, each handled option here also logs an analytics event,
			// except MUSIC.
			if (opType != null){
				switch (opType){
					case FILTER:
						filterClick();
						PointEventUtil.pointEvent(getContext(), "Magic", "Function", "FILTER");
						break;
					case MAGIC:
						magicClick();
						PointEventUtil.pointEvent(getContext(), "Magic", "Function", "MAGIC");
						break;
					case FINGER:
						fingerClick();
						PointEventUtil.pointEvent(getContext(), "Magic", "Function", "FINGER");
						break;
					case EFFECT:
						final EffectOpBar effectOpBar = new EffectOpBar(getContext());
						effectOpBar.setCoverContainer(colorCoverContainer);
						effectOpBar.setVideoInfo(videoView);
						// The full-tool frame is assigned 500 ms after the panel is created.
						effectOpBar.postDelayed(new Runnable() {
							@Override
							public void run() {
								effectOpBar.setFullTool(fullTool);
							}
						},500);

						// The seek ball position is copied only while the video is paused;
						// otherwise the panel keeps its own default.
						if (videoView != null && !videoView.isPlaying() && previewView != null){
							effectOpBar.setDefaultSeekBallPosition(previewView.getSeekBarPosition());
						}

						addViewToParent(effectOpBar);
						PointEventUtil.pointEvent(getContext(), "Magic", "Function", "EFFECT");
						break;
					case MUSIC:
						// MUSIC opens no panel here; it only notifies the listener, if one is set.
						if (onItemClickListener != null){
							onItemClickListener.onItemCLickListener();
						}
						break;
					case EDIT:
                        final EditOpBar editOpBar = new EditOpBar(getContext());
                        editOpBar.setVideoInfo(videoView);
                        addViewToParent(editOpBar);
                        PointEventUtil.pointEvent(getContext(), "Magic", "Function", "EDIT");
                        break;
				}
			}
		}
	};

	public void fingerClick() {
		final MagicFingerOpBar magicFingerOpBar = new MagicFingerOpBar(getContext());
		magicFingerOpBar.setCoverContainer(colorCoverContainer);
		magicFingerOpBar.setVideoInfo(videoView);
		magicFingerOpBar.setFullTool(fullTool);

		// Unlike the filter and effect panels, this panel gets the full-tool frame at once.
		if (videoView != null && !videoView.isPlaying() && previewView != null){
			magicFingerOpBar.setDefaultSeekBallPosition(previewView.getSeekBarPosition());
		}
		addViewToParent(magicFingerOpBar);
	}

	public void filterClick() {
		final FilterOpBar filterOpBar = new FilterOpBar(getContext());
		filterOpBar.setCoverContainer(colorCoverContainer);
		filterOpBar.setVideoInfo(videoView);
		filterOpBar.setFunctionFilterHelpers(functionFilterHelpers);
		if (videoView != null && !videoView.isPlaying() && previewView != null){
			filterOpBar.setDefaultSeekBallPosition(previewView.getSeekBarPosition());
		}

		// The full-tool frame reaches the filter panel 300 ms after creation.
		filterOpBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				filterOpBar.setFullTool(fullTool);
			}
		},300);

		addViewToParent(filterOpBar);
	}

	public void magicClick() {
		final MagicOpBar magicOpBar = new MagicOpBar(getContext());
		magicOpBar.setCoverContainer(colorCoverContainer);
		magicOpBar.setVideoInfo(videoView);
		magicOpBar.setFullTool(fullTool);
		if (videoView != null && !videoView.isPlaying() && previewView != null){
			magicOpBar.setDefaultSeekBallPosition(previewView.getSeekBarPosition());
		}
		addViewToParent(magicOpBar);
	}

	/**
	 * Opens a panel without logging an event. MUSIC opens the magic panel, EFFECT does nothing,
	 * and FINGER and EDIT match no case. A null opType throws a NullPointerException at the
	 * switch.
	 */
	public void setDefaultFunction(MainOpAdapter.OpEntity opType){
		switch (opType){
			case FILTER:
				filterClick();
				break;
			case MAGIC:
				magicClick();
				break;
			case EFFECT:
				break;
			case MUSIC:
				magicClick();
				break;
		}
	}

	public void addViewToParent(View view) {
		// When this bar is not attached to a parent, the panel is dropped and never shown.
		if (getParent() != null){
			((ViewGroup) getParent()).addView(view,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			// Slides the panel up from a vertical offset equal to this bar's height to its final
			// place over 300 ms.
			Animation animation = new TranslateAnimation(0,0,getHeight(),0);
			animation.setDuration(300);
			view.startAnimation(animation);
		}
	}

	public VideoMainOpBar(Context context) {
		super(context);
		init(context);
	}

	public VideoMainOpBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoMainOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates the layout into this view, so the lookups below find its children. The seek bar
		// is treated as optional, but the option list is used without a null check.
		inflater.inflate(R.layout.plus_view_bar_video_main,this,true);

		previewView = findViewById(R.id.main_op_preview);
		mCurrentTime = findViewById(R.id.video_run_time);
		if (previewView != null){
			previewView.setActionListener(actionListener);
		}

		RecyclerView mainOptionRecyclerView = findViewById(R.id.main_op_options);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
		mainOptionRecyclerView.setLayoutManager(layoutManager);
		MainOpAdapter mainOpAdapter = new MainOpAdapter(context);
		mainOpAdapter.setMainOpClickListener(mainOpClickListener);
		mainOptionRecyclerView.setAdapter(mainOpAdapter);

		colorCoverContainer = new ColorCoverContainer();
	}


	/**
	 * Registers this bar for play-time and sticker callbacks only when the video view has an input
	 * operator and the seek bar exists.
	 */
	public void setVideoInfo(VideoImageShowView videoView) {
		this.videoView = videoView;
		Log.i("hh--","VideoMainOpBar");

		if (videoView != null && videoView.getInputOperator() != null && previewView != null){
			this.videoView.setPlayTimeListener(this);
			this.videoView.setOnStickerChangedListener(this);
			InputRes rs = videoView.getInputOperator().getItem(0);
			// 只有视频资源才生成预览
			if (rs != null && rs.resType == 0) {
				previewView.beginPreView(rs.filePath, rs.durationMs);
			}
		}
	}

	/**
	 *
	 * @param ms 当前时间
	 * @param totalMs 总时间
	 */
	public void scrollXByMs(int ms, int totalMs) {
		// Turns a time into a seek bar fraction; for example, 3000 ms of 12000 ms gives 0.25.
		if (previewView != null){
			previewView.setSeekBarPosition((float) ms / totalMs);
		}

	}

	@Override
	public void onPlayMsUpdate(final int playTime) {
		if (videoView == null || videoView.getInputOperator() == null) return;

		// Posting runs the update on this view's UI thread, whichever thread reports the play
		// time.
		post(new Runnable() {
			@Override
			public void run() {
				scrollXByMs(playTime, videoView.getInputOperator().getTotalTimeMs());
				//设置视频显示时间
				mCurrentTime.setText(String.format("%02d:%02d",
						(playTime/1000) / 60,
						(playTime/1000) % 60));
			}
		});

	}

	public List<FunctionFilterHelper> getFunctionFilterHelpers() {
		return functionFilterHelpers;
	}

	/**
	 * Clears each video view manager before setting it to null, so both are emptied and detached.
	 */
	public void dispose() {
		if (colorCoverContainer != null){
			colorCoverContainer.dispose();
		}

		if (videoView != null){
			if (videoView.getSpecialEffectShowManager() != null){
				videoView.getSpecialEffectShowManager().clear();
				videoView.setSpecialEffectShowManager(null);
			}

			if (videoView.getStickerManager() != null){
				videoView.getStickerManager().clear();
				videoView.setStickerManager(null);
			}
		}
	}

	@Override
	public void stickerDelete(int stickerid) {
		if (videoView != null){
			if (videoView.getStickerManager() != null){
				videoView.getStickerManager().removeById(stickerid);
			}
		}

		if (colorCoverContainer != null){
			colorCoverContainer.removeStickerCover(stickerid);
		}
	}
	/**
	 * Selection, change and edit notifications are ignored by this bar.
	 */
	@Override
	public void stickerSelect(int mStickerId) {


	}

	@Override
	public void stickerChanged() {

	}

	@Override
	public void stickerEdit() {

	}


	public void setAddClickListener(StickerOpBar3.OnStickAddClickListener addClickListener) {
		this.mAddClickListener = addClickListener;
	}


	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setFullTool(FrameLayout fullTool) {
		this.fullTool = fullTool;
	}

	/**
	 * Forwards to stickerOpBar only when one has been assigned.
	 */
	public void updateGifSticker(){
		if(stickerOpBar != null){
			stickerOpBar.updateSticker();
		}
	}
}
