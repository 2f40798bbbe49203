/*
 * Pairs a rendered bitmap with the image or transition it was produced from, so callers can tell
 * which resource a frame belongs to.
 */
package org.cynefen.slideshow.utils;

import android.graphics.Bitmap;

import org.cynefen.slideshow.trans.TransRes;

public class VideoSource {
	private TransRes transRes = null;
	private VideoImageRes imgRes = null;
	private Bitmap mBitmap = null;

	public VideoSource(TransRes transRes, Bitmap bitmap) {
		this.mBitmap = bitmap;
		this.transRes = transRes;
	} 

	public VideoSource(VideoImageRes imgRes, Bitmap bitmap) {
		this.mBitmap = bitmap;
		this.imgRes = imgRes;
	}

	/**
	 * Each constructor sets only one of the two resources, so this is true whenever either one was
	 * given.
	 */
	public boolean isValidate() {
		if (imgRes != null || transRes != null)
			return true;
		else
			return false;
	}

	public boolean isRecycled() {
		return (mBitmap == null || mBitmap.isRecycled());
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public VideoImageRes getImgRes() {
		return imgRes;
	}

	public TransRes getTransRes() {
		return transRes;
	}

	/**
	 * Matches by reference, not equality, and never matches when this source holds no image
	 * resource.
	 */
	public boolean isSameRes(VideoImageRes imgRes) {
		if (this.imgRes != null && imgRes == this.imgRes)
			return true;
		return false;
	}
	
	public boolean isSameRes(TransRes transRes) {
		if (this.transRes != null && transRes == this.transRes)
			return true;
		return false;
	}

	/**
	 * Only drops the reference and does not call Bitmap.recycle, but isRecycled reports true
	 * afterwards.
	 */
	public void recycle() {
		mBitmap = null;
	}
}
