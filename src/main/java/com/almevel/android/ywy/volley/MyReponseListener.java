/*
 * Base class for success callbacks that checks the BaseVO error code before the data is used.
 * onMyResponse returns true only for code "0". Code "21" shows an expiry toast, opens
 * LoginActivity and clears the activities held by MainHolder. Any other code shows the server's
 * message, or a default text when that message is empty.
 */
package com.almevel.android.ywy.volley;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Response;
import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.activity.BaseActivity;
import com.almevel.android.ywy.activity.LoginActivity;
import com.almevel.android.ywy.pojo.BaseVO;
import com.almevel.android.ywy.util.UICommonUtil;

/**
 * <p>
 * Title: MyReponseListener
 * </p>
 * Description: volley回调公共类 校验后台是否返回正常数据
 */
public abstract class MyReponseListener implements Response.Listener<BaseVO> {

    @Override
    public void onResponse(BaseVO baseVO) {
        onMyResponse(baseVO);
    }

    /**
     * Subclasses can call this and use the returned flag to decide whether to go on with the data.
     */
    public boolean onMyResponse(BaseVO baseVO) {
        boolean b = true;
        // A null error code also counts as a failure, because "0".equals(null) is false.
        if (!"0".equals(baseVO.getErrorCode())) {
            BaseActivity activity = MainHolder.instance().getBaseActivity();
            if ("21".equals(baseVO.getErrorCode())) {// 过期
                UICommonUtil.showToast(activity, "账号已过期，请重新登录");
                // The login screen is started before the stored activities are cleared.
                MainHolder.instance().getBaseActivity().startActivity(new Intent(activity, LoginActivity.class));
                MainHolder.instance().clearActivities();
            }
            else {
                String msg;
                // Both a null and an empty message fall back to the default text.
                if (TextUtils.isEmpty(baseVO.getErrorMessage())) {
                    msg = "没有数据 ";
                }
                else {
                    msg = baseVO.getErrorMessage();
                }
                UICommonUtil.showToast(activity, msg);

            }
            b = false;
        }
        return b;
    }

}
