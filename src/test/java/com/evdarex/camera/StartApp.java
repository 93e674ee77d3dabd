/*
 * A manual launch rather than a check: it asserts nothing. It prepares the stub phone, boots the
 * manifest's launcher activity under Robolectric and idles the main looper. It then walks the view
 * tree printing visible text and renders the decor view into a PNG.
 */
package com.evdarex.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.camera.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start: `mvn -q test -Dtest=StartApp` runs the app in its host, Robolectric, on the phone of
 * stubs/. It opens the launcher screen, prints the words on the screen and saves a screenshot as
 * target/main-screen.png. Plain `mvn -B test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Prepares the stub phone on this application before any activity is built.
        Phone.setUp(app);
        // As when the user has allowed the camera and the storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launch intent, not from a name in code, so the run
        // follows whichever activity the manifest launches.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so the screen is
        // laid out.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs posted work, such as MainActivity's posted write of the bottom-menu height.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + launcher.getSimpleName() + "; the screen shows:");
        View screen = activity.getWindow().getDecorView();
        printWords(screen);

        // The bitmap matches the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A relative path, so the file lands in target under the directory Maven runs in.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void printWords(View view) {
        // isShown checks the view and all its ancestors, so text inside a hidden parent is
        // skipped. Buttons are TextViews, so their labels are printed too.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printWords(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
