/*
 * Serializable entity for question-number and progress data: group id, a raw comma-separated
 * question-number string, and marked, unmarked, total, group and online counts. Every count is
 * held as a String, so callers must parse them before doing any arithmetic. Unlike MakingBackVO it
 * offers no helper that splits the question numbers.
 */
package com.almevel.android.ywy.pojo;

import java.io.Serializable;

/**
 * 漏拍/改闭 题号信息实体类
 */
public class MakingTaskVO extends BaseVO implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String questionnos;// 问题题号,每次20个以内,如："1,2,3,4" ----题目题号,例如 "1, 2, 3,4" (漏拍改闭)
    private String unMarkNum;// 未评分笔数
    private String markNum;// 已评分笔数
    private String totalNum;// 全卷本应评分笔数
    private String groupNum;// 评卷小组数
    private String onLineNum;// 在线老师数

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getQuestionnos() {
        return questionnos;
    }

    public void setQuestionnos(String questionnos) {
        this.questionnos = questionnos;
    }

    public String getUnMarkNum() {
        return unMarkNum;
    }

    public void setUnMarkNum(String unMarkNum) {
        this.unMarkNum = unMarkNum;
    }

    public String getMarkNum() {
        return markNum;
    }

    public void setMarkNum(String markNum) {
        this.markNum = markNum;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(String groupNum) {
        this.groupNum = groupNum;
    }

    public String getOnLineNum() {
        return onLineNum;
    }

    public void setOnLineNum(String onLineNum) {
        this.onLineNum = onLineNum;
    }

}
