/*
 * Same adapter shape as MainOpAdapter but built on its own OpEntity. Binding sets each constant's
 * icon as the background and its name as the label, and a tap passes the constant to
 * MainOpClickListener. Items keep the one-sixth screen width, and with eight constants the row is
 * wider than the screen.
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

/**
 * Same toolbar as MainOpAdapter but with its own eight-entry OpEntity, including TIME and STICKER.
 */
public class MainOpAdapter2 extends RecyclerView.Adapter<MainOpAdapter2.MainOpHolder> {
    public OpEntity[] ops;
    public Context mContext;

    public MainOpAdapter2(Context context) {
        // Declaration order gives the positions: position 4 is TIME and position 7 is STICKER.
        ops = OpEntity.values();
        this.mContext = context;
    }

    @Override
    public MainOpHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent gives the item layout params, which the holder then edits to
        // set the width.
        View view = LayoutInflater.from(mContext).inflate(R.layout.plus_adapter_main_op_item, parent, false);
        return new MainOpHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MainOpHolder holder, int position) {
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

            // With eight items at one sixth each, e.g. 180 pixels of a 1080 screen, the row needs
            // 1440 pixels. The last two items therefore start past the screen width.
            layoutParams.width = BMScreenInfoUtil.screenWidth(mContext) / 6;
            itemView.setLayoutParams(layoutParams);

            opIcon = itemView.findViewById(R.id.main_op_item_icon);
            opName = itemView.findViewById(R.id.main_op_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Log.i("uu---","MainOpAdapter2--"+position);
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


    /**
     * Takes this class's OpEntity, which is a different type from MainOpAdapter.OpEntity even
     * where the constant names match.
     */
    public interface MainOpClickListener {
        void onMainOpItemClick(OpEntity opEntity);
    }

    /**
     * Each constant pairs an icon resource with a name string. MUSIC comes after EDIT, then STICKER.
     */
    public enum OpEntity {
        MAGIC(R.mipmap.magic_icon, R.string.plus_main_op_magic),
        FINGER(R.mipmap.finger_icon, R.string.plus_main_op_finger),
        EFFECT(R.mipmap.effect_icon, R.string.plus_main_op_effect),
        FILTER(R.mipmap.filter_icon, R.string.plus_main_op_filter),
        TIME(R.mipmap.time_icon, R.string.plus_main_op_time),
        EDIT(R.mipmap.edit_icon, R.string.plus_main_op_edit),
        MUSIC(R.mipmap.music_icon, R.string.plus_main_op_music),
        STICKER(R.mipmap.sticker_icon, R.string.plus_main_op_sticker),
        ;
        /**
         * Package-private, so binding reads both ids directly.
         */
        int resId;
        int nameId;

        OpEntity(int resId, int nameId) {
            this.resId = resId;
            this.nameId = nameId;
        }
    }

}
