/*
 * Holds process-wide mutable static state for a slideshow: the chosen audio path and its timing,
 * the temporary, music and output directory paths, and lists of source media items. The directory
 * paths start as defaults under the external storage root. cropTempDirectory replaces them with
 * folders named after the app, so code that reads a path before that call gets the default value.
 */
package org.cynefen.slideshow.activity;

import android.content.Context;
import android.os.Environment;

import com.andview.refreshview.R;

import java.io.File;
import java.util.List;

import org.galmerix.lib.media.BMMediaItemRes;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.cynefen.slideshow.utils.VideoImageRes;

public class SysSlideShowConfig {

    public static String audioPath;
    public static int audioStartMs = 0;
    public static int audioEndMs = 0;
    public static int audioPlayAtMs = 0;
    public static String savedApplicationName;
    public static int maxQuality;
    /**
     * Until cropTempDirectory runs, this path holds a relative "./Temp" segment under the storage
     * root.
     */
    public static String MUSIC_DB_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "./Temp";
    public static String OUTPUTDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM";
    public static String TEMPSAVEDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "/Temp";

   public static List<BMImageMediaItem> mSrcItems =null;
    public static List<BMMediaItemRes> mSrcResItems =null;
    public static List<BMVideoMediaItem> mSrcVideoItems =null;


    public static List<VideoImageRes> mSrcLists = null;
    public static boolean isLowMemery = false;

    /**
     * 根据应用名称设置临时文件、音乐和输出目录的路径
     */
    public static void  cropTempDirectory(Context context) {
        TEMPSAVEDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getString(R.string.app_name)+ File.separator + "Temp";
        // The leading dot makes the music folder hidden by Unix convention, unlike the temp and
        // output folders.
        MUSIC_DB_DIR =Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "."+ context.getString(R.string.app_name);
        // After this call, output goes to the app-named folder instead of DCIM.
        OUTPUTDIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getString(R.string.app_name);
    }

    public static boolean isShowAd =false;


}
