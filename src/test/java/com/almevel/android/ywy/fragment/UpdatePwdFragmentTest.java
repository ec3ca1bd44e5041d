package com.almevel.android.ywy.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.R;
import com.almevel.android.ywy.TestServer;
import com.almevel.android.ywy.activity.LoginActivity;
import com.almevel.android.ywy.activity.LoginActivityTest;
import com.almevel.android.ywy.view.ValidationCodeView;
import com.almevel.android.ywy.volley.MyVolley;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdFragmentTest {

    private FragmentActivity host;
    private View view;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** Logs t002 in through the login screen and opens the password tab's fragment. */
    private void open() {
        LoginActivityTest.loginAs("t002", "654321");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UpdatePwdFragment()).commitNow();
        view = host.getWindow().getDecorView();
    }

    private void fill(String initial, String code, String pwd1, String pwd2) {
        ((EditText) view.findViewById(R.id.et_initial_pwd)).setText(initial);
        ((EditText) view.findViewById(R.id.et_erification_code)).setText(code);
        ((EditText) view.findViewById(R.id.et_new_pwd1)).setText(pwd1);
        ((EditText) view.findViewById(R.id.et_new_pwd2)).setText(pwd2);
    }

    private String code() {
        return ((ValidationCodeView) view.findViewById(R.id.view_validation_code)).getCodeString();
    }

    private String confirmToast() {
        view.findViewById(R.id.pwd_confirm).performClick();
        return LoginActivityTest.latestToast();
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatLogsIn() {
        open();
        fill("654321", code(), "abc123!x", "abc123!x");
        view.findViewById(R.id.pwd_confirm).performClick();
        TestServer.waitFor(() -> host.isFinishing());
        assertEquals("修改成功!", LoginActivityTest.latestToast());

        Activity next = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        LoginActivityTest.login((LoginActivity) next, "t002", "654321");
        TestServer.waitFor(() -> "用户名或密码错误".equals(LoginActivityTest.latestToast()));
        assertFalse(next.isFinishing());
        LoginActivityTest.login((LoginActivity) next, "t002", "abc123!x");
        TestServer.waitFor(() -> next.isFinishing());
        assertEquals("T002", MainHolder.instance().getUser().getTeacherId());
    }

    @Test
    public void answerAfterLeavingTheScreenIsDropped() {
        open();
        fill("654321", code(), "abc123!x", "abc123!x");
        boolean[] answered = {false};
        MyVolley.getRequestQueue().addRequestFinishedListener(request -> answered[0] = true);
        view.findViewById(R.id.pwd_confirm).performClick();
        host.getSupportFragmentManager().beginTransaction()
                .remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        TestServer.waitFor(() -> answered[0]);
        assertFalse(host.isFinishing());
    }

    @Test
    public void confirmRefusesBadInputAndCancelClears() {
        open();
        String code = code();
        assertEquals(4, code.length());
        fill("123456", code, "abc123", "abc123");
        assertEquals("初始密码不正确!", confirmToast());
        view.findViewById(R.id.tv_refresh_erification).performClick();
        assertNotEquals(code, code());
        fill("654321", code, "abc123", "abc123");
        assertEquals("验证码不正确!", confirmToast());
        String swapped = swapCase(code());
        fill("654321", swapped, "abc12", "abc12");
        assertEquals("密码最少6位!", confirmToast());
        fill("654321", swapped, "abc 123", "abc 123");
        assertEquals("密码中不能包含空格!", confirmToast());
        fill("654321", swapped, "abc123", "abc124");
        assertEquals("两次输入的新密码不一致!", confirmToast());
        assertTrue(view.findViewById(R.id.pwd_confirm).isEnabled());

        view.findViewById(R.id.pwd_cancel).performClick();
        for (int id : new int[] {R.id.et_initial_pwd, R.id.et_erification_code, R.id.et_new_pwd1, R.id.et_new_pwd2}) {
            assertEquals("", ((EditText) view.findViewById(id)).getText().toString());
        }
    }

    private static String swapCase(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            sb.append(Character.isUpperCase(c) ? Character.toLowerCase(c) : Character.toUpperCase(c));
        }
        return sb.toString();
    }

    @Test
    public void strengthBarsFollowNewPassword() {
        open();
        EditText pwd = (EditText) view.findViewById(R.id.et_new_pwd1);
        String[] passwords = {"ab!12", "123456", "abc123", "abc12!", ""};
        int[] bars = {0, 1, 2, 3, 0};
        for (int i = 0; i < passwords.length; i++) {
            pwd.setText(passwords[i]);
            assertEquals(passwords[i], bars[i], yellowBars());
        }
    }

    private int yellowBars() {
        int yellow = host.getResources().getColor(R.color.yellow);
        int n = 0;
        for (int id : new int[] {R.id.pwd_strength_low, R.id.pwd_strength_middle, R.id.pwd_strength_high}) {
            if (((ColorDrawable) view.findViewById(id).getBackground()).getColor() == yellow) {
                n++;
            }
        }
        return n;
    }
}
