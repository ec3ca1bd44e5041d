/*
 * Tests the re-marking tab of MainActivity. Its filter panel has drop-down fields shown in popup
 * lists and time fields shown with wheel pickers. The results list has a check icon on each row
 * and a select-all icon, and it hands the chosen papers to ReadTaskActivity for re-marking, then
 * reloads. setUp fixes the device clock, logs in, opens the tab and waits until the group field
 * holds G01. The popup helpers work on the latest popup window, so each open must come before the
 * choose or confirm it belongs to.
 */
package com.almevel.android.ywy.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.TestServer;
import com.almevel.android.ywy.activity.LoginActivityTest;
import com.almevel.android.ywy.activity.MainActivity;
import com.almevel.android.ywy.activity.ReadTaskActivity;
import com.almevel.android.ywy.util.whiteboard.HandwriterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MakeingBackFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // the device clock: the time pickers offer the previous and this year up to now
        SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 6, 1, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // The login helper's return value is the intent MainActivity is built with.
        main = Robolectric.buildActivity(MainActivity.class, LoginActivityTest.loginAs("t001", "123456")).setup().get();
        // Drains the activity starts recorded so far; each call removes the one it returns, so
        // later checks see only starts made by the tab.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // the starts recorded so far (the login screen's)
        }
        main.findViewById(R.id.radioM).performClick();
        // The tab's views appear only after the tap, so the wait first checks that the group field
        // exists before reading it.
        TestServer.waitFor(() -> main.findViewById(R.id.tv_select_group) != null && "G01".equals(text(R.id.tv_select_group)));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    /** Taps a drop-down field and returns what its list offers. */
    private List<String> open(int field) {
        main.findViewById(field).performClick();
        Adapter adapter = ((ListView) popup().getContentView().findViewById(R.id.lv_spinner_drop)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    /** Taps an entry of the open drop-down list. */
    private void choose(String item) {
        ListView lv = (ListView) popup().getContentView().findViewById(R.id.lv_spinner_drop);
        for (int i = 0; i < lv.getCount(); i++) {
            if (item.equals(lv.getItemAtPosition(i))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
    }

    /** Opens a time field's picker, drags the given wheels far up (to their last entry) and confirms. */
    private void pickTime(int field, int... wheels) {
        main.findViewById(field).performClick();
        View picker = popup().getContentView();
        for (int id : wheels) {
            View wheel = picker.findViewById(id);
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 100, 0));
        }
        picker.findViewById(R.id.time_confirm).performClick();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.lv_back);
    }

    /**
     * The row is built from the adapter with no recycled view, so this works for rows the list has
     * not laid out.
     */
    private String cell(int position, int id) {
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId gives the resource the icon was made from, which tells checked from
     * unchecked.
     */
    private int icon(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.iv_selected)).getDrawable();
        return shadowOf(d).getCreatedFromResId();
    }

    private void tapRow(int position) {
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
    }

    private static EditText scoreField(ReadTaskActivity marking) {
        return (EditText) ((ViewGroup) marking.findViewById(R.id.scroce_listview)).getChildAt(0).findViewById(R.id.task_score_et);
    }

    /** The marking screen shows a paper, its one question's field holding score. */
    private static boolean shows(ReadTaskActivity marking, String score) {
        HandwriterView board = (HandwriterView) ((ViewGroup) marking.findViewById(R.id.screen_layout)).getChildAt(0);
        ViewGroup scores = (ViewGroup) marking.findViewById(R.id.scroce_listview);
        return board != null && board.isPaperLoaded() && scores.getChildCount() == 1
                && score.equals(scoreField(marking).getText().toString());
    }

    private void confirmAndWait(int rows) {
        // The toast record is reset so later checks see only toasts raised after this confirm.
        ShadowToast.reset();
        main.findViewById(R.id.select_confirm).performClick();
        // Waits until the list has the expected count and the results panel is visible.
        TestServer.waitFor(() -> list().getCount() == rows && main.findViewById(R.id.lyt_back).getVisibility() == View.VISIBLE);
    }

    @Test
    public void filterListsScoredPapersAndTheChosenOnesAreReMarked() {
        List<String> groups = open(R.id.tv_select_group);
        // Only the first two groups are checked.
        assertEquals(List.of("G01", "G02"), groups.subList(0, 2));
        choose("G02");
        // After G02, the item list holds only that group's question.
        assertEquals(List.of("3"), open(R.id.tv_select_item));
        choose("3");
        assertEquals(List.of("一评", "二评", "三评", "四评"), open(R.id.tv_select_model));
        choose("一评");
        confirmAndWait(2);
        // newest first: task id, questions, scores, full marks, time
        assertEquals("P0202", cell(0, R.id.tv_taskId));
        assertEquals("3", cell(0, R.id.tv_itemId));
        assertEquals("3", cell(0, R.id.tv_score));
        assertEquals("8", cell(0, R.id.tv_fullMark));
        assertEquals("2026-03-06 10:00:00", cell(0, R.id.tv_time));
        assertEquals("P0201", cell(1, R.id.tv_taskId));
        assertEquals("6", cell(1, R.id.tv_score));

        // Tapping both rows selects them for re-marking.
        tapRow(0);
        tapRow(1);
        main.findViewById(R.id.tv_marking_back).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ReadTaskActivity.class.getName(), intent.getComponent().getClassName());
        // The hand-off uses flag 18 and passes group, grade kind and the task ids joined by commas
        // in list order.
        assertEquals(18, intent.getIntExtra("flag", 0));
        assertEquals("G02", intent.getStringExtra("groupid"));
        assertEquals("1", intent.getStringExtra("gradeKind"));
        assertEquals("P0202,P0201", intent.getStringExtra("taskflowid"));

        // the marking screen shows each paper with its earlier score; new scores are saved
        ReadTaskActivity marking = Robolectric.buildActivity(ReadTaskActivity.class, intent).setup().get();
        // Each pair is the score the paper should show first and the new score saved over it, in
        // the order the ids were passed.
        String[][] rescore = {{"3", "5"}, {"6", "7"}};
        for (String[] change : rescore) {
            TestServer.waitFor(() -> shows(marking, change[0]));
            scoreField(marking).setText(change[1]);
            marking.findViewById(R.id.save_btn).performClick();
        }
        // After the last save, the toast says no papers are left.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null && "没有待阅的试卷了".equals(LoginActivityTest.latestToast()));
        marking.finish();
        // Delivers the cancelled result to MainActivity as the system would when the marking
        // screen closes; the list then reloads.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);

        // back on the list: reloaded with the new scores (re-marked just now, P0201 last)
        TestServer.waitFor(() -> list().getCount() == 2 && "P0201".equals(cell(0, R.id.tv_taskId)));
        assertEquals("7", cell(0, R.id.tv_score));
        assertEquals("P0202", cell(1, R.id.tv_taskId));
        assertEquals("5", cell(1, R.id.tv_score));
    }

    @Test
    public void filterPanelRefusesIncompleteChoices() {
        // The condition list is only read, then closed so the next popup is the latest.
        assertEquals(List.of("得分大于(>)", "得分小于(<)", "得分等于(=)"), open(R.id.tv_select_conditions));
        popup().dismiss();

        // With no wheel moved, the start picker confirms its first entry, which falls in the
        // previous year.
        pickTime(R.id.tv_select_start_time);
        assertEquals("2025-6-1 12:00:00", text(R.id.tv_select_start_time));
        main.findViewById(R.id.select_confirm).performClick();
        assertEquals("请选择结束时间!", LoginActivityTest.latestToast());
        // the end picker starts at the same time: not after the start
        pickTime(R.id.tv_select_end_time);
        main.findViewById(R.id.select_confirm).performClick();
        assertEquals("结束时间应该比开始时间晚！", LoginActivityTest.latestToast());
        // dragging the year wheel up brings this year, whose months go up to this one
        pickTime(R.id.tv_select_end_time, R.id.year, R.id.month);
        assertEquals("2026-6-1 12:00:00", text(R.id.tv_select_end_time));

        // an item of G01 does not stay when G02 is chosen
        open(R.id.tv_select_item);
        choose("1");
        assertEquals("1", text(R.id.tv_select_item));
        open(R.id.tv_select_group);
        choose("G02");
        // Changing the group clears the item chosen for the old one.
        assertEquals("", text(R.id.tv_select_item));
        ((EditText) main.findViewById(R.id.et_score)).setText("5");
        main.findViewById(R.id.select_confirm).performClick();
        // A score with no condition is refused.
        assertEquals("请先选择条件!", LoginActivityTest.latestToast());
        open(R.id.tv_select_conditions);
        choose("得分大于(>)");
        ((EditText) main.findViewById(R.id.et_score)).setText("");
        main.findViewById(R.id.select_confirm).performClick();
        // A condition with no score is refused as well, and the results panel stays hidden.
        assertEquals("请输入得分!", LoginActivityTest.latestToast());
        assertEquals(View.GONE, main.findViewById(R.id.lyt_back).getVisibility());

        ((EditText) main.findViewById(R.id.et_score)).setText("5");
        // Only P0201, scored 6, is over 5.
        confirmAndWait(1);
        assertEquals("P0201", cell(0, R.id.tv_taskId));
    }

    @Test
    public void rowsAndSelectAllToggle() {
        open(R.id.tv_select_group);
        choose("G02");
        confirmAndWait(2);
        // With nothing selected, re-marking is refused and no activity is started.
        main.findViewById(R.id.tv_marking_back).performClick();
        assertEquals("请选择题组!", LoginActivityTest.latestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        ImageView all = (ImageView) main.findViewById(R.id.iv_selected);
        // Select-all checks its own icon and every row.
        all.performClick();
        assertEquals(R.drawable.back_select_checked, shadowOf(all.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.back_select_checked, icon(list().getAdapter().getView(1, null, list())));
        // Tapping a selected row unchecks only that row, so the hand-off carries just P0201.
        tapRow(0);
        assertEquals(R.drawable.back_select_unchecked, icon(list().getAdapter().getView(0, null, list())));
        main.findViewById(R.id.tv_marking_back).performClick();
        assertEquals("P0201", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("taskflowid"));

        // A second tap on select-all unchecks everything, so re-marking is refused again.
        all.performClick();
        assertEquals(R.drawable.back_select_unchecked, shadowOf(all.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.back_select_unchecked, icon(list().getAdapter().getView(1, null, list())));
        ShadowToast.reset();
        main.findViewById(R.id.tv_marking_back).performClick();
        assertEquals("请选择题组!", LoginActivityTest.latestToast());
    }
}
