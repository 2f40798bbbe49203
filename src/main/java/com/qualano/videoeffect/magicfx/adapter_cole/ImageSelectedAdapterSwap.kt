/*
 * Keeps an in-memory list of selected image items and shows each one as a center-cropped thumbnail
 * loaded by its path with Glide. Items are appended with insertItem. Tapping a row's delete icon
 * runs removeItem, which drops the item and notifies the view, and then the listener's onRemove is
 * called with the same position.
 */
package com.qualano.videoeffect.magicfx.adapter_cole

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualano.videoeffect.magicfx.R

import org.galmerix.lib.service.BMImageMediaItem

class ImageSelectedAdapterSwap(var context: Context, var listener: ImageClickListener) :
    RecyclerView.Adapter<ImageSelectedAdapterSwap.ImageSelectedHolder>() {

    /**
     * The list order is the adapter position order; changing arr directly skips the notify calls,
     * so the view is not updated.
     */
    var arr = ArrayList<BMImageMediaItem>()

    interface ImageClickListener {
        fun onRemove(position: Int)
    }

    fun getItem(i: Int): BMImageMediaItem {
        return arr[i]
    }

    fun insertItem(item: BMImageMediaItem) {
        arr.add(item)
        // itemCount is read after the add, so it gives the new last index; for example, a list
        // that grows to 3 items notifies position 2.
        notifyItemInserted(itemCount - 1)
    }

    fun removeItem(position: Int) {
        arr.removeAt(position)
        // Rows after the removed one shift up by one, so their positions change.
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageSelectedHolder {
        return ImageSelectedHolder(
            LayoutInflater.from(
                context
            ).inflate(
                R.layout.item_image_selected_swap,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return arr.size
    }

    override fun onBindViewHolder(holder: ImageSelectedHolder, position: Int) {
        holder.bindData()
    }

    inner class ImageSelectedHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        fun bindData() {
            // bindData reads adapterPosition, not the position argument of onBindViewHolder.
            Log.i("ii---", "-1-" + getItem(adapterPosition).path)
            Log.i("ii---", "-2-" + getItem(adapterPosition).imgUri)
            Glide.with(context)
                .load(getItem(adapterPosition).path)
                .centerCrop()
                .into(itemView.findViewById<ImageView>(R.id.img_thumb)!!)
            // The holder itself handles delete clicks through onClick.
            itemView.findViewById<ImageView>(R.id.img_delete)!!.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Read the position before removal; afterwards the holder reports NO_POSITION
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                removeItem(position)
                // The listener receives the item's old index, and that item is already gone from
                // arr.
                listener.onRemove(position)
            }
        }

    }
}
