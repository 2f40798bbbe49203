/*
 * Describes one bitmap load job, either for an InputRes or for a plain file path, and carries the
 * listener to notify when loading completes. The two constructors choose the mode: the InputRes
 * constructor leaves the path null, and the path constructor leaves the InputRes null. equals and
 * hashCode compare the path first, then the InputRes keyId together with isLoadIcon.
 */
package com.cynefen.videoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.cynefen.videoeditor.resouce.InputRes;

import java.io.File;

public class ResRequest {
	private InputRes mImgRes; // InputRes to load
	private Context mContext;
	private String fullFilePath = null; // ImageRequest
	private boolean isAssetsFile = false; // ImageRequest
	public boolean isLoadIcon = false;
	public interface ResLoaderListener {
		void onImageLoader(Bitmap bmp, InputRes img, String fileName);
	}

    private boolean isSaveTmpFile = false;

	private ResLoaderListener mCallBack = null; // used to be notify complete
												// load, for Bitmap load
	public ResRequest(Context context, InputRes img,
			ResLoaderListener callback) { // prepare for load InputRes memory
											// variances
		mContext = context;
		mImgRes = img;
		mCallBack = callback;
		fullFilePath = null;
	}
	
	public ResRequest(Context context, String filePathName, boolean isAssets, ResLoaderListener callback) { // prepare for load file path
		mContext = context;
		mImgRes = null;
		mCallBack = callback;
		fullFilePath = filePathName;
		isAssetsFile = isAssets; 
	}

	public InputRes getImgRes() {
		return mImgRes;
	}
	
	public String getFilePathName() {
		return fullFilePath;
	}
	
	public boolean isAssetsFile() {
		return isAssetsFile;
	}

    private boolean isFileExist(String pathName){
        if(pathName == null) {
            return false;
        }

        return new File(pathName).exists();
    }

	/**
	 * With no InputRes the result is null. For type 0 it returns filePath whether or not that file
	 * exists. Type 1 returns getImagePath(). Any other type returns the marker string ColorBitmap.
	 */
	public String getPath() {
		String path = null;
		int mediaType = -1;
        if(mImgRes != null) {
            mediaType = mImgRes.resType;
        } else {

            return path;
        }

        // 0: image file, 1: image path from res, otherwise a color bitmap
        if(mediaType == 0) {
            path = mImgRes.filePath;

            if(isFileExist(path)){
                return path;
            }
        } else if(mediaType != 1) {
            path = "ColorBitmap";
        } else {
            if(isFileExist(path)){
                return null;
            }

            path = mImgRes.getImagePath();
        }
		return path;
	}
	
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public ResLoaderListener getCallBack() {
		return mCallBack;
	}

	public void setCallBack(ResLoaderListener callBack) {
		this.mCallBack = callBack;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;

		ResRequest other = (ResRequest) o;

		// A shared non-null path decides equality by itself, without looking at isLoadIcon.
		if ((fullFilePath != null) && (other.getFilePathName() != null)
				&& fullFilePath.equals(other.getFilePathName())) {
			return true;
		}
		
		// Otherwise both requests must hold an InputRes with the same keyId and the same
		// isLoadIcon value.
		if (mImgRes != null && other.mImgRes != null
				&& (mImgRes.keyId == other.mImgRes.keyId)
				&& isLoadIcon == other.isLoadIcon) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same priority as equals: path first, then keyId mixed with the icon flag, else
		// 0. Example: keyId 7 with isLoadIcon true gives "7".hashCode() 55, times 31, plus 1,
		// which is 1706.
		if (fullFilePath != null) {
			return fullFilePath.hashCode();
		}
		if (mImgRes != null) {
			return String.valueOf(mImgRes.keyId).hashCode() * 31 + (isLoadIcon ? 1 : 0);
		}
		return 0;
	}

	@Override
	public String toString() {
		String info = "";
		if (mImgRes != null) {
			info = "ImageRequest MediaItem=" + mImgRes.getImagePath();
		} else {
			info = "ImageRequest MediaItem=" + fullFilePath;
		}
		return info;
	}

    public boolean isSaveTmpFile() {
        return isSaveTmpFile;
    }

    public void setIsSaveTmpFile(boolean isSaveTmpFile) {
        this.isSaveTmpFile = isSaveTmpFile;
    }
}
