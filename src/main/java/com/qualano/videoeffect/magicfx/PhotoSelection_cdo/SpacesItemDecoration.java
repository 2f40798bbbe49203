/*
 * Adds a fixed gap after each item except the last: below it in mode 0, and to its right in mode
 * 1.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space, mode;

    public SpacesItemDecoration(int space, int mode) {
        // Any other mode returns early and leaves space at 0, so no gap is added.
        if (mode != 1 && mode != 0) {
            new RuntimeException("mode have to  TYPE_VERTICAL or TYPE_VERTICAL");
            return;
        }
        this.space = space;
        this.mode = mode;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter position gets no offset, so the strip ends flush.
        if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {

            if (mode == 0) {
                rect.bottom = space;
            } else {
                rect.right = space;
            }

        }
    }
}
