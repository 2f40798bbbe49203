/*
 * Single callback that receives a clicked view together with its list position.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.view.View;

public interface OnImageClickListener {

    void onClick(View v, int position);
}
