/*
 * Response that carries a group id and a question number as strings, along with the inherited
 * error fields; it has getters only.
 */
package com.almevel.android.ywy.pojo;

import java.io.Serializable;

/**
 * 回评筛选：题组与题号
 */
public class MakingBackSelectVO extends BaseVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String groupId;
    private String question_no;

    public String getGroupId() {
        return groupId;
    }

    public String getQuestion_no() {
        return question_no;
    }
}
