package com.evdarex.camera.stubs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

/**
 * Stand-in for the phone's camera, on top of Robolectric's: a shot hands the JPEG callback the
 * bytes that a caller gave, hardware face detection is offered, and the faces that a caller gives
 * reach the listener that the code set. As on a phone, only the back camera (0) has a flash, and a
 * camera refuses parameters with a flash mode that it doesn't list.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    private static Camera sOpen;
    private static byte[] sJpeg = new byte[0];
    @RealObject
    private Camera mCamera;
    private Camera.FaceDetectionListener mFaceListener;

    /** The camera that is open now, or null. */
    public static Camera getOpenCamera() {
        return sOpen;
    }

    /** The JPEG that the next shots give. */
    public static void setPictureJpeg(byte[] jpeg) {
        sJpeg = jpeg;
    }

    /** Reports these faces to the open camera's face detection listener. */
    public static void detectFaces(Camera.Face... faces) {
        ShadowPhoneCamera camera = Shadow.extract(sOpen);
        camera.mFaceListener.onFaceDetection(faces, sOpen);
    }

    @Implementation
    protected static Camera open(int id) {
        sOpen = ShadowCamera.open(id);
        if (id != 0) {
            sOpen.getParameters().remove("flash-mode-values");
            sOpen.getParameters().remove("flash-mode");
        }
        return sOpen;
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        if (sOpen == mCamera) {
            sOpen = null;
        }
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        // Always offers three hardware faces for every camera, whereas real devices report their
        // own limit.
        parameters.set("max-num-detected-faces-hw", 3);
        return parameters;
    }

    @Override
    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (parameters.getFlashMode() != null && (flashModes == null || !flashModes.contains(parameters.getFlashMode()))) {
            throw new RuntimeException("setParameters failed");
        }
        super.setParameters(parameters);
    }

    @Implementation
    protected void setFaceDetectionListener(Camera.FaceDetectionListener listener) {
        mFaceListener = listener;
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // Only the JPEG callback runs, at once on the calling thread; a real Camera calls the
        // shutter, raw and JPEG callbacks later, through its event handler.
        if (jpeg != null) {
            jpeg.onPictureTaken(sJpeg, mCamera);
        }
    }
}
