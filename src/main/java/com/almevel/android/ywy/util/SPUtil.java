/*
 * Static wrapper over one SharedPreferences file for string settings. init must run before any get
 * or set, and MyAppBase calls it at startup.
 */
package com.almevel.android.ywy.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置文件（MyAppBase 启动时设置）
 */
public class SPUtil {

    private static final String NAME = "ywy_config";
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key reads as an empty string, so an unset key and an empty value cannot be
        // told apart.
        return preferences.getString(key, "");
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
