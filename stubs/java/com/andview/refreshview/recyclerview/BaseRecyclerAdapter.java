// Stands in for XRefreshView's (com.andview.refreshview, not served here) BaseRecyclerAdapter: an adapter whose
// subclasses work on their own item positions, with an optional load-more footer after the items.
package com.andview.refreshview.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** View type of the footer; subclasses' own view types stay below it. */
    public static final int VIEW_TYPE_FOOTER = Integer.MAX_VALUE - 1;

    private View customLoadMoreView;

    /** The holder for the footer view. */
    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    /** Positions before the first item; this stand-in has no header view, so items start at 0. */
    public int getStart() {
        return 0;
    }

    private boolean isFooter(int position) {
        return customLoadMoreView != null && position >= getStart() + getAdapterItemCount();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            if (customLoadMoreView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customLoadMoreView.getParent()).removeView(customLoadMoreView);
            }
            return getViewHolder(customLoadMoreView);
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!isFooter(position)) {
            onBindViewHolder(holder, position - getStart(), true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return VIEW_TYPE_FOOTER;
        }
        return getAdapterItemViewType(position - getStart());
    }

    @Override
    public int getItemCount() {
        return getStart() + getAdapterItemCount() + (customLoadMoreView != null ? 1 : 0);
    }

    public void setCustomLoadMoreView(View footerView) {
        customLoadMoreView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return customLoadMoreView;
    }

    public <T> void insert(List<T> list, T object, int position) {
        list.add(position, object);
        notifyItemInserted(position + getStart());
    }

    public void clear(List<?> list) {
        list.clear();
        notifyDataSetChanged();
    }

    public void swapPositions(List<?> list, int fromPosition, int toPosition) {
        if (fromPosition < list.size() && toPosition < list.size()) {
            Collections.swap(list, fromPosition, toPosition);
            notifyItemMoved(fromPosition + getStart(), toPosition + getStart());
        }
    }
}
