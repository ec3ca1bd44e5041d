/*
 * Callback a DownloadTask reports its outcome to: success with a path, or fail.
 */
package com.almevel.android.ywy.readtasklogic;

public interface DownloadInterface {

    void fail();

    void success(String pic);
}
