package org.galmerix.lib.io;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage.
 */
public class BMDiskSpace {

	/**
	 * Free bytes available to the app on the external storage, in KB.
	 */
	public static long sizeofSDCard() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() / 1024;
	}
}
