/*
 * Binds theme entries from a ThemeManager into list item views, each with a thumbnail, name, lock
 * icon and ad widgets. getView reuses recycled views through a Holder, recycles the thumbnail
 * bitmap a view showed before rebinding it, and records which position each view now shows.
 * setSelectpos and setNoLockpos use that position map to restyle only views that are currently
 * bound, while getView reapplies selection colours and lock state on every bind. dispose recycles
 * the thumbnails of every holder ever created.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualano.videoeffect.magicfx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cynefen.slideshow.view.MyImageView;

public class ThemeListViewAdapter extends BaseAdapter
{
	String TAG = ThemeListViewAdapter.class.getSimpleName();
	
	/**
	 * Cached child views of one item, stored as the item view's tag so a recycled view skips the
	 * findViewById lookups.
	 */
	private static class Holder{
		public MyImageView imageView;//缩略图
		public MyImageView lockView;//是否加锁
		public TextView txt_name;
		public View selectView;
		public TextView btnView;
		public ViewGroup adchoicesLayout;
		public View img_ad;
		public View btn_view_bg;
		/**
		 * Clears the image before recycling so the view no longer draws the bitmap. If that bitmap
		 * is the icon cached by ThemeRes, getThemeIcon's isRecycled check makes it decode a fresh
		 * one on the next bind.
		 */
		private void recycleImageView(MyImageView mMyImageView){
			if(mMyImageView !=null){
				Drawable d= (Drawable)mMyImageView.getDrawable();
				mMyImageView.setImageBitmap(null);
				if(d !=null){
					//自定义的Drawable则一定要setCallback(null)
					((BitmapDrawable)d).setCallback(null);
					Bitmap bitmap =((BitmapDrawable)d).getBitmap();
					if(bitmap !=null && !bitmap.isRecycled())
						bitmap.recycle();
				}
				 
			}
		}
		/**
		 * Only the thumbnail is recycled; the lock image is left alone.
		 */
		public void dispose(){
			recycleImageView(imageView);
		}
	}
	/**
	 * Every holder made in getView, kept so dispose can free their thumbnails even for views no
	 * longer on screen.
	 */
	private List<Holder> holderArr = new ArrayList<Holder>();
	
	private ThemeManager mThemeManager = null;
    private Context mContext;
    private LayoutInflater mInflater;
    

    /**
     * The frame and name view now painted as selected, remembered so the next setSelectpos can
     * restore their normal colours.
     */
    View mCurSelectedView;
    TextView mCurSelectedTextViewItem;
    /**
     * Maps a position to the view last bound to it. A view rebound to another position is unmapped from the old one.
     */
    HashMap<Integer,View> posViewMap = new HashMap<Integer,View>();
    /**
     * Compared with the position in getView to choose selected or normal colours when a view is
     * bound.
     */
    private int selectpos = 0;

    public ThemeListViewAdapter(Context paramContext,ThemeManager mThemeManager) {
        mContext = paramContext;
        this.mThemeManager = mThemeManager;
        mInflater = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }
    public void setThemeManager(ThemeManager mThemeManager){
    	this.mThemeManager = mThemeManager;
    }
    public int getSelectpos() {
		return selectpos;
	}

	/**
	 * The position is always stored, but repainting happens only when a view is bound to it;
	 * otherwise getView applies the colours when that position is next bound. The old name view is
	 * reset to the main colour on white and the old frame to transparent, then the new name view
	 * gets white on the assistant colour.
	 */
	public void setSelectpos(int mSelectpos) {
		this.selectpos = mSelectpos;
		
		View convertView = posViewMap.get(mSelectpos);
		if(convertView == null)
			return;
		Holder holder = (Holder) convertView.getTag();
		TextView txtView = holder.txt_name;
		View selectView = holder.selectView;
		// When the same view is chosen again, nothing is reset and it is only repainted selected.
		if(txtView !=mCurSelectedTextViewItem){
			if(mCurSelectedTextViewItem !=null){
				mCurSelectedTextViewItem.setTextColor(mContext.getResources().getColor(R.color.theme_main_color));
				mCurSelectedTextViewItem.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				mCurSelectedTextViewItem.invalidate();
			}
			mCurSelectedTextViewItem = txtView;
		}
		if(selectView !=mCurSelectedView){
			if(mCurSelectedView !=null){
				mCurSelectedView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				mCurSelectedView.invalidate();
			}
			mCurSelectedView = selectView;
		}
		if(mCurSelectedTextViewItem!=null){
			mCurSelectedTextViewItem.setTextColor(mContext.getResources().getColor(R.color.white));
			mCurSelectedTextViewItem.setBackgroundColor(mContext.getResources().getColor(R.color.theme_assistant_color));
			mCurSelectedTextViewItem.invalidate();
		}
	}

	/**隐藏指定位置的加锁图标
	 */
	public void setNoLockpos(int mSelectpos) {
		// Hides the icon only on the view bound now; getView sets lock visibility again from
		// res.getIsLock() on the next bind, so the icon stays hidden only if the theme's lock flag
		// is also cleared.
		View convertView = posViewMap.get(mSelectpos);
		if(convertView == null)
			return;
		Holder holder = (Holder) convertView.getTag();
		holder.lockView.setVisibility(View.GONE);
	}


	/**
	 * Frees thumbnail bitmaps and forgets the holders; the views themselves stay attached and can
	 * still be rebound.
	 */
	public void dispose(){
		for (int i=0;i<holderArr.size();i++){
			holderArr.get(i).dispose();
		}
		holderArr.clear();
	}

    @Override
    public int getCount() {
    	if(mThemeManager != null)
    		return mThemeManager.getCount();
    	
    	return 0;
    }

    @Override
    public Object getItem(int paramInt) {
        if(mThemeManager != null)
        	return mThemeManager.getRes(paramInt);
        
        return null;
        
    }

    @Override
    public long getItemId(int rowId) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int paramInt, View paramView, ViewGroup paramViewGroup) {

        Holder holder = null;
        if (paramView == null) {
            paramView = mInflater.inflate(R.layout.theme_list_adapter_item, paramViewGroup, false);
			MyImageView imageView = paramView.findViewById(R.id.img_main);
            MyImageView lockView = paramView.findViewById(R.id.img_lock);
            imageView.setName("ThemeListVidewAdapter");
			TextView txt = paramView.findViewById(R.id.txt_name);
			FrameLayout selectView = paramView.findViewById(R.id.ly_img_main);
			FrameLayout adchoicesLayout=paramView.findViewById(R.id.adchoicesLayout);
			TextView btnView = paramView.findViewById(R.id.btn_view);
			View img_ad = paramView.findViewById(R.id.img_ad);
			View btn_view_bg = paramView.findViewById(R.id.btn_view_bg);
            holder = new Holder();
			holder.imageView = imageView;
			holder.selectView = selectView;
            holder.txt_name = txt;
            holder.btnView = btnView;
            holder.adchoicesLayout=adchoicesLayout;
            holder.lockView = lockView;
			holder.img_ad = img_ad;
			holder.btn_view_bg = btn_view_bg;
            paramView.setTag(holder);
			holderArr.add(holder);
        } else {
            holder = (Holder) paramView.getTag();
        }

        // A reused view without a Holder tag yields null instead of an item view.
        if(holder == null)
        	return null;
        
        if(mThemeManager != null) {

			// The reused view may still show another theme's thumbnail, so it is recycled before
			// this position's icon is set.
			holder.dispose();

			// Resets the ad widgets for each bind, because a recycled view may have shown them
			// before.
			paramView.setVisibility(View.VISIBLE);
			holder.btnView.setVisibility(View.GONE);
			holder.adchoicesLayout.setVisibility(View.GONE);
			holder.img_ad.setVisibility(View.GONE);

            // getItem returns ThemeManager.getRes, which is cast to ThemeRes here.
            ThemeRes res = (ThemeRes)getItem(paramInt);
			// Ad entries get the resets above plus a cleared name, unselected colours and no lock
			// view.
			if(!res.getIsFbAD()){

				Bitmap icon = res.getThemeIcon(mContext);
				// With no usable icon the thumbnail stays empty, since dispose above already
				// cleared it.
				if(icon !=null && !icon.isRecycled()){
					holder.imageView.setImageBitmap(icon);
				}

				String themeName = null;
				if(res.themeNameResId !=0){
					themeName = mContext.getString(res.themeNameResId);
				}
				if (themeName!=null) {
					holder.txt_name.setText(themeName);
				}

				if(res.getIsLock() ==true){
					holder.lockView.setVisibility(View.VISIBLE);
				}else{
					holder.lockView.setVisibility(View.GONE);
				}
				// Recording the views of the selected row lets setSelectpos un-highlight them
				// later without a lookup.
				if(paramInt == selectpos){
					holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.txt_name.setBackgroundColor(mContext.getResources().getColor(R.color.theme_assistant_color));
					mCurSelectedTextViewItem = holder.txt_name;
					mCurSelectedView = holder.selectView;
				}else{
					holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.theme_main_color));
					holder.txt_name.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				}
			}else{
				holder.txt_name.setText("");
				holder.lockView.setVisibility(View.GONE);
				holder.txt_name.setTextColor(mContext.getResources().getColor(R.color.theme_main_color));
				holder.txt_name.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}
        }
        
        // Because each put follows this removal, every view maps to at most one key, so removing
        // one matching entry is enough to drop its old position.
        posViewMap.values().remove(paramView);
        posViewMap.put(paramInt, paramView);
        
        return paramView;
    }

    
}
