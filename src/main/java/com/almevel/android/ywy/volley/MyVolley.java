/*
 * Holds one process-wide Volley RequestQueue. init builds and starts it, and every request goes
 * through getRequestQueue, which throws until init has run.
 */
package com.almevel.android.ywy.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * 全局 Volley 请求队列（MyAppBase 创建）
 */
public class MyVolley {

    private static final String TAG = "MyVolley";
    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        // A second init stops the earlier queue's dispatcher threads before replacing it.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        // HttpURLConnection stack with a disk cache (the cached baseinfo answer serves offline login)
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return mRequestQueue;
    }

    /** An empty tag keeps the request's own tag. */
    public static <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets a caller cancel its requests as a group with RequestQueue.cancelAll(tag).
        if (!TextUtils.isEmpty(tag)) {
            req.setTag(tag);
        }
        getRequestQueue().add(req);
    }
}
