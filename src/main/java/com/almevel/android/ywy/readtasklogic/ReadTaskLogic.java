/*
 * Holds the current read-task list and sends the server requests built around it: fetching the
 * list, uploading a score or an error report for one paper, and fetching a list for re-reading.
 * Each request is a form-encoded JsonReqeust queued through MyVolley and answered by response and
 * error listeners. The two list requests replace the stored list and start DownloadService if it
 * is not already running. The class also locates downloaded images by taskflowid and hands out
 * tasks by index, raising isDone when the index runs past the list.
 */
package com.almevel.android.ywy.readtasklogic;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.pojo.BaseVO;
import com.almevel.android.ywy.pojo.ReadTaskListVO;
import com.almevel.android.ywy.pojo.ReadTaskVO;
import com.almevel.android.ywy.pojo.UploadScoreVO;
import com.almevel.android.ywy.pojo.UserVO;
import com.almevel.android.ywy.util.Base64Codec;
import com.almevel.android.ywy.util.FileUtil;
import com.almevel.android.ywy.util.Util;
import com.almevel.android.ywy.view.RefreshDialog;
import com.almevel.android.ywy.volley.HttpConst;
import com.almevel.android.ywy.volley.JsonReqeust;
import com.almevel.android.ywy.volley.MyErrorListener;
import com.almevel.android.ywy.volley.MyReponseListener;
import com.almevel.android.ywy.volley.MyVolley;
import com.almevel.android.ywy.volley.VolleyErrorHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadTaskLogic {

    /**
     * Created eagerly when the class loads, so Instance() needs no null check.
     */
    private static ReadTaskLogic rt = new ReadTaskLogic();
    /**
     * Replaced as a whole by a successful list response; DownloadEngine reads it through
     * getReadTaskListVO().
     */
    private ReadTaskListVO readTaskListVO;
    /**
     * Set by getTaskVO when the index passes the end of the list; only setDone clears it.
     */
    private boolean isDone;

    private ReadTaskLogic() {
    }

    public static ReadTaskLogic Instance() {
        return rt;
    }

    public ReadTaskListVO getReadTaskListVO() {
        // Never returns null: a missing list, including one cleared through the setter, becomes a
        // new empty ReadTaskListVO.
        if (readTaskListVO == null) {
            readTaskListVO = new ReadTaskListVO();
        }
        return readTaskListVO;
    }

    public void setReadTaskListVO(ReadTaskListVO readTaskListVO) {
        this.readTaskListVO = readTaskListVO;
    }

    /**
     * Callback for the list requests: done after a successful response is stored, error on a
     * Volley failure.
     */
    public interface GetListListener {
        public void done();

        public void error();
    }

    /**
     * Callback for the upload requests: fail carries either the server's error message or a text
     * derived from the Volley error.
     */
    public interface UploadPaperListener {

        public void fail(String msg);

        public void success();

    }

    /**
     * Shows a progress dialog and posts the user's exam, teacher, subject and database credentials
     * together with groupid; on success it stores the returned list.
     */
    public void getReadTaskList(String groupid, final Activity context, final GetListListener listener) {
        RefreshDialog.startProgressDialog(context, "加载数据...");
        UserVO user = MainHolder.instance().getUser();

        // LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("examCode", user.getExamCode());
        form.put("teacherId", user.getTeacherId());
        form.put("subjectId", user.getSubjectId());
        form.put("groupid", groupid);
        form.put("dbuser", user.getDbuser());
        form.put("dbpw", user.getDbpwd());

        JsonReqeust request = new JsonReqeust(HttpConst.TASKLISTINFO, form,
                new TypeToken<ReadTaskListVO>() {
                }.getType(), new MyReponseListener() {

            @Override
            public void onResponse(BaseVO response) {
                RefreshDialog.stopProgressDialog();
                // When onMyResponse rejects the response, neither done nor error is called and the
                // stored list stays as it was.
                if (super.onMyResponse(response)) {
                    readTaskListVO = (ReadTaskListVO) response;

                    if (listener != null) {
                        listener.done();
                    }

                    // The service is looked up by its fully qualified name, which has to stay
                    // equal to DownloadService's class name for this check to find it.
                    if (!Util.isServiceRunning(context, "com.almevel.android.ywy.readtasklogic.DownloadService")) {
                        Intent intent = new Intent(context, DownloadService.class);
                        context.startService(intent);
                    }
                }
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (listener != null) {
                    listener.error();
                }
            }
        }, true);
        //获取缓存判断：假如没有网络，就从缓存中获取数据
        request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.instance().getBaseActivity()));

        MyVolley.addToRequestQueue(request, "");
    }

    /**
     * Sends one paper's score, with its picture as Base64, to the score endpoint; unlike the list
     * requests, it shows no progress dialog.
     */
    public void uploadScore(UploadScoreVO us, final Activity context, final UploadPaperListener upListener,
            String picpath) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("examCode", us.getExamCode());
        form.put("teacherId", us.getTeacherId());
        form.put("subjectId", us.getSubjectId());
        form.put("groupid", us.getGroupid());
        form.put("markingpwd", us.getMarkingpwd());
        form.put("gradekind", us.getGradekind());
        form.put("question_nos", us.getQuestion_nos());
        form.put("grademarks", us.getGrademarks());
        form.put("maxScore", us.getMaxScore());
        form.put("secondLong", us.getSecondLong());
        form.put("taskflowid", us.getTaskflowid());
        form.put("is_problem", us.getIs_problem());
        form.put("s_ip", us.getS_ip());
        form.put("dbuser", us.getDbuser());
        form.put("dbpw", us.getDbpw());
        try {
            // If encoding the picture file throws, picData is left out and the score is still sent
            // without it.
            form.put("picData", Base64Codec.encodeBase64File(picpath));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The response is typed as ReadTaskListVO, but only whether it passes onMyResponse and its
        // error message are used.
        JsonReqeust request = new JsonReqeust(HttpConst.SCOREINFO, form, new TypeToken<ReadTaskListVO>() {
        }.getType(), new MyReponseListener() {

            @Override
            public void onResponse(BaseVO response) {
                // Unlike the list requests, a rejected response is passed on to fail with the
                // server's message.
                if (super.onMyResponse(response)) {
                    if (upListener != null) {
                        upListener.success();
                    }
                } else {
                    if (upListener != null) {
                        upListener.fail(response.getErrorMessage());
                    }
                }
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (upListener != null) {
                    upListener.fail(VolleyErrorHelper.getMessage(error));
                }
            }
        }, true);
        //获取缓存判断：假如没有网络，就从缓存中获取数据
        request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.instance().getBaseActivity()));

        MyVolley.addToRequestQueue(request, "");
    }

    /**
     * Same form as uploadScore plus errorKind, sent to the error-paper endpoint.
     */
    public void UploadErrorPaperInfo(UploadScoreVO us, final Activity context, final UploadPaperListener upListener,
            String picpath) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("examCode", us.getExamCode());
        form.put("teacherId", us.getTeacherId());
        form.put("subjectId", us.getSubjectId());
        form.put("groupid", us.getGroupid());
        form.put("markingpwd", us.getMarkingpwd());
        form.put("gradekind", us.getGradekind());
        form.put("question_nos", us.getQuestion_nos());
        form.put("grademarks", us.getGrademarks());
        form.put("maxScore", us.getMaxScore());
        form.put("secondLong", us.getSecondLong());
        form.put("is_problem", us.getIs_problem());
        form.put("taskflowid", us.getTaskflowid());
        form.put("s_ip", us.getS_ip());
        form.put("dbuser", us.getDbuser());
        form.put("dbpw", us.getDbpw());
        form.put("errorKind", us.getErrorKind());
        // Only errorKind "5" carries the encoded picture; any other kind sends the form without
        // picData.
        if ("5".equals(us.getErrorKind())) {
            try {
                form.put("picData", Base64Codec.encodeBase64File(picpath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JsonReqeust request = new JsonReqeust(HttpConst.ERRORPAPERINFO, form, new TypeToken<ReadTaskListVO>() {
        }.getType(), new MyReponseListener() {

            @Override
            public void onResponse(BaseVO response) {
                if (super.onMyResponse(response)) {
                    if (upListener != null) {
                        upListener.success();
                    }
                } else {
                    if (upListener != null) {
                        upListener.fail(response.getErrorMessage());
                    }
                }
            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (upListener != null) {
                    upListener.fail(VolleyErrorHelper.getMessage(error));
                }
            }
        }, true);
        //获取缓存判断：假如没有网络，就从缓存中获取数据
        request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.instance().getBaseActivity()));

        MyVolley.addToRequestQueue(request, "");
    }

    /**
     * 返回任务列表接口
     * @param context
     * @param groupId
     * @param gradekind
     * @param taskflowid
     * @param listener
     */
    public void backTaskList(final Activity context, String groupId, String gradekind, String taskflowid,
            final GetListListener listener) {
        // Same flow as getReadTaskList, but against the re-read endpoint and narrowed by gradekind
        // and taskflowid; a successful answer replaces the stored task list.
        RefreshDialog.startProgressDialog(context, "提交分数...");
        UserVO us = MainHolder.instance().getUser();

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("examCode", us.getExamCode());
        form.put("teacherId", us.getTeacherId());
        form.put("subjectId", us.getSubjectId());
        form.put("groupid", groupId);
        form.put("gradekind", gradekind);
        form.put("taskflowid", taskflowid);
        form.put("dbuser", us.getDbuser());
        form.put("dbpw", us.getDbpwd());

        JsonReqeust request = new JsonReqeust(HttpConst.SCOREREREADBYID, form,
                new TypeToken<ReadTaskListVO>() {
                }.getType(), new MyReponseListener() {

            @Override
            public void onResponse(BaseVO response) {
                RefreshDialog.stopProgressDialog();
                if (super.onMyResponse(response)) {
                    readTaskListVO = (ReadTaskListVO) response;

                    if (listener != null) {
                        listener.done();
                    }

                    if (!Util.isServiceRunning(context, "com.almevel.android.ywy.readtasklogic.DownloadService")) {
                        Intent intent = new Intent(context, DownloadService.class);
                        context.startService(intent);
                    }
                }

            }
        }, new MyErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                if (listener != null) {
                    listener.error();
                }
            }
        }, true);
        //获取缓存判断：假如没有网络，就从缓存中获取数据
        request.setIsGetDataFromCache(!Util.isConnectNet(MainHolder.instance().getBaseActivity()));

        MyVolley.addToRequestQueue(request, "");
    }

    /**
     * 下载图片
     * @param taskvo
     * @param di
     */
    public void downloadPaper(ReadTaskVO taskvo, DownloadInterface di) {
        // A standalone task outside DownloadEngine's retry chain; di runs on the AsyncTask worker
        // thread, not the UI thread.
        DownloadTask task = new DownloadTask(taskvo, di);
        task.execute();
    }

    /**
     * 获取图片路径
     * @param taskvo
     * @return
     */
    public String getImgPath(ReadTaskVO taskvo) {
        // Returns "" rather than null for a missing task, an unreadable or empty directory, or no
        // matching file.
        if (taskvo == null) {
            return "";
        }
        File f = FileUtil.getDownLoadPapeDir();
        // listFiles returns null when the directory is missing or cannot be read, hence the null
        // check.
        File[] fs = f.listFiles();
        if (fs == null || fs.length < 1) {
            return "";
        }
        for (File item : fs) {
            // Only <taskflowid>.jpg, the name DownloadTask saves it under, matches.
            if (item.getName().equals(taskvo.getTaskflowid() + ".jpg")) {
                return item.getAbsolutePath();
            }
        }
        return "";
    }

    public ReadTaskVO getTaskVO(int index) {
        ReadTaskVO taskvo = null;
        // With three tasks, index 1 returns the second task, while index 3 returns null and sets
        // isDone. An empty list returns null without setting isDone, and a null list sets it.
        List<ReadTaskVO> list = getReadTaskListVO().getTaskList();
        if (list == null) {
            isDone = true;
        } else {
            int size = list.size();
            if (size > 0) {
                if (index >= size) {
                    isDone = true;
                } else {
                    taskvo = list.get(index);
                }
            }
        }
        return taskvo;
    }

    public boolean isDone() {
        return isDone;
    }

    /**
     * Clears or sets the flag directly; getTaskVO itself only ever sets it to true.
     */
    public void setDone(boolean isDone) {
        this.isDone = isDone;
    }

}
