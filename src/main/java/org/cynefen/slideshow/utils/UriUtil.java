/*
 * Converts between media content URIs and file paths by querying MediaStore through the context's
 * content resolver. Each method closes its cursor in finally.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class UriUtil {

	/**
	 * Returns the DATA column of the first row, or null when the query gives no cursor or no rows.
	 * Query exceptions propagate to the caller.
	 */
	public static String getPathFromContentUri(Context ctx, Uri contentUri) {
		Cursor cursor = null;

		try {
			String proj[] = { MediaStore.MediaColumns.DATA };
			cursor = ctx.getContentResolver().query(contentUri, proj, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
				return cursor.getString(column_index);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	/**
	 * Searches only the external audio table, matching the path with LIKE, so % and _ in it act as
	 * wildcards. The first row's id is appended to the table URI, and any exception yields null.
	 */
	public static Uri getContentUriFromPath(final Context ctx, String path) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media._ID }, "(_DATA LIKE ?)", // 模糊查询输入的字符串path
					new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()
						+ File.separator + cursor.getLong(0));
			}
		} catch (Exception e) {
			// 查询失败时返回 null
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return null;
	}
}
