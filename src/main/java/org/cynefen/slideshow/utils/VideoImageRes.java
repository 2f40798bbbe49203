/*
 * Holds the settings for one still image in a slideshow video. These cover its source media item,
 * cached file paths, fit and background options, display durations, pan-and-zoom endpoints, and an
 * optional transition, border and filter. It is passed between components as a Parcelable, so
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order.
 * The icon is loaded on first use from the cached crop file or, failing that, from the media file.
 * Cache file names are built from the media id, a hash and the blur choice.
 */
package org.cynefen.slideshow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.Random;

import org.galmerix.instafilter.resource.GPUFilterRes;
import org.galmerix.lib.bitmap.BMBitmapUtil;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.BMWBRes;
import org.galmerix.lib.service.BMImageMediaItem;
import org.cynefen.slideshow.activity.SysSlideShowConfig;
import org.cynefen.slideshow.border.WBBorderRes;
import org.cynefen.slideshow.save.VideoParam;
import org.cynefen.slideshow.trans.TransRes;

public class VideoImageRes implements Parcelable {
	public String keyId = null;// 该Res的特殊的key
													 
	public Bitmap icon;
	public int rotate = 0;//原始图片原始方向，
	public boolean isNeedBeSquare = true;
	public String tmpSdPath = null;
	public String tmpSdFitBgPath = null;
	public int mFitState = 3;
	public boolean isBlurBg = true;
	public int blurSize = 16;
	public int bgColor = 0xff000000;// Black Color By Default
	public int showTimes = 3000;
	public int lastTime = 0;
		
	//动画效果
	public boolean isPlayAnimation = true;
	public float startScale = 1.0f;
	public float endScale = 1.0f;
	public PointF startLeftTopPoint = new PointF(0,0);
	public PointF endLeftTopPoint = new PointF(0,0);
	/**
	 * Start and end fractions of progress, 0 to 1 by default, which setProcessPercent always sets
	 * together.
	 */
	public float startPercent = 0f;
	public float endPercent = 1f;

	public TransRes transRes;
	public String tmpSdFilterPath = null;

	/**
	 * Holds -1 until isSrcWidthGtHeight measures the source; after that it is 0 for portrait, 1
	 * for landscape and 2 for square.
	 */
	public int srcWidthGreateThanHeight = -1;
	public BMImageMediaItem mediaItem;// 当该项有值时，则默认显示该对象的图像。
	
	public GPUFilterType mFilterType = GPUFilterType.NOFILTER; 
	public GPUFilterRes mFilterRes;
	public WBBorderRes borderRes = null;
	
	public VideoImageRes() {   
		// Joins the nanosecond clock, the object's hash and a random number below 10000 into one
		// string, which makes two objects unlikely to share a key.
		keyId = "Res" + System.nanoTime() + this.hashCode()+(new Random(System.nanoTime()).nextInt(10000)); 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here is the parcel format: the Parcel constructor reads the same values
		// in the same sequence, so a new field must go at the same position in both. icon, rotate,
		// tmpSdFitBgPath and the measured orientation are not written, so a restored object starts
		// with their defaults.
		dest.writeString(keyId);
		
		dest.writeString(tmpSdPath);// 临时文件夹的路径		
		dest.writeString(tmpSdFilterPath);// 滤镜文件夹的路径
		// Booleans are written as 1 or 0 because the constructor reads them back with != 0.
		dest.writeInt(isNeedBeSquare ? 1 : 0);
		dest.writeInt(mFitState);
		dest.writeInt(isBlurBg ? 1 : 0);
		dest.writeInt(blurSize);
		dest.writeInt(bgColor);
		dest.writeInt(showTimes);
		dest.writeInt(lastTime);
		 
		dest.writeInt(isPlayAnimation ? 1 : 0);
		dest.writeFloat(startScale);
		dest.writeFloat(endScale);
		dest.writeFloat(startPercent);
		dest.writeFloat(endPercent);
		dest.writeParcelable(startLeftTopPoint, flags);
		dest.writeParcelable(endLeftTopPoint, flags);
		 
		dest.writeParcelable(transRes, flags);
		dest.writeParcelable(borderRes, flags);
		// Only the filter type goes into the parcel, so it is refreshed from mFilterRes first, and
		// a null mFilterRes is written as NOFILTER. This also overwrites mFilterType on this
		// object.
		mFilterType = GPUFilterType.NOFILTER;
		if(mFilterRes!=null){
			mFilterType = mFilterRes.getFilterType();
		}
		dest.writeParcelable(mFilterType, flags);
		dest.writeParcelable(mediaItem, flags);
	}

	protected VideoImageRes(Parcel in) {
		keyId = in.readString();
		
		tmpSdPath = in.readString();// 临时文件夹的路径
		tmpSdFilterPath = in.readString();// 滤镜文件夹的路径
		isNeedBeSquare = in.readInt() != 0;
		mFitState = in.readInt();
		isBlurBg = in.readInt() != 0;
		blurSize = in.readInt();
		bgColor = in.readInt(); 
		showTimes = in.readInt();
		lastTime = in.readInt();
		 
		isPlayAnimation = in.readInt() != 0;
		startScale = in.readFloat();
		endScale = in.readFloat();
		startPercent = in.readFloat();
		endPercent = in.readFloat();
		startLeftTopPoint = in.readParcelable(PointF.class.getClassLoader());
		endLeftTopPoint = in.readParcelable(PointF.class.getClassLoader());
		 

		transRes = in.readParcelable(TransRes.class.getClassLoader());
		borderRes = in.readParcelable(WBBorderRes.class.getClassLoader());
		mFilterType = in.readParcelable(GPUFilterType.class.getClassLoader());
		// No GPUFilterRes is stored in the parcel, so a minimal one is rebuilt from the type alone
		// with a fixed name and fixed location types. A null or NOFILTER type leaves no filter,
		// which matches what writeToParcel wrote.
		if(mFilterType!=null&&mFilterType!=GPUFilterType.NOFILTER){
			mFilterRes = new GPUFilterRes();
			mFilterRes.setContext(null);
			mFilterRes.setName("Filter");
			mFilterRes.setFilterType(mFilterType);
			mFilterRes.setIconFileName(null);
			mFilterRes.setIconType(BMWBRes.LocationType.FILTERED);
			mFilterRes.setImageType(BMWBRes.LocationType.ASSERT);
		}else{
			mFilterRes = null;
		}
		
		mediaItem = in.readParcelable(BMImageMediaItem.class.getClassLoader());
	}

	public static final Creator<VideoImageRes> CREATOR = new Creator<VideoImageRes>() {
		@Override
		public VideoImageRes createFromParcel(Parcel in) {
			return new VideoImageRes(in);
		}

		@Override
		public VideoImageRes[] newArray(int size) {
			return new VideoImageRes[size];
		}
	};

	public boolean isNeedBeSquare() {
		return isNeedBeSquare;
	}

	public void setNeedBeSquare(boolean isNeedBeSquare) {
		this.isNeedBeSquare = isNeedBeSquare;
	}

	public long getMediaId() {
		if (mediaItem != null){
			// The media id is held as a string, so a non-numeric id makes Long.parseLong throw
			// NumberFormatException. Without a media item the id is 0, and that 0 then appears in
			// cache file names.
			return Long.parseLong(mediaItem.getImgId());
		}
		else
			return 0l;
	}

	public String getImagePath() {
		if (mediaItem != null)
			return mediaItem.getData();
		else
			return null;
	}
	
	/**
	 * Returns the media item's orientation, or 0 without one; the rotate field written by
	 * setRotate is not read here.
	 */
	public int getRotate() {
		if (mediaItem != null)
			return mediaItem.getOrientation();
		else
			return 0;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	} 

	public Bitmap getIcon() {
		// Returns the cached icon while it is still usable. Otherwise it samples the crop file at
		// tmpSdPath first and then the media file, both at VideoParam.ImageIconSize, and returns
		// null when neither path exists.
		if (icon != null && !icon.isRecycled())
			return icon;
		if (tmpSdPath != null){
			Log.i("SlideShow", "Load icon " + getMediaId() + " !!!");
			Bitmap retIcon = BMBitmapUtil.sampeZoomFromFile(tmpSdPath, VideoParam.ImageIconSize);
			if (icon!= null && !icon.isRecycled()){
				retIcon.recycle();
			}
			else
				icon = retIcon;
		}
		// Reached when tmpSdPath is null or decoding it gave no usable bitmap.
		if(icon==null||icon.isRecycled()){
			String path = getImagePath();
			if(path!=null){
				Log.i("SlideShow", "Load icon " + getMediaId() + " !!!");
				Bitmap retIcon = BMBitmapUtil.sampeZoomFromFile(
						path, VideoParam.ImageIconSize);
				// The icon may have been set elsewhere meanwhile; keep that one
				if (icon!= null && !icon.isRecycled()){
					retIcon.recycle();
				}
				else
					icon = retIcon;
			}
		}
		return icon;
	}

	public boolean isHaveSameIcon(VideoImageRes otherRes) {
		// Because isHaveIcon is checked first, getIcon returns the other object's cached bitmap
		// without loading anything. The match is by identity, so it holds for copies made by
		// copyImageRes, which share the icon.
		if (!otherRes.isHaveIcon())
			return false;
		else
			return (otherRes.getIcon() == icon);
	}

	public boolean isHaveIcon() {
		return (icon != null && !icon.isRecycled());
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	 

	public int getShowTimes() {
		return showTimes;
	}
   
	public void setShowTimes(int showTimes) {
		this.showTimes = showTimes;
	}

	public int getLastTime() {
		return lastTime;
	}

	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}

	public TransRes getTransRes() {
		return transRes;
	}

	public void setTransRes(TransRes transRes) {
		this.transRes = transRes;
	}
	
	public void setTransTime(int lastTime) {
		// Without a transition this does nothing, and getTransTime then reports 0.
		if(transRes!=null){
			transRes.setTransTime(lastTime);
		}
	}
	
	public int getTransTime() {
		if(transRes==null)return 0;
		return transRes.getTransTime();
	}

	public String getTmpSdPath() {
		return tmpSdPath;
	}

	public String cropTmpSdPath() {
		// Example: media id 42 and hash 7 give TEMPSAVEDIR/42_7.data, and a square image with a
		// blurred background gets 42_7.datablur. Blurred and unblurred crops of one image
		// therefore use different files.
		String retPath = SysSlideShowConfig.TEMPSAVEDIR + File.separator + getMediaId() + "_"
				+ getHashCode() + ".data";
		if(isNeedBeSquare&&isBlurBg()){
			retPath += "blur";
		}
		return retPath;
	}

	public String cropTmpFilterPath() {
		// Stores the path as well as returning it, so getTmpSdFilterPath and getCacheTmpPath see
		// it afterwards; 42_7.data becomes 42_7.data_filter.
		tmpSdFilterPath = cropTmpSdPath();
		tmpSdFilterPath = tmpSdFilterPath + "_filter";
		
		return tmpSdFilterPath;
	}
	
	public String getCacheTmpPath(){
		// With an active filter, the stored filter path is returned as it is. It stays null until
		// cropTmpFilterPath sets it or a parcel restores it. Otherwise the unfiltered crop path is
		// recomputed.
		if(mFilterRes!=null&&mFilterRes.getFilterType()!=GPUFilterType.NOFILTER){
			return getTmpSdFilterPath();
		}else{
			return cropTmpSdPath();
		}
	}

	public String getTmpSdFilterPath() {
		return tmpSdFilterPath;
	}
	
	public void cleanTemSdFilterPath() {
		tmpSdFilterPath = null;
	}

	public void setTmpSdPath(String tmpSdPath) {
		this.tmpSdPath = tmpSdPath;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int backgroundColor) {
		this.bgColor = backgroundColor;
	}
	 
	public boolean isBlurBg() {
		return isBlurBg;
	}

	public void setBlurBg(boolean isBlurBg) {
		this.isBlurBg = isBlurBg;
	}

	public BMImageMediaItem getMediaItem() {
		return mediaItem;
	}

	public void setMediaItem(BMImageMediaItem mediaItem) {
		this.mediaItem = mediaItem;
	}

	/**
	 * Uses the media item's hash, so the cache name follows the picture; without a media item it
	 * uses this object's own hash, which belongs to this instance only.
	 */
	public int getHashCode() {
		if (mediaItem != null)
			return mediaItem.hashCode();
		else
			return this.hashCode();
	}
	
	public boolean isPlayAnimation() {
		return isPlayAnimation;
	}

	public void setPlayAnimation(boolean isPlayAnimation) {
		this.isPlayAnimation = isPlayAnimation;
	}
	
	public float getEndScale() {
		return endScale;
	}

	public void setEndScale(float endZoomTimes) {
		this.endScale = endZoomTimes;
	}

	public float getStartScale() {
		return startScale;
	}

	public void setStartScale(float startZoomTimes) {
		this.startScale = startZoomTimes;
	}

	public PointF getStartLeftTopPoint() {
		return startLeftTopPoint;
	}

	public void setStartLeftTopPoint(PointF startXBeginPercent) {
		this.startLeftTopPoint = startXBeginPercent;
	}

	public PointF getEndLeftTopPoint() {
		return endLeftTopPoint;
	}

	public void setEndLeftTopPoint(PointF endXBeginPercent) {
		this.endLeftTopPoint = endXBeginPercent;
	}

	
	public float getStartPercent() {
		return startPercent;
	}
	
	public float getEndPercent() {
		return endPercent;
	}
	
	public void setProcessPercent(float startPercent, float endPercent) {
		this.startPercent = startPercent;
		this.endPercent = endPercent;
	}

	public VideoImageRes copyImageRes() {
		// The copy gets a new keyId from the constructor, and its tmpSdPath and tmpSdFilterPath
		// start null. The icon, transition, media item, filter, border and both PointF objects are
		// shared by reference, so changing a point on one object changes it on the other.
		VideoImageRes newRes = new VideoImageRes();
		newRes.rotate = rotate;
		newRes.icon = icon;
		newRes.isBlurBg = isBlurBg;
		newRes.bgColor = bgColor;
		newRes.showTimes = showTimes;
		newRes.lastTime = lastTime;
		newRes.transRes = transRes;
		newRes.mediaItem = mediaItem;
		newRes.isPlayAnimation = isPlayAnimation;
		newRes.startScale = startScale;
		newRes.endScale = endScale;
		newRes.startLeftTopPoint = startLeftTopPoint;
		newRes.endLeftTopPoint = endLeftTopPoint;
		newRes.startPercent = startPercent;
		newRes.endPercent = endPercent;
		newRes.mFilterRes = mFilterRes;
		newRes.borderRes = borderRes;
		newRes.isNeedBeSquare = isNeedBeSquare;
		newRes.mFitState = mFitState;
		newRes.isBlurBg = isBlurBg;
		newRes.blurSize = blurSize;
		newRes.bgColor = bgColor;
		newRes.mFilterType = mFilterType;
		return newRes;
	}
	
	public GPUFilterRes getFilterRes() {
		return mFilterRes;
	}

	public void setFilterRes(GPUFilterRes filterRes) {
		this.mFilterRes = filterRes;
	}
	
	public WBBorderRes getBorderRes() {
		return borderRes;
	}

	public void setBorderRes(WBBorderRes borderRes) {
		this.borderRes = borderRes;
	}
	
	/**
	 * 源图像属于宽长还是窄长
	 * 
	 * @return 1,宽长；0，窄长；2，方形
	 */
	public int isSrcWidthGtHeight() {
		// -1 means not yet measured: the bounds are read once and the result is kept. Without a
		// media item the value stays -1.
		if (srcWidthGreateThanHeight == -1) {
			if (mediaItem != null)
				sampledBitmapFromFile(mediaItem.getData());
		}
		return srcWidthGreateThanHeight;
	}
	 
	private void sampledBitmapFromFile(String filePath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the image header into outWidth and outHeight and does
			// not allocate pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// For example, a 3000x2000 file gives 1, a 2000x3000 file gives 0, and equal sides
			// give 2.
			if (options.outHeight > options.outWidth)
				srcWidthGreateThanHeight = 0;
			else if (options.outHeight < options.outWidth)
				srcWidthGreateThanHeight = 1;
			else
				srcWidthGreateThanHeight = 2;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
