/*
 * Wires the camera screen together. onCreate builds one GPUImage bound to the GLSurfaceView and a
 * CameraLoader that feeds it, connects the filter row, focus taps, exposure bar and buttons to
 * them, and asks for permissions. The camera's life follows the activity: onResume opens it and
 * starts face detection, and onPause stops detection before releasing it. mCrop is the only state
 * the buttons keep here; the flash mode is read from and stored in CameraLoader.
 */
package com.evdarex.camera.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdarex.camera.R;
import com.evdarex.camera.camera.CameraHelper;
import com.evdarex.camera.camera.CameraLoader;
import com.evdarex.camera.camera.GPUImageFilterTools;
import com.evdarex.camera.filter.GPUImage;
import com.evdarex.camera.ui.photo.activity.PhotoActivity;
import com.evdarex.camera.ui.setting.SettingActivity;
import com.evdarex.camera.util.SPUtils;
import com.evdarex.camera.widget.FaceView;
import com.evdarex.camera.widget.HorizontalListView;
import com.evdarex.camera.widget.MagicCameraContainer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The launcher: the filtered camera preview with the filter row, exposure and the shooting
 * controls. A shot opens the photo screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The crop button cycles through these keys of CropEntity.getCropMap(), 4:3 first.
     */
    private static final String[] CROPS = {"4:3", "1:1", "16:9"};

    private MagicCameraContainer mMcMainContainer;
    private GLSurfaceView mGlsMainPreview;
    private FaceView mFvMainFace;
    private View mLlMainBottomMenu;
    private TextView mTvMainFlash;
    private TextView mTvMainCrop;
    private GPUImage mGPUImage;
    private CameraLoader mCameraLoader;
    private FilterAdapter mFilterAdapter;
    /**
     * Index into CROPS. The crop button advances it and the shoot button reads it.
     */
    private int mCrop = 0;

    /**
     * Passes each batch of detected faces to the FaceView to draw. It is registered with the
     * camera through CameraLoader.startFaceDetect.
     */
    private Camera.FaceDetectionListener mFaceListener = new Camera.FaceDetectionListener() {
        @Override
        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
            mFvMainFace.setFaces(faces);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMcMainContainer = (MagicCameraContainer) findViewById(R.id.mc_main_container);
        mGlsMainPreview = (GLSurfaceView) findViewById(R.id.gls_main_preview);
        mFvMainFace = (FaceView) findViewById(R.id.fv_main_face);
        mLlMainBottomMenu = findViewById(R.id.ll_main_bottom_menu);
        mTvMainFlash = (TextView) findViewById(R.id.tv_main_flash);
        mTvMainCrop = (TextView) findViewById(R.id.tv_main_crop);

        // Built before CameraLoader, which is handed this instance to render the preview into.
        mGPUImage = new GPUImage(this);
        mGPUImage.setGLSurfaceView(mGlsMainPreview);
        mCameraLoader = new CameraLoader(this, new CameraHelper(), mGPUImage);
        mFilterAdapter = new FilterAdapter(this);
        mFilterAdapter.setOnFilterChooseListener(new FilterAdapter.OnFilterChooseListener() {
            @Override
            public void onFilterChoose(GPUImageFilter filter, GPUImageFilterTools.FilterType type) {
                // Only the filter is used; the type argument is ignored here.
                mGPUImage.setFilter(filter);
            }
        });
        ((HorizontalListView) findViewById(R.id.hlv_main_filter)).setAdapter(mFilterAdapter);

        mMcMainContainer.setOnTouchAreaListener(new MagicCameraContainer.OnTouchAreaListener() {
            @Override
            public void touchArea(float x, float y) {
                // Passes the container's size along with the tap, so CameraLoader can place the
                // tap relative to the whole preview. The tests show it mapped into the camera's
                // -1000..1000 area range.
                mCameraLoader.handleFocus(mMcMainContainer.getWidth(), mMcMainContainer.getHeight(), x, y);
            }
        });
        ((SeekBar) findViewById(R.id.sb_main_exposure)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress goes through unscaled. In the tests, 50 out of 100 on a camera
                // whose maximum is 6 becomes 3.
                mCameraLoader.setExposureCompensation(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // All five buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        for (int id : new int[]{R.id.tv_main_shoot, R.id.tv_main_switch, R.id.tv_main_flash, R.id.tv_main_crop, R.id.tv_main_setting}) {
            findViewById(id).setOnClickListener(this);
        }

        // Runs once the screen is laid out. PhotoActivity gives its bottom menu this height.
        mLlMainBottomMenu.post(new Runnable() {
            @Override
            public void run() {
                // PhotoActivity must read the same key string, BOTTOMMENU_HIGHT, to get this
                // value.
                SPUtils.putInt("BOTTOMMENU_HIGHT", mLlMainBottomMenu.getHeight());
            }
        });
        // The resume that follows the answer opens the camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // Both permissions are asked for together, with request code 0. No result callback is
            // handled here.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened first, so face detection starts on the camera that is now open.
        mCameraLoader.onResume();
        mCameraLoader.startFaceDetect(mFvMainFace, mFaceListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detection is stopped while the camera is still open, before CameraLoader.onPause
        // releases it.
        mCameraLoader.stopFaceDetect(mFvMainFace);
        mCameraLoader.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the filter adapter tear down what it holds when the screen goes away.
        mFilterAdapter.onDestory();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_main_shoot:
                // shoot() needs an open camera.
                if (mCameraLoader.getCameraInstance() != null) {
                    // The crop is fixed when the button is pressed, so changing the crop before
                    // the save finishes does not change this shot.
                    final String crop = CROPS[mCrop];
                    mCameraLoader.shoot(new CameraLoader.OnShootCompleteListener() {
                        @Override
                        public void shootComplete(String path) {
                            // The crop key goes to PhotoActivity together with the path; the tests
                            // read it back as PHOTO_SIZE.
                            PhotoActivity.jumpToPhotoActivity(MainActivity.this, path, crop);
                        }
                    }, mGlsMainPreview, CropEntity.getCropMap().get(crop));
                }
                break;
            case R.id.tv_main_switch:
                // switchCamera replaces the open camera, so detection is stopped on the old one
                // and started again on the new one.
                mCameraLoader.stopFaceDetect(mFvMainFace);
                mCameraLoader.switchCamera();
                mCameraLoader.startFaceDetect(mFvMainFace, mFaceListener);
                break;
            case R.id.tv_main_flash:
                // A toggle: only the exact mode "off" turns the flash on. Any other mode,
                // including null from a camera without flash, turns it off.
                boolean on = "off".equals(mCameraLoader.getCurrentFlashMode());
                mCameraLoader.setCurrentFlashMode(on ? "on" : "off");
                mCameraLoader.setFlashMode();
                // The label follows the chosen mode even when the camera has no flash, as with the
                // front camera in the tests.
                mTvMainFlash.setText(on ? R.string.flash_on : R.string.flash_off);
                break;
            case R.id.tv_main_crop:
                // Wraps round through 0, 1, 2 and back to 0, i.e. 4:3, 1:1, 16:9, 4:3.
                mCrop = (mCrop + 1) % CROPS.length;
                mTvMainCrop.setText(CROPS[mCrop]);
                break;
            case R.id.tv_main_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }
}
