/*
 * Exercises MainActivity end to end on the stub phone. Each test starts from a freshly set-up
 * activity whose camera was opened on resume, then drives it with clicks, touches and the seek
 * bar. It checks the open camera's parameters, the renderer, the views and the started intents.
 * ShadowPhoneCamera gives access to the open camera and lets tests feed it faces and picture data;
 * the activity's private fields are read by reflection.
 */
package com.evdarex.camera.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdarex.camera.R;
import com.evdarex.camera.filter.GPUImage;
import com.evdarex.camera.filter.IFEarlybirdFilter;
import com.evdarex.camera.stubs.Phone;
import com.evdarex.camera.stubs.ShadowPhoneCamera;
import com.evdarex.camera.ui.photo.activity.PhotoActivity;
import com.evdarex.camera.ui.setting.SettingActivity;
import com.evdarex.camera.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        // Must run before the activity is built, so that onResume opens a camera from the stub
        // phone.
        Phone.setUp(RuntimeEnvironment.getApplication());
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Runs posted work, including the bottom-menu height write.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    private Camera.Parameters parameters() {
        // Reads whichever camera is open now, so after a switch this is the new camera.
        return ShadowPhoneCamera.getOpenCamera().getParameters();
    }

    private GPUImage gpuImage() {
        // Looked up by field name, so renaming mGPUImage in MainActivity breaks these tests.
        return ReflectionHelpers.getField(mActivity, "mGPUImage");
    }

    private View tile(int position) {
        // The filter row's LinearLayout is child 0 of the HorizontalListView.
        return ((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.hlv_main_filter)).getChildAt(0)).getChildAt(position);
    }

    /** The columns where the face view draws on its middle row. */
    private List<Integer> facesDrawnOnMiddleRow() {
        View faceView = mActivity.findViewById(R.id.fv_main_face);
        Bitmap bitmap = Bitmap.createBitmap(faceView.getWidth(), faceView.getHeight(), Bitmap.Config.ARGB_8888);
        faceView.draw(new Canvas(bitmap));
        List<Integer> columns = new ArrayList<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Any pixel that is not fully transparent counts, so a drawn circle shows up as
            // columns near its left and right edges.
            if (Color.alpha(bitmap.getPixel(x, bitmap.getHeight() / 2)) > 0) {
                columns.add(x);
            }
        }
        return columns;
    }

    /**
     * The rect is in Camera.Face coordinates, which run from -1000 to 1000 on each axis.
     */
    private static Camera.Face face(int left, int top, int right, int bottom) {
        Camera.Face face = new Camera.Face();
        face.rect = new Rect(left, top, right, bottom);
        return face;
    }

    @Test
    public void opensTheCameraOnResumeAndReleasesItOnPause() {
        // The permission request was made during create, with CAMERA first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions[0]);
        Camera camera = ShadowPhoneCamera.getOpenCamera();
        // Camera 0 is the one opened at start.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The smallest of 320x240, 640x480 and 800x600 that covers the 320x470 screen's pixels.
        assertEquals(640, camera.getParameters().getPictureSize().width);
        assertEquals("off", camera.getParameters().getFlashMode());
        int menuHeight = mActivity.findViewById(R.id.ll_main_bottom_menu).getHeight();
        assertTrue(menuHeight > 0);
        // The posted write stored the measured height of the laid-out menu.
        assertEquals(menuHeight, SPUtils.getInt("BOTTOMMENU_HIGHT"));

        mController.pause();
        // Pausing releases the camera and leaves none open.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(ShadowPhoneCamera.getOpenCamera());
    }

    /**
     * Runs at density 3, so the screen has more pixels than any picture size the stub offers.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void aScreenWithMorePixelsThanEveryPictureSizeStillGetsThePreview() {
        // 960x1410 pixels, more than the largest picture size, 800x600.
        assertEquals(Rotation.ROTATION_90, gpuImage().getRenderer().getRotation());
    }

    @Test
    public void switchTurnsToTheFrontCameraAndWrapsRound() {
        // Back camera mounted at 90; the front one at 270 is mirrored, so both show upright at 90.
        assertEquals(Rotation.ROTATION_90, gpuImage().getRenderer().getRotation());
        Camera back = ShadowPhoneCamera.getOpenCamera();
        click(R.id.tv_main_switch);
        idle();
        // The back camera is released before camera 1 is opened.
        assertTrue(shadowOf(back).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Rotation.ROTATION_90, gpuImage().getRenderer().getRotation());
        ColorDrawable selected = (ColorDrawable) tile(0).findViewById(R.id.filter_thumb_selected_bg).getBackground();
        // Switching also restyles the selected filter tile, as the direction broadcast does in
        // FilterAdapterTest.
        assertEquals(0x80f0a8ab, selected.getColor());
        // Face detection moved to the new camera.
        ShadowPhoneCamera.detectFaces(face(-500, -500, 500, 500));
        assertTrue(!facesDrawnOnMiddleRow().isEmpty());

        click(R.id.tv_main_switch);
        // With two cameras the id wraps from 1 back to 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void shotsAreCutToTheCropSavedAndShownOnThePhotoScreen() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Every shot returns this blank 300x400 JPEG.
        Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ShadowPhoneCamera.setPictureJpeg(jpeg.toByteArray());
        // Drops the permission request, started when the screen was.
        shadowOf(mActivity).clearNextStartedActivities();
        TextView crop = mActivity.findViewById(R.id.tv_main_crop);
        // The crop label and saved size for each of the three shots, then the label after the
        // third crop click has wrapped round.
        String[] expected = {"4:3 300x400", "1:1 300x300", "16:9 225x400", "4:3"};
        for (int i = 0; i < 3; i++) {
            click(R.id.tv_main_shoot);
            Camera camera = ShadowPhoneCamera.getOpenCamera();
            // Completes the camera's autofocus so the shot can go on to take the picture.
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
            Intent shown = null;
            // The save runs on a background thread, so the loop sleeps and idles the main looper
            // up to 500 times, about five seconds, until PhotoActivity is started.
            for (int wait = 0; wait < 500 && shown == null; wait++) {
                Thread.sleep(10);
                idle();
                shown = shadowOf(mActivity).getNextStartedActivity();
            }
            assertEquals(PhotoActivity.class.getName(), shown.getComponent().getClassName());
            // The crop label at the moment of the shot is passed on as PHOTO_SIZE.
            assertEquals(crop.getText(), shown.getStringExtra(PhotoActivity.PHOTO_SIZE));
            String path = shown.getStringExtra(PhotoActivity.PHOTO_PATH);
            assertTrue(path.contains("/Pictures/Evdarex Camera/"));
            Bitmap saved = BitmapFactory.decodeFile(path);
            // Example for 1:1 on 300x400: width min(300, 400 * 1 / 1) = 300, then height min(400,
            // 300 * 1 / 1) = 300.
            assertEquals(expected[i], crop.getText() + " " + saved.getWidth() + "x" + saved.getHeight());
            click(R.id.tv_main_crop);
        }
        assertEquals(expected[3], crop.getText());
        File raw = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // The folder must exist, since list() on a missing folder would be null, and it must be
        // empty: only the cropped copy under Evdarex Camera is kept.
        assertEquals(0, raw.list().length);
    }

    @Test
    public void flashTurnsOnAndOff() {
        click(R.id.tv_main_flash);
        // The label changes with each press.
        assertEquals("Flash on", ((TextView) mActivity.findViewById(R.id.tv_main_flash)).getText());
        assertEquals("on", parameters().getFlashMode());
        click(R.id.tv_main_flash);
        assertEquals("Flash off", ((TextView) mActivity.findViewById(R.id.tv_main_flash)).getText());
        assertEquals("off", parameters().getFlashMode());
        // The front camera has no flash: it is set up without one while Flash is on, and Flash leaves it be.
        click(R.id.tv_main_flash);
        click(R.id.tv_main_switch);
        // Mirrored: the renderer takes the camera's horizontal flip as its vertical one.
        assertTrue(gpuImage().getRenderer().isFlippedVertically());
        click(R.id.tv_main_flash);
        assertNull(parameters().getFlashMode());
    }

    @Test
    public void exposureMapsTheSeekBarOntoTheCamerasRange() {
        SeekBar exposure = mActivity.findViewById(R.id.sb_main_exposure);
        // The camera's maximum is 6; the value is truncated.
        exposure.setProgress(50);
        // With a maximum of 6: 50 * 6 / 100 = 3.
        assertEquals(3, parameters().getExposureCompensation());
        exposure.setProgress(99);
        // 99 * 6 / 100 = 5.94, truncated to 5.
        assertEquals(5, parameters().getExposureCompensation());
        exposure.setProgress(100);
        // Only the full bar reaches the camera's maximum.
        assertEquals(6, parameters().getExposureCompensation());
    }

    @Test
    public void tapShowsTheIndicatorForASecondAndFocusesThere() {
        View container = mActivity.findViewById(R.id.mc_main_container);
        View indicator = mActivity.findViewById(R.id.iv_main_focus);
        // A press at x 160, y 100 on the container.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 100, 0));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The 200 px square round the tap, mapped from the 320 px wide preview into -1000..1000.
        Rect expected = new Rect(-625, -1000, 625, 200 * 2000 / container.getHeight() - 1000);
        // Worked example: the square spans x 60..260, and 60 * 2000 / 320 - 1000 = -625 while 260
        // * 2000 / 320 - 1000 = 625. Its top, y 0, maps to -1000. The area's weight is 800, and
        // the same list is used for metering.
        assertEquals(List.of(new Camera.Area(expected, 800)), parameters().getFocusAreas());
        assertEquals(parameters().getFocusAreas(), parameters().getMeteringAreas());
        assertEquals("auto", parameters().getFocusMode());

        // A second tap within the second is ignored.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        assertEquals(expected, parameters().getFocusAreas().get(0).rect);
        // Advances the looper's clock by one second, so the indicator hides and taps are accepted
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, indicator.getVisibility());
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The accepted tap at x 300 gives a square whose left edge is at 200, and 200 * 2000 / 320
        // - 1000 = 250.
        assertEquals(250, parameters().getFocusAreas().get(0).rect.left);
    }

    @Test
    public void facesAreCircledWhileThePreviewRuns() {
        ShadowPhoneCamera.detectFaces(face(-500, -500, 500, 500));
        // A face over the middle half of the 320 px wide view gets a circle of radius 80.
        List<Integer> drawn = facesDrawnOnMiddleRow();
        // The face's x range -500..500 maps onto the 320 px view as (-500 + 1000) * 320 / 2000 =
        // 80 and (500 + 1000) * 320 / 2000 = 240. A tolerance of one pixel allows for stroke
        // rounding.
        assertTrue(drawn.toString(), Math.abs(drawn.get(0) - 80) <= 1 && Math.abs(drawn.get(drawn.size() - 1) - 240) <= 1);
        mController.pause();
        // After pause the view draws nothing, so stopping detection also clears the faces on
        // screen.
        assertTrue(facesDrawnOnMiddleRow().isEmpty());
    }

    @Test
    public void chosenFilterGoesToThePreview() {
        tile(1).performClick();
        // Reads the library GPUImage's private filter field by name.
        assertTrue(ReflectionHelpers.getField(gpuImage(), "filter") instanceof IFEarlybirdFilter);
    }

    @Test
    public void settingsOpenTheSettingsScreen() {
        click(R.id.tv_main_setting);
        // Only the class of the started intent is checked.
        assertEquals(SettingActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
