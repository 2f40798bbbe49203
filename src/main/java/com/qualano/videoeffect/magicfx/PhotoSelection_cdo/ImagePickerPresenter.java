/*
 * Loads device images through ImageLoader and reports back to an ImagePickerView. loadImages shows
 * the loading state, and the loader's listener posts each outcome to the main looper. Each posted
 * task reads the view field again before touching it, so attachView must come before loadImages
 * and detachView silences late results.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;

/**
 * Runs the ImageLoader and hands its results, which arrive on the loader's worker thread, to the
 * attached view on the UI thread. Results that arrive after detachView are dropped.
 */
public class ImagePickerPresenter {

    private ImageLoader imageLoader;
    private ImagePickerView view;
    private Handler main = new Handler(Looper.getMainLooper());

    public ImagePickerPresenter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void attachView(ImagePickerView view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public void abortLoad() {
        this.imageLoader.abortLoadImages();
    }

    public void loadImages(boolean isFolderMode) {
        // With no view attached the load is not started at all.
        if (this.view == null) {
            return;
        }
        this.view.showLoading(true);
        this.imageLoader.loadDeviceImages(isFolderMode, new ImageLoaderListener() {
            public void onImageLoaded(final List<BMImageMediaItem> images, final List<Folder> folders) {
                main.post(new Runnable() {
                    public void run() {
                        // The view is read when the task runs, not when the load started, so a
                        // detachView in between drops the result.
                        if (view == null) {
                            return;
                        }
                        view.showLoading(false);
                        // An empty image list is reported as empty even if folders were found.
                        if (images.isEmpty()) {
                            view.showEmpty();
                        } else {
                            view.showFetchCompleted(images, folders);
                        }
                    }
                });
            }

            public void onFailed(final Throwable throwable) {
                main.post(new Runnable() {
                    public void run() {
                        // Failures are posted the same way and are dropped when no view is
                        // attached.
                        if (view != null) {
                            view.showError(throwable);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands a non-empty selection to the view, which closes the picker with it.
     */
    public void onDoneSelectImages(List<BMImageMediaItem> selectedImages) {
        // An empty selection is ignored and the view is not told.
        if (this.view != null && !selectedImages.isEmpty()) {
            this.view.finishPickImages(selectedImages);
        }
    }
}
