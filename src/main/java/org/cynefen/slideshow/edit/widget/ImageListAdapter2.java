/*
 * Binds each slideshow image to an item that shows its picture, a selection overlay and the icon
 * of its transition, with no trailing add tile. Selection works as in ImageListAdapter: setSrcList
 * preselects the first image, setCurSelect(View,int) toggles or replaces entries in mCurSelList
 * depending on multi-select mode, and setCurSelect(int) selects by index. Transition icons are
 * cached in transMap keyed by TransRes, and emptyTransRes is the key for the default picture used
 * when an image has no transition. dispose recycles every cached bitmap and empties the selection.
 */
package org.cynefen.slideshow.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.qualano.videoeffect.magicfx.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cynefen.slideshow.trans.TransRes;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.cynefen.slideshow.view.MyImageView;

public class ImageListAdapter2 extends BaseAdapter{
	private Context mContext;
	private int curSelIndex=0;
	private View curSelView=null;
	private boolean isMutiSelectMode=false;
	private ImageListAdapterListener mListener;
	private List<VideoImageRes> mCurSelList=new ArrayList<VideoImageRes>();
	private List<VideoImageRes> mSrcList=null;
	/**
	 * Cache of decoded transition icons so rebinding a row does not decode them again.
	 */
	private Map<TransRes,Bitmap> transMap=new HashMap<TransRes,Bitmap>();
	/**
	 * Used only as the map key under which the default no-transition picture is cached.
	 */
	private TransRes emptyTransRes=new TransRes();
	
	public ImageListAdapter2(Context context){
		mContext=context;
	}
	
	public void setImageListAdapterListener(ImageListAdapterListener listener){
		mListener=listener;
	}
	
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
	
	/**
	 * Every position is an image here, so there is no add-tile check; in single mode only the
	 * overlay on curSelView is hidden before the new one is shown.
	 */
	public void setCurSelect(View view,int pos){
		
		if(!(view instanceof FrameLayout)){
			return;
		}
		if(mCurSelList==null){
			return;
		}
		
		String tag=(String)view.getTag();
		int index=Integer.parseInt(tag);
		VideoImageRes vImgRes=getItem(index);
		if(vImgRes==null){
			return;
		}
		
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
				if(curSelView!=null){
					View selectView=curSelView.findViewById(R.id.selectView);
					if(selectView!=null){
						selectView.setVisibility(View.GONE);
					}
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
	 * Collapses the selection to the image at curSelIndex, or empties it when curSelIndex is -1
	 * after a deselect.
	 */
	public void cancelMutiSelect(){
		if(mCurSelList!=null){
			mCurSelList.clear();
			VideoImageRes vImgRes=getItem(curSelIndex);
			if(vImgRes!=null)
				mCurSelList.add(vImgRes);
		}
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
	 * Returns true only when a different in-range index becomes the single selection.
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
			// With a null list one row is still reported; getItem(0) then returns null and getView
			// leaves that row unbound.
			return mSrcList.size();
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
			view=LayoutInflater.from(mContext).inflate(R.layout.view_image_list_item2, arg2,false);
		}
		
		view.setTag(""+pos);
		MyImageView imgView=view.findViewById(R.id.imgView);
		imgView.setName("ImageListAdapter2_image");
		MyImageView imgView2=view.findViewById(R.id.imgView2);
		imgView2.setName("ImageListAdapter2_trams");
		// Adopts position 0 as the remembered selected view when the preselected first image is
		// bound before any tap.
		if(curSelView==null){
			if(pos==0){
				VideoImageRes vImgRes=getItem(0);
				if(vImgRes!=null){
					if(mCurSelList.contains(vImgRes)){
						curSelView=view;
						curSelIndex=0;
					}
				}
			}
		}
		
		VideoImageRes vImgRes=getItem(pos);
		// Rows without an image skip all binding and keep whatever a recycled view last showed.
		if(vImgRes!=null){
			Bitmap bmp=vImgRes.getIcon();
			if(bmp!=null && !bmp.isRecycled()){
				imgView.setImageBitmap(vImgRes.getIcon());
			}
			
			View selectView=view.findViewById(R.id.selectView);
			if(selectView!=null){
				if(vImgRes==null||mCurSelList==null){
					selectView.setVisibility(View.GONE);
				}else{
					// Visibility follows membership in mCurSelList, so a recycled view is reset to
					// hidden when its new image is not selected.
					if(mCurSelList.contains(vImgRes)){
						selectView.setVisibility(View.VISIBLE);
					}else{
						selectView.setVisibility(View.GONE);
					}
				}
			}			
			TransRes transRes=vImgRes.getTransRes();
			Bitmap tBmp=null;
			//转场icon缓存在transMap中，无转场时使用assets中的默认图
			if(transRes!=null){
				if(transMap.containsKey(transRes)){
					tBmp=transMap.get(transRes);
				}
				// A missing or recycled cached icon is fetched again; the result is stored even
				// when null, so the next bind retries.
				if(tBmp==null || tBmp.isRecycled()){
					tBmp=transRes.getIcon(mContext);
					transMap.put(transRes, tBmp);
				}
			}else{
				if(transMap.containsKey(emptyTransRes)){
					tBmp=transMap.get(emptyTransRes);
				}
				if(tBmp==null || tBmp.isRecycled()){
					InputStream in=null;
					try {
						in=mContext.getResources().getAssets().open("trans/group/none.jpg");
						tBmp=BitmapFactory.decodeStream(in);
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
					// Only a usable default is cached, so a failed asset read is tried again on
					// the next bind.
					if(tBmp!=null &&!tBmp.isRecycled()){
						transMap.put(emptyTransRes, tBmp);
					}
				}
			}			
			if(tBmp!=null&&!tBmp.isRecycled()){
				imgView2.setImageBitmap(tBmp);
			}else{
				// Clears the second image so a recycled view does not keep an earlier row's
				// transition icon.
				imgView2.setImageBitmap(null);
			}
		} 
		return view;
	}
	
	
	public void dispose(){
		
		if(mCurSelList!=null){
			mCurSelList.clear();
		}
		
		//release transMap;
		if(transMap!=null && transMap.size()>0){
			// Every cached bitmap is recycled, including the default picture, and the map is
			// emptied so later binds decode fresh icons.
			Set<TransRes> set=transMap.keySet();
			for(TransRes transRes:set){
				Bitmap bmp=transMap.get(transRes);
				if(bmp!=null && !bmp.isRecycled()){
					bmp.recycle();
				}
			}
			transMap.clear();
		}
		
	}
	
	public static interface ImageListAdapterListener{
		void OnItemDelete(int pos);
	}
	
	
}
