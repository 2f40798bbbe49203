/*
 * Saves a batch of named bitmaps to a directory on external storage through the shared
 * AsyncSaveMoreToSdImpl instance. It first checks that storage is mounted and that enough free
 * space is reported. When either check fails it shows a toast and passes an exception to the
 * callback. It then creates the directory if needed and configures the saver. The caller's
 * callback is wrapped so the saver's loader is shut down before the caller hears of either success
 * or failure.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;
import android.widget.Toast;

import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.galmerix.lib.io.BMDiskSpace;
import org.cynefen.slideshow.utils.AsyncSaveMoreToSdImpl.SaveMoreDoneListener;

public class SaveMoreToSD {

    /**
     * Same as the full overload with common passed as null.
     */
    public static void saveMoreImage(Context context
            , String imgDir
            , Map<String, Bitmap> saveDatas
            , CompressFormat format
            , SaveMoreDoneListener callback) {
        saveMoreImage(context, imgDir, saveDatas,format, callback,null);
    }
    /**
     * @param imgDir: The directory on the SD card the images are saved to.
     * @param saveDatas
     * @param callback
     */
    public static void saveMoreImage(Context context
            , String imgDir
            , Map<String, Bitmap> saveDatas
            , CompressFormat format
            , final SaveMoreDoneListener callback
            , Map<String, String> common) {
        // Without a context no toast can be shown, so only the callback hears of the failure.
        if (context == null ) {
            if (callback != null){
                callback.onSavingMoreException(new Exception("context is null"));
            }
            return;
        }
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if(context != null){
                ToastUtils.showToast(
                        context,
                        context.getResources().getString(R.string.warning_no_sd),
                              Toast.LENGTH_LONG);
            }
            if (callback != null){
                callback.onSavingMoreException(new Exception("sd is null"));
            }
            return;
        } else if (BMDiskSpace.sizeofSDCard() / 1024 < 10) {
            if(context != null){
                ToastUtils.showToast(
                        context,
                        context.getResources().getString(R.string.warning_no_sdmemory),
                              Toast.LENGTH_LONG);
            }
             if (callback != null){
                 callback.onSavingMoreException(new Exception("sd is full"));
            }
            return;
        }

        try {
            File dir = new File(imgDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null){
                callback.onSavingMoreException(e);
            }
        }
        // initLoader is called before getInstance so the instance has a loader to work with; the
        // wrapped listener below shuts it down again when the save ends.
        AsyncSaveMoreToSdImpl.initLoader(context);
        AsyncSaveMoreToSdImpl saver = AsyncSaveMoreToSdImpl.getInstance();
        saver.setData(context, saveDatas,format,common);
        saver.setOnSaveMoreDoneListener(new SaveMoreDoneListener() {

            @Override
            public void onSaveMoreDone(List<String> saveFiles) {
                // Shutting down first means the loader is already released when the caller's
                // callback runs.
                AsyncSaveMoreToSdImpl.shutdownLoder();
                if (callback != null){
                    callback.onSaveMoreDone(saveFiles);
                }
            }

            @Override
            public void onSavingMoreException(Exception e) {
                AsyncSaveMoreToSdImpl.shutdownLoder();
                if (callback != null){
                    callback.onSavingMoreException(e);
                }
            }

        });
        saver.execute();

    }


}
