/*
 * Shows a bottom sheet where the user picks a start and end second of an audio track on a range
 * seek bar, then hands the choice to the host activity. The arguments give the track length in
 * milliseconds and a gap in seconds. onCreateView reads them before setCrystalSeekbarListeners
 * configures the bar, so the bar's bounds depend on that order. Releasing a thumb updates the
 * start and end labels and reports the new start second to AddMusicActivity. The trim button sends
 * both seconds, and the close button asks the activity to release the audio. Activity calls happen
 * only when the host is an AddMusicActivity.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.addmusic_col.AddMusicActivity;

import java.text.DecimalFormat;

public class AudioCutBottomFragment extends BottomSheetDialogFragment {

    @BindView(R.id.tv_audio_end)
    TextView audioEndTextView;

    @BindView(R.id.bt_close)
    Button cancelButton;

    @BindView(R.id.rangeSeekbar)
    CrystalRangeSeekbar crystalRangeSeekbar;

    @BindView(R.id.tv_cut_end)
    TextView cutEndTextView;

    @BindView(R.id.tv_cut_start)
    TextView cutStartTextView;

    /**
     * Track length in milliseconds, as read from the "duration" argument.
     */
    private int duration;
    /**
     * Gap in seconds; it sets both the smallest allowed span and the initial end of the selection.
     */
    private int fixedGap;

    @BindView(R.id.bt_trim)
    Button useButton;

    public AudioCutBottomFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_cut_bottom, container, false);
        ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 for a missing key, so without arguments the bar would span zero
        // seconds.
        this.duration = bundle.getInt("duration");
        this.fixedGap = bundle.getInt("fixGap");

        setCrystalSeekbarListeners();

        return view;
    }

    public void setCrystalSeekbarListeners() {

        // Integer division truncates to whole seconds, e.g. 65,432 ms becomes 65.
        int audioDuration = this.duration / 1000;

        this.crystalRangeSeekbar.setGap((float) this.fixedGap);
        this.crystalRangeSeekbar.setMaxValue((float)audioDuration);
        this.crystalRangeSeekbar.setMinValue(0);
        this.crystalRangeSeekbar.setMinStartValue(0);
        // The initial selection runs from second 0 to second fixedGap.
        this.crystalRangeSeekbar.setMaxStartValue((float) this.fixedGap);
        // Commits the bounds and start values set above to the widget.
        this.crystalRangeSeekbar.apply();

        this.audioEndTextView.setText(makeTimeFormatFromSeconds(audioDuration));
        this.cutEndTextView.setText(makeTimeFormatFromSeconds(fixedGap));


        crystalRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                Log.d("CHANGE: ", "valueChanged" + minValue + " " + maxValue);

            }
        });

        // Fires when a thumb is released. Only the start second goes to the activity here; the end
        // is sent later by the trim button.
        crystalRangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                Log.d("CHANGE: ", "finalValue" + minValue + " " + maxValue);


                cutStartTextView.setText(makeTimeFormatFromSeconds(minValue.intValue()));
                cutEndTextView.setText(makeTimeFormatFromSeconds(maxValue.intValue()));

                if (getActivity() instanceof AddMusicActivity) {
                    ((AddMusicActivity) getActivity()).changedAudioStartTime(minValue.intValue());
                }
            }
        });

    }

    /**
     * Formats whole seconds as mm:ss below 3599 and as hh:mm:ss otherwise, e.g. 125 gives "02:05"
     * and 3725 gives "01:02:05"; 3599 itself takes the long branch and gives "00:59:59".
     */
    public String makeTimeFormatFromSeconds(int seconds) {

        DecimalFormat decimalFormat = new DecimalFormat("00");
        String finalTime = "";

        if (seconds < 3599) {
            finalTime = decimalFormat.format(seconds / 60 + Integer.parseInt("0")) + ":"
                    + decimalFormat.format((seconds % 60 + Integer.parseInt("0")));

        } else {
            // Despite the name, this holds total minutes (3725 s gives 62), which are split into
            // hours and minutes below.
            int hours = seconds / 60 + Integer.parseInt("0");
            seconds = seconds % 60 + Integer.parseInt("0");

            finalTime = decimalFormat.format(hours / 60 + Integer.parseInt("0")) + ":"
                    + decimalFormat.format((hours % 60 + Integer.parseInt("0"))) + ":"
                    + decimalFormat.format(seconds);
        }

        return finalTime;
    }

    /**
     * Lets the activity release its audio before the sheet closes.
     */
    @OnClick({R.id.bt_close})
    public void onClickCancelButton() {
        if (getActivity() instanceof AddMusicActivity) {
            ((AddMusicActivity) getActivity()).audioRelease();
        }

        dismiss();
    }

    /**
     * Sends the selected start and end, in whole seconds, to the activity and then closes the
     * sheet.
     */
    @OnClick({R.id.bt_trim})
    public void onClickUseButton() {

        Log.i("dd--","start time--"+crystalRangeSeekbar.getSelectedMinValue().intValue());
        Log.i("dd--","end time--"+crystalRangeSeekbar.getSelectedMaxValue().intValue());

        

        if (getActivity() instanceof AddMusicActivity) {
            ((AddMusicActivity) getActivity()).audioSelected(crystalRangeSeekbar.getSelectedMinValue().intValue(), crystalRangeSeekbar.getSelectedMaxValue().intValue());
        }

        dismiss();
    }
}
