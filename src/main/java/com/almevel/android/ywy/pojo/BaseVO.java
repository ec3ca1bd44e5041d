/*
 * Holds the error code and error message as strings; the response classes here extend it and
 * inherit both fields.
 */
package com.almevel.android.ywy.pojo;

import java.io.Serializable;

/**
 * 接口返回公共字段："0" 成功, "21" 账号过期, 其他为失败并带 errorMessage
 */
public class BaseVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String errorCode;
    private String errorMessage;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
