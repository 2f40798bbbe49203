/*
 * Shows filter groups as a one-level expandable list. Each inner list in data is a group whose
 * element 0 is the header, and at most one group is open, with its other elements shown as child
 * rows right after its header. expandIndex is the shared state: getItemCount, getItemViewType,
 * judgeIsGroup and onBindViewHolder all map adapter positions to data indexes through it. Group
 * clicks change it together with the matching notifyItemRange calls. Child rows report held
 * presses through Listener, with a 150 ms delay separating a tap from a hold.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.components_cel.RoundRectCornerImageView;
import com.qualano.videoeffect.magicfx.widget_cdio.EffectItemImageView;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.resource.BMWBAsyncPostIconListener;
import org.cynefen.lib.filter.gpu.funcfilter.entity.PlusFilterRes;

public class FilterOpAdapter extends RecyclerView.Adapter{

    /**
     * The outer list holds groups, and each inner list needs at least one element because element
     * 0 is read as the header.
     */
    public List<ArrayList<PlusFilterRes>> data;
    /**
     * Two distinct values so getItemViewType can tell the header layout from the child layout.
     */
    private int VIEW_TYPE_CHILD = 1 << 9;// 512
    private int VIEW_TYPE_GROUP = 1 << 8;// 256
    private Context mContext;

    /**
     * Adapter position of the open group's header, which equals its data index because no expanded
     * rows sit above it.
     */
    public int expandIndex = -1;// -1 代表不存在展开项

    public interface Listener {
        void onExpand(int position);
        void fingerDown(PlusFilterRes filterRes);
        void fingerUp();
    }
    public Listener listener;

    /**
     * One source bitmap from assets, loaded once and passed to every asynchronous icon request.
     */
    private final Bitmap mSrc;

    public FilterOpAdapter(Context context, List<ArrayList<PlusFilterRes>> data) {
        this.data = data;
        mContext = context;
        mSrc = BMBitmapUtil.getImageFromAssetsFile(context.getResources(), "filter/mm.png");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any other view type returns null; getItemViewType only produces these two.
        if(viewType == VIEW_TYPE_GROUP){
            return new GroupVH(LayoutInflater.from(mContext).inflate(R.layout.plus_filter_op_adapter_g_item, parent, false));
        }
        else if(viewType == VIEW_TYPE_CHILD){
            return new ChildVH(LayoutInflater.from(mContext).inflate(R.layout.plus_filter_op_adpter_c_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        //得到分组信息，以便设置该分组的显示数据
        if(judgeIsGroup(position)){
            int realPosition;
            PlusFilterRes filterGroup;//显示数据
            // Worked mapping: with expandIndex 1 and group 1 holding 4 entries, positions 2 to 4
            // are children, so later headers shift by 3 and position 5 maps to data index 5 - 3 =
            // 2.
            if(this.expandIndex == -1
                    || position <= this.expandIndex){//没有展开，或者在展开项之前的项，position直接对应数据index
                filterGroup  = data.get(position).get(0);
            }else{
                // Subtracts the child rows (open group size minus its header) inserted above this
                // position.
                realPosition = position - (data.get(this.expandIndex).size() - 1);
                filterGroup = data.get(realPosition).get(0);
            }

            if(null == filterGroup) return;
            if(holder instanceof GroupVH){
                Log.i("yt--","filterGroup.getIconName()--"+filterGroup.getIconName());
                Glide.with(mContext).load("file:///android_asset/" + filterGroup.getIconName())
                        .into(((GroupVH)holder).gImg);
                ((GroupVH)holder).gText.setText(filterGroup.getName());
            }
        }else{//滤镜子项
            // Child position p maps to element p - expandIndex, so the first child (p =
            // expandIndex + 1) is element 1, skipping the header at element 0.
            final PlusFilterRes filterChild = data.get(this.expandIndex).get(position - this.expandIndex);
            if(null == filterChild) return;
            if(holder instanceof ChildVH){
                ((ChildVH)holder).boundRes = filterChild;
                // Type 1 waits for the asynchronous icon, type 2 loads straight from assets, and
                // any other type gets only its name.
                if(filterChild.getResType() == 1){//异步获取图标后再加载
                    filterChild.getAsyncIconBitmap(new BMWBAsyncPostIconListener() {
                        @Override
                        public void postIcon(Bitmap bitmap) {
                            // Loads only for a usable bitmap and only if the holder still shows
                            // this filter, so a recycled row does not receive another item's icon.
                            if(null != bitmap && !bitmap.isRecycled() && ((ChildVH)holder).boundRes == filterChild){
                                Log.i("yt--","c1--"+filterChild.getIconName());
                                Glide.with(mContext).load("file:///android_asset/" +filterChild.getIconName())
                                        .into(((ChildVH)holder).cImg);
                            }
                        }
                    }, mSrc, mContext);
                }else if(filterChild.getResType() == 2){//直接从assets加载
                    Log.i("yt--","d1--"+filterChild.getIconName());
                    Glide.with(mContext).load("file:///android_asset/" + filterChild.getIconName()).
                            into(((ChildVH)holder).cImg);
                }
                ((ChildVH)holder).cText.setText(filterChild.getName());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(judgeIsGroup(position)){
            return VIEW_TYPE_GROUP;
        }else {
            return VIEW_TYPE_CHILD;
        }
    }

    @Override
    public int getItemCount() {
        if(this.expandIndex == -1){//没有展开项
            return data != null ? data.size() : 0;
        }else{
            // With a group open, adds that group's children (its size minus the header); e.g. 3
            // groups with the open one holding 4 entries gives 3 + 3 = 6 rows.
            return data != null ? (data.size() + this.data.get(this.expandIndex).size() -1 ) : 0;
        }
    }

    /*
     * 根据当前position和expandIndex确定当前position是否为group索引
     * */
    private boolean judgeIsGroup(int position){
        // Every position is a header when nothing is open; otherwise headers are positions up to
        // expandIndex and positions after the open group's last child, and the rest are children.
        boolean isGroup = false;
        if(this.expandIndex == -1){//如果没有展开项
            isGroup = true;
        }else{//如果有展开项
            if(position <= this.expandIndex){//position项在展开索引的上，根据位置可判定
                isGroup = true;
            }else if (position <= this.expandIndex){//position项在展开索引的位置
                isGroup = true;
            }
            else{//position项在展开索引的下
                /**
                 * 判定position项是否在展开组的位置范围内
                 */
                if(position > this.expandIndex
                        + data.get(this.expandIndex).size() - 1){
                    isGroup = true;
                }else{//否则为该expandGroup的子项

                }
            }
        }
        return isGroup;
    }

    /*
     * 在没有展开项时展开指定分组
     */
    public void expandSpecial(int position){
        // Does nothing if a group is already open or the index is out of range, and makes no
        // listener call.
        if(this.expandIndex == -1 && position < data.size()){
            this.expandIndex = position;
            // Inserts size - 1 rows after the header, one per child.
            notifyItemRangeInserted(position +1, data.get(position).size()-1);
        }
    }

    class GroupVH extends RecyclerView.ViewHolder{
        TextView gText;
        RoundRectCornerImageView gImg;
        public GroupVH(View itemView) {
            super(itemView);
            gText = itemView.findViewById(R.id.gText);
            gImg = itemView.findViewById(R.id.gImg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time because positions shift as groups open and close.
                    int clickPosition = getAdapterPosition();
                    Log.i("uu---","position--"+clickPosition);
                    // Three cases: with nothing open, this group opens; clicking the open header
                    // closes it; clicking another header closes the open group first, then opens
                    // this one.
                    if(FilterOpAdapter.this.expandIndex == -1){
                        // The field is set before notifying so counts read during the notification
                        // already include the new children.
                        FilterOpAdapter.this.expandIndex = clickPosition;
                        notifyItemRangeInserted(clickPosition +1, data.get(clickPosition).size()-1);
                        if(listener!=null){
                            listener.onExpand(FilterOpAdapter.this.expandIndex);
                        }
                    }else{
                        if(clickPosition == FilterOpAdapter.this.expandIndex){
                            //点击已展开的分组，收起
                            FilterOpAdapter.this.expandIndex = -1;
                            notifyItemRangeRemoved(clickPosition +1, data.get(clickPosition).size()-1);
                        }else{
                            int preExpandIndex = FilterOpAdapter.this.expandIndex; //当前展开索引
                            int preExpandSize = data.get(preExpandIndex).size()-1;//当前展开的大小
                            // Cleared first so the removal notification sees the collapsed count.
                            FilterOpAdapter.this.expandIndex = -1;
                            notifyItemRangeRemoved(preExpandIndex + 1, preExpandSize);
                            // Headers below the closed group move up by its child count; e.g. with
                            // group 1 open holding 3 children, a click at position 5 becomes 5 - 3
                            // = 2 after collapsing.
                            if(clickPosition > preExpandIndex){
                                clickPosition -= preExpandSize;
                            }
                            FilterOpAdapter.this.expandIndex = clickPosition;
                            notifyItemRangeInserted(clickPosition + 1, data.get(clickPosition).size()-1);
                            if(listener!=null){
                                listener.onExpand(FilterOpAdapter.this.expandIndex);
                            }
                        }
                    }
                }
            });
        }
    }

    class ChildVH extends RecyclerView.ViewHolder{

        TextView cText;
        EffectItemImageView cImg;
        LinearLayout mHoldView;
        /**
         * The last filter bound to this holder, compared in the asynchronous icon callback.
         */
        PlusFilterRes boundRes;
        public ChildVH(View itemView) {
            super(itemView);
            cText = itemView.findViewById(R.id.cText);
            cImg = itemView.findViewById(R.id.cImg);
            mHoldView = itemView.findViewById(R.id.hold_view);
            cImg.setFingerAction(new EffectItemImageView.FingerAction() {
                // Press state for this holder: down means a hold was recognized for the current
                // press, and up means the finger has lifted.
                boolean down = false;
                boolean up = false;
                @Override
                public void down() {
                    up = false;
                    itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A hold is recognized only if no release arrived within the 150 ms.
                            down = !up;
                            // A release within the delay counts as a tap, which shows the hold
                            // hint for 2 seconds and then hides it.
                            if(up){//上手指了，显示提示
                                mHoldView.setVisibility(View.VISIBLE);
                                mHoldView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHoldView.setVisibility(View.GONE);
                                    }
                                },2000);
                            }
                            else{
                                mHoldView.setVisibility(View.GONE);//没上手指，隐藏提示
                            }
                            if(!up&&listener!=null){//仍按住，通知按下
                                int position = getAdapterPosition();
                                // Requires an open group in range, since child rows exist only
                                // while one is open.
                                if(position!=RecyclerView.NO_POSITION&&expandIndex>=0&&expandIndex<data.size()){
                                    // Same mapping as onBindViewHolder: position minus expandIndex
                                    // gives the element, with children starting at element 1.
                                    position-=expandIndex;
                                    Log.i("uu---","index--"+position);
                                    if(position>=0&&position<data.get(expandIndex).size()){
                                        listener.fingerDown(data.get(expandIndex).get(position));
                                    }
                                }
                            }
                        }
                    },150);
                }

                @Override
                public void up() {
                    up = true;
                    // fingerUp follows only a recognized hold, so a quick tap sends nothing.
                    if(listener!=null&&down) {
                        listener.fingerUp();
                    }
                    down = false;
                }
            });
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
