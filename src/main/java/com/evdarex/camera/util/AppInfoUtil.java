/*
 * Reads the app's display label through the PackageManager and returns it as a plain String.
 */
package com.evdarex.camera.util;

import android.content.Context;

public class AppInfoUtil {

    /**
     * The application's label from the manifest.
     */
    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
