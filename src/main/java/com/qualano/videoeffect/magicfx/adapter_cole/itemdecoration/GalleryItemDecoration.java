package com.qualano.videoeffect.magicfx.adapter_cole.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid: half the space on every side of each cell, so neighbouring cells are
 * space apart.
 */
public class GalleryItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public GalleryItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
