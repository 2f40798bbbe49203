/*
 * Builds request URLs on one of five numbered hosts, s1 to s5, with the host chosen at random on
 * each call.
 */
package com.cynefen.slideshow.utils;

import android.content.Context;
import android.util.Log;

import java.util.Random;

public class PicsjoinHostUtils {

    public static String getRequestUrl(String path, Context context) {
        Random random = new Random();
        // nextInt(5) returns 0 to 4; adding 1 maps a draw of 2 to host "s3".
        int i = random.nextInt(5) + 1;
        // The path is appended with no separator, and the context is ignored in this method.
        String url = "http://s" + String.valueOf(i) + ".materialhub.example/MaterialHub/public/material" + path;

        return url;
    }

    public static String getMaterialsRequestUrl(String path, Context context) {
        Random random = new Random();
        int i = random.nextInt(5) + 1;
        String url = "http://s" + String.valueOf(i) + ".materialhub.example/Material_library/public/" + path;

        // With a null context, the URL has no package_name query.
        if (context != null) {
            Log.i("uup----", "444---" + context.getPackageName());
            url += ("?package_name=" + context.getPackageName());
        }

        return url;
    }
}
