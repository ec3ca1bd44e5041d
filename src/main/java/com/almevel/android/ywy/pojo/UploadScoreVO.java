/*
 * Bean for one score submission: error kind, grading kind, server address, comma-separated
 * question numbers, grade marks, group, task flow, subject, teacher and exam identifiers, max
 * score, problem flag, interval between marks and database credentials. Unlike the other entities
 * it neither extends BaseVO nor implements Serializable. Every field is a String with a plain
 * getter and setter and no validation, so formatting and checking fall to whoever fills it.
 * Setting errorKind, the first pair declared, is independent of the rest; no field depends on
 * another here.
 */
package com.almevel.android.ywy.pojo;

/**
 * 单笔提交分数实体类
 */
public class UploadScoreVO {

    /**
     * 错误类型,如:－1－系统错误, -2 4卷误读,－3－无法辨认,－4－书写歪斜,－6－模棱两可,－8－其它,-10-超核分开关-为0成功,-1-失败
     */
    private String errorKind;
    /**
     * Same code meanings as ReadTaskVO.gradeKind, but spelled gradekind here, so values copied
     * between the two need the field named explicitly.
     */
    private String gradekind;// 0-普通阅题,1-新胶卷阅题,2-漏拍改闭阅题
    private String s_ip;// 阅卷服务器
    /**
     * 格式：  1,3,5
     * 问题题号  用逗号分割
     * 本次多个问题胶卷提交会有这种情况
     */
    private String question_nos;
    private String grademarks;
    private String groupid;
    private String taskflowid;
    private String subjectId;
    private String markingpwd;
    private String teacherId;
    private String maxScore;
    /**
     * A "0"/"1" String, whereas ReadTaskVO keeps isProblem as a boolean, so moving the value
     * between them needs a conversion.
     */
    private String is_problem;// 是否还有问题胶卷,0-无,1-有
    private String examCode;
    /**
     * Held as a String; any time unit is left to the code that fills it.
     */
    private String secondLong;// 两笔评分之间间隔的时间
    private String dbuser;// 数据库用户名
    private String dbpw;// 数据库密码

    public void setErrorKind(String errorKind) {
        this.errorKind = errorKind;
    }

    public String getErrorKind() {
        return errorKind;
    }

    public String getExamCode() {
        return examCode;
    }

    public void setExamCode(String examCode) {
        this.examCode = examCode;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getMarkingpwd() {
        return markingpwd;
    }

    public void setMarkingpwd(String markingpwd) {
        this.markingpwd = markingpwd;
    }

    public String getGradekind() {
        return gradekind;
    }

    public void setGradekind(String gradekind) {
        this.gradekind = gradekind;
    }

    public String getQuestion_nos() {
        return question_nos;
    }

    public void setQuestion_nos(String question_nos) {
        this.question_nos = question_nos;
    }

    public String getGrademarks() {
        return grademarks;
    }

    public void setGrademarks(String grademarks) {
        this.grademarks = grademarks;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getSecondLong() {
        return secondLong;
    }

    public void setSecondLong(String secondLong) {
        this.secondLong = secondLong;
    }

    public String getTaskflowid() {
        return taskflowid;
    }

    public void setTaskflowid(String taskflowid) {
        this.taskflowid = taskflowid;
    }

    public String getIs_problem() {
        return is_problem;
    }

    public void setIs_problem(String is_problem) {
        this.is_problem = is_problem;
    }

    public String getS_ip() {
        return s_ip;
    }

    public void setS_ip(String s_ip) {
        this.s_ip = s_ip;
    }

    public String getDbuser() {
        return dbuser;
    }

    public void setDbuser(String dbuser) {
        this.dbuser = dbuser;
    }

    public String getDbpw() {
        return dbpw;
    }

    public void setDbpw(String dbpw) {
        this.dbpw = dbpw;
    }

}
