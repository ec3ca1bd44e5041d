package com.almevel.android.ywy.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.ywy.MainHolder;
import com.almevel.android.ywy.R;
import com.almevel.android.ywy.TestServer;
import com.almevel.android.ywy.activity.LoginActivityTest;
import com.almevel.android.ywy.activity.MainActivity;
import com.almevel.android.ywy.activity.ReadTaskActivity;
import com.almevel.android.ywy.pojo.MakingTaskVO;
import com.almevel.android.ywy.view.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectedTaskFragmentTest {

    private MainActivity main;
    private PullToRefreshView pullview;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Intent intent = LoginActivityTest.loginAs("t001", "123456");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        pullview = (PullToRefreshView) main.findViewById(R.id.selected_task_pullview);
        list = (ListView) main.findViewById(R.id.selected_task_listview);
        waitForRows(15);
    }

    /** Waits until the list holds n rows and the pull view is back at rest, then lays it out. */
    private void waitForRows(int n) {
        TestServer.waitFor(() -> list.getAdapter() != null && list.getCount() == n && pullview.getScrollY() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String cell(int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags a finger over the pull view from y0 to y1 (pixels in the view) and lifts it. */
    private void drag(int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        int x = pullview.getWidth() / 2;
        int[] ys = {y0, y0 + Integer.signum(y1 - y0) * 40, (y0 + y1) / 2, y1};
        pullview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            pullview.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        pullview.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
    }

    private void pullUpAtEnd() {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(pullview.getHeight() - 20, 20);
        assertTrue(pullview.getScrollY() > 0); // the footer shows while the next page loads
    }

    private void tapRow(int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        long t = SystemClock.uptimeMillis();
        int x = row.getWidth() / 2, y = (row.getTop() + row.getBottom()) / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void showsUserAndFirstPageAndTapOpensMarking() {
        assertEquals("张老师", ((TextView) main.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("t001", ((TextView) main.findViewById(R.id.no_tv)).getText().toString());
        assertEquals("数学", ((TextView) main.findViewById(R.id.subject_tv)).getText().toString());
        assertEquals("第一中学", ((TextView) main.findViewById(R.id.school_tv)).getText().toString());
        assertEquals("G01", cell(0, R.id.taskid_tv));
        assertEquals("1,2", cell(0, R.id.no_tv));
        assertEquals("5", cell(0, R.id.no_read_tv));
        // G02: 3 papers, 2 scored
        assertEquals("1", cell(1, R.id.no_read_tv));
        assertEquals("2", cell(1, R.id.read_tv));
        assertEquals("G15", cell(14, R.id.taskid_tv));

        tapRow(1);
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadTaskActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(19, started.getIntExtra("flag", 0));
        assertEquals("G02", ((MakingTaskVO) started.getSerializableExtra("task")).getGroupId());
        assertFalse(MainHolder.instance().getUser().getS_ip().isEmpty());

        // a second tap before the first answer: each answer opens its own row's group
        list.performItemClick(null, 2, 2);
        list.performItemClick(null, 3, 3);
        List<String> opened = new ArrayList<>();
        TestServer.waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) {
                opened.add(((MakingTaskVO) next.getSerializableExtra("task")).getGroupId());
            }
            return opened.size() == 2;
        });
        assertEquals(Set.of("G03", "G04"), new HashSet<>(opened));
    }

    @Test
    public void pullUpPagesToTheEndAndPullDownReloadsPageOne() {
        pullUpAtEnd();
        waitForRows(17);
        assertEquals("G16", cell(15, R.id.taskid_tv));
        assertEquals("G17", cell(16, R.id.taskid_tv));

        // Past the last page nothing is added.
        pullUpAtEnd();
        waitForRows(17);

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(20, pullview.getHeight() - 20);
        // The old rows go at once while page 1 loads.
        assertEquals(0, list.getCount());
        waitForRows(15);
        assertEquals("G01", cell(0, R.id.taskid_tv));

        // Paging starts again from page 2.
        pullUpAtEnd();
        waitForRows(17);
        assertEquals("G16", cell(15, R.id.taskid_tv));
    }

    @Test
    public void unassignedGroupIsRefused() {
        pullUpAtEnd();
        waitForRows(17);
        tapRow(16);
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您没有该题组的阅卷权限",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
