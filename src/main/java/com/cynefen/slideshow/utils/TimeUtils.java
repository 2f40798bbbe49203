/*
 * Limits queries to once a day by storing the last query time, in milliseconds as a string, in
 * named preferences. saveQueryTime records the current time, and isOverOneDay compares against it.
 */
package com.cynefen.slideshow.utils;

import android.content.Context;

import org.galmerix.lib.sysutillib.BMPreferencesUtil;

public class TimeUtils {
    /**
     * 86,400,000 ms, which fits in an int.
     */
    private static final int oneDay = 24 * 60 * 60 * 1000;

    //判断查询间隔时间
    public static boolean isOverOneDay(Context context, String SP_NAME, String lastTimeKey) {
        String lastQueryTime = BMPreferencesUtil.get(context, SP_NAME, lastTimeKey);
        long current = System.currentTimeMillis();
        // A missing entry counts as over a day; an elapsed time of exactly 86,400,000 ms also
        // counts.
        return lastQueryTime == null || current - Long.valueOf(lastQueryTime) >= oneDay;
    }

    //保存当前时间
    public static void saveQueryTime(Context context, String SP_NAME, String lastTimeKey) {
        BMPreferencesUtil.save(context, SP_NAME, lastTimeKey, String.valueOf(System.currentTimeMillis()));
    }
}
