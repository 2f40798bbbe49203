// Stand-in for XRefreshView's log switch (com.andview.refreshview, not served here).
package com.andview.refreshview.utils;

public class LogUtils {
    private static boolean enableLog = false;

    public static void enableLog(boolean enable) {
        enableLog = enable;
    }
}
