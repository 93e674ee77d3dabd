/*
 * Holds a single string constant naming the app's C2D_MESSAGE permission.
 */
package com.evdarex.camera;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fashionspark.camera.permission.C2D_MESSAGE";
    }
}
