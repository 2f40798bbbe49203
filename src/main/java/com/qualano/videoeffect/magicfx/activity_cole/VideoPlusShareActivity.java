/*
 * Runs the inherited share screen unchanged, then logs a few frames of the call stack that led
 * into onCreate.
 */
package com.qualano.videoeffect.magicfx.activity_cole;

import android.os.Bundle;
import android.util.Log;

import org.cynefen.slideshow.activity.ShareActivity;

public class VideoPlusShareActivity extends ShareActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //打印调用栈中的几帧，用于调试
        StackTraceElement[] group = Thread.currentThread().getStackTrace();
        // Logs frames 2 through 4 of the captured trace, one line each.
        for (int j = 2; j < 5; j++) {
            Log.d(">>>>>>>>>>>....thread..", j + " : " + group[j].toString());
        }
    }
}
