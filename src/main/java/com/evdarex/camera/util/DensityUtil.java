/*
 * Converts between screen measures using the current resources' DisplayMetrics.
 */
package com.evdarex.camera.util;

import android.content.Context;

public class DensityUtil {

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 3 gives
        // 30.5, cast to 30; 1.5 dp at density 1.5 gives 2.75, cast to 2.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
