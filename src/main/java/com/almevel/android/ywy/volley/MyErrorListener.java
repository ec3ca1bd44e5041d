/*
 * Base class for request error callbacks. It closes the progress dialog, turns the VolleyError
 * into a user message through VolleyErrorHelper, logs that message, and shows it as a toast on the
 * activity held by MainHolder.
 */
package com.almevel.android.ywy.volley;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.util.UICommonUtil;
import com.almevel.android.ywy.view.RefreshDialog;

/**
 * <p>
 * Title: MyErrorListener
 * </p>
 * Description: 统一处理Volley错误Response
 */
public abstract class MyErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        // 结束进度对话框
        RefreshDialog.stopProgressDialog();
        String errorInfo = VolleyErrorHelper.getMessage(error);
        Log.e("MyErrorListener", "errorInfo: " + errorInfo);
        UICommonUtil.showToast(MainHolder.instance().getBaseActivity(), errorInfo);
    }

}
