/*
 * Gathers device details for a black-screen statistics event. blackScreenPointEvent collects
 * brand, model, build time, SDK level, CPU ABIs and OpenGL ES version, and passes each to
 * pointEvent under the same event id. pointEvent drops any call with an empty id, key or value,
 * and otherwise puts the key and value into a one-entry map.
 */
package com.qualano.videoeffect.magicfx.util_cdi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PointEventUtil {
    /**
     * 统计事件(携带参)
     *
     * @param key 参数key
     * @param value 参数值
     */
    public static void pointEvent(Context context, String id, String key, String value) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key) ||
                TextUtils.isEmpty(value))
            return;

        Map<String, String> m = new HashMap<>();
        m.put(key, value);
    }

    /**
     * 统计手机对应屏幕黑的首页
     */
    public static void blackScreenPointEvent(Context context) {
        String id = "black_screen";
        String value = TimeUtil.toSecondUmengString(System.currentTimeMillis());
        // The shared timestamp goes in the key position and each prefixed device detail in the
        // value position, so all six calls use the same key.
        pointEvent(context, id, value, "brand:" + Build.BRAND);
        pointEvent(context, id, value, "model:" + Build.MODEL);
        pointEvent(context, id, value, "build_time:" + Build.TIME);
        pointEvent(context, id, value, "system:" + Build.VERSION.SDK_INT);
        StringBuilder abi = new StringBuilder();
        // 获取当前CPU的abi
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            if(abis != null) {
                for(String s : abis) {
                    if(s != null){
                        abi.append(s).append("  ");
                    }
                }
            }
        } else {
            abi.append(Build.CPU_ABI).append("  ").append(Build.CPU_ABI2);
        }
        pointEvent(context, id, value, "abi:" + abi.toString());
        // 获取手机当前的openGL版本
        ActivityManager activityManager = (ActivityManager)(context.getSystemService(Context.ACTIVITY_SERVICE));
        // getSystemService can return null, and then the OpenGL version is reported as unknown.
        if(activityManager != null) {
            pointEvent(context, id, value, "opengl: " + activityManager
                    .getDeviceConfigurationInfo().getGlEsVersion());
        } else {
            pointEvent(context, id, value, "opengl: unknown");
        }
    }
}
