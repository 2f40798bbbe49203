/*
 * Connects the AudioCutBottomFragment fields to the views in its inflated layout and routes its
 * two button clicks to the fragment's handlers. The constructor does all the lookups and keeps the
 * two button views so their listeners can be removed later. unbind undoes this once: it nulls the
 * fragment's view fields and detaches the click listeners.
 */
package com.qualano.videoeffect.magicfx.addmusic_col.Fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.qualano.videoeffect.magicfx.R;

public class AudioCutBottomFragment_ViewBinding implements Unbinder {
    private AudioCutBottomFragment target;
    /**
     * Kept only so unbind can detach the click listener from the close button.
     */
    private View view7f090078;
    /**
     * Kept only so unbind can detach the click listener from the trim button.
     */
    private View view7f090079;

    /**
     * Each required lookup throws if its id is absent from the source view or has the wrong type,
     * so a layout change surfaces here.
     */
    public AudioCutBottomFragment_ViewBinding(final AudioCutBottomFragment target, View source) {
        this.target = target;

        target.audioEndTextView = Utils.findRequiredViewAsType(source, R.id.tv_audio_end, "field 'audioEndTextView'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.bt_close, "field 'cancelButton' and method 'onClickCancelButton'");
        target.cancelButton = Utils.castView(view, R.id.bt_close, "field 'cancelButton'", Button.class);
        this.view7f090078 = view;
        // The debouncing listener drops a click that arrives too soon after the previous one, so a
        // double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onClickCancelButton();
            }
        });
        target.crystalRangeSeekbar = Utils.findRequiredViewAsType(source, R.id.rangeSeekbar, "field 'crystalRangeSeekbar'", CrystalRangeSeekbar.class);
        target.cutEndTextView = Utils.findRequiredViewAsType(source, R.id.tv_cut_end, "field 'cutEndTextView'", TextView.class);
        target.cutStartTextView = Utils.findRequiredViewAsType(source, R.id.tv_cut_start, "field 'cutStartTextView'", TextView.class);
        View view2 = Utils.findRequiredView(source, R.id.bt_trim, "field 'useButton' and method 'onClickUseButton'");
        target.useButton = Utils.castView(view2, R.id.bt_trim, "field 'useButton'", Button.class);
        this.view7f090079 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onClickUseButton();
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // Reading target into a local first lets the null check double as a guard against a second
        // unbind.
        AudioCutBottomFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the rest means any later unbind call throws instead of touching
        // views that are already cleared.
        this.target = null;

        target.audioEndTextView = null;
        target.cancelButton = null;
        target.crystalRangeSeekbar = null;
        target.cutEndTextView = null;
        target.cutStartTextView = null;
        target.useButton = null;

        this.view7f090078.setOnClickListener(null);
        this.view7f090078 = null;
        this.view7f090079.setOnClickListener(null);
        this.view7f090079 = null;
    }
}
