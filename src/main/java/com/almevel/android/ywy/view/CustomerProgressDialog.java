/*
 * Loading dialog built from a fixed theme and layout and centred on screen; createDialog builds
 * one with that content already set.
 */
package com.almevel.android.ywy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.almevel.android.ywy.R;

/**
 * 加载中对话框（RefreshDialog 使用）
 */
public class CustomerProgressDialog extends Dialog {

    public CustomerProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomerProgressDialog createDialog(Context context) {
        CustomerProgressDialog dialog = new CustomerProgressDialog(context, R.style.CustomerProgressDialog1);
        dialog.setContentView(R.layout.layout_customer_progress_dialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        return dialog;
    }

    public void setMessage(String message) {
        // The text view exists only once the content is set, so on a dialog not made by
        // createDialog this call changes nothing.
        TextView msg = (TextView) findViewById(R.id.loadingMsgTextView);
        if (msg != null) {
            msg.setText(message);
        }
    }
}
