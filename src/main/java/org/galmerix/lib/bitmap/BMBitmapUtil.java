package org.galmerix.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps from assets, resources and files. Every call returns a new bitmap (the caller
 * recycles it) or null when nothing could be decoded.
 */
public class BMBitmapUtil {

	public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
		Bitmap image = null;
		InputStream is = null;
		try {
			is = res.getAssets().open(fileName);
			image = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return image;
	}

	public static Bitmap getImageFromResourceFile(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	public static Bitmap getImageFromSDFile(Context context, String path) {
		return getImageFromSDFile(context, path, 1);
	}

	/**
	 * Decodes the file at 1/sampleSize of its size.
	 */
	public static Bitmap getImageFromSDFile(Context context, String path, int sampleSize) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps its longer side at
	 * least maxSize, then scales it down so that the longer side is maxSize. A smaller image
	 * keeps its size.
	 */
	public static Bitmap sampeZoomFromFile(String path, int maxSize) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		if (longSide <= 0) {
			return null;
		}
		int sample = 1;
		while (longSide / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int max = Math.max(w, h);
		if (max <= maxSize) {
			return bmp;
		}
		float scale = (float) maxSize / max;
		int dw = Math.max(1, Math.round(w * scale));
		int dh = Math.max(1, Math.round(h * scale));
		Bitmap zoomed = Bitmap.createScaledBitmap(bmp, dw, dh, true);
		if (zoomed != bmp) {
			bmp.recycle();
		}
		return zoomed;
	}
}
