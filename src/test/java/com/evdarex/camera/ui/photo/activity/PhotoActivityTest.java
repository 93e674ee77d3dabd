/*
 * Robolectric tests for the photo preview screen that follows a shot. setUp prepares the device
 * through Phone, stores the bottom menu height and writes a 30x40 solid red JPEG at the
 * saved-photo path. Each test then starts PhotoActivity with the intent that jumpToPhotoActivity
 * sends. The tests check the photo's layout for a crop ratio, the GPU view's loaded bitmap, the
 * delete confirmation dialog and the share intent. open must run before any helper that reads
 * mActivity.
 */
package com.evdarex.camera.ui.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdarex.camera.R;
import com.evdarex.camera.stubs.Phone;
import com.evdarex.camera.util.PathUtil;
import com.evdarex.camera.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    private Application mApp;
    private File mPhoto;
    /**
     * Set by open; a second open in the same test replaces it with a new activity.
     */
    private PhotoActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Phone.setUp(mApp);
        // FileProvider keeps its roots from the first test, whose storage folder is gone.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The view's loader waits 3 s for a GL surface that never comes; earlier tests' loads
        // must not queue ahead of this one's.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // The activity's bottom menu takes its height from this stored value, and the first test
        // expects it back as 151 pixels.
        SPUtils.putInt("BOTTOMMENU_HIGHT", 151);
        mPhoto = new File(PathUtil.getSavedPhotoPath(mApp, "shot.jpg"));
        // The folder may not exist in this test's fresh storage, and FileOutputStream fails when
        // the parent folder is missing.
        mPhoto.getParentFile().mkdirs();
        // A 30x40 image has the upright shape of the 4:3 crop. Solid red lets the first test still
        // recognise it after JPEG loss.
        Bitmap red = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(mPhoto)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Starts the screen the way the main screen does after a shot. */
    private void open(String crop) {
        PhotoActivity.jumpToPhotoActivity(mApp, mPhoto.getPath(), crop);
        // Robolectric records the intent rather than launching it, so it is taken back here and
        // passed to buildActivity. setup() then runs the activity through create, start and
        // resume.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        mActivity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    private RelativeLayout.LayoutParams photoParams() {
        // The cast holds only while giv_photo_img sits in a RelativeLayout.
        return (RelativeLayout.LayoutParams) mActivity.findViewById(R.id.giv_photo_img).getLayoutParams();
    }

    private AlertDialog clickDelete() {
        mActivity.findViewById(R.id.tv_photo_delete).performClick();
        // The dialog that the click just showed, which is the last one Robolectric saw.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void showsThePhotoAtItsCropWithTheMainScreensMenuHeight() throws Exception {
        open("4:3");
        assertEquals(151, mActivity.findViewById(R.id.rl_photo_bottom_menu).getLayoutParams().height);
        // The numbers fit Robolectric's default 320-pixel-wide screen: width 320, height 320 * 4 /
        // 3 = 426.7 kept as 426, and no side margin.
        assertEquals("320x426+0", photoParams().width + "x" + photoParams().height + "+" + photoParams().leftMargin);
        assertEquals("Delete", ((TextView) mActivity.findViewById(R.id.tv_photo_delete)).getText().toString());
        assertEquals("Share", ((TextView) mActivity.findViewById(R.id.tv_photo_share)).getText().toString());
        // The file's content URI from the FileProvider, with the space in the folder name encoded
        // as %20.
        assertEquals(Uri.parse("content://com.evdarex.camera.fileprovider/pictures/Evdarex%20Camera/shot.jpg"), mActivity.uri);
        GPUImage gpuImage = ReflectionHelpers.getField(mActivity.findViewById(R.id.giv_photo_img), "gpuImage");
        // The image loads off the main thread and posts back. This loop polls up to 1000 times, 10
        // ms apart, idling the main looper each time, until GPUImage holds a bitmap. If none
        // comes, shown stays null and getPixel below throws.
        Bitmap shown = null;
        for (int wait = 0; wait < 1000 && shown == null; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ReflectionHelpers.getField(gpuImage, "currentBitmap");
        }
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // JPEG compression shifts the colour slightly, so the centre pixel is checked as strongly
        // red rather than equal to Color.RED.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
    }

    @Test
    public void deleteAsksFirstCancelKeepsThePhotoAndDeleteRemovesIt() {
        open("4:3");
        // Cancel must leave both the file and the activity in place; idling runs whatever the
        // click posted.
        clickDelete().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mPhoto.exists());
        assertFalse(mActivity.isFinishing());

        AlertDialog dialog = clickDelete();
        assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirming deletes the file, hands its path to the media scanner and closes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mPhoto.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(mPhoto.toString()));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void shareSendsTheContentUriUntilThePhotoIsGone() {
        open("4:3");
        mActivity.findViewById(R.id.tv_photo_share).performClick();
        // The share intent is started directly with ACTION_SEND, not wrapped in a chooser.
        Intent sent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpg", sent.getType());
        assertEquals(mActivity.uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once the file is gone, pressing share starts nothing.
        mPhoto.delete();
        mActivity.findViewById(R.id.tv_photo_share).performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void aPhotoTooTallForTheScreenIsFittedToItsHeightAndCentred() {
        open("16:9");
        // The expected values fit a 470-pixel-high screen: 470 * 9 / 16 = 264.4 is kept as 264
        // wide, centred by (320 - 264) / 2 = 28, with no top margin.
        assertEquals("264x470+28", photoParams().width + "x" + photoParams().height + "+" + photoParams().leftMargin);
        assertEquals(0, photoParams().topMargin);

        open("1:1");
        // 45 dp converted to pixels and rounded to the nearest; at the default density of 1 this
        // is 45.
        int top = (int) (45 * mApp.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals("320x320+0 " + top, photoParams().width + "x" + photoParams().height + "+"
                + photoParams().leftMargin + " " + photoParams().topMargin);
    }
}
