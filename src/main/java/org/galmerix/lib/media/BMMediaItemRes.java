/*
 * Holds the MediaStore fields of one image or video and turns them into a content uri, a square
 * thumbnail or a thumbnail file path; it can also copy or parcel them. The parcel is written and
 * read field by field in one fixed order. BMImageMediaItem extends that order by handling its own
 * fields after calling this class's constructor and writeToParcel. getThumbnail builds on
 * getImgUri, so both need a numeric imgId.
 */
package org.galmerix.lib.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import org.galmerix.lib.bitmap.BMBitmapCrop;

/**
 * One picked media row (image or video) from the MediaStore: its id, file path, bucket, date and
 * orientation. Subclasses add their own fields after this part in the parcel.
 */
public class BMMediaItemRes implements Parcelable {

	protected String imgId;
	protected String thumbId;
	protected boolean isCamera = false;
	protected String buketId;
	protected String buketDisplayName;
	protected String data;
	protected long dateAdded = 0;
	/**
	 * mThumbPath is only set, parcelled and copied here; nothing in this class reads it back.
	 */
	protected String mThumbPath;
	protected int orientation = 0;
	protected int imgSize = 0;

	public BMMediaItemRes() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, so changing one side without the other
	 * shifts every later field. isCamera travels as one byte, with non-zero meaning true.
	 */
	protected BMMediaItemRes(Parcel in) {
		imgId = in.readString();
		thumbId = in.readString();
		isCamera = in.readByte() != 0;
		buketId = in.readString();
		buketDisplayName = in.readString();
		data = in.readString();
		dateAdded = in.readLong();
		mThumbPath = in.readString();
		orientation = in.readInt();
		imgSize = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imgId);
		dest.writeString(thumbId);
		dest.writeByte((byte) (isCamera ? 1 : 0));
		dest.writeString(buketId);
		dest.writeString(buketDisplayName);
		dest.writeString(data);
		dest.writeLong(dateAdded);
		dest.writeString(mThumbPath);
		dest.writeInt(orientation);
		dest.writeInt(imgSize);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Builds only the base type; a subclass parcel needs its own CREATOR, as BMImageMediaItem has.
	 */
	public static final Creator<BMMediaItemRes> CREATOR = new Creator<BMMediaItemRes>() {
		@Override
		public BMMediaItemRes createFromParcel(Parcel in) {
			return new BMMediaItemRes(in);
		}

		@Override
		public BMMediaItemRes[] newArray(int size) {
			return new BMMediaItemRes[size];
		}
	};

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getBuketId() {
		return buketId;
	}

	public void setBuketId(String buketId) {
		this.buketId = buketId;
	}

	public String getBuketDisplayName() {
		return buketDisplayName;
	}

	public void setBuketDisplayName(String buketDisplayName) {
		this.buketDisplayName = buketDisplayName;
	}

	public long getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(long dateAdded) {
		this.dateAdded = dateAdded;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setImgSize(int imgSize) {
		this.imgSize = imgSize;
	}

	public void setThumbPath(String thumbPath) {
		this.mThumbPath = thumbPath;
	}

	/**
	 * The content uri of the image row with this id; null without an id.
	 */
	public Uri getImgUri() {
		if (imgId == null) {
			return null;
		}
		// imgId must hold a decimal row id, or Long.parseLong throws NumberFormatException. For
		// example "42" gives the external images uri with 42 appended.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(imgId));
	}

	public Bitmap getGalleryThumbnail(Context context) {
		return getThumbnail(context, 120);
	}

	/**
	 * A square thumbnail of side smallSize, cropped from the image decoded at about 180 px.
	 */
	public Bitmap getThumbnail(Context context, int smallSize) {
		Bitmap org = BMBitmapCrop.CropItemImage(context, getImgUri(), 180);
		// A null from the crop helper becomes a null thumbnail.
		if (org == null) {
			return null;
		}
		Bitmap bm = ThumbnailUtils.extractThumbnail(org, smallSize, smallSize);
		// extractThumbnail may hand back its input unchanged, so the source is recycled only when
		// a new bitmap was made. Recycling it otherwise would destroy the result.
		if (org != bm) {
			org.recycle();
		}
		return bm;
	}

	/**
	 * The DATA path of the first thumbnail row of the image id, or null.
	 */
	public String thumbPath(ContentResolver cr, String origId) {
		String thumbPath = null;
		String[] projection = {MediaStore.Images.Thumbnails.DATA};
		// The selection binds origId as the IMAGE_ID value, and only the first matching row's DATA
		// column is read.
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{origId}, null);
		if (cursor != null && cursor.moveToFirst()) {
			thumbPath = cursor.getString(0);
		}
		// The cursor is closed whether or not a row was found; a null cursor simply yields null.
		if (cursor != null) {
			cursor.close();
		}
		return thumbPath;
	}

	/**
	 * Copies the base fields into a new base instance, sharing the String references.
	 * BMImageMediaItem overrides this so its copy keeps its subtype and extra fields.
	 */
	public BMMediaItemRes copy() {
		BMMediaItemRes dest = new BMMediaItemRes();
		dest.imgId = this.imgId;
		dest.thumbId = this.thumbId;
		dest.isCamera = this.isCamera;
		dest.buketId = this.buketId;
		dest.buketDisplayName = this.buketDisplayName;
		dest.data = this.data;
		dest.dateAdded = this.dateAdded;
		dest.mThumbPath = this.mThumbPath;
		dest.orientation = this.orientation;
		dest.imgSize = this.imgSize;
		return dest;
	}
}
