package com.almevel.android.ywy.view;

import android.app.Activity;

/**
 * @ClassName(类名): RefreshDialog.java
 * @Description(描述): dialog工具类
 */
public class RefreshDialog {

    /**
     * One dialog is shared by every caller. It is created on the first start call and cleared only
     * by stopProgressDialog.
     */
    private  static CustomerProgressDialog customerProgressDialog = null;
    public  static synchronized void startProgressDialog(Activity mContext,String msg) {
        if (customerProgressDialog == null) {
            customerProgressDialog = CustomerProgressDialog
                    .createDialog(mContext);
            // The message is applied only when the dialog is created. A later start call while the
            // dialog still exists keeps the first message.
            customerProgressDialog.setMessage(msg);
        }
        if (!customerProgressDialog.isShowing()) {
            if(mContext!=null){
                customerProgressDialog.show();
            }
            customerProgressDialog.setCancelable(false);
        }
    }

    public static synchronized void stopProgressDialog() {
        if (customerProgressDialog != null) {
            if (customerProgressDialog.isShowing()) {
                customerProgressDialog.dismiss();
            }
            // The reference is dropped, shown or not, so the next start builds a fresh dialog on
            // its own activity with its new message.
            customerProgressDialog = null;
        }
    }
}
