package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T. updateItems copies the caller's list, so later changes to
 * that list show only after the next updateItems.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context context;
    private List<T> items = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public T getItem(int position) {
        return this.items.get(position);
    }

    public void updateItems(List<T> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public abstract void onBindView(VH holder, int position);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindView(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
