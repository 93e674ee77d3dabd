/*
 * Drives one android.hardware.Camera for a GPUImage preview. onResume opens the camera at
 * currentCameraId, sets focus, picture size and flash, and hands it to GPUImage; onPause releases
 * it. shoot takes a JPEG, writes it to a temporary file, decodes it and passes the bitmap to
 * GPUImage.saveToPictures, which reports the final path through OnShootCompleteListener. The
 * flash, exposure, touch-focus and face-detection methods change the open camera in place and
 * return without effect when none is open. currentCameraId and currentFlashMode survive release
 * and reopen, so values set while paused apply at the next onResume.
 */
package com.evdarex.camera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.evdarex.camera.filter.GPUImage;
import com.evdarex.camera.ui.main.CropEntity;
import com.evdarex.camera.util.DensityUtil;
import com.evdarex.camera.widget.FaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CameraLoader {
    /**
     * Action of the broadcast sent by switchCamera. Its CAMERA_DIRECTION extra carries the new
     * camera id.
     */
    public static final String ACTION_CAMERA_DIRECTION_CHANGE = "ACTION_CAMERA_DIRECTION_CHANGE";
    public static final String CAMERA_DIRECTION = "CAMERA_DIRECTION";
    /**
     * Type codes for getOutputMediaFile. Only MEDIA_TYPE_IMAGE is requested here.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final String TAG = "CameraLoader";
    private Activity mActivity;
    private Camera mCameraInstance;
    private CameraHelper mCameraHelper;
    private GPUImage mGPUImage;
    /**
     * Index of the camera to open. It is kept across releases so onResume reopens the same camera,
     * and switchCamera advances it cyclically.
     */
    private int currentCameraId = 0;
    /**
     * Applied only when the open camera lists this mode among its supported flash modes.
     */
    private String currentFlashMode = "off";
    /**
     * Parameters read during the last setUpCamera. The other methods fetch fresh parameters from
     * the camera instead.
     */
    private Camera.Parameters parameters;

    /**
     * Receives the path that GPUImage reports after the processed picture is saved.
     */
    public interface OnShootCompleteListener {
        void shootComplete(String path);
    }

    public CameraLoader(Activity activity, CameraHelper helper, GPUImage gpuImage) {
        this.mActivity = activity;
        this.mCameraHelper = helper;
        this.mGPUImage = gpuImage;
    }

    public void onResume() {
        setUpCamera(this.currentCameraId);
    }

    public void onPause() {
        releaseCamera();
    }

    public Camera getCameraInstance() {
        return this.mCameraInstance;
    }

    /**
     * The old camera is released before the next one opens. With two cameras, id 1 becomes (1 + 1)
     * % 2 = 0. The broadcast is sent even if the new camera fails to open.
     */
    public void switchCamera() {
        releaseCamera();
        this.currentCameraId = (this.currentCameraId + 1) % this.mCameraHelper.getNumberOfCameras();
        setUpCamera(this.currentCameraId);
        Intent localIntent = new Intent(ACTION_CAMERA_DIRECTION_CHANGE);
        localIntent.putExtra(CAMERA_DIRECTION, this.currentCameraId);
        this.mActivity.sendBroadcast(localIntent);
    }

    /**
     * Exceptions are printed and swallowed. If opening fails, mCameraInstance stays null and the
     * guarded methods then do nothing.
     */
    private void setUpCamera(int id) {
        try {
            this.mCameraInstance = getCameraInstance(id);
            if (this.mCameraInstance != null) {
                this.parameters = this.mCameraInstance.getParameters();
                List<String> focusModes = this.parameters.getSupportedFocusModes();
                // shoot checks for this mode to skip its own autofocus pass.
                if (focusModes.contains("continuous-picture")) {
                    this.parameters.setFocusMode("continuous-picture");
                }
                // Pick the smallest picture size covering the screen's pixel count
                int pixelCount = DensityUtil.getDeviceHeight(this.mActivity) * DensityUtil.getDeviceWidth(this.mActivity);
                // For example, a 1080x1920 screen gives 2,073,600 pixels. This picks the narrowest
                // listed size whose area is at least that; when none is, the camera keeps its own.
                Camera.Size psize = getSize(this.parameters.getSupportedPictureSizes(), pixelCount);
                if (psize != null) {
                    this.parameters.setPictureSize(psize.width, psize.height);
                }
                if (supportsFlashMode(this.parameters)) {
                    this.parameters.setFlashMode(this.currentFlashMode);
                }
                this.mCameraInstance.setParameters(this.parameters);
                // Orientation and facing are read for currentCameraId, not for id; both callers
                // pass the same value. A front camera gets flipHorizontal, which mirrors its
                // preview.
                int orientation = this.mCameraHelper.getCameraDisplayOrientation(this.mActivity, this.currentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                this.mCameraHelper.getCameraInfo(this.currentCameraId, cameraInfo);
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                this.mGPUImage.setUpCamera(this.mCameraInstance, orientation, flipHorizontal, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null instead of throwing when the helper cannot open the camera.
     */
    private Camera getCameraInstance(int id) {
        Camera c = null;
        try {
            c = this.mCameraHelper.openCamera(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Clearing the preview callback first stops frame delivery before release. Nulling the field
     * marks the camera closed, so the guarded methods skip it.
     */
    private void releaseCamera() {
        if (this.mCameraInstance != null) {
            this.mCameraInstance.setPreviewCallback(null);
            this.mCameraInstance.release();
            this.mCameraInstance = null;
        }
    }

    /**
     * With continuous-picture focus the capture starts at once. Otherwise one autofocus pass runs
     * and the capture follows in its callback, whether or not focus succeeded. A camera must
     * already be open.
     */
    public void shoot(final OnShootCompleteListener listener, final GLSurfaceView view, final CropEntity cropEntity) {
        String focusMode = getCameraInstance().getParameters().getFocusMode();
        if (focusMode.equals("continuous-picture")) {
            takePicture(listener, view, cropEntity);
        } else {
            getCameraInstance().autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    CameraLoader.this.takePicture(listener, view, cropEntity);
                }
            });
        }
    }

    /**
     * The JPEG rotation is fixed at 90 for either camera. Shutter and raw callbacks are null, so
     * only the JPEG callback fires.
     */
    private void takePicture(final OnShootCompleteListener listenr, final GLSurfaceView view, final CropEntity cropEntity) {
        if (this.mCameraInstance != null) {
            Camera.Parameters param = this.mCameraInstance.getParameters();
            param.setRotation(90);
            this.mCameraInstance.setParameters(param);
            this.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, final Camera camera) {
                    // This raw JPEG is temporary and is deleted once GPUImage has saved the
                    // processed copy.
                    final File pictureFile = CameraLoader.getOutputMediaFile(MEDIA_TYPE_IMAGE);
                    if (pictureFile == null) {
                        Log.d("ASDF", "Error creating media file, check storage permissions");
                        return;
                    }
                    // When the write fails, the preview is restarted and the listener is never
                    // called.
                    try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                        fos.write(data);
                    } catch (FileNotFoundException e) {
                        Log.d("ASDF", "File not found: " + e.getMessage());
                        camera.startPreview();
                        return;
                    } catch (IOException e2) {
                        Log.d("ASDF", "Error accessing file: " + e2.getMessage());
                        camera.startPreview();
                        return;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
                    // This pauses continuous GL rendering while the capture is processed.
                    view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    // The saved picture is named from the current time in milliseconds, unlike the
                    // temporary file, which uses a second-resolution timestamp.
                    CameraLoader.this.mGPUImage.saveToPictures(bitmap, System.currentTimeMillis() + ".jpg", new GPUImage.OnPictureSavedListener() {
                        @Override
                        public void onPictureSaved(String path) {
                            // Preview stops after takePicture, so it must be restarted here before
                            // continuous rendering resumes.
                            pictureFile.delete();
                            camera.startPreview();
                            view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                            listenr.shootComplete(path);
                        }
                    }, cropEntity);
                }
            });
        }
    }

    /**
     * Returns null if the directory cannot be created or the type is neither MEDIA_TYPE_IMAGE nor
     * MEDIA_TYPE_VIDEO. Names have one-second resolution, so two shots in the same second share a
     * path.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
        // mkdirs runs only when the directory is missing. When it fails, mediaFile stays null.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            } else if (type == MEDIA_TYPE_VIDEO) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
            }
        }
        return mediaFile;
    }

    /**
     * Call this after setCurrentFlashMode to apply the mode to an open camera. A mode the camera
     * does not list is ignored without error.
     */
    public void setFlashMode() {
        if (this.mCameraInstance != null) {
            Camera.Parameters params = this.mCameraInstance.getParameters();
            if (supportsFlashMode(params)) {
                params.setFlashMode(this.currentFlashMode);
                this.mCameraInstance.setParameters(params);
            }
        }
    }

    /**
     * A camera without a flash, as most front ones, lists no flash modes and refuses one.
     */
    private boolean supportsFlashMode(Camera.Parameters params) {
        List<String> flashModes = params.getSupportedFlashModes();
        return flashModes != null && flashModes.contains(this.currentFlashMode);
    }

    public void setExposureCompensation(int progress) {
        if (this.mCameraInstance != null) {
            Camera.Parameters params = this.mCameraInstance.getParameters();
            // progress is read as a percentage of the maximum. With a maximum of 12, progress 50
            // gives 6, and progress 33 gives 396 / 100 = 3 by integer truncation. The minimum
            // compensation is not consulted.
            int value = (params.getMaxExposureCompensation() * progress) / 100;
            params.setExposureCompensation(value);
            this.mCameraInstance.setParameters(params);
        }
    }

    /**
     * screenWidth and screenHeight must be non-zero because they are divisors. x and y are view
     * coordinates on that screen.
     */
    public void handleFocus(int screenWidth, int screenHeight, float x, float y) {
        try {
            if (this.mCameraInstance != null) {
                // Builds a 200-pixel square centred on the touch point. Near the edges it can
                // extend past the screen, so the mapped area is clamped to -1000..1000.
                Rect rect = new Rect((int) (x - 100.0f), (int) (y - 100.0f), (int) (100.0f + x), (int) (100.0f + y));
                // Map screen coordinates to the camera's -1000..1000 area space
                int left = (rect.left * 2000) / screenWidth;
                int top = (rect.top * 2000) / screenHeight;
                int right = (rect.right * 2000) / screenWidth;
                int buttom = (rect.bottom * 2000) / screenHeight;
                Rect targetFocusRect = new Rect(Math.max(left - 1000, -1000), Math.max(top - 1000, -1000), Math.min(right - 1000, 1000), Math.min(buttom - 1000, 1000));
                Camera.Parameters params = this.mCameraInstance.getParameters();
                if (params.getMaxNumFocusAreas() > 0) {
                    List<Camera.Area> focusAreas = new ArrayList<>();
                    // Weight 800 lies within the camera API's 1..1000 area weight range. The same
                    // area also drives metering.
                    focusAreas.add(new Camera.Area(targetFocusRect, 800));
                    params.setFocusAreas(focusAreas);
                    params.setMeteringAreas(focusAreas);
                    // Switching to auto drops continuous-picture focus, so a later shoot takes the
                    // autofocus path.
                    params.setFocusMode("auto");
                } else {
                    Log.i(TAG, "focus areas not supported");
                }
                // Parameters are written and autofocus still runs even when focus areas are
                // unsupported, in which case the camera focuses over its default area.
                this.mCameraInstance.setParameters(params);
                this.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            camera.cancelAutoFocus();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure, such as a parameter the device rejects, is printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the camera reports face detection support. faceView may be null here, but
     * stopFaceDetect requires a non-null faceView.
     */
    public void startFaceDetect(FaceView faceView, Camera.FaceDetectionListener faceDetectionListener) {
        if (this.mCameraInstance != null) {
            Camera.Parameters params = this.mCameraInstance.getParameters();
            if (params.getMaxNumDetectedFaces() > 0) {
                if (faceView != null) {
                    faceView.clearFaces();
                    faceView.setVisibility(View.VISIBLE);
                }
                this.mCameraInstance.setFaceDetectionListener(faceDetectionListener);
                this.mCameraInstance.startFaceDetection();
            }
        }
    }

    public void stopFaceDetect(FaceView faceView) {
        if (this.mCameraInstance != null) {
            Camera.Parameters params = this.mCameraInstance.getParameters();
            if (params.getMaxNumDetectedFaces() > 0) {
                this.mCameraInstance.setFaceDetectionListener(null);
                this.mCameraInstance.stopFaceDetection();
                faceView.clearFaces();
            }
        }
    }

    /**
     * Orders by width alone. Sizes of equal width compare equal, and because Collections.sort is
     * stable they keep their list order.
     */
    public class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            }
            return lhs.width > rhs.width ? 1 : -1;
        }
    }

    /**
     * Sorts the caller's list in place by ascending width, then returns the first size whose area
     * reaches pixelCount, or null when none does or the list is empty. For sizes 640x480,
     * 1920x1080 and 4032x3024 with pixelCount 2,073,600, it returns 1920x1080 because the
     * comparison uses >=.
     */
    public Camera.Size getSize(List<Camera.Size> sizes, int pixelCount) {
        Collections.sort(sizes, new CameraSizeComparator());
        for (int j = 0; j < sizes.size(); j++) {
            Camera.Size s = sizes.get(j);
            if (s.width * s.height >= pixelCount) {
                Log.i(TAG, "最终设置图片尺寸:w = " + s.width + "h = " + s.height);
                return s;
            }
        }
        return null;
    }

    public int getCurrentCameraId() {
        return this.currentCameraId;
    }

    /**
     * Only stores the id. The camera is reopened at this id on the next onResume; switchCamera
     * advances from it.
     */
    public void setCurrentCameraId(int currentCameraId) {
        this.currentCameraId = currentCameraId;
    }

    public String getCurrentFlashMode() {
        return this.currentFlashMode;
    }

    /**
     * Only stores the mode. It reaches the open camera through setFlashMode, or at the next
     * setUpCamera, and must be a Camera.Parameters flash mode string to be applied.
     */
    public void setCurrentFlashMode(String currentFlashMode) {
        this.currentFlashMode = currentFlashMode;
    }
}
