/*
 * Reads pixel sizes and density from the context's display metrics and converts between dp and px;
 * screenWidthDp chains screenWidth into px2dip.
 */
package org.galmerix.lib.sysutillib;

import android.content.Context;

/**
 * Screen size and dp conversion from the context's display metrics.
 */
public class BMScreenInfoUtil {

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int screenWidthDp(Context context) {
		return px2dip(context, screenWidth(context));
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest int. For example,
		// 10 dp at density 2.625 gives 26.25 + 0.5, which casts to 26.
		return (int) (dpValue * scale + 0.5f);
	}

	private static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
