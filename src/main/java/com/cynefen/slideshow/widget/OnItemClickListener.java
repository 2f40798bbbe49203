/*
 * Callback for taps, long presses and release on RecyclerView items, with a do-nothing base class
 * for listeners that need only some of them.
 */
package com.cynefen.slideshow.widget;

import androidx.recyclerview.widget.RecyclerView;

public abstract interface OnItemClickListener
{

	/**
	 * Subclass this to override just one callback; the others stay empty.
	 */
	public static class SimpleOnItemClickListener
		implements OnItemClickListener
	{

		public void onItemClick(RecyclerView.ViewHolder holder, int position)
		{
		}

		public void onItemLongClick(RecyclerView.ViewHolder holder, int position)
		{
		}

		public void onItemUp(RecyclerView.ViewHolder holder)
		{
		}
	}


	public abstract void onItemClick(RecyclerView.ViewHolder viewholder, int i);

	public abstract void onItemLongClick(RecyclerView.ViewHolder viewholder, int i);

	public abstract void onItemUp(RecyclerView.ViewHolder viewholder);
}
