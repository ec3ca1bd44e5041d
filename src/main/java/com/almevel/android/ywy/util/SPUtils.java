/*
 * Reads and writes int settings in its own preferences file, separate from SPUtil's, and opens
 * that file on every call.
 */
package com.almevel.android.ywy.util;

import android.content.Context;

/**
 * 整数配置项（画笔颜色、粗细、阅卷位置），未设置时为 0
 */
public class SPUtils {

    private static final String NAME = "ywy_shared_data";

    public static int getSharedIntData(Context context, String key) {
        // A missing key reads as 0, so callers that treat 0 as unset also treat a stored 0 as
        // unset.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setSharedIntData(Context context, String key, int value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
