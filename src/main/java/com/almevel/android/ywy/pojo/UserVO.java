/*
 * Details of a marking teacher: account, name and password, teacher id, exam, subject, school, a
 * service address and a database user and password. These sit on top of the inherited error
 * fields.
 */
package com.almevel.android.ywy.pojo;

import java.io.Serializable;

/**
 * 阅卷老师信息实体类
 */
public class UserVO extends BaseVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String markingId;// 阅卷账号
    private String markingName;// 老师姓名
    private String markingpwd;// 阅卷密码
    private String teacherId;
    private String examCode;
    private String examName;
    private String subjectId;
    private String subjectName;
    private String schoolName;
    /**
     * Besides examName, this is the only field with a setter, so these two are the ones code
     * outside the class can change after the object is built.
     */
    private String s_ip;// 阅卷服务地址
    private String dbuser;
    private String dbpwd;

    public String getMarkingId() {
        return markingId;
    }

    public String getMarkingName() {
        return markingName;
    }

    public String getMarkingpwd() {
        return markingpwd;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getExamCode() {
        return examCode;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getSchoolName() {
        return schoolName;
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

    public String getDbpwd() {
        return dbpwd;
    }
}
