package com.almevel.android.ywy.util.whiteboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

/** SKELETON: to be written. */
public class HandwriterView extends View {
    public HandwriterView(Context context, Handler handler) { super(context); }
    public void create(String bgPath) { }
    public void destory(boolean b) { }
    public void setNoSourebm(boolean b) { }
    public boolean isNoSourebm() { return false; }
    public void setPenColor(int color) { }
    public void setPenWidth(int width) { }
    public void setModel(int model) { }
    public int getModel() { return 1; }
    public void setShape(int shape) { }
    public void undo() { }
    public void redo() { }
    public boolean canUndo() { return false; }
    public boolean canRedo() { return false; }
    public void clear() { }
    public void saveBitmap(Activity activity, String path) { }
}
