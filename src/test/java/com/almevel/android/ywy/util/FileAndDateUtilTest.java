package com.almevel.android.ywy.util;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileAndDateUtilTest {

    @Test
    public void paperIsFoundOnlyAsItsOwnFileAndNoStorageSavesNothing() throws Exception {
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertTrue(FileUtil.saveToFile("p", bm));
        new File(FileUtil.getDownLoadPapeDir(), "11.jpg").createNewFile();
        assertTrue(FileUtil.isExist("11"));
        assertFalse(FileUtil.isExist("1"));
        // storage where the app's folders cannot be made
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("sdcard", null).toPath());
        assertFalse(FileUtil.isExist("11"));
        assertFalse(FileUtil.saveToFile("p", bm));
    }

    @Test
    public void tomorrowOfTheYearsLastDay() {
        assertEquals("2026-01-01", DateUtil.getTomorrow("yyyy-MM-dd", "2025-12-31"));
    }
}
