/*
 * Describes a sticker overlay: its image file, overlay position, start and end time, and size. It
 * is passed between components as a Parcelable. Only the file name and the numeric fields are
 * written to the parcel, so stickerBmp is null on an instance rebuilt from a parcel.
 */
package org.cynefen.slideshow.save;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class VideoImage implements Parcelable{

	public String imageFileName;
	
	public int i_overlayX = 0, i_overlayY = 0;
	/**
	 * The default of -1 means no time window has been set.
	 */
	public float i_startMSec = -1, i_endMSec = -1;
	public int i_width = 0 , i_height = 0;

	public Bitmap stickerBmp = null;
	
	public VideoImage(){
		stickerBmp = null;
	}

	/**
	 * The fields must be read in exactly the order writeToParcel writes them, because a Parcel has
	 * no field names.
	 */
	protected VideoImage(Parcel in) {
		imageFileName = in.readString();
		i_overlayX = in.readInt();
		i_overlayY = in.readInt();
		i_startMSec = in.readFloat();
		i_endMSec = in.readFloat();
		i_width = in.readInt();
		i_height = in.readInt();
	}

	public static final Creator<VideoImage> CREATOR = new Creator<VideoImage>() {
		@Override
		public VideoImage createFromParcel(Parcel in) {
			return new VideoImage(in);
		}

		@Override
		public VideoImage[] newArray(int size) {
			return new VideoImage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Any field added here must also be read at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageFileName);
		dest.writeInt(i_overlayX);
		dest.writeInt(i_overlayY);
		dest.writeFloat(i_startMSec);
		dest.writeFloat(i_endMSec);
		dest.writeInt(i_width);
		dest.writeInt(i_height);
	}

	@Override
	public String toString() {
		return "Sticker:" + imageFileName + " ST:" + i_startMSec + " ET:"
				+ i_endMSec + " x:" + i_overlayX + " y:" + i_overlayY + " w:"
				+ i_width + " h:" + i_height;
	}
}
