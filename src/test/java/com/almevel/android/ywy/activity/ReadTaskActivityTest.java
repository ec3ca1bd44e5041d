/*
 * Drives the marking screen end to end under Robolectric against the local test server. Each test
 * logs in and then opens the screen for a question group the way the task list does. Because
 * Robolectric does not run started services, the test runs the download service itself, then works
 * the floating number pad, the score rows and the special-paper dialog. The helpers read the
 * board, the rows and the pad from the live view tree, and sentTo hooks the Volley queue so tests
 * can check the form fields an API call carried. open must run before any helper that reads
 * activity, board or pad.
 */
package com.almevel.android.ywy.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.TestServer;
import com.almevel.android.ywy.pojo.MakingTaskVO;
import com.almevel.android.ywy.readtasklogic.DownloadService;
import com.almevel.android.ywy.util.FileUtil;
import com.almevel.android.ywy.util.whiteboard.HandwriterView;
import com.almevel.android.ywy.volley.MyVolley;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReadTaskActivityTest {

    /**
     * screen, activity and pad belong to the screen opened last; open replaces all three, so the
     * helpers always see the current screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ReadTaskActivity> screen;
    private ReadTaskActivity activity;
    private View pad;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before the login below, because the login and every later screen
        // request go to it.
        TestServer.start();
        LoginActivityTest.loginAs("t001", "123456");
    }

    /** Opens the marking screen on a group as the task list does, and waits for its first paper. */
    private void open(String groupId) {
        // Only the group id is set on the task; flag 19 is what this path passes, while the
        // re-marking path in MakeingBackFragmentTest passes 18.
        MakingTaskVO task = new MakingTaskVO();
        task.setGroupId(groupId);
        Intent intent = new Intent(app, ReadTaskActivity.class).putExtra("task", task).putExtra("flag", 19);
        // A screen left over from an earlier open in the same test is taken down, so its windows
        // and pending work do not mix with the new one's.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Drains the recorded service starts; getNextStartedService removes each one it returns,
        // so the empty body is enough, and the peek below then sees only a service the new screen
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the last screen started
        }
        // setup() takes the activity through create, start, resume and visible before it returns.
        screen = Robolectric.buildActivity(ReadTaskActivity.class, intent).setup();
        activity = screen.get();
        // The batch's answer starts the download service; on a device the system then runs it.
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // The recorded start must name DownloadService; if the batch answer started something
        // else, the test fails here instead of timing out later.
        assertEquals(DownloadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The test creates the service itself and delivers one start command, with flags 0 and
        // start id 1.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // Both the paper and the score rows are filled asynchronously, so the test waits until the
        // board has a paper and the list has at least one row.
        TestServer.waitFor(() -> board().isPaperLoaded() && rows() > 0);
        // the number pad floats in its own window
        pad = null;
        // Scans every window the window-manager shadow holds; the pad is the root that contains
        // float_id, and assertNull fails the test if a second window also contains it.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.float_id) != null) {
                assertNull(pad);
                pad = view;
            }
        }
    }

    /**
     * The board is the first child of screen_layout; the other tests find it the same way.
     */
    private HandwriterView board() {
        return (HandwriterView) ((ViewGroup) activity.findViewById(R.id.screen_layout)).getChildAt(0);
    }

    private ViewGroup list() {
        return (ViewGroup) activity.findViewById(R.id.scroce_listview);
    }

    /**
     * Counts child views, which means only the rows the ListView has laid out, not all adapter
     * items; the scrolling test depends on this.
     */
    private int rows() {
        return list().getChildCount();
    }

    /**
     * i indexes the visible children, so after a scroll row(0) is the topmost row shown, not the
     * first question.
     */
    private String row(int i, int id) {
        return ((TextView) list().getChildAt(i).findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the pad's keys: digits, '.', 'c' clear, 'n' next. */
    private void press(String keys) {
        for (char c : keys.toCharArray()) {
            int id = c == '.' ? R.id.dot_btn : c == 'c' ? R.id.del_btn : c == 'n' ? R.id.enter_btn
                    : new int[] {R.id.zero_btn, R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn,
                            R.id.five_btn, R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn}[c - '0'];
            pad.findViewById(id).performClick();
        }
    }

    /** The form fields (decoded) of each request to the API method, collected as they finish. */
    private static List<List<String>> sentTo(String method) {
        // The listener goes on the shared queue and fills the returned list only when a matching
        // request finishes. Tests therefore call this before open and waitFor the list's size.
        // Each body is URL-decoded as UTF-8 and split on '&', giving entries like
        // "grademarks=4^8".
        List<List<String>> sent = new ArrayList<>();
        MyVolley.getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith(method)) {
                try {
                    sent.add(List.of(URLDecoder.decode(new String(request.getBody(), "UTF-8"), "UTF-8").split("&")));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return sent;
    }

    /**
     * A downloaded paper is stored as <taskflowid>.jpg in the download directory; tests use this
     * to see it appear and then be deleted after upload.
     */
    private static File paper(String taskflowid) {
        return new File(FileUtil.getDownLoadPapeDir(), taskflowid + ".jpg");
    }

    @Test
    public void marksPapersThroughThePadUntilNoneIsLeft() {
        open("G01");
        // The first paper's image must be on disk once the screen is ready.
        assertTrue(paper("P0101").exists());
        // questions in orderno order: "2" (5 points, step 0.5) before "1" (10, step 1)
        assertEquals(2, rows());
        assertEquals("2", row(0, R.id.task_no_tv));
        assertEquals("5分", row(0, R.id.task_score_tv));
        assertEquals("步长:0.5", row(0, R.id.step_tv));
        assertEquals("1", row(1, R.id.task_no_tv));
        assertEquals("10分", row(1, R.id.task_score_tv));
        // Teacher, login id, exam and subject come from the server's answer for this account and
        // group; num_tv counts the papers done, which starts at 0.
        assertEquals("张老师", text(R.id.name_tv));
        assertEquals("t001", text(R.id.no_tv));
        assertEquals("2026年春季期末考试", text(R.id.exam_tv));
        assertEquals("数学", text(R.id.subject_name_tv));
        assertEquals("0", text(R.id.num_tv));

        // The second dot is ignored, so "3..5" leaves 3.5 in the first row.
        press("3..5");
        assertEquals("3.5", row(0, R.id.task_score_et));
        // c clears 3.5 and 4.5 is typed; n moves the input to the second row, where 8 goes.
        press("c4.5n8");
        assertEquals("4.5", row(0, R.id.task_score_et));
        assertEquals("8", row(1, R.id.task_score_et));
        // n on the last row submits the paper: the count goes to 1, the image reaches the server's
        // uploads, and the local copy is deleted.
        press("n");
        TestServer.waitFor(() -> "1".equals(text(R.id.num_tv)));
        assertTrue(new File(TestServer.uploads(), "P0101.jpg").length() > 0);
        assertFalse(paper("P0101").exists());
        // the next paper, with empty scores
        TestServer.waitFor(() -> board().isPaperLoaded());
        // The next paper starts with its score fields empty.
        assertEquals("", row(0, R.id.task_score_et));

        // P0102 ends the first batch; the next ones (P0103, P0104, then P0105) are fetched
        for (int n = 2; n <= 5; n++) {
            press("1n2n");
            String count = String.valueOf(n);
            TestServer.waitFor(() -> count.equals(text(R.id.num_tv)) && (board().isPaperLoaded() || "".equals(text(R.id.greadkind_iv))));
        }
        // Five papers were submitted, so five images were uploaded.
        assertEquals(5, TestServer.uploads().list().length);
        // The last fetch finds nothing, which brings the toast saying no papers are left to mark.
        TestServer.waitFor(() -> "没有待阅的试卷了".equals(LoginActivityTest.latestToast()));

        activity.findViewById(R.id.back_tv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scoresThatBreakTheRulesAreRefused() {
        open("G01");
        // Enter with an empty field is refused with the toast that a question is still unscored.
        press("n");
        assertEquals("还有题目没有评分", LoginActivityTest.latestToast());
        // 6 is over the first question's 5 points, so it is refused and the field stays empty.
        press("6");
        assertEquals("分数不能大于小题总分", LoginActivityTest.latestToast());
        assertEquals("", row(0, R.id.task_score_et));
        // Ends empty, because 5.5 is over the 5 points as well.
        press("5.5");
        assertEquals("", row(0, R.id.task_score_et));
        // 4 is taken, but 2.5 is not a multiple of the second question's step of 1, so the second
        // row is cleared.
        press("4n2.5n");
        assertEquals("分数应是步长的倍数", LoginActivityTest.latestToast());
        assertEquals("", row(1, R.id.task_score_et));
        // Save is refused as well, so the count stays 0 and nothing is uploaded.
        activity.findViewById(R.id.save_btn).performClick();
        assertEquals("还有题目没有评分", LoginActivityTest.latestToast());
        assertEquals("0", text(R.id.num_tv));
        assertEquals(0, TestServer.uploads().list().length);
    }

    @Test
    public void rowsScrolledOffKeepTheirScoresAndQuestions() throws Exception {
        // Registered before open so the save request is caught.
        List<List<String>> sent = sentTo("ScoreInfo");
        open("G01");
        // a list one row high, so question "1" shows only when scrolled to
        ListView list = (ListView) list();
        // With weight 0 and the height of one row, the list can lay out only one row, so question
        // "1" appears only after scrolling.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list.getLayoutParams();
        params.weight = 0;
        params.height = list.getChildAt(0).getHeight();
        list.requestLayout();
        // Idling the main looper runs the layout pass the request queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows());
        // 4 goes into question "2", the only row shown.
        press("4");
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", row(0, R.id.task_no_tv));
        // A touch on the scrolled-in row's field moves the pad's input to that row before 8 is
        // typed.
        list.getChildAt(0).findViewById(R.id.task_score_et).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        press("8");
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The row recreated on scrolling back still shows 4, so the score is kept with the data
        // rather than only in the recycled view.
        assertEquals("4", row(0, R.id.task_score_et));
        activity.findViewById(R.id.save_btn).performClick();
        TestServer.waitFor(() -> sent.size() == 1);
        // Scores and question numbers are sent in list order, joined with '^'.
        assertTrue(sent.get(0).toString(), sent.get(0).containsAll(List.of("grademarks=4^8", "question_nos=2^1")));
    }

    @Test
    public void eachSpecialKindUploadsItsErrorKindAndMovesOn() throws Exception {
        // Catches each error-paper request to check the errorKind values it carried.
        List<List<String>> sent = sentTo("ErrorPaperInfo");
        // The eight special kinds in the order whose errorKind values are expected to run from 1
        // to 8.
        int[] kinds = {R.id.special_eye_pic_layout, R.id.special_error_pic_layout, R.id.special_missing_pic_layout,
                R.id.special_identical_pic_layout, R.id.special_fine_pic_layout, R.id.special_find_pic_layout,
                R.id.special_zero_pic_layout, R.id.special_other_pic_layout};
        for (int k = 0; k < kinds.length; k++) {
            // A new group is opened every second kind, because each group gives two papers: k/2
            // picks G03 for k 0 and 1, G04 for 2 and 3, and so on up to G06.
            if (k % 2 == 0) {
                open("G0" + (3 + k / 2));
            }
            // identical and excellent papers keep the typed score
            if (kinds[k] == R.id.special_identical_pic_layout || kinds[k] == R.id.special_fine_pic_layout) {
                press("7");
            }
            activity.findViewById(R.id.special_tv).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(kinds[k]).performClick();
            // Choosing a kind closes the dialog straight away.
            assertFalse(dialog.isShowing());
            int done = k + 1;
            // done is copied into a final local so the lambda can use it; the wait is for this
            // kind's request to finish.
            TestServer.waitFor(() -> sent.size() == done);
            // the paper is taken off the list: the count rises and the group's next paper shows
            assertEquals(String.valueOf(k % 2 + 1), text(R.id.num_tv));
            // After the group's first paper the second one loads; after the second, the board
            // empties and the toast says no papers are left.
            if (k % 2 == 0) {
                TestServer.waitFor(() -> board().isPaperLoaded());
            } else {
                TestServer.waitFor(() -> "".equals(text(R.id.greadkind_iv)));
                assertEquals("没有待阅的试卷了", LoginActivityTest.latestToast());
            }
        }
        // Gathers the errorKind fields of all requests in the order they finished; "errorKind=" is
        // 10 characters, so substring(10) leaves the value.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8"), sent.stream().flatMap(List::stream)
                .filter(f -> f.startsWith("errorKind=")).map(f -> f.substring(10)).collect(Collectors.toList()));
        // only the excellent paper's image is sent
        assertEquals(1, TestServer.uploads().list().length);
    }
}
