/*
 * Reads the device's external image store and builds one BMImageMediaItem per row, keeping the
 * path and item for each file that still exists on disk; callers read these through getImagePaths
 * and getArrImage. Items with an absolute data path are also grouped into PhotoGroups in row
 * order, and a new group starts whenever addBeans refuses an item. Group sizes are then padded to
 * multiples of four and turned into an offset table. queryGalary runs in the constructor and can
 * be called again to refresh, since it clears both lists first.
 */
package com.qualano.videoeffect.magicfx.photoselect_cdf.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;
import android.util.Log;

import com.qualano.videoeffect.magicfx.module_cole.PhotoGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;

public class ManagerGalary {
	private static final String TAG = "ManagerGalary";
	private Context mContext;
	/**
	 * Kept in step with arrImage by queryGalary, which adds a path and its item together, so the
	 * same index refers to the same row in both.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ArrayList<BMImageMediaItem> arrImage = new ArrayList<>();

	public ArrayList<String> getImagePaths() {
		return imagePaths;
	}

	public ArrayList<BMImageMediaItem> getArrImage() {
		return arrImage;
	}

	/**
	 * Replaces the list reference; a later queryGalary clears and refills whatever list was set
	 * here.
	 */
	public void setArrImage(ArrayList<BMImageMediaItem> arrImage) {
		this.arrImage = arrImage;
	}

	/**
	 * The query runs synchronously, so both lists are filled by the time the constructor returns.
	 */
	public ManagerGalary(Context context) {
		mContext = context;
		queryGalary();
	}

	/**
	 * Counts rows with a non-null size and path; queryGalary never resets it, so it keeps growing
	 * across calls.
	 */
	private int count = 0;

	public void queryGalary() {
		// Cleared first so that calling queryGalary again does not duplicate paths or items.
		imagePaths.clear();
		arrImage.clear();
		String[] mineTypes = new String[] {
				Media._ID,
				Media.BUCKET_DISPLAY_NAME,
				Media.DATE_TAKEN,
				Media.DATA,
				Media.SIZE,
				Media.WIDTH,
				Media.DATE_ADDED,
				Media.HEIGHT,
				Media.DATE_MODIFIED,
				Media.ORIENTATION,
				Media.BUCKET_ID};
		final Uri Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// No selection or sort order is given, so all rows come back in the provider's default
		// order, and that order decides how groups form.
		Cursor mCursor = mContext.getContentResolver().query(Uri, mineTypes,
				null,
				null,
				null);
		if (mCursor.moveToFirst()) {
			List<PhotoGroup> listGroup = new ArrayList<PhotoGroup>();
			int _dname = mCursor
					.getColumnIndex("bucket_display_name");
			int _date = mCursor
					.getColumnIndex("datetaken");
			int _data = mCursor
					.getColumnIndex("_data");
			int _size = mCursor
					.getColumnIndex("_size");
			int _width = mCursor.getColumnIndex("width");
			int _height = mCursor.getColumnIndex("height");
			int _id = mCursor.getColumnIndex(Media._ID);

			PhotoGroup photoGroup = null;
			BMImageMediaItem bmImageMediaItem;

			int idColIndex = mCursor.getColumnIndex(Media._ID);
			int dataColIndex = mCursor.getColumnIndex(Media.DATA);
			int bukectColIndex = mCursor.getColumnIndex(Media.BUCKET_ID);
			int bukectDisplayNameIndex = mCursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
			// These OrThrow lookups throw if the column is absent, where getColumnIndex above
			// would return -1.
			int dateModifiedColIndex = mCursor.getColumnIndexOrThrow(Media.DATE_MODIFIED);
			int orientationColIndex = mCursor.getColumnIndexOrThrow(Media.ORIENTATION);
			int sizeIndex  = mCursor.getColumnIndexOrThrow(Media.SIZE);
			do {
				String id = mCursor.getString(_id);
				String dname = mCursor
						.getString(_dname);
				String date = mCursor.getString(_date);
				String width = mCursor.getString(_width);
				String height = mCursor.getString(_height);
				String size = mCursor.getString(_size);
				String path = mCursor.getString(_data);
				String imgId = String.valueOf(mCursor.getInt(idColIndex));
				String data = mCursor.getString(dataColIndex);
				String backetId = mCursor.getString(bukectColIndex);
				String backetDisplayName = mCursor.getString(bukectDisplayNameIndex);
				long dateModified = mCursor.getLong(dateModifiedColIndex);
				int dateOriention = mCursor.getInt(orientationColIndex);
				int size_image = mCursor.getInt(sizeIndex);


				bmImageMediaItem = new BMImageMediaItem();
				bmImageMediaItem.setImgId(imgId);
				bmImageMediaItem.setData(data);
				bmImageMediaItem.setBuketId(backetId);
				bmImageMediaItem.setBuketDisplayName(backetDisplayName);
				// DATE_MODIFIED is in seconds, so it is multiplied by 1000 to get milliseconds,
				// e.g. 12 becomes 12000.
				bmImageMediaItem.setDateAdded(dateModified * 1000);
				bmImageMediaItem.setOrientation(dateOriention);
				bmImageMediaItem.setImgSize(size_image);

				Log.i("paths---","getPath--"+mCursor.getString(dataColIndex));
				Log.i("paths---","getOrientation--"+mCursor.getInt(orientationColIndex));
				Log.i("paths---","getImgSize--"+mCursor.getInt(sizeIndex));
				Log.i("paths---","getDateAdded--"+mCursor.getLong(dateModifiedColIndex) * 1000);

				// Consecutive rows go into the current group while addBeans accepts them; a
				// refused item starts a new group.
				if (bmImageMediaItem.getData() != null && bmImageMediaItem.getData().startsWith("/")) {
					if (photoGroup == null) {
						photoGroup = new PhotoGroup(bmImageMediaItem);
						listGroup.add(photoGroup);
					} else {
						boolean add = photoGroup.addBeans(bmImageMediaItem);
						if (!add) {
							photoGroup = new PhotoGroup(bmImageMediaItem);
							listGroup.add(photoGroup);
						}
					}
				}

				// Inside a do-while, continue still evaluates moveToNext, so the cursor advances
				// past rows without a size or path.
				if (size == null || path == null) {
					continue;
				}
				// Bytes to whole kilobytes by integer division, e.g. 5000 gives 4.
				int fileSize = Integer.parseInt(size) / 1024;
				String date_fomat = convertDate(date);
				File fileName = new File(path);
				count++;
				// Only files still present on disk go into imagePaths and arrImage.
				if (fileName.exists()) {
					imagePaths.add(path);
					arrImage.add(bmImageMediaItem);
					Log.e("asdasd", path);
				}
			} while (mCursor.moveToNext());
			loadImageSuccess(listGroup);

			Log.e(TAG, "size image : " + arrImage.size());

		}
		mCursor.close();
	}
	/**
	 * Builds a 2 by group-count table, sized 0 when there is no list, and fills it using rows of
	 * four.
	 */
	private void loadImageSuccess(List<PhotoGroup> listGroup) {
		int heights[][] = new int[2][listGroup != null ? listGroup
				.size() : 0];
		computePhotoGroupSizeIndex(listGroup, 4, heights);
	}
	/**
	 * Parses a millisecond string and formats it as day/month/year; a null or non-numeric input is
	 * caught, printed, and gives null.
	 */
	private String convertDate(String date_str_mls) {
		String date_fomat_return = null;
		try {
			String pattern = "dd/MM/yyyy";
			long milliSeconds = Long.parseLong(date_str_mls);
			Date timeformar = new Date(milliSeconds);
			date_fomat_return = DateFormat.format(pattern, timeformar)
					.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return date_fomat_return;
	}
	/**
	 * Rounds up to the next multiple of _rowCount, e.g. 10 with 4 gives 10 - 2 + 4 = 12, while 8
	 * stays 8 and 0 stays 0.
	 */
	private int computeGroupRequireSize(int _originSize, int _rowCount) {
		int remain = _originSize % _rowCount;
		return remain != 0 ? _originSize - remain + _rowCount : _originSize;
	}
	/**
	 * Row 0 gets each group's padded size and row 1 its start offset, the sum of the padded sizes
	 * before it; e.g. padded sizes 12 and 4 give offsets 0 and 12. A null group counts as size 0.
	 */
	private void computePhotoGroupSizeIndex(List<PhotoGroup> beans,
											int rowCount, int sizeIndexs[][]) {
		if (beans != null) {
			int offset = 0;
			for (int i = 0; i < beans.size(); i++) {
				PhotoGroup photoGroup = beans.get(i);
				int originSize = photoGroup == null ? 0 : photoGroup.getSize();
				int attr = computeGroupRequireSize(originSize, rowCount);
				offset = offset + attr;
				sizeIndexs[0][i] = attr;
				sizeIndexs[1][i] = offset - attr;
			}

		}
	}
}
