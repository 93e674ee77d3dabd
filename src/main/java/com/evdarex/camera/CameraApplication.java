/*
 * Stores the application context in SPUtils from onCreate, so every later getInt or putInt finds
 * its preferences ready.
 */
package com.evdarex.camera;

import android.app.Application;

import com.evdarex.camera.util.SPUtils;

/**
 * Hands SPUtils the application context before any screen starts.
 */
public class CameraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
    }
}
