package com.evdarex.camera.stubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU, which Robolectric lacks: the served GPUImage gives a bitmap back
 * unfiltered instead of waiting for a GL thread that never draws. The renderer is not rebuilt.
 */
@Implements(jp.co.cyberagent.android.gpuimage.GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // Gives the same bitmap back unfiltered; GPUImage renders a filtered copy.
        return bitmap;
    }
}
