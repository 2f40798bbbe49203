/*
 * Backs a list of slideshow images plus one extra trailing "add" tile, and tracks which images are
 * selected. The caller installs the images with setSrcList, which preselects the first one.
 * getView binds each position to an inflated item that shows the icon, an mm:ss duration, a delete
 * button and a selection overlay. Taps go through setCurSelect(View,int), which either toggles an
 * image in mCurSelList (multi-select mode) or replaces the list with that one image, updating
 * overlays directly on the remembered views. Delete taps drop the image from the selection and
 * pass its index to the listener; dispose releases the cached add bitmap and the view references.
 */
package org.cynefen.slideshow.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualano.videoeffect.magicfx.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.cynefen.slideshow.view.MyImageView;

public class ImageListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Icon for the trailing add tile, decoded lazily from assets in getView and reused until
	 * dispose recycles it.
	 */
	private Bitmap addBmp=null;
	/**
	 * Index of the last tapped or selected image; set to -1 when that image is deselected.
	 */
	private int curSelIndex=0;
	private View curSelView=null;
	private DeleteBtnClicked delBtnClicked=new DeleteBtnClicked();
	private boolean isMutiSelectMode=false;
	public ImageListAdapterListener mListener;
	/**
	 * Selected images, returned directly by getCurSelList, so callers see and share this same
	 * list.
	 */
	public List<VideoImageRes> mCurSelList=new ArrayList<VideoImageRes>();
	public List<VideoImageRes> mSrcList=null;
	/**
	 * Every view this adapter has inflated, so single-select mode can hide the overlay on all of
	 * them, not just on the last selected view.
	 */
	private List<View> viewList=new ArrayList<View>();
	
	public ImageListAdapter(Context context){
		mContext=context;
	}
	
	public void setImageListAdapterListener(ImageListAdapterListener listener){
		mListener=listener;
	}
	
	/**
	 * Resets the selection to the first image, or leaves it empty for a null or empty list.
	 */
	public void setSrcList(List<VideoImageRes> srcList){
		mSrcList=srcList;
		mCurSelList.clear();
		if(mSrcList!=null && mSrcList.size()>0){
			mCurSelList.add(mSrcList.get(0));
		}
	}
	
	public List<VideoImageRes> getCurSelList(){
		return mCurSelList;
	}
	
	public void setMutiSelectMode(boolean mutiSelectMode){
		isMutiSelectMode=mutiSelectMode;
	}
	
	public boolean isMutiSelectMode(){
		return isMutiSelectMode;
	}
	
	public void selectAll(){
		if(mCurSelList==null)
			mCurSelList=new ArrayList<VideoImageRes>();
		if(mSrcList!=null){
			mCurSelList.clear();
			mCurSelList.addAll(mSrcList);
		}
	}
	
	public void unSelectAll(){
		if(mCurSelList==null)
			mCurSelList=new ArrayList<VideoImageRes>();
		mCurSelList.clear();
	}
	
	/**
	 * The index comes from the view's string tag set in getView, not from pos; pos is only used to
	 * ignore taps on the add tile.
	 */
	public void setCurSelect(View view,int pos){
		
		if(!(view instanceof FrameLayout)){
			return;
		}
		if(mCurSelList==null){
			return;
		}
		if(pos==getCount()-1){
			return;
		}
		
		String tag=(String)view.getTag();
		int index=Integer.parseInt(tag);
		VideoImageRes vImgRes=getItem(index);
		if(vImgRes==null){
			return;
		}
		
		// Tapping a selected image deselects it in either mode, so single mode can end up with
		// nothing selected.
		if(mCurSelList.contains(vImgRes)){
			mCurSelList.remove(vImgRes);
			View selectView=view.findViewById(R.id.selectView);
			if(selectView!=null){
				selectView.setVisibility(View.GONE);
			}
			curSelIndex=-1;
			curSelView=null;
		}else{
			if(isMutiSelectMode){
				mCurSelList.add(vImgRes);
				View selectView=view.findViewById(R.id.selectView);
				if(selectView!=null){
					selectView.setVisibility(View.VISIBLE);
				}
				curSelIndex=index;
				curSelView=view;
			}else{
				// In single mode all overlays are hidden first, because recycled views may still
				// show a stale overlay from another position.
				if(viewList!=null){
					for(View v:viewList){
						View selectView=v.findViewById(R.id.selectView);
						if(selectView.getVisibility()==View.VISIBLE){
							selectView.setVisibility(View.GONE);
							v.invalidate();
						}
					}
				}
				
				if(curSelView!=null){
					View selectView=curSelView.findViewById(R.id.selectView);
					if(selectView!=null){
						selectView.setVisibility(View.GONE);
					}
					curSelView.invalidate();
				}
				
				curSelView=view;
				curSelIndex=index;
				View selectView=curSelView.findViewById(R.id.selectView);
				if(selectView!=null){
					selectView.setVisibility(View.VISIBLE);
				}
				mCurSelList.clear();
				mCurSelList.add(vImgRes);
			}
		}
	}
	
	public void cancelSelect(){
		if(mCurSelList!=null){
			mCurSelList.clear();
		}
	}

	/**
	 * Collapses the selection to the image at curSelIndex; after a deselect curSelIndex is -1,
	 * getItem returns null and the selection stays empty.
	 */
	public void cancelMutiSelect(){
		if(mCurSelList!=null){
			mCurSelList.clear();
			VideoImageRes vImgRes=getItem(curSelIndex);
			if(vImgRes!=null)
				mCurSelList.add(vImgRes);
		}
	}
	
	/**
	 * Returns true only when the selection actually changes; asking for the already current index,
	 * or one outside the list, returns false and keeps the selection.
	 */
	public boolean setCurSelect(int index){
		if(mSrcList==null){
			return false;
		}
		if(curSelIndex==index){
			return false;
		}
		if(mCurSelList==null){
			mCurSelList=new ArrayList<VideoImageRes>();
		}
		
		if(index>=0&&index<mSrcList.size()){
			mCurSelList.clear();
			curSelIndex=index;
			mCurSelList.add(mSrcList.get(index));
			return true;
		}
		
		return false;
	}
	
	@Override
	public int getCount() {
		if(mSrcList!=null){
			// One extra row for the add tile, so with 5 images positions 0 to 4 are images and
			// position 5 is the add tile.
			return mSrcList.size()+1;
		}else{
			return 1;
		}
	}

	@Override
	public VideoImageRes getItem(int pos) {
		if(mSrcList!=null && pos>=0 && pos<mSrcList.size()){
			return mSrcList.get(pos);
		}
		
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) {
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.view_image_list_item, arg2,false);
			int screenWidth=BMScreenInfoUtil.screenWidth(mContext);
			int imgCount=4;
			// Four square tiles per row with 10 px per tile taken out; for a 1080 px wide screen,
			// (1080 - 40) / 4 = 260 px.
			int p=(screenWidth-10*imgCount)/imgCount;
			view.getLayoutParams().height=p;
			viewList.add(view);
		}
		
		// The position is stored as a string tag, which setCurSelect(View,int) parses back into an
		// index.
		view.setTag(""+pos);
		
		VideoImageRes vImgRes=getItem(pos);
		// Adopts position 0 as the remembered selected view when setSrcList's preselected first
		// image is bound before any tap.
		if(curSelView==null){
			if(pos==0 && vImgRes!=null){
				if(vImgRes!=null){
					if(mCurSelList.contains(vImgRes)){
						curSelView=view;
						curSelIndex=0;
					}
				}
			}
		}
		
		MyImageView imgView=view.findViewById(R.id.imgView);
		imgView.setName("ImageListAdapter");
		ImageView delBtn=view.findViewById(R.id.delete_icon);
		if(imgView==null|| delBtn==null){
			Log.e("ImageListAdapter","imgView==null || delBtn==null");
		}else{
			// The add tile gets the asset icon, a hidden delete button, and a smaller size: the
			// tile width minus 20 dp converted to pixels.
			if(pos==getCount()-1 || vImgRes==null){
				if(addBmp==null || addBmp.isRecycled()){
					InputStream in=null;
					try {
						in=mContext.getAssets().open("add.png");
						addBmp=BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(in!=null){
							try {
								in.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				if(addBmp==null ||addBmp.isRecycled()){
					imgView.setImageBitmap(null);
				}else{
					imgView.setImageBitmap(addBmp);
				}
				delBtn.setTag(""+65535);
				delBtn.setVisibility(View.INVISIBLE);
				int sw=BMScreenInfoUtil.screenWidth(mContext);
				int iw=(sw-10*4)/4-BMScreenInfoUtil.dip2px(mContext, 20);
				imgView.getLayoutParams().width=iw;
				imgView.getLayoutParams().height=iw;
				
			}else{
				Bitmap bmp=vImgRes.getIcon();
				if(bmp!=null && !bmp.isRecycled()){
					imgView.setImageBitmap(vImgRes.getIcon());
				}
				// Image tiles restore MATCH_PARENT because a recycled view may have been shrunk
				// while it showed the add tile.
				imgView.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
				imgView.getLayoutParams().height=ViewGroup.LayoutParams.MATCH_PARENT;
				delBtn.setVisibility(View.VISIBLE);
				delBtn.setTag(""+pos);
				delBtn.setOnClickListener(delBtnClicked);
			}
		}
		
		
		TextView textView=view.findViewById(R.id.show_duration);
		if(textView==null){
			Log.e("ImageListAdapter","textView==null");
		}else{
			if(vImgRes==null ||pos==getCount()-1){
				textView.setVisibility(View.INVISIBLE);
			}else{
				textView.setVisibility(View.VISIBLE);
				// The two times are added and treated as milliseconds; 75000 formats as "01:15".
				int duration=vImgRes.getShowTimes()+vImgRes.getLastTime();
				String text=String.format("%02d:%02d", duration/1000/60,duration/1000%60);
				textView.setText(text);
			}
		}
		
		
		View selectView=view.findViewById(R.id.selectView);
		if(selectView==null){
			Log.e("ImageListAdapter","selectView==null");
		}else{
			if(vImgRes==null||mCurSelList==null){
				selectView.setVisibility(View.GONE);
			}else{
				if(mCurSelList.contains(vImgRes)){
					selectView.setVisibility(View.VISIBLE);
					// Remembers this view only when exactly one image is selected, so
					// single-select taps can hide its overlay later.
					if(curSelView==null){
						if(mCurSelList!=null && mCurSelList.size()==1){
							curSelView=view;
						}
					}
				}else{
					selectView.setVisibility(View.GONE);
				}
			}
		}
		
		return view;
	}
	
	
	class DeleteBtnClicked implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			if(view==null ||mSrcList==null ){
				return;
			}
			// The delete button's tag holds the item position set in getView.
			String tag=(String)view.getTag();
			int index=Integer.parseInt(tag);
			if(index>=0 && index<mSrcList.size() && mCurSelList!=null){
				VideoImageRes vImgRes=mSrcList.get(index);
				if(mCurSelList.contains(vImgRes)){
					mCurSelList.remove(vImgRes);
				}
			}
			// The listener is called with the parsed index even when it falls outside the list.
			if(mListener!=null){
				mListener.OnItemDelete(index);
			}
				
		}
		
	}
	
	/**
	 * Clears view references, recycles the add icon and empties the selection; a later getView
	 * reloads the icon because addBmp is null again.
	 */
	public void dispose(){
		if(viewList!=null){
			viewList.clear();
		}
		
		if(addBmp!=null){
			if(!addBmp.isRecycled()){
				addBmp.recycle();
			}
			addBmp=null;
		}
		
		if(mCurSelList!=null){
			mCurSelList.clear();
		}
	}
	
	public static interface ImageListAdapterListener{
		void OnItemDelete(int pos);
	}

}
