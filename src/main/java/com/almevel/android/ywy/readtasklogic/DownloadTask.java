/*
 * Fetches one task's paper image over HTTP on an AsyncTask worker, decodes it, and saves it as a
 * screen-scaled, compressed JPEG named after the task's taskflowid in the download directory.
 * doInBackground runs getImage, readStream, isInsideDir and saveFile in that order. It reports the
 * outcome to the DownloadInterface from the worker thread, and its own result is always null.
 */
package com.almevel.android.ywy.readtasklogic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.almevel.android.ywy.MyAppBase;
import com.almevel.android.ywy.pojo.ReadTaskVO;
import com.almevel.android.ywy.util.BitmapHelper;
import com.almevel.android.ywy.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Void, String> {

    private ReadTaskVO task;
    private DownloadInterface di;

    public DownloadTask(ReadTaskVO task, DownloadInterface di) {
        this.task = task;
        this.di = di;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // When FileUtil reports the taskflowid as present, nothing is fetched and success
            // receives an empty path.
            if (FileUtil.isExist(task.getTaskflowid())) {
                di.success("");
            } else {
                Log.d("aaa", task.getPicpath());
                byte[] data = getImage(task.getPicpath());// 取得图片
                if (data != null) {
                    File dir = FileUtil.getDownLoadPapeDir();
                    String path = dir.getAbsolutePath() + "/" + task.getTaskflowid() + ".jpg";
                    // A taskflowid containing segments such as ../ could resolve outside the
                    // download directory, so such a path is reported as a failure before anything
                    // is written.
                    if (!isInsideDir(dir, new File(path))) {
                        Log.d("download", "图片下载失败");
                        di.fail();
                        return null;
                    }
                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    saveFile(bm, path);// 保存图片
                    di.success(path);
                } else {
                    Log.d("download", "图片下载失败");
                    di.fail();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            di.fail();
        }

        return null;
    }

    /**
     * Compares canonical paths and appends a separator to the base, so with base /d/paper a target
     * /d/paper2/x.jpg is rejected while /d/paper/x.jpg is accepted.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public byte[] getImage(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("GET");
        // HttpURLConnection.getInputStream throws for error status codes, so those reach the
        // caller's catch; a response of 200 returns the bytes and any other code returns null.
        InputStream inStream = conn.getInputStream();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            byte[] data = readStream(inStream);// 读取数据
            return data;
        }
        return null;
    }

    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;

        // Copies in 1024-byte chunks until read returns -1, then closes both streams.
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        Log.d("aaa", "" + outStream.size());
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    public void saveFile(Bitmap bm, String srcPath) throws IOException {
        // The limits are 80% of the screen size; for example, a width of 1080 gives 864.
        int width = (int) (MyAppBase.SCREEN_WIDTH * 0.8);
        int height = (int) (MyAppBase.SCREEN_HEIGHT * 0.8);

        BitmapHelper.compressBitmap(bm, srcPath, width, height, 15);
    }

}
