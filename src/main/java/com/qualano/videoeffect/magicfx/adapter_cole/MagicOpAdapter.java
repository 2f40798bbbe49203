/*
 * Lists effect resources for a RecyclerView: local resources come first, and online ones are
 * appended when MagicResManager delivers them. Each row shows an icon and a name, and its holder's
 * TaskCallback is handed to MagicStore together with the resource's zip path. A tap on a resType 1
 * entry that is not yet on disk starts a download and stops there. Once the entry is on disk, its
 * config is parsed if prefix or postfix is empty. The entry is then passed to the listener and
 * marked selected, with currentPos and currentHolder kept in step with binding.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.text.TextUtils;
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
import com.bumptech.glide.request.RequestOptions;
import com.cynefen.videoeditor.material.store.magic.MagicStore;
import com.cynefen.videoeditor.material.util.multi.TaskCallback;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.widget_cdio.CircularProgressView;
import com.qualano.videoeffect.magicfx.widget_cdio.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicResManager;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

public class MagicOpAdapter extends RecyclerView.Adapter<MagicOpAdapter.MagicHolder> {

    /**
     * Local entries take the first positions and online entries follow in delivery order, so local
     * items never shift when the online list arrives.
     */
    public List<MagicRes> magicResList = new ArrayList<>();

    public Context mContext;
    /**
     * Answers whether a resource is on disk or downloading, gives its folder path and saves
     * downloads.
     */
    public MagicStore store;

    public MagicOpAdapter(Context context) {
        this.mContext = context;
        // Local entries are copied in synchronously, so the list has content before the first
        // layout.
        magicResList.addAll(MagicResManager.getInstance(context).getMagicResLocal());

        store = new MagicStore(context);

        // Appends the online list and refreshes the whole list when the callback fires. If the
        // callback fires more than once, each delivery is appended again.
        MagicResManager.getInstance(context).getOnlineRecRes(new MagicResManager.DataCallback() {
            @Override
            public void data(List<MagicRes> list) {
                magicResList.addAll(list);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public MagicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.plus_adapter_magic_op_item, parent, false);
        return new MagicHolder(view);
    }

    /**
     * Adapter position of the selected item. It is -1 until the first completed selection.
     */
    public int currentPos = -1;
    /**
     * Holder last shown as selected. A tap clears it before marking the new one.
     */
    public MagicHolder currentHolder;

    /**
     * Besides restoring the selection, every bind hands this holder's callback and the item's
     * zipPath to store.configCallback. That pairing is therefore refreshed whenever a holder is
     * reused for another item. Exceptions are caught and printed.
     */
    @Override
    public void onBindViewHolder(@NonNull MagicHolder holder, int position) {
        try {
            holder.iconView.setSelected(false);
            if(currentPos==position){
                holder.iconView.setSelected(true);
                currentHolder = holder;
            }
            MagicRes res = magicResList.get(position);
            if(res!=null){

                // GlideRoundTransform receives the corner dimension as the raw float from
                // getDimension, with no truncation to int.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(new GlideRoundTransform(mContext.getResources().getDimension(R.dimen.common_conner)))
                        .placeholder(R.mipmap.placeholder)
                        .priority(Priority.HIGH);

                // resType 0 marks entries whose icon path is relative to the asset folder. Any
                // other value loads the stored path unchanged.
                if(res.resType == 0){
                    Log.i("uu---","res.getIconPath()--"+res.getIconPath());
                    Glide.with(mContext)
                            .load("file:///android_asset/"+res.getIconPath())
                            .apply(options)
                            .into(holder.iconView);
                }else {
                    Log.i("uu---","res.getIconPath()--"+res.getIconPath());
                    Glide.with(mContext)
                            .load(res.getIconPath())
                            .apply(options)
                            .into(holder.iconView);
                }
                holder.nameView.setText(res.getMagicName());

                //下载
                store.configCallback(holder.callback,res.zipPath);

                // Hidden first and shown again only while the store reports a download in
                // progress, so a recycled row shows the overlay only for its current item.
                holder.progressContainer.setVisibility(View.GONE);
                if (store.isMagicDownloading(res)) {
                    holder.progressContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return magicResList.size();
    }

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
                    int position = getAdapterPosition();
                    Log.i("uu---","position-88-"+position);
                    // NO_POSITION is -1 and can arrive while the item is being removed or before
                    // layout. Returning here keeps -1 from being used as a list index.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    MagicRes res = magicResList.get(position);
                    Log.i("uu---","resType-"+res.resType);

                    Log.i("uu---","isMagicExits--"+(store.isMagicExits(res)?false:true));
                    if (res != null) {
                        // Only resType 1 entries go through the disk checks; every other type goes
                        // straight to the listener.
                        if (res.resType == 1) {
                            if (!store.isMagicExits(res)) {
                                // A second tap during a running download does not call save again.
                                // Either way the click returns without selecting the item.
                                if (!store.isMagicDownloading(res)) {
                                    Log.i("uu---","magic-"+res.zipPath);
                                    store.save(res, callback, mContext);
                                }
                                return;
                            }else{
                                // A downloaded entry with an empty prefix or postfix has
                                // config.json read from its store folder. The file's text, the
                                // folder path and res are then passed to getBeanFromJson. Entries
                                // that already carry both values skip the file read.
                                if (TextUtils.isEmpty(res.prefix) || TextUtils.isEmpty(res.postfix)) {
                                    Log.i("uu---","getInstance-"+res.zipPath);
                                    MagicResManager.getInstance(mContext).getBeanFromJson
                                            (store.getPath(res), MagicResManager.getStringFromSD(mContext,store.getPath(res) + "config.json"), res);
                                }
                            }
                        }
                        // res is a MagicRes but the listener takes a MagicBean, so MagicRes must
                        // be assignable to MagicBean.
                        if (opItemListener != null) {
                            opItemListener.onMagicItem(res);
                        }

                        if (currentHolder != null) {
                            currentHolder.iconView.setSelected(false);
                        }
                        currentHolder = MagicHolder.this;
                        currentHolder.iconView.setSelected(true);
                        currentPos = getAdapterPosition();
                    }
                }
            });
        }

        /**
         * Public so that binding can hand it to the store; the same object goes to store.save on a
         * tap. start and progress show the overlay. down and failed rebind the row, and the rebind
         * hides the overlay unless the store still reports a download.
         */
        public TaskCallback callback = new TaskCallback() {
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
                // After a finished download the row is rebound, and the next tap finds the files
                // present and selects the item.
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
    public interface MagicOpItemListener {
        /**
         * Called with the tapped MagicRes once its files are present, or directly for types other
         * than 1.
         */
        void onMagicItem(MagicBean bean);
    }
}
