/*
 * Walks the current read-task list one item at a time and downloads each paper image through a
 * DownloadTask. It moves on when the task reports success, or when the item has failed past the
 * retry limit. The list is re-read from the ReadTaskLogic singleton on every start(), while
 * downloadIndex and errorCount stay on this singleton between calls. Each DownloadInterface
 * callback calls reStart(), which launches the next download.
 */
package com.almevel.android.ywy.readtasklogic;

import com.almevel.android.ywy.pojo.ReadTaskVO;

import java.util.List;

/**
 * 试卷下载引擎
 * 
 * 包含：
 * - 常量ERROR_MAX_COUNT 下载失败时最大重试次数
 * - 下载流程
 */
public class DownloadEngine {

    private static DownloadEngine engine;

    private DownloadEngine() {
    }

    private List<ReadTaskVO> readTaskList;

    public static DownloadEngine Instance() {
        if (engine == null) {
            engine = new DownloadEngine();
        }
        return engine;
    }

    private static int ERROR_MAX_COUNT = 3;  //下载失败时最大重试次数

    private DownloadTask task;
    /**
     * Only ever increases in this class, so a list replaced later is continued from the index
     * already reached rather than from 0.
     */
    private int downloadIndex = 0;
    private int errorCount = 0;

    public void start() {
        readTaskList = ReadTaskLogic.Instance().getReadTaskListVO().getTaskList();

        // A missing or empty list, or an index past the end, stops the chain without any callback.
        if (readTaskList == null || readTaskList.size() < 1 || readTaskList.size() <= downloadIndex) {
            return;
        }

        ReadTaskVO vo = readTaskList.get(downloadIndex);
        if (vo != null) {
            task = new DownloadTask(vo, new DownloadInterface() {
                @Override
                public void success(String pic) {
                    downloadIndex++;
                    errorCount = 0;
                    reStart();
                }

                @Override
                public void fail() {
                    // While errorCount is below ERROR_MAX_COUNT (3), the same index is downloaded
                    // again. After that the index advances and the next item counts from 0.
                    if (errorCount < ERROR_MAX_COUNT) {
                        reStart();
                        errorCount++;
                    } else {
                        downloadIndex++;
                        errorCount = 0;
                        reStart();
                    }
                }
            });

            task.execute();
        } else {
            // A null entry is skipped by recursing into start() with the next index.
            downloadIndex++;
            start();
        }
    }

    private void reStart() {
        if (!task.isCancelled()) {
            task.cancel(true);
        }
        start();
    }

}
