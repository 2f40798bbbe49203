/*
 * Sets one display time for every still picture in the input list through a 0–100 slider. Dragging
 * only refreshes the labels; releasing calls applyPhotoShowTime, which writes the time to each
 * picture's showTimes, reruns the input operator and restarts playback from the video start.
 * setVideoInfo records each picture's original time, which cancel restores; confirm keeps the
 * applied value. setVideoInfo uses the views found by init, so init must run first.
 */
package com.qualano.videoeffect.magicfx.widget2_cod.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynefen.videoeditor.control.SrcInputOperator;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.widget_cdio.opbar.NormalOpBar;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 定时操作条
 */
public class TimeOpBar extends NormalOpBar {

    private VideoImageShowView videoView;
    private TextView videoStartView;
    private TextView videoDurationView;

    private TextView minTextView;
    private TextView maxTextView;
    private TextView centerTextView;
    private TextView currentTextView;
    private SeekBar mSeekBar;
    private FrameLayout mFullTool;
    /**
     * Slider range values in ms; initValue sets them again at the start of init.
     */
    private int centerTime = 5000;
    public  int currentPhotoShowTime = 3000;
    public int maxTime = 10000;
    public int minTime = 100;
    private int photoShowTime = 3000;
    private int progressMax = 100;
    /**
     * Keyed by object identity, so each picture entry keeps its own original time even if two
     * entries would compare equal.
     */
    private final Map<InputRes, Integer> originalShowTimes = new IdentityHashMap<>();


    public TimeOpBar(Context context) {
        super(context);
    }

    public TimeOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public TimeOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context) {
        initValue();
        LayoutInflater.from(context).inflate(R.layout.plus_view_bar_time, this, true);
        mSeekBar = findViewById(R.id.seekBar);
        mSeekBar.setMax(progressMax);
        minTextView = findViewById(R.id.min_text);
        maxTextView = findViewById(R.id.max_text);
        centerTextView = findViewById(R.id.center_text);
        currentTextView = findViewById(R.id.current_text);
        videoStartView = findViewById(R.id.video_start);
        videoDurationView = findViewById(R.id.video_duration);

        // With the defaults the labels read 0.1s, 10s and 5s.
        minTextView.setText(String.valueOf(minTime / 1000.0f) + "s");
        maxTextView.setText(String.valueOf(maxTime / 1000) + "s");
        centerTextView.setText(String.valueOf(centerTime / 1000) + "s");

        videoStartView.setText("00:00");
        videoDurationView.setText("00:00");

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..100 maps to currentPhotoShowTime = max(100, 10000 * progress / 100):
                // progress 30 gives 3000 ms, and progress 0 is raised to the 100 ms floor.
                if (progress > 100) {
                    progress = 100;
                }
                currentPhotoShowTime = Math.max(minTime, maxTime * progress / minTime);
                updateTime(currentPhotoShowTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The pictures and playback are only updated when the drag ends, not on every
                // step.
                applyPhotoShowTime(currentPhotoShowTime);
            }
        });
        updateCurrentTextView(currentPhotoShowTime);
        afterInit();
    }


    private void initValue() {
            photoShowTime = 3000;
            minTime = 100;
            centerTime = 5000;
            maxTime = 10000;
            progressMax = 100;
    }

    public void updateTime(int progress) {
        updateCurrentTextView(progress);
        updateVideoDurationText(progress);
    }

    /**
     * Formats ms as 00:SS.t with tenths truncated: 3000 gives 00:03.0, 12500 gives 00:12.5 and 750
     * gives 00:00.7; minutes are always written as 00.
     */
    private void updateCurrentTextView(int progress) {
        int pointTime = progress % 1000;
        StringBuilder builder = new StringBuilder();
        builder.append("00:");
        if (progress < 1000) {
            builder.append("00.");
        } else {
            int intTime = (progress - pointTime) / 1000;
            if (intTime < 10) {
                builder.append("0")
                        .append(intTime)
                        .append(".");
            } else {
                builder.append(intTime)
                        .append(".");
            }
        }
        builder.append(pointTime / 100);
        currentTextView.setText(builder.toString());
    }

    @Override
    public String getTile() {
        return getContext().getResources().getString(R.string.plus_main_op_time);
    }

    @Override
    public void cancel() {
        // Restores the times read in setVideoInfo before detaching.
        restoreShowTimes();
        resetState();
        removeThis();
    }

    /**
     * Writes back the times recorded by setVideoInfo, then reruns the operator and restarts
     * playback as applyPhotoShowTime does; nothing happens without a video view and input
     * operator.
     */
    private void restoreShowTimes() {
        if (videoView == null || videoView.getInputOperator() == null) {
            return;
        }
        for (Map.Entry<InputRes, Integer> entry : originalShowTimes.entrySet()) {
            entry.getKey().showTimes = entry.getValue();
        }
        videoView.getInputOperator().runOperator();
        videoView.seekTo(videoView.getInputOperator().getVideoStartTimeMs(), false);
        videoView.play();
    }

    /**
     * Only unregisters callbacks on the video view, which must have been set; the showTimes values
     * are left as they are.
     */
    private void resetState() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
    }

    @Override
    public void confirm() {
        resetState();
        removeThis();
    }

    public void applyPhotoShowTime(int time) {
        if (videoView == null) {
            return;
        }

        SrcInputOperator inputOperator = videoView.getInputOperator();

        if (inputOperator == null) {
            return;
        }
        List<InputRes> list = inputOperator.getSrcList();
        if (list != null) {
            for (InputRes res : list) {
                // resType 1 marks a still picture
                if (res != null && res.resType == 1) {
                    res.showTimes = time;
                }
            }
        }

        // The new showTimes take effect only after runOperator, and playback then restarts from
        // the operator's video start time.
        inputOperator.runOperator();

        videoView.seekTo(videoView.getInputOperator().getVideoStartTimeMs(), false);
        videoView.play();
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        if (this.videoView == null || this.videoView.getInputOperator() == null) {
            return;
        }

        List<InputRes> list = videoView.getInputOperator().getSrcList();

        // Cleared first so a second call records only the current list.
        originalShowTimes.clear();
        if (list != null) {
            for (InputRes res : list) {
                if (res != null && res.resType == 1) {
                    originalShowTimes.put(res, res.showTimes);
                    // photoShowTime starts at 3000 and only rises to the longest picture time, so
                    // the slider never opens below 3000 ms; with no pictures it stays 3000.
                    if (photoShowTime < res.showTimes) {
                        photoShowTime = res.showTimes;
                    }
                }
            }
        }

        currentPhotoShowTime = photoShowTime;
        updateCurrentTextView(currentPhotoShowTime);
        // The inverse of the slider mapping: 3000 / (10000 / 100) gives progress 30.
        mSeekBar.setProgress(currentPhotoShowTime / (maxTime / minTime));

        int totalTimeMs = videoView.getInputOperator().getTotalTimeMs();
        // Shown as MM:SS from whole seconds: 65000 ms reads 01:05.
        videoDurationView.setText(String.format("%02d:%02d", totalTimeMs / 1000 / 60, totalTimeMs / 1000 % 60));
    }

    /**
     * Sums, for each picture, its lastTime plus offset, so the shown duration rises with the
     * slider: two pictures with lastTime 0 and an offset of 3000 give 6000 ms, shown as 00:06.
     */
    public void updateVideoDurationText(int offset) {
        int allPicLength = 0;
        if (videoView != null) {
            SrcInputOperator inputOperator = videoView.getInputOperator();
            if (inputOperator != null) {
                List<InputRes> list = inputOperator.getSrcList();
                if (list != null) {
                    for (InputRes res : list) {
                        if (res != null && res.resType == 1) {
                            allPicLength += res.lastTime + offset;
                        }
                    }
                }
            }
        }
        videoDurationView.setText(String.format("%02d:%02d", allPicLength / 1000 / 60, allPicLength / 1000 % 60));
    }

    public void setFullTool(FrameLayout fullTool) {
        this.mFullTool = fullTool;
    }
}
