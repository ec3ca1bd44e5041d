/*
 * One page of a paged response: the items of type T and the total page count, read through getters
 * only.
 */
package com.almevel.android.ywy.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 分页列表返回实体类
 */
public class MakingTaskListVO<T> extends BaseVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<T> dataList;
    private int totalPage;// 总页数

    public List<T> getDataList() {
        return dataList;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
