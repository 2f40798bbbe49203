/*
 * Describes a video from the device media store, adding duration, size, a trim range, a user
 * rotation and a fill-mode flag to the base media record. Instances travel between components as a
 * Parcelable, so the field order written by writeToParcel must match the order read by the Parcel
 * constructor. Thumbnails come from a frame decoded with MediaMetadataRetriever, with a cropped
 * image from the item's URI as a fallback. copy() rebuilds the base and video fields into a new
 * instance.
 */
package org.galmerix.lib.video.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import org.galmerix.lib.bitmap.BMBitmapCrop;
import org.galmerix.lib.media.BMMediaItemRes;

public class BMVideoMediaItem extends BMMediaItemRes implements Parcelable {

	private long videoDuration = 0;
	private int videoWidth = 0, videoHeight = 0;
	private boolean isCut = false;
	private long cutStartMs = 0;
	/**
	 * Stays -1 until setCutTimeMs supplies an end value.
	 */
	private long cutEndMs = -1;
	private int userRotation = 0;
	private boolean isFullFillMode = false;

	public BMVideoMediaItem() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Width and height come last, after the
	 * fill-mode byte, not next to the duration, so reordering either side corrupts every later
	 * field.
	 */
	protected BMVideoMediaItem(Parcel in) {
		super(in);
		videoDuration = in.readLong();
		isCut = in.readByte() != 0;
		cutStartMs = in.readLong();
		cutEndMs = in.readLong();
		userRotation = in.readInt();
		isFullFillMode = in.readByte() != 0;
		videoWidth = in.readInt();
		videoHeight = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(videoDuration);
		// Booleans are packed as one byte, 1 or 0, and read back with "!= 0".
		dest.writeByte((byte) (isCut ? 1 : 0));
		dest.writeLong(cutStartMs);
		dest.writeLong(cutEndMs);
		dest.writeInt(userRotation);
		dest.writeByte((byte) (isFullFillMode ? 1 : 0));
		dest.writeInt(videoWidth);
		dest.writeInt(videoHeight);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BMVideoMediaItem> CREATOR = new Creator<BMVideoMediaItem>() {
		@Override
		public BMVideoMediaItem createFromParcel(Parcel in) {
			return new BMVideoMediaItem(in);
		}

		@Override
		public BMVideoMediaItem[] newArray(int size) {
			return new BMVideoMediaItem[size];
		}
	};

	@Override
	public Bitmap getGalleryThumbnail(Context context) {
		// Gallery tiles use a fixed 120-pixel square.
		return getThumbnail(context, 120);
	}

	@Override
	public Bitmap getThumbnail(Context context, int smallSize) {
		Bitmap thumb = null;

		// When getData() is null, the path is taken from the media-store thumbnail row for imgId
		// and cached with setThumbPath before it is used as the retriever source.
		String data = getData();
		if (data == null) {
			data = scaleThumbPath(context.getContentResolver(), imgId);
			setThumbPath(data);
		}
		if(data != null){
			MediaMetadataRetriever m = new MediaMetadataRetriever();
			Bitmap b = null;
			try {
				// setDataSource throws on unreadable paths or unsupported formats. Both catches
				// swallow these errors, so b stays null.
				m.setDataSource(data);
				try {
					// a negative time lets the retriever pick a representative frame
					b = m.getFrameAtTime(-1);
				} catch (RuntimeException ex) {
					// Assume this is a corrupt video file or a video format
					// that is not supported.
				}

			} catch (RuntimeException ex) {
				// Assume this is a corrupt video file or a video format
				// that is not supported.
			} finally {
				try {
					// release sits in finally so the retriever is freed even when decoding fails.
					m.release();
				} catch (Exception ex) {
					// Ignore failures while cleaning up.
				}
			}

			// A null frame returns null at once and skips the URI fallback below; that fallback
			// runs only when no path was found at all.
			if (b == null){
				return null;
			}

			// The frame is scaled so its shorter side equals smallSize and is then center-cropped.
			// For example, 1920x1080 with smallSize 120 becomes about 213x120 and then 120x120.
			// OPTIONS_RECYCLE_INPUT frees b once a new bitmap is made.
			Bitmap crop = ThumbnailUtils.extractThumbnail(b, smallSize,
					smallSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			thumb = crop;
		}	

		if (thumb == null
				|| (thumb != null && thumb.isRecycled())) {

			Bitmap org = null;
			// The fallback source is the item's image URI through BMBitmapCrop; a null result
			// means no thumbnail at all.
			org = BMBitmapCrop.CropItemImage(context, getImgUri(), 180);
			if (org == null) {
				return null;
			}
			Bitmap bm = ThumbnailUtils.extractThumbnail(org, smallSize, smallSize);
			// extractThumbnail may return its input unchanged, so org is recycled only when a
			// separate bitmap was created.
			if (org != bm) {
				org.recycle();
			}
			thumb = bm;
		}
		return thumb;
	}



	/**
	 * Returns the DATA path of the first thumbnail row whose VIDEO_ID equals origId, or null when
	 * there is no row or no cursor. KIND and _ID are fetched but not read. The query is the same
	 * as in thumbPath.
	 */
	private String scaleThumbPath(ContentResolver cr, String origId) {
		String thumbPath = null;

		String[] projection = {
				MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.KIND,
				MediaStore.Video.Thumbnails._ID
		};

		Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
				new String[]{String.valueOf(origId)}, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			thumbPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
		}
		if (cursor != null) {
			cursor.close();
		}

		return thumbPath;
	}

	@Override
	public String thumbPath(ContentResolver cr, String origId) {
		String thumbPath = null;

		String[] projection = {
				MediaStore.Video.Thumbnails.DATA,
				MediaStore.Video.Thumbnails.KIND,
				MediaStore.Video.Thumbnails._ID
		};

		Cursor cursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
				new String[]{String.valueOf(origId)}, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			thumbPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
		}
		if (cursor != null) {
			cursor.close();
		}
		return thumbPath;
	}



	/**
	 * Stores the values as given, with no check that start precedes end or that either fits the
	 * duration.
	 */
	public void setCutTimeMs(boolean iscut, long start, long end) {
		isCut = iscut;
		cutStartMs = start;
		cutEndMs = end;
	}

	public boolean isCut() {
		return isCut;
	}

	public long getCutStartMs() {
		return cutStartMs;
	}

	public long getCutEndMs() {
		return cutEndMs;
	}

	public int getUserRotation() {
		return userRotation;
	}

	public void setUserRotation(int userRotation) {
		this.userRotation = userRotation;
	}

	public boolean isFullFillMode() {
		return isFullFillMode;
	}

	public void setFullFillMode(boolean isFullFillMode) {
		this.isFullFillMode = isFullFillMode;
	}

	public long getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(long videoDuration) {
		this.videoDuration = videoDuration;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	@Override
	public BMVideoMediaItem copy() {
		BMVideoMediaItem dest = new BMVideoMediaItem();
		dest.imgId = this.imgId;
		dest.thumbId = this.thumbId;
		dest.isCamera = this.isCamera;
		dest.buketId = this.buketId;
		dest.buketDisplayName = this.buketDisplayName;
		dest.data = this.data;
		dest.dateAdded = this.dateAdded;
		dest.mThumbPath = this.mThumbPath;
		dest.videoDuration = this.videoDuration;
		dest.videoWidth = this.videoWidth;
		dest.videoHeight = this.videoHeight;
		dest.isCut = this.isCut;
		dest.cutStartMs = this.cutStartMs;
		dest.cutEndMs = this.cutEndMs;
		dest.orientation = this.orientation;
		dest.userRotation = this.userRotation;
		dest.isFullFillMode = this.isFullFillMode;
		return dest;
	}
}
