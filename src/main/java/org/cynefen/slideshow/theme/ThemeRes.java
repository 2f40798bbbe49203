/*
 * Describes one slideshow theme: icon, lock and ad flags, music, transitions, filters, image
 * actions and timing settings, mostly as public fields. getThemeIcon loads the icon lazily, from
 * assets when themeSaveType is 0 or from localSdPath once isDownLoad is set, and caches it until
 * release recycles it.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class ThemeRes {

	public String unicode;
	public boolean isDownLoad = false;
	public String zipUrlPath;
	public int sortNum;
	public String image;

	private boolean isFbAD = false; //默认为false,有广告的地方才会设置为true

	Bitmap icon = null;
	
	public boolean getIsLock() {
		return isLock;
	}

	public void setIsLock(boolean isLock) {
		this.isLock = isLock;
	}

	public boolean getIsFbAD() {
		return isFbAD;
	}

	public void setIsFbAD(boolean isFbAD) {
		this.isFbAD = isFbAD;
	}

	private boolean isLock = false;//此参数为是否加锁

	/**
	 * Returns the cached icon while it is not recycled; otherwise decodes it again, so a bitmap
	 * recycled elsewhere is reloaded on the next call. A decode that returns null sets icon to
	 * null, and a thrown exception is printed and leaves icon as it was. With a nonzero save type
	 * and isDownLoad false nothing loads and the current icon field, possibly recycled, is
	 * returned.
	 */
	public Bitmap getThemeIcon(Context mContext){
		if(icon !=null && !icon.isRecycled()){
		}else{
			if(themeSaveType ==0){
				// try-with-resources closes the asset stream even when decoding throws.
				try (InputStream in = mContext.getAssets().open(themeIconName)) {
					icon = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(isDownLoad){
				try {
					icon = BitmapFactory.decodeFile(localSdPath+File.separator+themeIconName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return icon;
	}

	/**
	 * As in getThemeIcon, save type 0 returns the asset name themeIconName. Otherwise the joined
	 * local path is returned only when isDownLoad is set.
	 */
	public String getThemeIconPath(){
		if(themeSaveType ==0){
			return themeIconName;
		}else if(isDownLoad){
			return localSdPath+File.separator+themeIconName;
		}else{
			return null;
		}
	}
	/**
	 * Any view still showing the icon should be cleared first, since drawing a recycled bitmap
	 * fails; the null reference makes the next getThemeIcon decode again.
	 */
	public void release(){
		if(icon !=null){
			if(icon.isRecycled() ==false){
				icon.recycle();
			}
			icon = null;
		}
	}

	
	public int imageBorderResIndex = 0;
	public int imageBgType = 0;
	public int imageBgColor = -1;
	public String imageBgFileName = null;
	public int musicPathType = 0;
	public String musicFileName = null;
	public int musicStartMs = 0;
	public int musicEndMs = -1;
	public List<String> imageSpecialEffectLists = null;
	public List<Integer> themeTransLists = null;
	
	public List<ThemeFilterRes> startTransFilterList = null;
	public int startTransTime = 0;
	public List<ThemeFilterRes> endTransFilterList = null;
	public int endTransTime = 0;
	
	public List<ThemeImageAction> imageActionList = null;
	public List<ThemeImageAction> transActionList = null;
	
	public List<ThemeFilterRes> startFilterLists = null;
	public List<ThemeFilterRes> endFilterLists = null;
	public int transActionUseType = 0;
	
	public int startVideoType = 0;
	public int endVideoType = 0;
	public int themeVideoFps = 30;
	public int startShowTime = 0;
	public int endShowTime = 0;
	public boolean haveVideoStart = false;
	public boolean haveVideoEnd = false;
	public int startImageActionIndex = -1;
	public int endImageActionIndex = -1;
	
	public int startImageShowTimeMs = 1000;
	public int endImageShowTimeMs = 1000;
	public int otherImageShowTimeMs = 1000;
	public int imageTransTime = -1;

	public int blurSize = 16;
	public boolean isRandomShakeMode = false;
	public int themeTransListUseType = 0;
	public int themeNameResId = 0;
	public String themeName = null;
	public int themeType = 0;
	public int musicSaveType = 0;//音乐保存类型
	public int imageActionsUseType = 0;

	/**
	 * Directory joined with themeIconName by getThemeIcon and getThemeIconPath for downloaded
	 * themes.
	 */
	public String localSdPath = null;

	public int themeSaveType = 0;//0代表assets中的资源文件,否则为已下载到本地路径中的文件
	public String themeIconName = null;
}
