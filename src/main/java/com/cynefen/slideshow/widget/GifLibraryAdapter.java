/*
 * Binds downloaded GIFs into grid cells, each showing a still thumbnail and, in manage mode, a
 * delete badge. Positions below Constants.ASSET_GIF_COUNT never show the badge. File type 1 loads
 * from a file path and any other type from the app's assets, both through Glide as a bitmap.
 */
package com.cynefen.slideshow.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cynefen.slideshow.content.Constants;
import com.cynefen.slideshow.sticker.GifRes;
import com.qualano.videoeffect.magicfx.R;

public class GifLibraryAdapter extends BaseLibraryAdapter<GifRes, GifLibraryAdapter.ViewHolder> {
    /**
     * Toggled by swapManageMode; it decides badge visibility for positions at or past the asset
     * count.
     */
    private boolean mManageMode;

    class ViewHolder extends BaseLibraryAdapter.ViewHolder {
        View itemDelete;

        ViewHolder(View itemView, boolean isLoadItem) {
            super(itemView, isLoadItem);
            if (isLoadItem) {
                itemDelete = itemView.findViewById(R.id.item_delete);
            }
        }
    }

    @Override
    public GifLibraryAdapter.ViewHolder getViewHolder(View v) {
        // Holders made here pass false, so their image and delete views stay null, and
        // onBindViewHolder skips them through its null image check.
        return new ViewHolder(v, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = View.inflate(parent.getContext(), R.layout.adapter_gif_download_item, null);
        return new ViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(GifLibraryAdapter.ViewHolder holder, int position, boolean isItem) {
        ImageView imageView = holder.itemImage;
        if (null != imageView && position >= 0) {
            // Positions below the count hide the badge even in manage mode.
            if (position < Constants.ASSET_GIF_COUNT) {
                holder.itemDelete.setVisibility(View.GONE);
            } else {
                holder.itemDelete.setVisibility(mManageMode ? View.VISIBLE : View.GONE);
            }
            GifRes res;
            String url;
            if (getAdapterItemCount() > position && null != (res = getAdapterItem(position))) {
                url = res.getFileType() == 1 ? ("file://" + res.getFilePath()) : ("file:///android_asset/" + res.getFilePath());
                Glide.with(holder.itemView.getContext()).asBitmap().load(url).into(imageView);
            }
        }
    }

    public boolean swapManageMode() {
        mManageMode = !mManageMode;
        // Rebinds every item so all badges follow the new mode.
        notifyDataSetChanged();
        return mManageMode;
    }
}
