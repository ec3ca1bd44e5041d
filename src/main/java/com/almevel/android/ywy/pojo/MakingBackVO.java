/*
 * Response entity with a task flow id, a date and three comma-separated strings (question numbers,
 * expected marking counts, full scores), each split into a list by its own getter through
 * convertStrToArray. The three lists are split independently, so they line up by index only when
 * the server sends the same number of items in each. isSelected is a separate flag with getter and
 * setter, false until set.
 */
package com.almevel.android.ywy.pojo;

import java.util.Arrays;
import java.util.List;

/**
 * 漏拍改闭- 返回的实体类
 */
public class MakingBackVO extends BaseVO {

    private String taskflowid;
    /**
     * 漏拍问题胶卷列表，如 1,2,3
     */
    private String questionnos;

    /**
     * 阅卷界面，全体评分显示用
     * 所有题目本应该打分的笔数，如：3,10,10
     */
    private String grademarks;
    /**
     * 改闭题目总分，如：30,20,20
     */
    private String fullscores;

    private String reader_date;

    public String getTaskflowid() {
        return taskflowid;
    }

    public void setTaskflowid(String taskflowid) {
        this.taskflowid = taskflowid;
    }

    public String getQuestionnos() {
        return questionnos;
    }

    public void setQuestionnos(String questionnos) {
        this.questionnos = questionnos;
    }

    public String getGrademarks() {
        return grademarks;
    }

    public void setGrademarks(String grademarks) {
        this.grademarks = grademarks;
    }

    public String getFullscores() {
        return fullscores;
    }

    public void setFullscores(String fullscores) {
        this.fullscores = fullscores;
    }

    public String getReader_date() {
        return reader_date;
    }

    public void setReader_date(String reader_date) {
        this.reader_date = reader_date;
    }

    private boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public List<String> getQuestionnoList() {

        return convertStrToArray(questionnos);
    }

    public List<String> getGrademarkList() {

        return convertStrToArray(grademarks);
    }

    public List<String> getFullscoreList() {

        return convertStrToArray(fullscores);
    }

    /**
     * A null input gives null, not an empty list. "1,2,3" gives ["1","2","3"]; spaces are kept
     * ("1, 2" gives "1" and " 2"); trailing empties are dropped ("1,2," gives two items) and ""
     * gives one empty item. The list is a fixed-size view, so add and remove throw.
     */
    public List<String> convertStrToArray(String str) {
        String[] strArray = str == null ? null : str.split(",");// 用,分割
        if (strArray == null) {
            return null;
        }

        return Arrays.asList(strArray);
    }

}
