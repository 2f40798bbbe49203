package com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration;

import android.content.Context;

/**
 * A divider between the rows of a vertical list; the caller sets its drawable.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
