/*
 * Offers a blur option followed by one swatch per BMSysColors entry, with at most one item
 * selected. Binding uses currentPosition to restore the highlight on recycled rows. A click clears
 * the old highlight through currentHolder, sets the new one, and reports either blur or the chosen
 * color to the Listener.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.widget_cdio.PlusColorDrawable;
import com.qualano.videoeffect.magicfx.widget_cdio.RoundImageView;

import org.galmerix.lib.color.BMSysColors;

public class VideoBackgroundAdapter extends RecyclerView.Adapter<VideoBackgroundAdapter.BackgroundHolder> {
    /**
     * -1 means nothing is selected. Position 0 is blur, and position n maps to color index n-1.
     */
    public int currentPosition = -1;
    public BackgroundHolder currentHolder;

    @NonNull
    @Override
    public BackgroundHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BackgroundHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plus_adapter_item_video_background, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundHolder holder, int position) {
        // Example: position 3 shows BMSysColors.getColor(2).
        if (position == 0) {
            holder.roundImageView.setImageResource(R.mipmap.video_background_blur);
        } else {
            holder.roundImageView.setImageDrawable(new PlusColorDrawable(holder.itemView.getContext(), BMSysColors.getColor(position - 1)));
        }
        // Cleared first because a recycled holder may still carry another position's highlight.
        holder.roundImageView.setSelected(false);
        if(position == currentPosition){
            holder.roundImageView.setSelected(true);
            currentHolder = holder;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for blur ahead of the colors.
        return BMSysColors.length + 1;
    }

    class BackgroundHolder extends RecyclerView.ViewHolder {
        RoundImageView roundImageView;

        public BackgroundHolder(@NonNull View itemView) {
            super(itemView);
            roundImageView = itemView.findViewById(R.id.background_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (currentHolder != null) {
                        // The previous highlight is cleared through the stored holder rather than
                        // by a rebind.
                        currentHolder.roundImageView.setSelected(false);
                    }
                    currentHolder = BackgroundHolder.this;
                    currentHolder.roundImageView.setSelected(true);
                    currentPosition = pos;

                    if (pos == 0) {
                        if (listener != null) {
                            listener.blur();
                        }
                    } else {
                        if (listener != null) {
                            listener.color(BMSysColors.getColor(pos - 1));
                        }
                    }
                }
            });
        }
    }

    public Listener listener;

    public interface Listener {
        void blur();

        void color(int color);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
