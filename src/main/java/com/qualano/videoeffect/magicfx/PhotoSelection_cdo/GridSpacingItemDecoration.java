/*
 * Gives grid cells offsets so that the gap between columns is equal, by splitting the spacing
 * across each cell's left and right sides based on its column. With includeEdge the outer edges
 * and every bottom also get the full spacing.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean includeEdge;
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % this.spanCount;
        if (this.includeEdge) {
            // With edges, for example with 3 columns and spacing 12, columns 0, 1 and 2 get left
            // 12, 8, 4 and right 4, 8, 12; the first row also gets a top margin.
            outRect.left = this.spacing - ((this.spacing * column) / this.spanCount);
            outRect.right = ((column + 1) * this.spacing) / this.spanCount;
            if (position < this.spanCount) {
                outRect.top = this.spacing;
            }
            outRect.bottom = this.spacing;
            return;
        }
        // Without edges, with 3 columns and spacing 12, the left and right offsets are 0/8, 4/4
        // and 8/0, so each inner gap adds up to 12 and the outer sides stay flush.
        outRect.left = (this.spacing * column) / this.spanCount;
        outRect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
        // The first row gets no top offset, so spacing appears only between rows.
        if (position >= this.spanCount) {
            outRect.top = this.spacing;
        }
    }
}
