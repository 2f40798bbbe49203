/*
 * Decodes a content Uri in two passes: the first reads only its size, and the second decodes it
 * with a power-of-two sample chosen from that size. Any read failure gives null.
 */
package org.galmerix.lib.bitmap;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a content item at a reduced size.
 */
public class BMBitmapCrop {

	/**
	 * Decodes the item with the largest power-of-two sample size that keeps its shorter side at
	 * least size; null if the uri can't be read.
	 */
	public static Bitmap CropItemImage(Context context, Uri uri, int size) {
		if (uri == null) {
			return null;
		}
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The stream is consumed by this pass, so the full decode opens it again.
		if (!decode(cr, uri, options)) {
			return null;
		}
		int shortSide = Math.min(options.outWidth, options.outHeight);
		// A size that cannot be read gives null instead of a decode.
		if (shortSide <= 0) {
			return null;
		}
		int sample = 1;
		// Example: short side 3000 and size 700 give sample 4, a short side of 750.
		while (shortSide / (sample * 2) >= size) {
			sample *= 2;
		}
		// New options, so the bounds-only flag is not carried over.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		InputStream is = null;
		try {
			is = cr.openInputStream(uri);
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException | SecurityException e) {
			return null;
		} finally {
			close(is);
		}
	}

	private static boolean decode(ContentResolver cr, Uri uri, BitmapFactory.Options options) {
		InputStream is = null;
		try {
			is = cr.openInputStream(uri);
			// The result is discarded; this call fills options with the size.
			BitmapFactory.decodeStream(is, null, options);
			return true;
		} catch (IOException | SecurityException e) {
			return false;
		} finally {
			close(is);
		}
	}

	private static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
