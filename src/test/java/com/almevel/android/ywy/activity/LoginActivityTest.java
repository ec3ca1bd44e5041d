/*
 * Robolectric tests of the login screen against the marking test server. The static helpers fill
 * the name and password fields and tap login. loginAs also waits for the screen to finish and
 * returns the intent it started, and MainActivityTest reuses it. Results are read from the next
 * started activity, the latest toast, MainHolder's current user and the saved preferences.
 */
package com.almevel.android.ywy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.MyAppBase;
import com.almevel.android.ywy.R;
import com.almevel.android.ywy.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // Restarting before every test means no test sees server state left by another.
        TestServer.start();
    }

    /** Types name and password on the given login screen and taps login. */
    public static <T extends LoginActivity> T login(T activity, String name, String pwd) {
        ((EditText) activity.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** The same on a new login screen. */
    public static LoginActivity login(String name, String pwd) {
        return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), name, pwd);
    }

    /** The text of the app's latest toast (a custom view). */
    public static String latestToast() {
        // The toast uses its own view, so the text comes from the android.R.id.message TextView
        // inside it rather than from the toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Logs in through the login screen and returns the intent it starts (the main screen). */
    public static Intent loginAs(String name, String pwd) {
        LoginActivity activity = login(name, pwd);
        // The login screen finishes once the server answer is handled; waitFor runs the main
        // looper so the Volley answer is delivered.
        TestServer.waitFor(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsLoginScreenFromLauncher() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyAppBase);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((EditText) activity.findViewById(R.id.et_user_name)).getText().toString());
    }

    @Test
    public void goodLoginOpensMainAndOnlyTheNameIsKept() {
        LoginActivity activity = login("t001", "123456");
        TestServer.waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Name and teacher id come from the server's answer, not the typed text: the id is upper
        // case though t001 was typed.
        assertEquals("张老师", MainHolder.instance().getUser().getMarkingName());
        assertEquals("T001", MainHolder.instance().getUser().getTeacherId());

        // A second login screen is filled with the saved name only, and the password must appear
        // in no value of the ywy_config preferences.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("t001", ((EditText) next.findViewById(R.id.et_user_name)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.et_pwd)).getText().toString());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("ywy_config", 0).getAll().containsValue("123456"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity activity = login("", "123456");
        // Empty fields are refused before any request, so each toast is there at once without
        // waiting.
        assertEquals("用户名不能为空", latestToast());
        login("t001", "");
        assertEquals("密码不能为空", latestToast());

        activity = login("t001", "wrong");
        // Three toasts in all: the two above and the server's refusal.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("用户名或密码错误", latestToast());
        // A refused login starts nothing and leaves no current user.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(MainHolder.instance().getUser());
    }

    @Test
    public void expiredAccountGoesBackToLogin() {
        LoginActivity activity = login("t003", "111111");
        // For t003 the login screen finishes, shows the expiry toast and starts a new login screen
        // instead of the main one.
        TestServer.waitFor(() -> activity.isFinishing());
        assertEquals("账号已过期，请重新登录", latestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(MainHolder.instance().getUser());
    }

    @Test
    public void offlineLoginUsesCachedAnswer() throws Exception {
        // A first online login leaves the server's answer in the Volley disk cache.
        loginAs("t001", "123456");
        MainHolder.instance().setUser(null);
        // With the server stopped and no active network, the second login must succeed from that
        // cached answer.
        TestServer.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity activity = login("t001", "123456");
        TestServer.waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("张老师", MainHolder.instance().getUser().getMarkingName());
    }
}
