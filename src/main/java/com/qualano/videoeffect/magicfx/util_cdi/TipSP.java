package com.qualano.videoeffect.magicfx.util_cdi;

import android.content.Context;
import android.text.TextUtils;

import org.galmerix.lib.sysutillib.BMPreferencesUtil;

public class TipSP {

    public static final String TIP_SP = "tip_sp";

    /**
     * "已经显示"的key
     */
    public static final String TIP_KEY_MAGIC = "tip_key_magic";
    public static final String TIP_KEY_FILTER = "tip_key_filter";
    public static final String TIP_KEY_EFFECT = "tip_key_effect";

    /**
     * 记录已经提示过的提示点
     * @param context 上下文
     * @param key key
     */
    public static void recordTipShowed(Context context, String key) {
        // Stores the string "true", but isTipShowed checks only for a non-empty value.
        BMPreferencesUtil.save(context, TIP_SP, key, "true");
    }
    /**
     * 判断当前提示点是否显示过
     * @param context 上下文
     * @param key key
     * @return true属于已经显示过, false属于未显示过
     */
    public static boolean isTipShowed(Context context, String key) {
       // A missing value reads as not shown, whether it comes back null or empty.
       return !TextUtils.isEmpty(BMPreferencesUtil.get(context, TIP_SP, key));
    }

}
