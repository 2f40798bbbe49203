package org.galmerix.lib.bitmap.output.save;

import android.net.Uri;

/**
 * Told when a bitmap has been written out, or why it could not be.
 */
public interface BMSaveDoneListener {
	void onSaveDone(String filePath, Uri uri);

	void onSavingException(Exception e);
}
