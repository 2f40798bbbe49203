/*
 * Contract for an image picker screen covering the loading indicator, the error and empty states,
 * the fetched images with their folders, and the final selection.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;

public interface ImagePickerView {

    void showLoading(boolean show);

    void showError(Throwable e);

    void showEmpty();

    void showFetchCompleted(List<BMImageMediaItem> images, List<Folder> folders);

    void finishPickImages(List<BMImageMediaItem> selectImages);
}
