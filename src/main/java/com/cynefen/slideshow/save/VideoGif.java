/*
 * Adds a file type and eight float coordinates to the parcelable data of VideoImage. The Parcel
 * constructor must read these fields in the order writeToParcel writes them, after the superclass
 * fields.
 */
package com.cynefen.slideshow.save;

import android.os.Parcel;
import android.os.Parcelable;

import org.cynefen.slideshow.save.VideoImage;

public class VideoGif extends VideoImage {
	public static final Parcelable.Creator<VideoGif> CREATOR = new Parcelable.Creator<VideoGif>() {

		@Override
		public VideoGif createFromParcel(Parcel source) {
			return new VideoGif(source);
		}

		@Override
		public VideoGif[] newArray(int size) {
			return new VideoGif[size];
		}
	};
	public int fileType = 1;
	/**
	 * readFloatArray fills this array in place, so the written array must also hold 8 values or
	 * reading fails.
	 */
	public float coord[] = new float[8];

	public VideoGif() {
		super();
	}

	protected VideoGif(Parcel in) {
		super(in);
		fileType = in.readInt();
		in.readFloatArray(coord);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(fileType);
		dest.writeFloatArray(coord);
	}

	@Override
	public String toString() {
		return "" + super.toString() + " fileType = " + fileType;
	}

}
