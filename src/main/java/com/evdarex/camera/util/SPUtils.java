/*
 * Holds one static SharedPreferences file, named camera and opened in private mode by init. The
 * int getter and setter both go through it and fail if init has not run.
 */
package com.evdarex.camera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. CameraApplication calls init before any screen starts.
 */
public class SPUtils {

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences("camera", Context.MODE_PRIVATE);
    }

    /**
     * 0 when the key was never stored.
     */
    public static int getInt(String key) {
        return sPreferences.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        // apply writes to disk in the background, but getInt sees the new value at once.
        sPreferences.edit().putInt(key, value).apply();
    }
}
