/*
 * Checks HandwriterView through ReadTaskWMActivity. One test draws with synthetic touches after
 * picking colour and size, then erases, undoes, redoes, drags with two fingers and clears. Another
 * loads a paper picture, draws on it and saves; a third opens the screen's special dialog. A saved
 * JPEG is decoded and checked pixel by pixel with loose colour thresholds, because JPEG moves
 * pixel values slightly. idle() runs posted main-looper work, so each stroke and button press is
 * followed by it before anything is checked.
 */
package com.almevel.android.ywy.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.util.whiteboard.HandwriterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class WhiteboardTest {

    /**
     * Runs the tasks queued on the main looper, so posted redraws and state changes happen before
     * the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time and event time are both now, with no meta state; every call gives a new event.
     */
    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** One stroke from (x1, y1) to (x2, y2), as a finger draws it. */
    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x1, y1));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x2, y2));
        idle();
    }

    /**
     * Both pointers are fingers with ids 0 and 1, at x 200 and 300 and the same y, so a move
     * shifts both the same amount. The long obtain passes no meta or button state, a precision of
     * 1 and no device, edge flags, source or flags.
     */
    private static MotionEvent twoFingers(int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + 100 * i;
            coords[i].y = y;
        }
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Index 1 of the compound drawables is the top icon; its GradientDrawable colour changes with
     * whether undo is possible, which the test compares with the colour at start.
     */
    private static int topIconColor(TextView tv) {
        return ((GradientDrawable) tv.getCompoundDrawables()[1]).getColor().getDefaultColor();
    }

    /**
     * With no paper loaded, the saved image must be exactly as wide as the board.
     */
    private static Bitmap save(ReadTaskWMActivity activity, HandwriterView board) throws Exception {
        File file = File.createTempFile("board", ".jpg");
        board.saveBitmap(activity, file.getPath());
        Bitmap saved = decode(file);
        assertEquals(board.getWidth(), saved.getWidth());
        return saved;
    }

    private static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The thresholds leave room for JPEG error: blue means strongly blue with little red or green,
     * and white means all three channels high.
     */
    private static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60;
    }

    private static boolean isWhite(int pixel) {
        return Color.red(pixel) > 230 && Color.green(pixel) > 230 && Color.blue(pixel) > 230;
    }

    /** Job 7: the whiteboard tools on the deprecated screen, which opens on the test picture. */
    @Test
    public void toolsDrawEraseUndoDragAndSave() throws Exception {
        // Built with no intent; the screen opens on its test picture.
        ReadTaskWMActivity activity = Robolectric.buildActivity(ReadTaskWMActivity.class).setup().get();
        HandwriterView board = (HandwriterView) ((ViewGroup) activity.findViewById(R.id.screen_layout)).getChildAt(0);
        TextView revoke = activity.findViewById(R.id.revoke_tv);
        // The icon colour when there is nothing to undo, used as the baseline.
        int undoOff = topIconColor(revoke);

        // colour: a swatch of the picker (blue) becomes the pen colour
        activity.findViewById(R.id.color_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The swatches are the first child of the dialog content; child 1 is the one the later
        // pixel checks expect to be blue.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        swatches.getChildAt(1).performClick();
        assertFalse(picker.isShowing());
        // size: the list over brush_size_arr, "20" picked
        activity.findViewById(R.id.size_tv).performClick();
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // Picking an item closes the list.
        shadowOf(sizes).clickOnItem(4);
        assertFalse(sizes.isShowing());

        // A horizontal line along y = 100 from x 40 to 300.
        stroke(board, 40, 100, 300, 100);
        assertTrue(board.canUndo());
        // Once there is a stroke, undo is possible and the icon leaves the baseline colour.
        assertNotEquals(undoOff, topIconColor(revoke));
        // eraser (4 times the pen width) across the middle of the line
        activity.findViewById(R.id.eraser_tv).performClick();
        // The eraser goes down x = 200 from y 40 to 160, across the line.
        stroke(board, 200, 40, 200, 160);

        Bitmap saved = save(activity, board);
        assertTrue(isBlue(saved.getPixel(80, 100)));
        // With a width of 20 the line reaches 10 px each side of y = 100, so 8 px off is still
        // blue and 25 px off is white.
        assertTrue(isBlue(saved.getPixel(80, 108))); // width 20
        assertTrue(isWhite(saved.getPixel(80, 125)));
        assertTrue(isWhite(saved.getPixel(200, 100))); // erased

        // Undo takes back the last stroke only, so the crossing point is blue again; redo then
        // erases it once more.
        revoke.performClick(); // takes the eraser stroke back
        idle();
        assertTrue(board.canRedo());
        assertTrue(isBlue(save(activity, board).getPixel(200, 100)));
        activity.findViewById(R.id.recovery_tv).performClick();
        idle();
        assertFalse(board.canRedo());
        assertTrue(isWhite(save(activity, board).getPixel(200, 100)));

        // drag: the board leaves touches to the activity, two fingers move board_layout
        activity.findViewById(R.id.drag_tv).performClick();
        FrameLayout boardLayout = activity.findViewById(R.id.board_layout);
        int[] at = new int[2];
        board.getLocationInWindow(at);
        activity.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, at[0] + 200, at[1] + 200));
        // A second finger goes down with pointer index 1 packed into the action through
        // ACTION_POINTER_INDEX_SHIFT.
        activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at[1] + 200));
        activity.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, at[1] + 240));
        // Both fingers move 40 px down, which becomes a top margin of 40.
        assertEquals(40, ((LinearLayout.LayoutParams) boardLayout.getLayoutParams()).topMargin);
        int strokes = 0;
        // Undo is run until nothing is left, to count the strokes: the line and the eraser. The
        // two redo calls put them back so the clear below has something to remove.
        while (board.canUndo()) {
            board.undo();
            strokes++;
        }
        board.redo();
        board.redo();
        assertEquals(2, strokes); // dragging drew nothing

        // clear asks first
        activity.findViewById(R.id.cancel_tv).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms, which empties the undo history and sets the icon back to
        // the baseline.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(board.canUndo());
        assertEquals(undoOff, topIconColor(revoke));
        assertTrue(isWhite(save(activity, board).getPixel(80, 100)));
    }

    /** The paper a marking screen hands to create(): loaded, scaled into the board, saved under the strokes. */
    @Test
    public void paperLoadsScaledAndSavesUnderStrokes() throws Exception {
        ReadTaskWMActivity activity = Robolectric.buildActivity(ReadTaskWMActivity.class).setup().get();
        HandwriterView board = (HandwriterView) ((ViewGroup) activity.findViewById(R.id.screen_layout)).getChildAt(0);

        // A path that does not exist leaves no paper loaded and throws nothing.
        board.create(new File("no-such-paper.jpg").getPath());
        assertFalse(board.isPaperLoaded());

        // The paper is twice the board's width and four times its height. Fitting it to the height
        // scales it by 1/4, so it comes out half the board's width, give or take 1 px for
        // rounding.
        Bitmap paper = Bitmap.createBitmap(board.getWidth() * 2, board.getHeight() * 4, Bitmap.Config.ARGB_8888);
        new Canvas(paper).drawColor(Color.GREEN);
        File file = File.createTempFile("paper", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            paper.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        board.create(file.getPath());
        assertTrue(board.isPaperLoaded());
        // The line at y = 30 checks that strokes are saved on top of the paper; the test expects
        // them red.
        stroke(board, 10, 30, 60, 30);

        File savedFile = File.createTempFile("marked", ".jpg");
        board.saveBitmap(activity, savedFile.getPath());
        Bitmap saved = decode(savedFile);
        assertEquals(board.getHeight(), saved.getHeight()); // fits the board's height
        assertEquals(board.getWidth() / 2, saved.getWidth(), 1);
        // Below the stroke the green paper shows through.
        int paperPixel = saved.getPixel(30, 80);
        assertTrue(Color.green(paperPixel) > 200 && Color.red(paperPixel) < 60);
        int strokePixel = saved.getPixel(30, 30);
        assertTrue(Color.red(strokePixel) > 200 && Color.green(strokePixel) < 60);

        // After destory(false) there is no paper and nothing to undo.
        board.destory(false); // the paper is done with
        assertFalse(board.isPaperLoaded());
        assertFalse(board.canUndo());
    }

    /** Job 10: the deprecated screen opens and its special dialog works. */
    @Test
    public void deprecatedScreenOpensWithSpecialDialog() {
        ReadTaskWMActivity activity = Robolectric.buildActivity(ReadTaskWMActivity.class).setup().get();
        // special_tv opens the special-kind dialog; choosing the zero-score kind closes it and
        // shows that kind's name as a toast.
        activity.findViewById(R.id.special_tv).performClick();
        Dialog special = ShadowDialog.getLatestDialog();
        assertTrue(special.isShowing());
        special.findViewById(R.id.special_zero_pic_layout).performClick();
        assertFalse(special.isShowing());
        assertEquals("零分卷", ShadowToast.getTextOfLatestToast());
    }
}
