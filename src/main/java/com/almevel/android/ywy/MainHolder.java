package com.almevel.android.ywy;

import android.app.Activity;

import com.almevel.android.ywy.activity.BaseActivity;
import com.almevel.android.ywy.pojo.UserVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据：登录用户、最近的 BaseActivity（提示、网络判断与过期跳转用）、打开的界面
 */
public class MainHolder {

    private static MainHolder holder = new MainHolder();

    private UserVO user;
    private BaseActivity baseActivity;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static MainHolder instance() {
        return holder;
    }

    /** A new application starts with an empty holder. */
    static void init() {
        holder = new MainHolder();
    }

    public UserVO getUser() {
        return user;
    }

    public void setUser(UserVO user) {
        this.user = user;
    }

    /**
     * The last BaseActivity created. MainActivity and ReadTaskActivity are FragmentActivities, so
     * on those screens it is the login screen that opened them: still a context for toasts and
     * for starting the login screen again.
     */
    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    void addActivity(Activity activity) {
        activities.add(activity);
        if (activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
        }
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity (after the expired-account jump to the login screen). */
    public void clearActivities() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
