/*
 * Static helpers that ask system services whether a network is connected and whether a given
 * service is running, and that read the pixel height of an activity's display.
 */
package com.almevel.android.ywy.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

/**
 * 网络、服务与屏幕工具
 */
public class Util {

    public static boolean isConnectNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no connectivity service or no active network, the result is false, meaning
        // offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            // Compares with each running service's fully qualified class name, so a simple class
            // name never matches.
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
