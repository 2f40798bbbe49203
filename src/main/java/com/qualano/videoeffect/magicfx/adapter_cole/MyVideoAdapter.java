/*
 * Lists videos from a list the caller supplies, showing each video's name and an image Glide loads
 * from its path. A tap reports the video's path to a Listener. The adapter keeps the caller's list
 * reference rather than a copy, so changes made through that list show up after the usual notify
 * calls.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualano.videoeffect.magicfx.R;

import java.util.List;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.MyVideoHolder> {
    private Context mContext;
    /**
     * May be null. getItemCount then reports zero, so no row is bound.
     */
    public List<MyVideo> myVideos;

    public MyVideoAdapter(Context context, List<MyVideo> myVideos) {
        this.mContext = context;
        this.myVideos = myVideos;

    }

    @Override
    public MyVideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_my_video_item, parent, false);
        return new MyVideoHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyVideoHolder holder, int position) {
        MyVideo res = myVideos.get(position);
        if (res != null) {
            holder.name.setText(res.getName());
            // The path passed to the listener on a tap is also the image source given to Glide.
            Glide.with(mContext).load(res.getPath()).into(holder.album);
        }
    }

    @Override
    public int getItemCount() {
        if(myVideos!=null){
            return myVideos.size();
        }
        return 0;
    }

    class MyVideoHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView album;

        public MyVideoHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textView);
            album = itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set the tap does nothing, and null entries are skipped.
                    if(listener!=null){
                        MyVideo video = myVideos.get(getAdapterPosition());
                        if (video != null) {
                            listener.click(video.getPath());
                        }
                    }
                }
            });
        }
    }

    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void click(String path);
    }


    /**
     * Mutable holder that callers fill through setters. path serves both as the image source and
     * as the value given to Listener.click.
     */
    public static class MyVideo{
        private String name;
        private String path;
        private int duration;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
