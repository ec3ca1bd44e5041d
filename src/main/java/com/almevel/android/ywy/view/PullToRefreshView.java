package com.almevel.android.ywy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** SKELETON: to be written. */
public class PullToRefreshView extends LinearLayout {
    public interface OnHeaderRefreshListener { void onHeaderRefresh(PullToRefreshView view); }
    public interface OnFooterRefreshListener { void onFooterRefresh(PullToRefreshView view); }
    public PullToRefreshView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) { }
    public void setOnFooterRefreshListener(OnFooterRefreshListener l) { }
    public void headerRefreshing() { }
    public void onHeaderRefreshComplete() { }
    public void onFooterRefreshComplete() { }
    public void setUp(boolean up) { }
}
