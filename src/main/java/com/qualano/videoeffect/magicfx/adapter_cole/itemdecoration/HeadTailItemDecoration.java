/*
 * Computes per-item spacing for a RecyclerView so that the first item gets a leading margin, the
 * last a trailing margin and every other item a gap before it. The offset is applied to the top
 * and bottom edges when the layout manager is a vertical LinearLayoutManager, and to the left and
 * right edges for every other layout manager.
 */
package com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a linear list, in px: head before the first item, tail after the last, gap between
 * neighbours; along the list's orientation.
 */
public class HeadTailItemDecoration extends RecyclerView.ItemDecoration {

    private final int head;
    private final int tail;
    private final int gap;

    public HeadTailItemDecoration(int head, int tail, int gap) {
        this.head = head;
        this.tail = tail;
        this.gap = gap;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being animated out, gets no offsets set
        // here.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Worked example with head 16, tail 24, gap 8 and three items: item 0 gets 16 before and 0
        // after, item 1 gets 8 and 0, and item 2 gets 8 and 24. A lone item gets head before and
        // tail after.
        int start = position == 0 ? head : gap;
        int end = position == state.getItemCount() - 1 ? tail : 0;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        boolean vertical = lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.VERTICAL;
        if (vertical) {
            outRect.set(0, start, 0, end);
        } else {
            outRect.set(start, 0, end, 0);
        }
    }
}
