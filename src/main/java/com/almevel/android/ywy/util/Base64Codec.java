/*
 * Reads a whole file into memory and returns its bytes as one Base64 string with no line breaks.
 */
package com.almevel.android.ywy.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

/**
 * 文件转 Base64（上传阅卷图片）
 */
public class Base64Codec {

    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // A single read may return fewer bytes than asked for, so the loop keeps reading until
            // the buffer is full or the stream ends.
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }
}
