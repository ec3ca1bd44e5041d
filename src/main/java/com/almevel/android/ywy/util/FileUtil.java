/*
 * Manages the app's folder on external storage. One subfolder per day holds saved handwriting
 * images and another holds downloads. Every path helper builds on getRootDir and creates its
 * directory if it is missing before returning it. saveToFile and isExist use those directories to
 * write a PNG and to look for a downloaded file.
 */
package com.almevel.android.ywy.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件操作辅助工具类 
 */
public class FileUtil {
    
    /**
     * 获取程序根目录 不存在则创建  
     * @return 
     */
    public static String getRootDir() {  
        File sdCardDir = Environment.getExternalStorageDirectory();  
        File rootDir = new File(sdCardDir.getPath() + File.separator + "YwyAPP");  
        if (!rootDir.exists()) {
            // The result of mkdirs is not checked, so the returned path may not exist if creation
            // fails.
            rootDir.mkdirs();
        }
        return rootDir.getAbsolutePath(); 
    }
    
    /**
     * 获取保存手写板保存路径 不存在则创建  
     * @return 
     */
    public static File createSavePaperDir() {  
        // The folder is named by today's date in the device zone, so images saved on different
        // days land in different folders.
        File paperDir = new File(getRootDir() + File.separator +  new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + "paper");  
        if (!paperDir.exists()) {
            paperDir.mkdirs();
        }
        return paperDir; 
    }
    

    public static File getDownLoadPapeDir() {
        File paperDir = new File(getRootDir() + File.separator + "downloadpaper");
        if (!paperDir.exists()) {
            paperDir.mkdirs();
        }
        return paperDir;
    }
    
    
    public static boolean saveToFile(String name, Bitmap bitmap) {
        try {
            // The ".png" suffix is added here, so name should be given without an extension.
            File saveFile = new File(createSavePaperDir(), name+".png");  
            BitmapHelper.compressAndGenImage(bitmap, saveFile.getAbsolutePath(), 300);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isExist(String id) {
        boolean flag = false;
        File paperDir = getDownLoadPapeDir();
        File[] files = paperDir.listFiles();
        // listFiles returns null when the path is not a readable directory, which counts as not
        // found.
        if (files == null) {
            return flag;
        }
        for (File file : files) {
            String fileStr = file.getName();
            // Matches only <id>.jpg, the name DownloadTask saves it under.
            if (fileStr.equals(id + ".jpg")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public static boolean deleteFile(String path) {
        boolean flag = false;
        File dFile = new File(path);
        // Directories and missing paths are left alone and report false.
        if (dFile.exists() && dFile.isFile()) { // 路径为文件且存在则进行删除
            flag = dFile.delete();
        }
        return flag;
    }

}
