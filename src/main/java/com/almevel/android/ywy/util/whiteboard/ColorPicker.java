package com.almevel.android.ywy.util.whiteboard;

import android.app.Dialog;
import android.content.Context;

/** SKELETON: to be written. */
public class ColorPicker extends Dialog {
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
    public ColorPicker(Context context, int color, String title, OnColorChangedListener listener) { super(context); }
}
