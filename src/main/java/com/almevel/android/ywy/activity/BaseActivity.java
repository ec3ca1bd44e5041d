package com.almevel.android.ywy.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 界面基类：MainHolder 记住最近创建的 BaseActivity
 */
public class BaseActivity extends FragmentActivity {
}
