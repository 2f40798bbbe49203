/*
 * Builds and creates the directories used to save files. It picks external storage when it is
 * mounted and has more than AVAILABLE_SIZE megabytes free, otherwise the data directory if that
 * has enough room, and otherwise returns null. getAppRootPath names a hidden folder after the app
 * label, and getSaveFilePath nests "data" and an optional type folder under it.
 * getCompanyAppRootPath uses the fixed hidden folder ".materialhub", and getSaveMaterialFilePath
 * nests the package name and an optional type under that. Every path method creates missing
 * folders with mkdirs, ignores its result, and returns the path string.
 */
package com.cynefen.slideshow.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class DownloadUtils {
    /**
     * Free-space threshold in megabytes, compared strictly: a volume with exactly 5 MB free is
     * treated as unavailable, while 6 MB qualifies.
     */
    private static final int AVAILABLE_SIZE = 5;
    private static final String DATA = "data";

    /**
     * app 根目录
     */
    public static String getAppRootPath(Context context) {
        boolean isExternal = externalAvailable();
        String pre = null;
        if (isExternal) {
            pre = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            boolean isInternal = internalAvailable();
            if (isInternal) {
                pre = Environment.getDataDirectory().getAbsolutePath();
            }
        }
        if (pre == null) {
            return null;
        }

        // The leading dot makes a hidden folder; an app labelled "Slideshow" on external storage
        // gets "<external root>/.Slideshow".
        String parentPath = pre + File.separator + "." + context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        File parentFile = new File(parentPath);
        // The mkdirs result is not checked, so the returned path may not exist if creation failed.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return parentPath;
    }

    public static String getSaveFilePath(Context context, String pictureType) {
        String root = getAppRootPath(context);
        if (root == null) {
            return null;
        }
        String directory = root + File.separator + DATA;
        String filePath = null;
        // A null type returns the shared "<root>/data" folder itself.
        if (pictureType != null) {
            filePath = directory + File.separator + pictureType;
        } else {
            filePath = directory;
        }
        File file = new File(filePath);

        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    public static String getCompanyAppRootPath() {
        boolean isExternal = externalAvailable();
        String pre = null;
        if (isExternal) {
            pre = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            boolean isInternal = internalAvailable();
            if (isInternal) {
                pre = Environment.getDataDirectory().getAbsolutePath();
            }
        }

        if (pre == null) {
            return null;
        }

        String parentPath = pre + File.separator + ".materialhub";
        File parentFile = new File(parentPath);
        if (parentFile.exists()) {
            return parentPath;
        } else {
            parentFile.mkdirs();
            return parentPath;
        }
    }

    public static String getSaveMaterialFilePath(Context context, String materialType) {
        String root = getCompanyAppRootPath();
        if (root == null) {
            return null;
        }
        // The package name separates each app's files inside the shared ".materialhub" folder.
        String directory = root + File.separator + context.getPackageName();
        String filePath = null;
        if (materialType != null) {
            filePath = directory + File.separator + materialType;
        } else {
            filePath = directory;
        }
        File file = new File(filePath);

        if (!file.exists()) {
            file.mkdirs();
        }
        return filePath;
    }

    /**
     * 内存大小
     */
    private static boolean internalAvailable() {
        int internalAvailableSize = getAvailableSize(Environment.getDataDirectory().getAbsolutePath());
        return internalAvailableSize > AVAILABLE_SIZE;
    }

    /**
     * SD卡大小
     */
    private static boolean externalAvailable() {
        // The && short-circuits, so free space is only measured once the volume reports it is
        // mounted.
        return TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED) &&
                getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath()) > AVAILABLE_SIZE;
    }

    private static int getAvailableSize(String path) {
        StatFs stat = new StatFs(path);
        long blockSize;
        long availableBlocks;
        // API 18 and later provide the long getters; older releases fall back to the int versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Bytes are converted to whole megabytes, with the fraction truncated: 4096-byte blocks ×
        // 1536 free blocks = 6,291,456 bytes = 6 MB.
        int availableSize = (int) (blockSize * availableBlocks / 1024 / 1024);
        return availableSize;
    }


}
