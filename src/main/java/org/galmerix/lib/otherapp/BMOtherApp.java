/*
 * Answers whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as absent.
 */
package org.galmerix.lib.otherapp;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about other apps on the device.
 */
public class BMOtherApp {

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
