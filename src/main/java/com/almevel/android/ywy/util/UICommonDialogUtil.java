/*
 * Builds and shows standard AlertDialogs: a two-button confirm dialog and a single-choice list
 * with an optional button. Each click is passed to a small callback interface; when the callback
 * is null, the dialog keeps only its built-in behaviour. Both methods return the dialog already
 * shown, so callers can dismiss it or keep a reference to it.
 */
package com.almevel.android.ywy.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 系统样式的确认对话框与单选列表对话框
 */
public class UICommonDialogUtil {

    /**
     * Called for the confirm button; the button closes the dialog after the click whether or not a
     * callback is set.
     */
    public interface PositiveButtonClickListener {
        void setPositiveButton(DialogInterface dialog, int which);
    }

    public interface NegativeButtonClickListener {
        void setNegativeButton(DialogInterface dialog, int which);
    }

    /**
     * Called with the index of the tapped row. Picking a row does not close the list dialog by
     * itself.
     */
    public interface SingleItemsButtonClickListener {
        void setSingleChoiceItems(DialogInterface dialog, int which);
    }

    public static AlertDialog showDialog(Activity activity, String title, String message, String yes, String no,
            final PositiveButtonClickListener positive, final NegativeButtonClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positive != null) {
                    positive.setPositiveButton(dialog, which);
                }
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negative != null) {
                    negative.setNegativeButton(dialog, which);
                }
            }
        });
        return builder.show();
    }

    /** An empty buttonText gives no button. */
    public static AlertDialog showListDialog(Activity activity, String title, int checkedItem, String[] items,
            final SingleItemsButtonClickListener itemListener, String buttonText,
            final PositiveButtonClickListener buttonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        // checkedItem marks which row shows as chosen when the dialog opens; -1 marks none.
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (itemListener != null) {
                    itemListener.setSingleChoiceItems(dialog, which);
                }
            }
        });
        // TextUtils.isEmpty is also true for null, so a null buttonText leaves the dialog without
        // a button as well.
        if (!TextUtils.isEmpty(buttonText)) {
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (buttonListener != null) {
                        buttonListener.setPositiveButton(dialog, which);
                    }
                }
            });
        }
        return builder.show();
    }
}
