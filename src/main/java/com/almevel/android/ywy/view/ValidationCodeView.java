package com.almevel.android.ywy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: to be written. */
public class ValidationCodeView extends View {
    public ValidationCodeView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void refreshCode() { }
    public String getCodeString() { return ""; }
}
