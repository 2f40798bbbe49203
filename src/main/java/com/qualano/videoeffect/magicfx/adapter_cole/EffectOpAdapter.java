/*
 * Lists the effects held by a SpecialEffectManager as icon-and-name items and turns a press on an
 * item into hold callbacks. A press still held 150 ms later reports fingerDown with that item's
 * effect, and the later release reports fingerUp. A release within that delay is treated as a tap:
 * it flashes a hold hint for 1.5 seconds and sends neither callback.
 */
package com.qualano.videoeffect.magicfx.adapter_cole;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qualano.videoeffect.magicfx.R;
import com.qualano.videoeffect.magicfx.widget_cdio.EffectItemImageView;
import com.qualano.videoeffect.magicfx.widget_cdio.GlideRoundTransform;

import org.cynefen.slideshow.filter.effect.SpecialEffectManager;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;

public class EffectOpAdapter extends RecyclerView.Adapter<EffectOpAdapter.EffectHolder> {
    private Context mContext;
    /**
     * Public and created here; the item count and bound data both come from this manager.
     */
    public SpecialEffectManager effectManager = new SpecialEffectManager();
    public Listener listener;

    /**
     * Callbacks for a held press: fingerDown when the hold is recognized, fingerUp on the release
     * that follows it.
     */
    public interface Listener {
        void fingerDown(SpecialEffectRes effectRes);
        void fingerUp();
    }

    public EffectOpAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public EffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.plus_effect_op_adpter_item, parent, false);
        return new EffectHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectHolder holder, int position) {
        SpecialEffectRes effectRes = effectManager.getRes(position);
        // A position with no resource skips binding entirely.
        if (effectRes != null) {
            holder.effectName.setText(effectRes.getName());

            // Icons are app assets loaded by file URI, center-cropped, then rounded by the
            // common_conner dimension.
            Glide.with(mContext).load("file:///android_asset/" + effectRes.getIconFileName())
                    .apply(new RequestOptions().centerCrop().transform(new GlideRoundTransform(
                            mContext.getResources().getDimension(R.dimen.common_conner))))
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // The null check gives an empty list if the public manager field is cleared.
        return effectManager != null ? effectManager.getCount() : 0;
    }

    /**
     * Press handling is wired once per holder at creation; the position is read when the delay
     * fires, so a recycled holder reports the item it currently shows.
     */
    class EffectHolder extends RecyclerView.ViewHolder {

        EffectItemImageView imageView;
        TextView effectName;
        LinearLayout mHoldView;

        public EffectHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.effect_img);
            effectName = itemView.findViewById(R.id.effect_text);
            mHoldView = itemView.findViewById(R.id.hold_view);
            imageView.setFingerAction(new EffectItemImageView.FingerAction() {
                // down records that fingerDown was sent for this press, and up records that the
                // finger has lifted.
                boolean down = false;
                boolean up = false;
                @Override
                public void down() {
                    // Cleared on each press so a release from an earlier press does not count.
                    up = false;
                    // After 150 ms, a set up flag means the press was a tap; otherwise it is a
                    // hold.
                    itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("ss--","down---"+up);
                            if(up){//上手指了，显示提示
                                mHoldView.setVisibility(View.VISIBLE);
                                mHoldView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mHoldView.setVisibility(View.GONE);
                                    }
                                },1500);
                            }
                            else{
                                mHoldView.setVisibility(View.GONE);//没上手指，隐藏提示
                            }
                            // fingerDown goes out only while still pressed and for a valid
                            // position, and down is set so the release can send fingerUp.
                            if(!up&&listener!=null&&effectManager!=null){//仍按住，通知按下
                                int position = getAdapterPosition();
                                Log.i("ss--","position---");
                                // Skips holders that are detached (NO_POSITION) or positions past
                                // a manager that has shrunk.
                                if(position != RecyclerView.NO_POSITION && position<effectManager.getCount()){
                                    down = true;
                                    listener.fingerDown(effectManager.getRes(position));
                                }
                            }
                        }
                    },150);
                }

                @Override
                public void up() {
                    Log.i("ss--","up---"+down);
                    up = true;
                    // fingerUp is sent only after a matching fingerDown; for example, a 100 ms tap
                    // sends neither.
                    if(listener!=null&&down) {
                        listener.fingerUp();
                    }
                    // Reset so a later release without a new hold sends nothing.
                    down = false;
                }
            });
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
