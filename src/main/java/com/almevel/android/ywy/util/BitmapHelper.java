package com.almevel.android.ywy.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与压缩保存
 */
public class BitmapHelper {

    /**
     * Scales bitmap down to fit inside maxWidth x maxHeight (aspect kept, never enlarged) and
     * saves it at path as a JPEG of quality 100 - n.
     */
    public static void compressBitmap(Bitmap bitmap, String path, int maxWidth, int maxHeight, int n) throws IOException {
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        Bitmap scaled = bitmap;
        if (scale < 1f) {
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 100 - n, out);
        } finally {
            out.close();
        }
    }

    /**
     * Saves bitmap at path as a JPEG, lowering the quality in steps of 10 until it is at most
     * maxKb kilobytes (or the quality reaches 10).
     */
    public static void compressAndGenImage(Bitmap bitmap, String path, int maxKb) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while (os.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            os.writeTo(out);
        } finally {
            out.close();
        }
    }
}
