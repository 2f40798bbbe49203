/*
 * Keeps the items behind a grid adapter from a pull-to-load RecyclerView library and pairs each
 * edit with a RecyclerView notification. insert, delete and update edit the list here, while clear
 * and swapPositions hand it to the base class. update replaces an existing position and falls back
 * to insert past the end. The nested holder makes its card square so four fit across the screen.
 */
package com.cynefen.slideshow.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.qualano.videoeffect.magicfx.R;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public abstract class BaseLibraryAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<VH> {
    /**
     * Owned by this adapter; getAdapterItemCount reports its size, so the base class counts data
     * items from it.
     */
    private final List<T> mResList = new ArrayList<>();

    @Override
    public int getAdapterItemCount() {
        return mResList.size();
    }

    public void insert(T t, int pos) {
        insert(mResList, t, pos);
        // The base insert already notifies the inserted item; an insert where getStart() plus pos
        // is at most 1 also gets a full refresh.
        if (getStart() + pos <= 1) {
            notifyDataSetChanged();
        }
    }

    public void delete(int pos) {
        // ArrayList.remove throws IndexOutOfBoundsException for a position outside 0..size-1, so
        // callers must pass a shown position.
        mResList.remove(pos);
        notifyItemRemoved(pos);
    }

    public void update(int pos, T t) {
        // A position at or past the end becomes an insert; for example, with 3 items, update(3, t)
        // goes to insert(t, 3) and appends.
        if (mResList.size() > pos) {
            mResList.set(pos, t);
            notifyItemChanged(pos);
        } else {
            insert(t, pos);
        }
    }

    public void clear() {
        clear(mResList);
    }

    public void swapPositions(int position1, int position2) {
        swapPositions(mResList, position1, position2);
    }

    public T getAdapterItem(int pos) {
        // Out-of-range or negative positions give null rather than throwing, so callers must check
        // the result.
        if (mResList.size() > pos && pos >= 0) {
            return mResList.get(pos);
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImage;

        public ViewHolder(View itemView, boolean isLoadItem) {
            super(itemView);
            // Holders built with isLoadItem false skip these lookups and keep itemImage null,
            // which binding code can test to skip them.
            if (isLoadItem) {
                itemImage = itemView.findViewById(R.id.item_icon);
                View card = itemView.findViewById(R.id.card);
                if (null != card) {
                    // Square card side = (screenWidth - padding * 4 * 2) / 4, one of the grid's
                    // four columns. For example, 1080px with 10px padding gives (1080 - 80) / 4 =
                    // 250px.
                    int width = (int) ((BMScreenInfoUtil.screenWidth(itemView.getContext()) - (itemView.getResources().getDimension(R.dimen.adapter_gif_item_padding) * 4) * 2) / 4);
                    ViewGroup.LayoutParams layoutParams = card.getLayoutParams();
                    layoutParams.height = width;
                    layoutParams.width = width;
                }
            }
        }
    }

}
