/*
 * Unbound service: each start command tells the DownloadEngine singleton to start, and the service
 * is not recreated if the system kills it.
 */
package com.almevel.android.ywy.readtasklogic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台下载试卷图片：每次启动都让 DownloadEngine 下载当前任务列表
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadEngine.Instance().start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
