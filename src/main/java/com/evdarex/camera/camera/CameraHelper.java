/*
 * Wraps the static android.hardware.Camera calls in instance methods. getCameraDisplayOrientation
 * builds on getCameraInfo: it copies the camera's facing and mount angle into a CameraInfo2, then
 * combines them with the display rotation.
 */
package com.evdarex.camera.camera;

import android.app.Activity;
import android.hardware.Camera;

/**
 * Counts and opens the cameras of android.hardware.Camera and tells how each one is mounted.
 */
public class CameraHelper {

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * The rotation that shows the preview upright, as Camera.setDisplayOrientation documents it.
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        // Front camera mounted at 270 with the screen at rotation 0: (270 + 0) % 360 = 270, then
        // (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera mounted at 90 with rotation 0: (90 - 0 + 360) % 360 = 90. The added 360
        // keeps the result non-negative when degrees exceeds the mount angle, e.g. (90 - 270 +
        // 360) % 360 = 180.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * A plain holder that getCameraInfo fills with just the two values the orientation maths
     * reads.
     */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
