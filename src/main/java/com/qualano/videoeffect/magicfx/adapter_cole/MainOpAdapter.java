/*
 * Shows the six OpEntity constants as a fixed row of icon-and-label items in declaration order and
 * reports the tapped constant to MainOpClickListener. The holder constructor sets each item's
 * width to one sixth of the screen width, so the six items together span the screen.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualano.videoeffect.magicfx.R;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;

public class MainOpAdapter extends RecyclerView.Adapter<MainOpAdapter.MainOpHolder> {
    public OpEntity[] ops;
    public Context mContext;

    public MainOpAdapter(Context context) {
        // values() returns the constants in declaration order, so position 0 is MAGIC and position
        // 5 is EDIT.
        ops = OpEntity.values();
        this.mContext = context;
    }

    @Override
    public MainOpHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent gives the item layout params, and the holder constructor relies
        // on them when it rewrites the width.
        View view = LayoutInflater.from(mContext).inflate(R.layout.plus_adapter_main_op_item, parent, false);
        return new MainOpHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainOpHolder holder, int position) {
        // The icon is set as the view's background, so opIcon can be any View.
        holder.opIcon.setBackgroundResource(ops[position].resId);
        holder.opName.setText(ops[position].nameId);
    }

    @Override
    public int getItemCount() {
        return ops.length;
    }

    class MainOpHolder extends RecyclerView.ViewHolder {


        View opIcon;
        TextView opName;

        public MainOpHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

            // Integer division: a width of 1080 pixels gives 180 per item, and any remainder
            // pixels are dropped.
            layoutParams.width = BMScreenInfoUtil.screenWidth(mContext) / 6;
            itemView.setLayoutParams(layoutParams);

            opIcon = itemView.findViewById(R.id.main_op_item_icon);
            opName = itemView.findViewById(R.id.main_op_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Log.i("uu---","MainOpAdapter--"+position);
                    // With no listener registered, taps are ignored.
                    if (mainOpClickListener != null) {
                        mainOpClickListener.onMainOpItemClick(ops[position]);
                    }
                }
            });
        }
    }

    public MainOpClickListener mainOpClickListener;

    public void setMainOpClickListener(MainOpClickListener mainOpClickListener) {
        this.mainOpClickListener = mainOpClickListener;
    }


    public interface MainOpClickListener {
        void onMainOpItemClick(OpEntity opEntity);
    }

    public enum OpEntity {
        /**
         * Each constant pairs an icon drawable with a label string, and the declaration order here
         * is the order on screen.
         */
        MAGIC(R.mipmap.magic_icon, R.string.plus_main_op_magic),
        FINGER(R.mipmap.finger_icon, R.string.plus_main_op_finger),
        EFFECT(R.mipmap.effect_icon, R.string.plus_main_op_effect),
        FILTER(R.mipmap.filter_icon, R.string.plus_main_op_filter),
        MUSIC(R.mipmap.music_icon, R.string.plus_main_op_music),
        EDIT(R.mipmap.edit_icon, R.string.plus_main_op_edit),
        ;
        /**
         * Package-private, so onBindViewHolder reads both ids directly.
         */
        int resId;
        int nameId;

        OpEntity(int resId, int nameId) {
            this.resId = resId;
            this.nameId = nameId;
        }
    }

}
