package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualano.videoeffect.magicfx.R;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;

/**
 * Grid of one folder's images. The selection is kept here in the order of the taps and mirrored
 * into PickImageActivity's strip: addSelected and removeSelectedPosition tell the activity, while
 * removeSelectedImage and removeAllSelectedSingleClick are called by the activity and only update
 * this adapter.
 */
public class ImagePickerAdapter extends BaseRecyclerViewAdapter<BMImageMediaItem, ImagePickerAdapter.ImageViewHolder> {

    private OnImageClickListener itemClickListener;
    private ArrayList<BMImageMediaItem> selectedImages = new ArrayList<>();

    public ImagePickerAdapter(Context context, List<BMImageMediaItem> images, OnImageClickListener itemClickListener) {
        super(context);
        this.itemClickListener = itemClickListener;
        updateItems(images);
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public View selectedCover;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.selectedCover = itemView.findViewById(R.id.iv_selected);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.imagepicker_item_image, parent, false));
    }

    @Override
    public void onBindView(final ImageViewHolder holder, int position) {
        BMImageMediaItem image = getItem(position);

        Glide.with(getContext())
                .load(image.getPath())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.image);

        holder.selectedCover.setVisibility(isSelected(image) ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Selection is matched by path, as GalleryPickerFragment does, so it survives a reload that
     * builds new items for the same files.
     */
    private boolean isSelected(BMImageMediaItem image) {
        for (BMImageMediaItem selected : this.selectedImages) {
            if (selected.getPath().equals(image.getPath())) {
                return true;
            }
        }
        return false;
    }

    public void setData(List<BMImageMediaItem> images) {
        updateItems(images);
    }

    public ArrayList<BMImageMediaItem> getSelectedImages() {
        return this.selectedImages;
    }

    public void addSelected(BMImageMediaItem image) {
        this.selectedImages.add(image);
        notifyDataSetChanged();
        if (getContext() instanceof PickImageActivity) {
            ((PickImageActivity) getContext()).addImage(image);
        }
    }

    /**
     * selectedPosition is the index in the selection, which is also the index in the activity's
     * strip, since both lists grow and shrink together.
     */
    public void removeSelectedPosition(int selectedPosition, int position) {
        this.selectedImages.remove(selectedPosition);
        notifyItemChanged(position);
        if (getContext() instanceof PickImageActivity) {
            ((PickImageActivity) getContext()).removeImage(selectedPosition);
        }
    }

    public void removeSelectedImage(BMImageMediaItem image) {
        this.selectedImages.remove(image);
        notifyDataSetChanged();
    }

    public void removeAllSelectedSingleClick() {
        this.selectedImages.clear();
        notifyDataSetChanged();
    }
}
