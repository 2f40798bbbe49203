/*
 * Loads every image row from the device's external MediaStore on a background thread and reports
 * the result through an ImageLoaderListener. loadDeviceImages queues an ImageLoadRunnable on a
 * single-thread executor that is created when first needed. The runnable reads the columns in
 * projection, walks the rows newest first and keeps only rows whose file exists on disk. In folder
 * mode it also groups those images into Folder objects by bucket display name and stores that list
 * in the shared folders field, which getFolder searches. abortLoadImages shuts the executor down,
 * and the next load creates a fresh one.
 */
package com.qualano.videoeffect.magicfx.PhotoSelection_cdo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.galmerix.lib.service.BMImageMediaItem;

public class ImageLoader {
    public Context context;
    /**
     * Replaced by a new empty list at the start of each run, before any row is read, and filled on
     * the worker thread. It stays empty when folder mode is off and is null until the first load
     * starts.
     */
    public List<Folder> folders;
    /**
     * run reads the first four entries by position (id, display name, file path, folder name), so
     * reordering this array changes which column feeds each of those values.
     */
    String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.SIZE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.BUCKET_ID};
    /**
     * Null before the first load and again after abortLoadImages; getExecutorService creates a new
     * one on demand.
     */
    private ExecutorService executorService;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns at once. The listener is called later on the executor's worker thread, so a listener
     * that updates views must move to the main thread itself. Loads queued while another is
     * running run one after another.
     */
    public void loadDeviceImages(boolean isFolderMode, ImageLoaderListener imageLoaderListener) {
        getExecutorService().execute(new ImageLoadRunnable(isFolderMode, imageLoaderListener));
    }

    /**
     * shutdown does not interrupt a load that is already running, and loads queued earlier still
     * run, so their listeners can still be called.
     */
    public void abortLoadImages() {
        if (this.executorService != null) {
            this.executorService.shutdown();
            this.executorService = null;
        }
    }

    private ExecutorService getExecutorService() {
        if (this.executorService == null) {
            this.executorService = Executors.newSingleThreadExecutor();
        }
        return this.executorService;
    }

    /**
     * Linear search by exact name that returns the first match, or null when nothing matches
     * (always the case in non-folder mode). Must not be called before the first load starts,
     * because iterating a null folders throws.
     */
    public Folder getFolder(String folderName) {
        for (Folder folder : this.folders) {
            if (folder.getFolderName().equals(folderName)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * Formats a millisecond timestamp string as day/month/year. A null or non-numeric input makes
     * parseLong throw, so the method returns null.
     */
    private String convertDate(String millis) {
        try {
            long parseLong = Long.parseLong(millis);
            Date date = new Date();
            date.setTime(parseLong);
            return DateFormat.format("dd/MM/yyyy", date).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private class ImageLoadRunnable implements Runnable {
        private boolean isFolderMode;
        private ImageLoaderListener listener;

        public ImageLoadRunnable(boolean isFolderMode, ImageLoaderListener imageLoaderListener) {
            this.isFolderMode = isFolderMode;
            this.listener = imageLoaderListener;
        }

        @Override
        public void run() {
            // No selection is given, so every external image row is returned, sorted ascending by
            // date_added.
            Cursor cursor = ImageLoader.this.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageLoader.this.projection, null, null, "date_added");
            // This failure is reported before the shared folders field is reset, so that field
            // keeps the previous load's list.
            if (cursor == null) {
                this.listener.onFailed(new NullPointerException());
                return;
            }
            // Capacity is the row count, but the final list can be shorter because rows whose
            // files are missing are dropped.
            List<BMImageMediaItem> images = new ArrayList<>(cursor.getCount());
            List<Folder> folders = new ArrayList<>();
            // Published before the walk, so getFolder on another thread can see this list while
            // the run is still filling it.
            ImageLoader.this.folders = folders;
            try {
            // Walk from the newest entry to the oldest
            if (cursor.moveToLast()) {
                int dateTakenIndex = cursor.getColumnIndex("datetaken");
                int widthIndex = cursor.getColumnIndex("width");
                int heightIndex = cursor.getColumnIndex("height");
                BMImageMediaItem mediaItem = new BMImageMediaItem();
                int idIndex = cursor.getColumnIndex("_id");
                int dataIndex = cursor.getColumnIndex("_data");
                int bucketIdIndex = cursor.getColumnIndex("bucket_id");
                int bucketNameIndex = cursor.getColumnIndex("bucket_display_name");
                // The OrThrow variants throw IllegalArgumentException when the column is absent,
                // and the catch below turns that into onFailed.
                int dateModifiedIndex = cursor.getColumnIndexOrThrow("date_modified");
                int orientationIndex = cursor.getColumnIndexOrThrow("orientation");
                int sizeIndex = cursor.getColumnIndexOrThrow("_size");
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(ImageLoader.this.projection[0]));
                    String displayName = cursor.getString(cursor.getColumnIndex(ImageLoader.this.projection[1]));
                    String path = cursor.getString(cursor.getColumnIndex(ImageLoader.this.projection[2]));
                    String folderName = cursor.getString(cursor.getColumnIndex(ImageLoader.this.projection[3]));
                    String dateTaken = cursor.getString(dateTakenIndex);
                    String width = cursor.getString(widthIndex);
                    String height = cursor.getString(heightIndex);
                    String imgId = String.valueOf(cursor.getInt(idIndex));
                    String data = cursor.getString(dataIndex);
                    String bucketId = cursor.getString(bucketIdIndex);
                    String bucketName = cursor.getString(bucketNameIndex);
                    // MediaStore keeps date_modified in seconds, so multiplying by 1000 gives
                    // milliseconds: 1,700,000,000 becomes 1,700,000,000,000.
                    long dateModified = cursor.getLong(dateModifiedIndex) * 1000L;
                    int orientation = cursor.getInt(orientationIndex);
                    int size = cursor.getInt(sizeIndex);
                    mediaItem.setImgId(imgId);
                    mediaItem.setData(data);
                    mediaItem.setBuketId(bucketId);
                    mediaItem.setBuketDisplayName(bucketName);
                    mediaItem.setDateAdded(dateModified);
                    mediaItem.setOrientation(orientation);
                    mediaItem.setImgSize(size);
                    String convertDate = ImageLoader.this.convertDate(dateTaken);
                    // A row with a null path, or whose file no longer exists on disk, is skipped
                    // entirely and appears in neither images nor any folder.
                    if (path != null && new File(path).exists()) {
                        BMImageMediaItem image = new BMImageMediaItem(id, displayName, path, false, convertDate, width, height, imgId, data, bucketId, bucketName, Long.valueOf(dateModified), orientation, size);
                        images.add(image);
                        if (this.isFolderMode) {
                            Folder folder = null;
                            // Each row scans the folder list linearly, so folders are ordered by
                            // their newest image and each folder's images stay newest first.
                            for (Folder candidate : folders) {
                                if (candidate.getFolderName().equals(folderName)) {
                                    folder = candidate;
                                    break;
                                }
                            }
                            if (folder == null) {
                                folder = new Folder(folderName);
                                folders.add(folder);
                            }
                            folder.getImages().add(image);
                        }
                    }
                } while (cursor.moveToPrevious());
            }
            } catch (Exception e) {
                // Any exception during the walk closes the cursor and calls onFailed instead of
                // onImageLoaded. The folders field keeps whatever was added before the failure.
                cursor.close();
                this.listener.onFailed(e);
                return;
            }
            cursor.close();
            // An empty cursor also reaches this line, so onImageLoaded receives two empty lists.
            this.listener.onImageLoaded(images, folders);
        }
    }
}
