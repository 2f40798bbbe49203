/*
 * Holds the URLs, local file path, file type and download state of a downloadable GIF resource,
 * and builds one from a database cursor row.
 */
package com.cynefen.slideshow.sticker;

import android.database.Cursor;

import org.galmerix.lib.resource.BMWBRes;

public class GifRes extends BMWBRes {
	private String url;
	private String iconUrl;
	/**
	 * Defaults of 2 and 1 apply until a setter or getResFromCursor replaces them.
	 */
	private int mDownloadState = 2;
	private String mFilePath;
	private int mFileType = 1;
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDownloadState(int downloadState) {
		this.mDownloadState = downloadState;
	}

	public int getDownloadState() {
		return mDownloadState;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFileType(int fileType) {
		this.mFileType = fileType;
	}

	public int getFileType() {
		return mFileType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public static GifRes getResFromCursor(Cursor c) {
		GifRes res = new GifRes();
		// Each value is read by column name, so the cursor must include every column used below.
		res.setName(c.getString(c.getColumnIndex("title")));
		res.setFilePath(c.getString(c.getColumnIndex("_data")));
		res.setDownloadState(c.getInt(c.getColumnIndex("download_state")));
		// A downloaded file path is preferred as the icon, and the icon_url column is used only
		// when that path is null.
		res.setIconUrl(res.getFilePath());
		if (res.getIconUrl() == null)
			res.setIconUrl(c.getString(c.getColumnIndex("icon_url")));
		res.setUrl(c.getString(c.getColumnIndex("url")));
		res.setFileType(c.getInt(c.getColumnIndex("file_type")));
		res.setImageUrl(c.getString(c.getColumnIndex("image_url")));
		return res;
	}
}
