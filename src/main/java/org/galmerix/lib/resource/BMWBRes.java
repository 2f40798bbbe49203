package org.galmerix.lib.resource;

import android.content.Context;

/**
 * A named resource shown in a list: its name and its icon, which lives in assets, in the app's
 * resources, on the SD card (ONLINE) or is drawn by applying a filter (FILTERED).
 */
public class BMWBRes {

	public enum LocationType {
		ASSERT, RES, FILTERED, ONLINE
	}

	protected Context context;
	private String name;
	private String iconFileName;
	private int iconID;
	private LocationType iconType;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public int getIconID() {
		return iconID;
	}

	public void setIconID(int iconID) {
		this.iconID = iconID;
	}

	public LocationType getIconType() {
		return iconType;
	}

	public void setIconType(LocationType iconType) {
		this.iconType = iconType;
	}
}
