package org.galmerix.lib.resource;

import android.graphics.Bitmap;

/**
 * Receives a resource icon that was loaded in the background.
 */
public interface BMWBAsyncPostIconListener {
	void postIcon(Bitmap bitmap);
}
