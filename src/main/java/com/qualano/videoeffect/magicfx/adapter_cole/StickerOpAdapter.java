/*
 * Lists GIF sticker groups as an expandable list in which at most one group is open at a time,
 * with its child stickers shown directly under its header row. Each inner list in data is one
 * group: element 0 is the header and elements 1 onward are the children. expandIndex is the only
 * layout state. getItemCount, getItemViewType, judgeIsGroup and onBindViewHolder all derive the
 * mapping from position to data from it, and the header click handler changes it and sends
 * matching insert and remove notifications. Remote groups must be downloaded through GIFStore
 * before they can open, and child rows report press-and-hold gestures to a Listener.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cynefen.videoeditor.material.store.gif.GIFStore;
import com.cynefen.videoeditor.material.util.multi.TaskCallback;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.widget_cdio.CircularProgressView;
import com.qualano.videoeffect.magicfx.widget_cdio.EffectItemGIFView;
import com.qualano.videoeffect.magicfx.widget_cdio.GlideRoundTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.gifsticker.GIFManager;
import org.cynefen.lib.filter.gpu.gifsticker.PlusGifRes;

import pl.droidsonroids.gif.GifDrawable;

public class StickerOpAdapter extends RecyclerView.Adapter {


    //recyclerview实现分组展开，遵循一般原则。
    //1.把页面看做一个整体，能展示多少个item，
    //2.item到底显示group还是child是在onCreateViewholder里动态选择的
    //3.onBindViewHolder是主要的槽点
    // 通过对比position 和expandIndex 的大小去定位、获取相应的数据
    private int VIEW_TYPE_CHILD = 1 << 9;
    private int VIEW_TYPE_GROUP = 1 << 8;
    /**
     * -1 means no group is open. Otherwise it is the adapter position of the open header, which
     * equals its group index because only headers come before it.
     */
    public int expandIndex = -1;    //用于标记展开的group的index





    public List<ArrayList<PlusGifRes>> data;
    public Context mContext;
    public GIFStore gifStore;

    public StickerOpAdapter(Context mContext, List<ArrayList<PlusGifRes>> data) {
        this.data = data;
        this.mContext = mContext;

        // A single GIFStore serves every header row for download checks, saving and progress
        // callbacks.
        gifStore = new GIFStore(mContext);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        if (i == VIEW_TYPE_GROUP) {
            return new GroupVH(LayoutInflater.from(mContext).inflate(R.layout.plus_sticker_op_adpter_g_item, viewGroup, false));
        } else if (i == VIEW_TYPE_CHILD) {
            return new ChildVH(LayoutInflater.from(mContext).inflate(R.layout.plus_sticker_op_adpter_item, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Built on each bind: center-crop with a placeholder and rounded corners sized from the
        // common corner dimension, used for header icons.
        RequestOptions options = new RequestOptions();
        options = options.centerCrop()
                .placeholder(R.mipmap.placeholder)
                .transform(new GlideRoundTransform(mContext.getResources().getDimension(R.dimen.common_conner)));


        if (judgeIsGroup(i)) {
            PlusGifRes gifGroup = null;
            // Headers at or before the open group map straight to data index i. Headers after it
            // sit behind size-1 child rows, so that count is subtracted. Example: with group 2
            // open and holding 4 entries, position 6 maps to group 6 - 3 = 3.
            if (expandIndex == -1 || i <= expandIndex) {
                gifGroup = data.get(i).get(0);
            } else if (i > expandIndex) {
                int index = i - (data.get(expandIndex).size() - 1);
                gifGroup = data.get(index).get(0);
            }
            if (gifGroup != null && viewHolder instanceof GroupVH) {
                ((GroupVH) viewHolder).gText.setText(gifGroup.getName());
                if (gifGroup.getResType() == 0) {
                    // Type 0 icons are in the app assets and load through Glide's android_asset
                    // URI, with the download callback keyed by the icon path. Type 1 icons load
                    // from the icon path as given, with the callback keyed by the zip URL.
                    Glide.with(mContext).load("file:///android_asset/" + gifGroup.getIconPath())
                            .apply(options)
                            .into(((GroupVH) viewHolder).gImg);
                    gifStore.configCallback(((GroupVH) viewHolder).callback, gifGroup.getIconPath());
                    Log.i("tt--", "gifGroup.getZipUrl()--" + gifGroup.getIconPath());
                } else if (gifGroup.getResType() == 1) {
                    Glide.with(mContext).load(gifGroup.getIconPath())
                            .apply(options)
                            .into(((GroupVH) viewHolder).gImg);
                    Log.i("tt--", "gifGroup.getZipUrl()--" + gifGroup.getZipUrl());
                    gifStore.configCallback(((GroupVH) viewHolder).callback, gifGroup.getZipUrl());
                }
                ((GroupVH) viewHolder).progressContainer.setVisibility(View.GONE);
                if (gifStore.isGIFDownloading(gifGroup)) {
                    ((GroupVH) viewHolder).progressContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Child rows start right after the open header, so position expandIndex+1 reads entry
            // 1 and skips the header at entry 0.
            PlusGifRes gifRes = data.get(expandIndex).get(i - expandIndex);

            if (gifRes != null && viewHolder instanceof ChildVH) {
                ((ChildVH) viewHolder).cText.setText(gifRes.getName());
                // The GifDrawable left on a recycled row is recycled before a new one replaces it,
                // releasing what it holds.
                Drawable d = ((ChildVH) viewHolder).cImg.getDrawable();
                if (d != null && d instanceof GifDrawable) {
                    ((GifDrawable) d).recycle();
                }
                // As with headers, type 0 loads from assets and type 1 from a file path; a failed
                // load clears the image instead of leaving the old one.
                if (gifRes.getResType() == 0) {
                    GifDrawable gifFromAssets = null;
                    try {
                        gifFromAssets = new GifDrawable(mContext.getAssets(), gifRes.getIconPath());
                        gifFromAssets.setLoopCount(0xFFFF);
                        Log.i("tt--", "gifFromAssets--" + gifFromAssets);
                        ((ChildVH) viewHolder).cImg.setImageDrawable(gifFromAssets);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ((ChildVH) viewHolder).cImg.setImageDrawable(null);
                    }
                } else if (gifRes.getResType() == 1) {
                    GifDrawable gifFromFile = null;
                    try {
                        Log.i("tt--", "GifDrawable--" + gifRes.getIconPath());
                        gifFromFile = new GifDrawable(gifRes.getIconPath());
                        gifFromFile.setLoopCount(0xFFFF);
                        ((ChildVH) viewHolder).cImg.setImageDrawable(gifFromFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ((ChildVH) viewHolder).cImg.setImageDrawable(null);
                    }
                }


            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (judgeIsGroup(position)) {
            return VIEW_TYPE_GROUP;
        } else {
            return VIEW_TYPE_CHILD;
        }
    }

    @Override
    public int getItemCount() {
        // When collapsed there is one row per group. When a group is open, its entries are added
        // minus the header already counted. Example: 5 groups, with the open one holding 4
        // entries, give 5 + 4 - 1 = 8 rows.
        if (expandIndex == -1) {
            return data != null ? data.size() : 0;
        } else {
            return data != null ? data.size() + data.get(expandIndex).size() - 1 : 0;
        }
    }

    /**
     * A position is a child only when it falls between expandIndex+1 and expandIndex+size-1. Every
     * other position is a header, including those past the open group's children.
     */
    private boolean judgeIsGroup(int index) {
        if (expandIndex == -1) {
            return true;
        } else if (index <= expandIndex) {
            return true;
        } else if (index > expandIndex && index <= expandIndex + data.get(expandIndex).size() - 1) {
            return false;
        } else {
            return true;
        }
    }

    class GroupVH extends RecyclerView.ViewHolder {
        TextView gText;
        ImageView gImg;

        public View progressContainer;
        public CircularProgressView progressView;


        /**
         * Each header holder has its own callback, registered with GIFStore through configCallback
         * in onBindViewHolder. It shows the progress ring on start or progress, and rebinds the
         * row when the download finishes or fails.
         */
        public TaskCallback callback = new TaskCallback() {
            @Override
            public void progress(int progress, int max) {
                if (progressContainer.getVisibility() == View.GONE) {
                    progressContainer.setVisibility(View.VISIBLE);
                }
                // Division is done in float, so progress 50 of max 200 gives 0.25; a max of 0
                // yields infinity or NaN rather than an exception.
                float a = progress;
                float c = max;
                progressView.setProgress(a / c);
            }

            @Override
            public void down() {
                // Rebinding rereads the download state from GIFStore, which decides whether the
                // progress ring stays visible.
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

        public GroupVH(@NonNull View itemView) {
            super(itemView);
            gText = itemView.findViewById(R.id.sticker_text);
            gImg = itemView.findViewById(R.id.sticker_img);
            gImg.setClickable(false);

            progressContainer = itemView.findViewById(R.id.progressContainer);
            progressView = itemView.findViewById(R.id.progress);



            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is a row position. It equals the group index only when nothing is open
                    // or the click is at or before the open header.
                    int index = getAdapterPosition();
                    if (expandIndex == -1) {
                        //未展开任何group
                        //先判断显示它文件夹底下是否有gif
                        if (data.get(index).get(0).getResType() == 1) {
                            boolean isExits = gifStore.isGIFExits(data.get(index).get(0));
                            if (!isExits) {
                                boolean isDownLoading = gifStore.isGIFDownloading(data.get(index).get(0));
                                if (!isDownLoading) {
                                    gifStore.save(data.get(index).get(0), callback, mContext);
                                }
                                return;
                            } else {
                                ArrayList<PlusGifRes> list = data.get(index);
                                if (list.size() == 1) {
                                    GIFManager.getInstance().fillGIFList(list, mContext);
                                }
                            }
                        }
                        // The children are inserted right after the header: size-1 rows starting
                        // at expandIndex+1.
                        expandIndex = index;
                        notifyItemRangeInserted(expandIndex + 1, data.get(expandIndex).size() - 1);
                        if (listener != null) {
                            listener.onExpand(expandIndex);
                        }
                    } else if (index == expandIndex) {
                        //点击已展开group
                        int ei = expandIndex;
                        // State changes before the notification, so getItemCount already matches
                        // the removal when RecyclerView asks.
                        expandIndex = -1;
                        notifyItemRangeRemoved(ei + 1, data.get(ei).size() - 1);
                    } else {
                        //点击未展开group  已展开其他group
                        int index_a = index;
                        // index_a is the clicked group's data index: unchanged before the open
                        // group, and shifted back by its child count after it.
                        if (index_a < expandIndex) {
                        } else {
                            index_a = index - (data.get(expandIndex).size() - 1);
                        }
                        if (data.get(index_a).get(0).getResType() == 1) {
                            boolean isExits = gifStore.isGIFExits(data.get(index_a).get(0));
                            if (!isExits) {
                                boolean isDownLoading = gifStore.isGIFDownloading(data.get(index_a).get(0));
                                if (!isDownLoading) {
                                    gifStore.save(data.get(index_a).get(0), callback, mContext);
                                }
                                return;
                            } else {
                                ArrayList<PlusGifRes> list = data.get(index_a);
                                if (list.size() == 1) {
                                    GIFManager.getInstance().fillGIFList(list, mContext);
                                }
                            }
                        }
                        // Switching collapses first, then shifts the clicked position by the
                        // number of removed rows so it becomes the header's position after
                        // removal. Example: group 1 is open with 3 entries and position 5 is
                        // clicked. Two rows are removed, index becomes 3, and group 3 opens with
                        // its children inserted from position 4.
                        int ei = expandIndex;
                        int size = data.get(expandIndex).size() - 1;
                        expandIndex = -1;
                        notifyItemRangeRemoved(ei + 1, size);
                        if (index > ei) {
                            index -= size;
                        }
                        expandIndex = index;
                        notifyItemRangeInserted(expandIndex + 1, data.get(expandIndex).size() - 1);
                        if (listener != null) {
                            listener.onExpand(expandIndex);
                        }
                    }
                }
            });
        }
    }

    class ChildVH extends RecyclerView.ViewHolder {
        TextView cText;
        EffectItemGIFView cImg;

        public ChildVH(@NonNull View itemView) {
            super(itemView);
            cText = itemView.findViewById(R.id.sticker_text);
            cImg = itemView.findViewById(R.id.sticker_img);
            cImg.setClickable(true);
            cImg.setFingerAction(new EffectItemGIFView.FingerAction() {
                // Per-holder gesture state: up records that the finger lifted, down records that
                // the delayed press fired, and pending is the scheduled press, kept so it can be
                // cancelled.
                boolean up = false;
                boolean down = false;
                Runnable pending;

                @Override
                public void down() {
                    up = false;
                    itemView.removeCallbacks(pending);
                    // A press counts only after 150 ms. A lift before then cancels it, so a quick
                    // tap sends neither fingerDown nor fingerUp.
                    itemView.postDelayed(pending = new Runnable() {
                        @Override
                        public void run() {
                            down = true;
                            if (!up) {
                                if (listener != null) {
                                    int pos = getAdapterPosition();
                                    // -1 means the holder is no longer bound. Otherwise the child
                                    // entry is found with the same position-minus-expandIndex
                                    // mapping used in binding.
                                    if (pos != -1) {
                                        listener.fingerDown(data.get(expandIndex).get(pos - expandIndex));
                                    }
                                }
                            }
                        }
                    }, 150);
                }

                @Override
                public void up() {
                    itemView.removeCallbacks(pending);
                    up = true;
                    // fingerUp is sent only after fingerDown was reached, keeping the two calls
                    // paired; down is then reset for the next press.
                    if (listener != null && down) {
                        listener.fingerUp();
                    }
                    down = false;
                }
            });
        }
    }

    /**
     * Receives expand, press and release events; while it is null these events are dropped.
     */
    public Listener listener;

    public interface Listener {
        void onExpand(int expandIndex);

        void fingerDown(PlusGifRes gif);

        void fingerUp();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
