/*
 * Shows the picked images as thumbnails in PickImageActivity's horizontal strip. Each row loads
 * its item's path with Glide, center-cropped, and shows a lock drawable if loading fails. Its
 * close icon is tagged with the item, and a tap hands that item to the activity's removeImage,
 * which updates the list and this adapter.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualano.videoeffect.magicfx.R;

import org.galmerix.lib.service.BMImageMediaItem;

public class SelectPhotoAdapter extends BaseRecyclerViewAdapter<BMImageMediaItem, SelectPhotoAdapter.SelectedPhotoHolder> {

    PickImageActivity imagePickerActivity;

    public SelectPhotoAdapter(PickImageActivity context) {
        super(context);
        imagePickerActivity = context;
    }

    @Override
    public void onBindView(SelectedPhotoHolder holder, int pos) {

        BMImageMediaItem bmImageMediaItem = getItem(pos);

        Glide.with(imagePickerActivity).load(bmImageMediaItem.getPath().toString()).dontAnimate().centerCrop().error(R.drawable.ic_sticker_lock).into(holder.selected_photo);

        // The tag carries the bound item, so the holder's single listener always removes the item
        // the row shows now, even after the row is recycled.
        holder.iv_close.setTag(bmImageMediaItem);

    }

    @Override
    public SelectedPhotoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SelectedPhotoHolder(LayoutInflater.from(getContext()).inflate(R.layout.adapter_selected_photo_thumbnail, viewGroup, false));
    }

    class SelectedPhotoHolder extends RecyclerView.ViewHolder {

        ImageView selected_photo,iv_close;

        public SelectedPhotoHolder(final View itemView) {
            super(itemView);
            selected_photo = (ImageView) itemView.findViewById(R.id.selected_photo);
            iv_close = (ImageView) itemView.findViewById(R.id.iv_close);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imagePickerActivity.removeImage((BMImageMediaItem) view.getTag());
                }
            });

        }
    }
}
