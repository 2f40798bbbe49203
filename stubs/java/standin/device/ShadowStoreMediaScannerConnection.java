// Stand-in for the device's media scanner behind MediaScannerConnection.scanFile (a system service;
// Robolectric's own shadow only notes the paths and never calls back): a Robolectric shadow,
// registered for every run in robolectric.properties, that notes the paths as Robolectric's does,
// puts each existing file into the MediaStore table of its type (video, image, audio, else files)
// with its name, mime type (given, or from its extension) and size, and then calls back on the main
// looper with the new row's Uri, or null when the file or the store refuses, as the scanner does.
// The host's store keeps its own path for the row; the device's scanner keeps the file's.
package standin.device;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowStoreMediaScannerConnection extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (int i = 0; paths != null && i < paths.length; i++) {
            String path = paths[i];
            String mime = mimeTypes != null && i < mimeTypes.length ? mimeTypes[i] : null;
            Uri uri = insert(context, new File(path), mime != null ? mime
                    : MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path)));
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }

    private static Uri insert(Context context, File file, String mime) {
        if (!file.isFile() || mime == null) {
            return null;
        }
        Uri table = mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : mime.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        try {
            return context.getContentResolver().insert(table, values);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
