/*
 * Binds a list of videos to grid cells that show a thumbnail and the formatted duration, and
 * forwards a tap on the image to OnItemClickListener with that video. The thumbnail is resolved at
 * bind time and stored on the MediaBean once an existing file is found, so later binds skip the
 * lookup.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.module_cole.MediaBean;
import com.qualano.videoeffect.magicfx.util_cdi.MediaUtil;

import java.io.File;
import java.util.List;

public class GalleryVideoAdapter extends RecyclerView.Adapter<GalleryVideoAdapter.VideoViewHolder> {

    private Context mContext;
    private List<MediaBean> mVideoBeans;
    /**
     * Public and read when the click happens, so a listener set after binding still receives
     * clicks.
     */
    public OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(MediaBean videoBean);
    }

    public GalleryVideoAdapter(Context context, List<MediaBean> mImageBeans) {
        mContext = context;
        // The caller's list is kept by reference, so changes made to it show after a notify.
        mVideoBeans = mImageBeans;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.plus_layout_gallery_video_item, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        final MediaBean videoBean = mVideoBeans.get(position);
        Uri thumbnailUri = videoBean.getThumbnailUri();
        // Lookup order: the stored thumbnail, then a thumbnail found by video id, then the video
        // URI itself; e.g. with neither thumbnail available, Glide loads getSrcUri.
        if (thumbnailUri == null) {
            thumbnailUri = MediaUtil.getVideoThumbnailUri(mContext, videoBean.getId());
            if (thumbnailUri == null) {
                thumbnailUri = videoBean.getSrcUri();
            } else {
                // Only a thumbnail whose file exists is stored; otherwise the source URI is used
                // and the lookup runs again on the next bind.
                File thumbnailFile = new File(thumbnailUri.getPath());
                if (thumbnailFile.exists()) {
                    videoBean.setThumbnailUri(thumbnailUri);
                } else {
                    thumbnailUri = videoBean.getSrcUri();
                }
            }
        }
        Glide.with(mContext).load(thumbnailUri).into(holder.mImageView);
        holder.mTextView.setText(MediaUtil.durationToString(videoBean.getDuration()));
        // The listener is set again on each bind so the closure holds the video now bound to this
        // holder.
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(videoBean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideoBeans.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        TextView mTextView;

        VideoViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.imageView);
            mTextView = itemView.findViewById(R.id.textView);
        }
    }
}
