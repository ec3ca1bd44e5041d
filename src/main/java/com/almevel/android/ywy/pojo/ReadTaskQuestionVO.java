/*
 * Serializable entity for one question of a task: ids, scoring fields and an order number, all
 * held as Strings. Its only logic is compareTo, which makes lists of these sortable by numeric
 * order number. A reading task (ReadTaskVO) holds these in its questions list.
 */
package com.almevel.android.ywy.pojo;

import java.io.Serializable;

public class ReadTaskQuestionVO extends BaseVO implements Serializable, Comparable<ReadTaskQuestionVO> {

    private static final long serialVersionUID = 1L;

    private String taskflowid;// 本次阅卷任务id
    private String question_no;
    private String diff_rate;
    private String score;// 总分
    private String step;// 分差
    private String orderno;
    private String grademark;// 漏拍/新胶卷: 本次阅卷组内建议评分笔数,其他:全组本次阅卷笔数
    private String grademarka;
    private String grademarkb;
    private String grademarkc;
    private String cutid;

    public String getQuestion_no() {
        return question_no;
    }

    public void setQuestion_no(String question_no) {
        this.question_no = question_no;
    }

    public String getDiff_rate() {
        return diff_rate;
    }

    public void setDiff_rate(String diff_rate) {
        this.diff_rate = diff_rate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getTaskflowid() {
        return taskflowid;
    }

    public void setTaskflowid(String taskflowid) {
        this.taskflowid = taskflowid;
    }

    public String getGrademark() {
        return grademark;
    }

    public void setGrademark(String grademark) {
        this.grademark = grademark;
    }

    public String getGrademarka() {
        return grademarka;
    }

    public void setGrademarka(String grademarka) {
        this.grademarka = grademarka;
    }

    public String getGrademarkb() {
        return grademarkb;
    }

    public void setGrademarkb(String grademarkb) {
        this.grademarkb = grademarkb;
    }

    public String getGrademarkc() {
        return grademarkc;
    }

    public void setGrademarkc(String grademarkc) {
        this.grademarkc = grademarkc;
    }

    public String getCutid() {
        return cutid;
    }

    public void setCutid(String cutid) {
        this.cutid = cutid;
    }

    /**
     * Parses both orderno values as Integer on every call, so sorting is numeric: "9" comes before
     * "10", whereas plain string comparison would put "10" first. A null or non-numeric orderno on
     * either side throws NumberFormatException, and so does a value beyond int range.
     */
    @Override
    public int compareTo(ReadTaskQuestionVO another) {
        return Integer.valueOf(orderno).compareTo(Integer.valueOf(another.orderno));
    }

}
