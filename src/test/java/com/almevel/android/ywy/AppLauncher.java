/*
 * start resolves the launcher activity, builds it through its start-up lifecycle and hands it to
 * show. show idles the main looper, draws the window's decor view into a bitmap and writes it as a
 * PNG. When a user name is given, the login screen's fields are filled and its button is clicked.
 * The activity it starts next is built the same way and shown as screen 2.
 */
package com.almevel.android.ywy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) from the manifest's launcher intent, against the server
 * that -Dywy.server.url names (README). With -Dywy.user and -Dywy.pwd it logs in and opens the
 * main screen. Each screen is printed and saved as target/screens/N.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers the launcher intent; with none, get(0) throws.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        show(activity, 1);
        String user = System.getProperty("ywy.user");
        if (user == null) {
            return;
        }
        ((EditText) activity.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(System.getProperty("ywy.pwd", ""));
        activity.findViewById(R.id.btn_login).performClick();
        final Activity login = activity;
        // Login is done once the login activity is finishing; waitFor keeps the main looper
        // running meanwhile so the network answer arrives.
        TestServer.waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Fifty idle-and-sleep rounds, at least one second of sleeping, let the main screen's
        // first requests come back before it is drawn.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        show(activity, 2);
    }

    private static void show(Activity activity, int n) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + n + ": " + activity.getClass().getSimpleName());
        // Bitmap.createBitmap rejects zero sizes, so a view not yet laid out still gets a 1×1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the run starts in.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, n + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
