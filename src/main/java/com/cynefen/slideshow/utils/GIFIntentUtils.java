/*
 * Holds shared string key constants for a file's name, type, path and a used flag.
 */
package com.cynefen.slideshow.utils;

public class GIFIntentUtils {
    // 随意，只要个标识就可以。
    public static final String EXTRA_FILE_NAME = "fileName";


    public static final String EXTRA_FILE_TYPE = "fileType";


    public static final String EXTRA_USED = "used";

    public static final String EXTRA_GIF_PATH = "filePath";
}
