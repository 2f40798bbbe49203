/*
 * Feeds a RecyclerView a fixed list of thirteen effect entries and keeps one of them selected.
 * MagicBean.loadConfig builds each entry from a config.json under an asset folder. Binding does
 * three things for each row: it loads the entry's icon through Glide with rounded corners, shows
 * the entry's name and hides the progress overlay. A tap passes the entry to the registered
 * MagicOpItemListener and then moves the selected state to that row. onBindViewHolder and the
 * click handler share currentPos and currentHolder, so the selection survives view recycling:
 * binding restores the selection from the position, and clicking rewrites both fields.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.cynefen.videoeditor.material.util.multi.TaskCallback;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.widget_cdio.CircularProgressView;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

public class MagicFingerOpAdapter extends RecyclerView.Adapter<MagicFingerOpAdapter.MagicHolder> {

    /**
     * Filled once in the constructor, in the order of the files array, and its size is what
     * getItemCount reports. A null entry would still take a position; binding leaves that row
     * without an icon or name, and tapping it does nothing.
     */
    public List<MagicBean> magicResList = new ArrayList<>();

    /**
     * Used for Glide requests and for reading the corner radius while binding.
     */
    private Context mContext;

    public MagicFingerOpAdapter(Context context) {
        this.mContext = context;
        // Each path is relative to the asset root and names a folder that holds a config.json. An
        // item's adapter position equals its index here, e.g. files[1] becomes item 1.
        String[] files = {
                "magic/star/",
                "magic/fire/",
                "magic/love/",
                "magic/snow/",
                "magic/rose/",
                "magic/lips/",
                "magic/bubble/",
                "magic/jellyfish/",
                "magic/stardust/",
                "magic/note/",
                "magic/balloon/",
                "magic/heart/",
                "magic/flyheart/"
        };
        MagicBean beanItem = null;
        // Every call uses the same asset base and config file name and changes only the folder.
        // The thirteen calls therefore add thirteen items in array order.
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[0],"config.json");
        magicResList.add(beanItem);
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[1],"config.json");
        magicResList.add(beanItem);
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[2],"config.json");
        magicResList.add(beanItem);
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[3],"config.json");
        magicResList.add(beanItem);

        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[4],"config.json");
        magicResList.add(beanItem);
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[5],"config.json");
        magicResList.add(beanItem);
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[6],"config.json");
        magicResList.add(beanItem);
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[7],"config.json");
        magicResList.add(beanItem);

        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[8],"config.json");
        magicResList.add(beanItem);
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[9],"config.json");
        magicResList.add(beanItem);
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[10],"config.json");
        magicResList.add(beanItem);
        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[11],"config.json");
        magicResList.add(beanItem);

        beanItem = MagicBean.loadConfig(context,"file:///android_asset/",files[12],"config.json");
        magicResList.add(beanItem);

    }

    @Override
    public MagicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the item the RecyclerView's
        // layout params and leaves attaching the view to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plus_adapter_magic_op_item, parent, false);
        return new MagicHolder(view);
    }

    /**
     * Adapter position of the selected item. It stays -1 until the first tap, so no bound row
     * matches and no row starts out selected.
     */
    public int currentPos = -1;
    /**
     * Holder last shown as selected. A tap clears this holder's icon before it marks the new one.
     */
    public MagicHolder currentHolder;

    /**
     * Clears the selected state and then restores it, because holders are reused: a holder that
     * showed item 2 and is rebound to item 7 must not keep the selected look. Any exception is
     * caught and printed, which can leave the row partly bound.
     */
    @Override
    public void onBindViewHolder(@NonNull MagicHolder holder, int position) {
        try {
            holder.iconView.setSelected(false);
            if(currentPos==position){
                holder.iconView.setSelected(true);
                // Rebinding the selected position also refreshes currentHolder, so after scrolling
                // it points at the holder that actually shows that item.
                currentHolder = holder;
            }
            MagicBean res = magicResList.get(position);
            if(res!=null){

                // getDimension returns pixels as a float, and the cast truncates it, e.g. 7.5
                // becomes 7.
                int roundPx = (int) mContext.getResources().getDimension(R.dimen.common_conner);
                RoundedCorners roundedCorners = new RoundedCorners(roundPx);
                // optionalTransform applies rounding only to decoded types that have a matching
                // transformation. The second call covers animated WebP drawables, which the bitmap
                // RoundedCorners does not handle.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .optionalTransform(roundedCorners)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(roundedCorners))
                        .placeholder(R.mipmap.placeholder)
                        .priority(Priority.HIGH);

                Log.i("uii---","res.getIconPath()--"+res.getIconPath());
                Glide.with(mContext)
                        .load(res.getIconPath())
                        .apply(options)
                        .into(holder.iconView);

                holder.nameView.setText(res.getMagicName());

                // Hidden on every bind, so an overlay that a recycled holder was showing does not
                // carry over to its new item.
                holder.progressContainer.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return magicResList.size();
    }

    /**
     * Looks up the item's views once and wires the click. As an inner class, the holder reads the
     * adapter's list, listener and selection fields directly.
     */
    class MagicHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public View progressContainer;
        public CircularProgressView progressView;

        public MagicHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.main_op_item_icon);
            nameView = itemView.findViewById(R.id.main_op_item_name);
            progressContainer = itemView.findViewById(R.id.progressContainer);
            progressView = itemView.findViewById(R.id.progress);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the item's current place in the data, which can
                    // differ from the position it was last bound at.
                    int position = getAdapterPosition();
                    Log.i("uu---","position--"+position);
                    MagicBean res = magicResList.get(getAdapterPosition());

                    if (res != null) {
                        // The listener is told before the selection moves, and only for a non-null
                        // entry.
                        if (opItemListener != null) {
                            opItemListener.onMagicItem(res);
                        }

                        if (currentHolder != null) {
                            currentHolder.iconView.setSelected(false);
                        }
                        // Tapping the already selected item clears and then resets the same icon,
                        // so the item stays selected.
                        currentHolder = MagicHolder.this;
                        currentHolder.iconView.setSelected(true);
                        currentPos = getAdapterPosition();
                    }
                }
            });
        }

        /**
         * Progress sink for this row. start and progress reveal the overlay, and progress also
         * fills the ring with the fraction read so far. down and failed ask the adapter to rebind
         * the row, and that rebind hides the overlay again.
         */
        private TaskCallback callback = new TaskCallback() {
            @Override
            public void progress(int readLength, int sumLength) {
                if (progressContainer.getVisibility() == View.GONE) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
                // Cast to float before dividing, so 512 of 2048 gives 0.25 rather than integer 0.
                progressView.setProgress((float) readLength / sumLength);
            }

            @Override
            public void down() {
                // Rebinding runs onBindViewHolder for this position, which sets the overlay back
                // to GONE.
                notifyItemChanged(getAdapterPosition());
            }

            @Override
            public void failed() {
                notifyItemChanged(getAdapterPosition());
            }

            @Override
            public void start() {
                if (progressContainer.getVisibility() == View.GONE) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }
        };

    }

    public void setOpItemListener(MagicOpItemListener opItemListener) {
        this.opItemListener = opItemListener;
    }

    MagicOpItemListener opItemListener;

    /**
     * Receives the MagicBean of a tapped non-null entry.
     */
    public interface MagicOpItemListener {
        void onMagicItem(MagicBean bean);
    }
}
