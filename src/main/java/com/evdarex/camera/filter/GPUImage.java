/*
 * Extends the library's GPUImage with one operation, saveToPictures. It centre-crops a captured
 * bitmap to the crop's proportions and applies the current filter through
 * getBitmapWithFilterApplied. It then writes a JPEG at the path PathUtil gives, registers it with
 * the media scanner and hands the path back to the listener.
 */
package com.evdarex.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.evdarex.camera.ui.main.CropEntity;
import com.evdarex.camera.util.PathUtil;
import com.evdarex.camera.util.asynctask.SimpleAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The served GPUImage, saving a shot cut to the chosen crop under the app's Pictures folder.
 */
public class GPUImage extends jp.co.cyberagent.android.gpuimage.GPUImage {

    private Context mContext;

    public interface OnPictureSavedListener {
        void onPictureSaved(String path);
    }

    public GPUImage(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Off the main thread: takes the largest centred part of the bitmap with the crop's
     * propW:propH proportions, filters it and writes it as a JPEG. The listener hears the path on
     * the main thread.
     */
    public void saveToPictures(final Bitmap bitmap, final String fileName, final OnPictureSavedListener listener, final CropEntity crop) {
        new SimpleAsyncTask<String>() {
            @Override
            protected String doInBackground() throws Exception {
                // Integer division truncates. A 300x400 bitmap with propW 9 and propH 16 gives
                // width min(300, 400 * 9 / 16 = 225) = 225, and then height min(400, 225 * 16 / 9
                // = 400) = 400.
                int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * crop.getPropW() / crop.getPropH());
                int height = Math.min(bitmap.getHeight(), width * crop.getPropH() / crop.getPropW());
                // Each offset is half of the leftover, so the cut is centred: with width 225 out
                // of 300, the left edge is at (300 - 225) / 2 = 37.
                Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
                Bitmap filtered = getBitmapWithFilterApplied(cropped);
                String path = PathUtil.getSavedPhotoPath(mContext, fileName);
                File file = new File(path);
                // The result of mkdirs is not checked. If the folder cannot be made, the failure
                // shows up as an exception from FileOutputStream on the next line.
                file.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    filtered.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                } finally {
                    // Closing in finally means the stream is closed even when compress throws.
                    fos.close();
                }
                // Lets the gallery index the new file. The scan runs asynchronously and is not
                // waited for, so the path is returned at once.
                MediaScannerConnection.scanFile(mContext, new String[]{path}, null, null);
                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                listener.onPictureSaved(path);
            }
        }.execute();
    }
}
