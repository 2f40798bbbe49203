package org.galmerix.lib.resource;

import android.graphics.Bitmap;

import org.galmerix.lib.bitmap.BMBitmapUtil;

/**
 * A resource that has an image besides its icon; the image lives where imageType says.
 */
public class BMWBImageRes extends BMWBRes {

	private String imageFileName;
	private LocationType imageType;

	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public LocationType getImageType() {
		return imageType;
	}

	public void setImageType(LocationType imageType) {
		this.imageType = imageType;
	}

	/**
	 * A newly decoded copy of the image (the caller recycles it): from assets for ASSERT, from the
	 * file path otherwise; null without a file name, or for an asset without a context.
	 */
	public Bitmap getLocalImageBitmap() {
		if (imageFileName == null) {
			return null;
		}
		if (imageType == LocationType.ASSERT) {
			if (context == null) {
				return null;
			}
			return BMBitmapUtil.getImageFromAssetsFile(context.getResources(), imageFileName);
		}
		return BMBitmapUtil.getImageFromSDFile(context, imageFileName);
	}
}
