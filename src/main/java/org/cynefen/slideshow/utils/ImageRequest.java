/*
 * Describes one image load: either a VideoImageRes, or a plain file path with an assets flag,
 * together with the context and the listener that receives the loaded bitmap. Two requests are
 * equal when both hold the same MediaItem instance. A request built from a path instead matches
 * another whose path string is equal.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 图片加载请求
 *
 */
public class ImageRequest{
	private Context mContext = null;
	private VideoImageRes mImgRes = null;
	private String fullFilePath = null;
	private boolean isAssetsFile = false;
	private boolean isSaveTmpFile = false;//true 则保存，false 不保存
	private ImageLoaderListener mCallBack = null;

	public ImageRequest(Context context, String fullFilePathName, boolean isAssets, ImageLoaderListener l){
		mContext = context;
		mImgRes = null;
		mCallBack = l;
		fullFilePath = fullFilePathName;
		isAssetsFile = isAssets;
	}

	/**
	 * This constructor leaves isAssetsFile false and the file path null, so getFilePathName
	 * returns null for resource-based requests.
	 */
	public ImageRequest(Context context, VideoImageRes iRes, ImageLoaderListener l){
		mContext = context;
		mImgRes = iRes;
		mCallBack = l;
		fullFilePath = null;
	}
	
	public VideoImageRes getImgRes(){
		return mImgRes;
	}
	
	public String getFilePathName(){
		return fullFilePath;
	}
	
	public boolean isAssetsFile(){
		return isAssetsFile;
	}
	
	
	/**
	 * 文件是否存在. 
	 * @param name 文件的绝对路径
	 * @return 
	 */
	private boolean isFileExist(String name){
		if(name == null)
			return false;
		
		File f = new File(name);
		if(f.exists()){
			return true;
		}
		return false;
	}

	/**
	 * Tries the crop temp path first, then the resource's image path, returning the first that
	 * exists on disk. If neither exists it still returns the image path. With no resource it
	 * returns null, even when a file path was given.
	 */
	public String getPath(){
		String strTmp = null;
		if(mImgRes != null){
			strTmp = getTempPath();
			if(isFileExist(strTmp)){
				return strTmp;
			}
			
			strTmp = mImgRes.getImagePath();
			if(isFileExist(strTmp)){
				return strTmp;
			}
		}
		return strTmp;
	}
	
	public String getTempPath(){
		String strTmp = null;
		if(mImgRes != null){
			strTmp = mImgRes.cropTmpSdPath();
			return strTmp;
		}
		return strTmp;
	}
	
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context){
		mContext = context;
	}
	
	public ImageLoaderListener getCallBack() {
		return mCallBack;
	}

	public void setCallBack(ImageLoaderListener callback){
		mCallBack = callback;
	}

	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageRequest other = (ImageRequest) obj;
		// 有图片资源时按同一个 MediaItem 判断，否则按文件路径判断
		if(mImgRes != null){
			// A resource-based request never equals a path-based one, because other.mImgRes must
			// be non-null here.
			if (mImgRes.getMediaItem() != null && other.mImgRes != null){
				// MediaItems are compared by reference, so two resources wrapping the same
				// MediaItem object match even if the resources differ.
				if(mImgRes.getMediaItem() == other.mImgRes.getMediaItem())
					return true;
				}
		}else if(fullFilePath != null && other.getFilePathName() != null){
			if(fullFilePath.equals(other.getFilePathName()))
				return true;
		}
		
		return false;
	}

	@Override
	public String toString() {
		return "ImageRequest MediaItem.ImgId="
				+ (mImgRes != null ? mImgRes.getImagePath() : fullFilePath);
	}

	/**
	 * 加载图片出来后的回调类
	 */
	public interface ImageLoaderListener{
		/**
		 * 加载图片出来后的回调
		 */
		public void onImageLoader(Bitmap tmpCroped, VideoImageRes iRes, String cropType);
	}

	
	/**
	 * 是否保存临时文件。
	 */
	public boolean isSaveTmpFile() {
		return isSaveTmpFile;
	}

	/**
	 * 设置是否保存临时文件。
	 * @param isSaveTmpFile
	 */
	public void setSaveTmpFile(boolean isSaveTmpFile) {
		this.isSaveTmpFile = isSaveTmpFile;
	}

}
