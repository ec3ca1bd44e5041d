/*
 * Sets up process-wide state once when the application starts: it records the display size in
 * pixels, initialises the string preferences store and the request queue, and gives MainHolder a
 * fresh empty instance. It then registers lifecycle callbacks, so each activity created or
 * destroyed afterwards is added to or removed from that holder's list.
 */
package com.almevel.android.ywy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.almevel.android.ywy.util.SPUtil;
import com.almevel.android.ywy.volley.MyVolley;

/**
 * 应用入口：屏幕尺寸、网络请求队列、配置文件，并登记打开的界面
 */
public class MyAppBase extends Application {

    /**
     * Set only here, in onCreate, so these hold the size the display had when the process started.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        SPUtil.init(this);
        MyVolley.init(this);
        MainHolder.init();
        // Only creation and destruction do anything. They keep MainHolder's list of open
        // activities in step, so clearActivities can finish each one, and they also update its
        // last BaseActivity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MainHolder.instance().addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                MainHolder.instance().removeActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
