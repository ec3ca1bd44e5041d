package com.almevel.android.ywy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** SKELETON: to be written. */
public class Panel extends LinearLayout {
    public Panel(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setOpen(boolean open, boolean animate) { }
}
