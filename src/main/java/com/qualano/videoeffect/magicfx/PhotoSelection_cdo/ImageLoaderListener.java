/*
 * Callback for a device image load that receives either the failure or the loaded images and
 * folders.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;

public interface ImageLoaderListener {

    void onFailed(Throwable e);

    void onImageLoaded(List<BMImageMediaItem> images, List<Folder> folders);

}
