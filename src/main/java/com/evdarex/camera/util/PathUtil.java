/*
 * Builds photo path strings on external storage: an app-named folder under the public Pictures
 * directory, a fixed temp.png at the storage root, and saved files inside that folder. It creates
 * no directories.
 */
package com.evdarex.camera.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {

    public static String getPhotoFolderPath(Context context) {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + AppInfoUtil.getApplicationName(context) + File.separator;
    }

    public static String getTempPhotoPath() {
        return Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "temp.png";
    }

    public static String getSavedPhotoPath(Context context, String fileName) {
        return getPhotoFolderPath(context) + File.separator + fileName;
    }
}
