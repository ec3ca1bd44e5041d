/*
 * Shows short toasts with a custom layout and a centred message dialog with OK and optional Cancel
 * buttons. The showToast overloads narrow down to one method that inflates the toast view, sets
 * the text and shows it. The forms without a Context use the base activity held by MainHolder and
 * do nothing when there is none. showMessageDialog builds a styled Dialog, wires its buttons and
 * sizes its window from the screen before showing it.
 */
package com.almevel.android.ywy.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.R;

/**
 * 界面通用工具：自定义Toast与消息对话框
 */
public class UICommonUtil {
    private static final int ToastGravity = Gravity.CENTER;
    private static final int ToastYOffset = 0;
    private static final int ToastXOffset = 0;

    private static final int ToastDuration = Toast.LENGTH_SHORT;
 
    public static void showToast(final String message) {
        // Returns silently when no base activity is held, so no toast appears.
        Context context = MainHolder.instance().getBaseActivity();
        if (context != null) {
            showToast(context, message);
        }
    }

    public static void showToast(final int res) {
        Context context = MainHolder.instance().getBaseActivity();
        if (context != null) {
            showToast(context, res);
        }
    }
   
    

    public static void showToast(final Context context, final String msg) {
        showToast(context, msg, ToastGravity, ToastXOffset, ToastYOffset);
    }
   
    public static void showToast(final Context context, final int res) {
        // Resolves the string resource first so it goes through the same text path as plain
        // messages.
        final String message = context.getResources().getString(res);
        showToast(context, message);
    }

    public static void showToast(final Context context, final String message, final int gravity, final int xOffset, final int yOffset) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_toast, null);
        // The layout must have a TextView with the platform id android.R.id.message for the text
        // to appear.
        final TextView tv_message = (TextView) view.findViewById(android.R.id.message);
        tv_message.setText(message);

        // makeText gives a toast with its duration and text set; setView then replaces its default
        // view with the inflated layout.
        final Toast mToast = Toast.makeText(context, message, ToastDuration);
        mToast.setView(view);
        mToast.setGravity(gravity, xOffset, yOffset);
        mToast.show();
    }

    public static void showMessageDialog(final Activity context, final String message, final boolean cancleable, final   boolean onlyOk,
            final View.OnClickListener btnListener) {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        final View   view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        dialog.setContentView(view);
        // The one flag controls both the back key and touches outside the dialog.
        dialog.setCancelable(cancleable);
        dialog.setCanceledOnTouchOutside(cancleable);

        final TextView content_tv = (TextView) view.findViewById(R.id.dialog_content);
        final Button ok_btn = (Button) view.findViewById(R.id.dialog_ok);
        final Button cancel_btn = (Button) view.findViewById(R.id.dialog_cancel);
        
        View dialog_devider = view.findViewById(R.id.dialog_devider);
        content_tv.setVisibility(View.VISIBLE);
        content_tv.setText(message);

        // Without a listener, OK just closes the dialog; with one, the listener runs first and the
        // dialog closes after.
        if (btnListener == null) {
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
             
        } else {
            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    btnListener.onClick(ok_btn);
                    dialog.dismiss();
                }
            });
        }
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
          });
         
        // In OK-only mode the divider is hidden along with Cancel so no separator is left beside a
        // lone button.
        if (onlyOk) {
            cancel_btn.setVisibility(View.GONE);
            dialog_devider.setVisibility(View.GONE);
        } else {
            cancel_btn.setVisibility(View.VISIBLE);
           dialog_devider.setVisibility(View.VISIBLE);
        }
        WindowManager m = context.getWindowManager();
        Window dialogWindow = dialog.getWindow();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        
        // Sized from the display, e.g. a 1080x1920 screen gives a 756x480 dialog; the attributes
        // must be set before show().
        p.height = (int) (d.getHeight() * 0.25);   //高度设置为屏幕的0.25
        p.width = (int) (d.getWidth() * 0.7);    //宽度设置为屏幕的0.7
       dialogWindow.setAttributes(p);
        dialog.show();
    }
}
