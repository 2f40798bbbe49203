/*
 * Shows the fixed set of aspect ratios from Scale as selectable icons with labels and reports each
 * choice to a Listener. Positions match Scale ordinals because data is Scale.values().
 * currentPosition restores the highlight on rebind, and currentHolder lets a click change
 * highlights directly. The first entry, ORIGINAL, is never left highlighted, and tapping the ratio
 * that is already selected asks the listener to show the background view instead of reapplying it.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;

public class VideoScaleAdapter extends RecyclerView.Adapter<VideoScaleAdapter.ScaleHolder> {

    private Context mContext;

    /**
     * -1 means no ratio is highlighted, which is also the state after ORIGINAL is picked.
     */
    public int currentPosition = -1;
    public ScaleHolder currentHolder;

    public VideoScaleAdapter(Context context) {
        mContext = context;
    }

    /**
     * Each constant pairs an icon resource with a label string resource; the declaration order
     * sets the list order.
     */
    public enum Scale {
        ORIGINAL(R.mipmap.scale_original, R.string.original),
        SCALE_1_1(R.drawable.plus_video_scale_1_1, R.string.scale_1_1),
        SCALE_1_2(R.drawable.plus_video_scale_1_2, R.string.scale_1_2),
        SCALE_2_1(R.drawable.plus_video_scale_2_1, R.string.scale_2_1),
        SCALE_3_4(R.drawable.plus_video_scale_3_4, R.string.scale_3_4),
        SCALE_3_5(R.drawable.plus_video_scale_3_5, R.string.scale_3_5),
        SCALE_4_3(R.drawable.plus_video_scale_4_3, R.string.scale_4_3),
        SCALE_4_5(R.drawable.plus_video_scale_4_5, R.string.scale_4_5),
        SCALE_5_3(R.drawable.plus_video_scale_5_3, R.string.scale_5_3),
        SCALE_5_4(R.drawable.plus_video_scale_5_4, R.string.scale_5_4),
        SCALE_9_16(R.drawable.plus_video_scale_9_16, R.string.scale_9_16),
        SCALE_16_9(R.drawable.plus_video_scale_16_9, R.string.scale_16_9);

        int resId;

        Scale(int r_id, int name_id) {
            resId = r_id;
            nameId = name_id;
        }

        int nameId;
    }

    /**
     * Read by binding, click handling and getItemCount; its 12 entries fill positions 0 through
     * 11.
     */
    public Scale[] data = Scale.values();

    @NonNull
    @Override
    public ScaleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScaleHolder(LayoutInflater.from(mContext).inflate(R.layout.plus_adapter_item_video_scale, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScaleHolder holder, int position) {
        // The icon is set as the background. Selection flags are reset before being restored for
        // the current position, since holders are reused across positions.
        holder.scaleImg.setBackgroundResource(data[position].resId);
        holder.scaleText.setText(data[position].nameId);
        holder.scaleImg.setSelected(false);
        holder.scaleText.setSelected(false);
        if (currentPosition == position) {
            holder.scaleImg.setSelected(true);
            holder.scaleText.setSelected(true);
            currentHolder = holder;
        }
    }

    @Override
    public int getItemCount() {
        return data.length;
    }

    class ScaleHolder extends RecyclerView.ViewHolder {
        public View scaleImg;
        public TextView scaleText;

        public ScaleHolder(@NonNull View itemView) {
            super(itemView);

            scaleImg = itemView.findViewById(R.id.scale_icon);
            scaleText = itemView.findViewById(R.id.scale_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Position 0 is ORIGINAL: it clears any highlight, resets currentPosition and
                    // reports fitState on every click, even when it was already the active choice.
                    if (pos == 0) {
                        //原始比例
                        if (currentHolder != null) {
                            currentHolder.scaleImg.setSelected(false);
                            currentHolder.scaleText.setSelected(false);
                        }
                        currentPosition = -1;

                        if (listener != null) {
                            listener.fitState(data[pos]);
                        }
                    } else {
                        //其他比例
                        if (currentPosition != pos) {
                            if (currentHolder != null) {
                                currentHolder.scaleImg.setSelected(false);
                                currentHolder.scaleText.setSelected(false);
                            }
                            currentHolder = ScaleHolder.this;
                            currentHolder.scaleImg.setSelected(true);
                            currentHolder.scaleText.setSelected(true);
                            currentPosition = pos;
                            if (listener != null) {
                                listener.fitState(data[pos]);
                            }
                        } else { //当前已选中
                            if (listener != null) {
                                listener.showBackgroundView();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Optional; each callback is skipped while it is null.
     */
    public Listener listener;

    public interface Listener {
        void fitState(Scale scale);

        void showBackgroundView();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
