/*
 * Extends the base media row with picker-side fields (row id, name, path, selection flag, date and
 * size strings) and parcels them after the base fields. It is filled either through the full
 * constructor or through the inherited setters. The setters leave path null, so getPath falls back
 * to the base DATA path.
 */
package org.galmerix.lib.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.galmerix.lib.media.BMMediaItemRes;

/**
 * A picked image: the MediaStore part of BMMediaItemRes plus the row id, display name, file path,
 * taken date and size the picker shows. It travels between screens as a Parcelable.
 */
public class BMImageMediaItem extends BMMediaItemRes implements Parcelable {

	/**
	 * A value of -1 marks an item not built by the full constructor.
	 */
	private long id = -1;
	private String name;
	private String path;
	private boolean isSelected = false;
	private String date;
	private String width;
	private String height;

	public BMImageMediaItem() {
	}

	/**
	 * dateAdded is a boxed Long that is unboxed into the long field, so passing null throws
	 * NullPointerException.
	 */
	public BMImageMediaItem(long id, String name, String path, boolean isSelected, String date, String width,
			String height, String imgId, String data, String bucketId, String bucketName, Long dateAdded,
			int orientation, int size) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.isSelected = isSelected;
		this.date = date;
		this.width = width;
		this.height = height;
		this.imgId = imgId;
		this.data = data;
		this.buketId = bucketId;
		this.buketDisplayName = bucketName;
		this.dateAdded = dateAdded;
		this.orientation = orientation;
		this.imgSize = size;
	}

	/**
	 * super(in) must come first because the parcel holds the base fields before these;
	 * writeToParcel keeps the same order.
	 */
	protected BMImageMediaItem(Parcel in) {
		super(in);
		id = in.readLong();
		name = in.readString();
		path = in.readString();
		isSelected = in.readByte() != 0;
		date = in.readString();
		width = in.readString();
		height = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(path);
		dest.writeByte((byte) (isSelected ? 1 : 0));
		dest.writeString(date);
		dest.writeString(width);
		dest.writeString(height);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BMImageMediaItem> CREATOR = new Creator<BMImageMediaItem>() {
		@Override
		public BMImageMediaItem createFromParcel(Parcel in) {
			return new BMImageMediaItem(in);
		}

		@Override
		public BMImageMediaItem[] newArray(int size) {
			return new BMImageMediaItem[size];
		}
	};

	public long getId() {
		return id;
	}

	/**
	 * The file path; an item filled only through the setters has its DATA path instead.
	 */
	public String getPath() {
		return path != null ? path : data;
	}

	@Override
	public BMImageMediaItem copy() {
		// Goes through the full constructor for the fields it takes, then copies the three base
		// fields the constructor has no parameter for, so the copy matches the source field for
		// field.
		BMImageMediaItem dest = new BMImageMediaItem(id, name, path, isSelected, date, width, height, imgId, data,
				buketId, buketDisplayName, dateAdded, orientation, imgSize);
		dest.thumbId = this.thumbId;
		dest.isCamera = this.isCamera;
		dest.mThumbPath = this.mThumbPath;
		return dest;
	}
}
