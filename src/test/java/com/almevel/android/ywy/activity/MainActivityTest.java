/*
 * Robolectric test of the main screen after a real login against the test server. setUp restarts
 * the server and keeps the intent the login screen starts, and each MainActivity is built from
 * that intent. The tab helper clicks a radio button and returns the fragment then shown in
 * content_layout.
 */
package com.almevel.android.ywy.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.almevel.android.ywy.R;
import com.almevel.android.ywy.TestServer;
import com.almevel.android.ywy.fragment.MakeingBackFragment;
import com.almevel.android.ywy.fragment.SelectedTaskFragment;
import com.almevel.android.ywy.fragment.UpdatePwdFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent mainIntent;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        mainIntent = LoginActivityTest.loginAs("t001", "123456");
    }

    private Fragment tab(MainActivity main, int radio) {
        main.findViewById(radio).performClick();
        // Idling lets the fragment transaction from the click commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    @Test
    public void tabsSwitchAndLeave() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof SelectedTaskFragment);
        assertTrue(tab(main, R.id.radioM) instanceof MakeingBackFragment);
        assertTrue(tab(main, R.id.radioU) instanceof UpdatePwdFragment);
        assertTrue(tab(main, R.id.radioS) instanceof SelectedTaskFragment);
        ListView list = (ListView) main.findViewById(R.id.selected_task_listview);
        // The selected-task list fills from a server request; 15 is the number of rows the seed
        // data gives t001.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getCount() == 15);

        // radioB finishes the main screen and returns to login. logout_tv is tried on a second
        // screen built from the same intent, since the first is finishing, and it finishes without
        // starting another activity.
        main.findViewById(R.id.radioB).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainActivity other = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        assertFalse(other.isFinishing());
        other.findViewById(R.id.logout_tv).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
