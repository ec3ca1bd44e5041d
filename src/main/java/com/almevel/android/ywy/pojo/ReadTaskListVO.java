/*
 * Response holding an exam name, the questions of a group and the papers to be read, along with
 * the inherited error fields. Each is read through a getter only.
 */
package com.almevel.android.ywy.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 待阅任务列表实体类
 */
public class ReadTaskListVO extends BaseVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String examName;
    private List<ReadTaskQuestionVO> questionList;// 题组的题目
    private List<ReadTaskVO> taskList;// 待阅试卷

    public String getExamName() {
        return examName;
    }

    public List<ReadTaskQuestionVO> getQuestionList() {
        return questionList;
    }

    public List<ReadTaskVO> getTaskList() {
        return taskList;
    }
}
