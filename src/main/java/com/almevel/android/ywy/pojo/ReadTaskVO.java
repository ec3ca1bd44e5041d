/*
 * Serializable task entity: task flow id, picture path, a list of ReadTaskQuestionVO, grading
 * kind, reader date, exam and subject names, plus read-mode settings (readFlag, minReadtime). The
 * remaining fields are an int flag and five booleans (read, reread, problem, download, success)
 * with isX and setX accessors. Every field is a plain value with no logic, and nothing here ties
 * the booleans to each other or to gradeKind.
 */
package com.almevel.android.ywy.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Pull 阅卷任务
 */
public class ReadTaskVO extends BaseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String taskflowid;
    private String picpath;
    /**
     * May be null until set; its elements sort by numeric orderno through their compareTo.
     */
    private List<ReadTaskQuestionVO> questions;
    private String grademark_group;
    /**
     * A String code, so callers compare it with "0", "1" or "2" rather than as a number.
     */
    private String gradeKind;// 0-普通阅卷,1-新胶卷阅卷,2-漏拍改闭阅卷
    private String reader_date;// 阅卷日期
    private String examName;// 考试名
    private String subjectName;// 科目名

    /**
     * Primitive int, so it reads 0 until setFlag is called.
     */
    private int flag;

    // 读题模式信息
    /**
     * 阅卷流程，1:把试题看完了，评分 2，可以任意评分
     */
    private String readFlag;
    /**
     * 最短看题时长
     */
    private String minReadtime;

    // 是否已读标记位（由于每次只显示一道题，用这个标记是否已读了）
    private boolean isRead;

    // 是否是已阅任务
    private boolean isReread;
    /**
     * isProblem, isDownload and isSuccess all start false; the explicit false on isDownload
     * matches the default for a boolean field.
     */
    private boolean isProblem;// 是否还有问题胶卷
    private boolean isDownload = false;// 是否已下载
    private boolean isSuccess;

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isReread() {
        return isReread;
    }

    public void setReread(boolean isReread) {
        this.isReread = isReread;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isProblem() {
        return isProblem;
    }

    public void setProblem(boolean isProblem) {
        this.isProblem = isProblem;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getTaskflowid() {
        return taskflowid;
    }

    public void setTaskflowid(String taskflowid) {
        this.taskflowid = taskflowid;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public List<ReadTaskQuestionVO> getQuestions() {
        return questions;
    }

    public void setQuestions(List<ReadTaskQuestionVO> questions) {
        this.questions = questions;
    }

    public String getGrademark_group() {
        return grademark_group;
    }

    public void setGrademark_group(String grademark_group) {
        this.grademark_group = grademark_group;
    }

    public String getGradeKind() {
        return gradeKind;
    }

    public void setGradeKind(String gradeKind) {
        this.gradeKind = gradeKind;
    }

    public String getReader_date() {
        return reader_date;
    }

    public void setReader_date(String reader_date) {
        this.reader_date = reader_date;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    /**
     * Held as a String, so a caller needing a duration must parse it and handle null or
     * non-numeric values.
     */
    public String getMinReadtime() {
        return minReadtime;
    }

    public void setMinReadtime(String minReadtime) {
        this.minReadtime = minReadtime;
    }
}
