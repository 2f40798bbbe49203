/*
 * Fills a RecyclerView with one cell per Folder: a Glide thumbnail of the folder's first image,
 * the folder name and its image count. The fragment supplies the context for inflating and
 * loading, and the listener that receives taps. setData must run before the list is laid out,
 * because getItemCount reads the folder list without a null check.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualano.videoeffect.magicfx.R;

import java.util.List;

public class FolderPickerAdapter extends RecyclerView.Adapter<FolderPickerAdapter.FolderViewHolder> {
    public final OnFolderClickListener folderClickListener;
    private GalleryPickerFragment galleryPickerFragment;
    private LayoutInflater inflater;
    private List<Folder> folders;

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView number;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
            this.number = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }

    public FolderPickerAdapter(GalleryPickerFragment galleyPickerFragment, OnFolderClickListener listener) {
        this.galleryPickerFragment = galleyPickerFragment;
        this.folderClickListener = listener;
        inflater = LayoutInflater.from(this.galleryPickerFragment.getActivity());
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(this.inflater.inflate(R.layout.imagepicker_item_folder, parent, false));
    }

    public void onBindViewHolder(FolderViewHolder holder, int position) {

        // Each folder must hold at least one image, since the thumbnail is taken from index 0.
        final Folder folder = folders.get(position);

        // Glide shows the launcher icon while loading and also when the path cannot be loaded.
        Glide.with(galleryPickerFragment.getActivity())
                .load(folder.getImages().get(0).getPath())
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .into(holder.image);

        // The count is the folder's list size as text, so a folder with 12 images shows "12".
        String count = String.valueOf(folders.get(position).getImages().size());

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            holder.name.setText(folder.getFolderName());
            holder.number.setText(count);
        } else {
            holder.name.setText(folder.getFolderName());
            holder.number.setText(count);
        }

        // Only the thumbnail takes taps, not the whole row; a null listener makes the tap do
        // nothing.
        holder.image.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (FolderPickerAdapter.this.folderClickListener != null) {
                    FolderPickerAdapter.this.folderClickListener.onFolderClick(folder);
                }
            }
        });

    }

    /**
     * Replaces the list reference and redraws every row, because no finer change notice is given.
     */
    public void setData(List<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.folders.size();
    }
}
