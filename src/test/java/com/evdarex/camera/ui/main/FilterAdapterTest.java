/*
 * Checks FilterAdapter inside a HorizontalListView. It covers the tiles' names and selection mark,
 * that a click marks the tapped tile and hands its filter to the listener, that initialising the
 * Earlybird filter uploads its lookup textures, and that a camera-direction broadcast restyles the
 * selected tile. GLUtils is shadowed so that texture uploads are recorded without a GPU.
 */
package com.evdarex.camera.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.camera.R;
import com.evdarex.camera.camera.CameraLoader;
import com.evdarex.camera.camera.GPUImageFilterTools;
import com.evdarex.camera.filter.IFEarlybirdFilter;
import com.evdarex.camera.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilterAdapterTest.ShadowGLUtils.class)
public class FilterAdapterTest {

    /** Notes the colour of each bitmap loaded as a texture, as there is no GPU to take it. */
    @Implements(GLUtils.class)
    public static class ShadowGLUtils {
        /**
         * Static, so it keeps collecting across tests in this class; only one test here reads it.
         */
        static List<String> sLoaded = new ArrayList<>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            // The hex ARGB of the top-left pixel tells the loaded bitmaps apart.
            sLoaded.add(Integer.toHexString(bitmap.getPixel(0, 0)));
        }
    }

    private Activity mActivity = Robolectric.setupActivity(Activity.class);
    /**
     * Built directly with a null AttributeSet through the view's two-argument constructor.
     */
    private HorizontalListView mRow = new HorizontalListView(mActivity, null);
    private List<GPUImageFilter> mChosen = new ArrayList<>();

    private View tile(int position) {
        // Child 0 of the scroll view is its LinearLayout row, and position indexes the tiles in
        // that row.
        return ((ViewGroup) mRow.getChildAt(0)).getChildAt(position);
    }

    private boolean marked(int position) {
        // A tile counts as chosen when its selection overlay is visible.
        return tile(position).findViewById(R.id.filter_thumb_selected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTilesAndHandsOnTheChosenFilter() {
        FilterAdapter adapter = new FilterAdapter(mActivity);
        adapter.setOnFilterChooseListener(new FilterAdapter.OnFilterChooseListener() {
            @Override
            public void onFilterChoose(GPUImageFilter filter, GPUImageFilterTools.FilterType type) {
                mChosen.add(filter);
            }
        });
        mRow.setAdapter(adapter);
        assertEquals("Normal", ((TextView) tile(0).findViewById(R.id.filter_thumb_name)).getText().toString());
        assertEquals("Earlybird", ((TextView) tile(1).findViewById(R.id.filter_thumb_name)).getText().toString());
        // Normal is marked before any click.
        assertTrue(marked(0) && !marked(1));

        tile(1).performClick();
        assertTrue(!marked(0) && marked(1));
        // The Earlybird click is the only choice made, so it is the first and only filter handed
        // on.
        assertTrue(mChosen.get(0) instanceof IFEarlybirdFilter);
        // Initialising loads the five lookup textures, in the shader's order.
        mChosen.get(0).ifNeedInit();
        // Listed in load order, which is the order the textures were added, and so the order of
        // the samplers from inputImageTexture2 onward.
        assertEquals(List.of("ffd99a4e", "ff8e6cb8", "ff3a3a3a", "fff5e6c8", "ff5b8f6a"), ShadowGLUtils.sLoaded);

        // Sent on the activity the adapter was built with, carrying direction 1 as an extra.
        mActivity.sendBroadcast(new Intent(CameraLoader.ACTION_CAMERA_DIRECTION_CHANGE).putExtra(CameraLoader.CAMERA_DIRECTION, 1));
        // The broadcast is only delivered when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        ColorDrawable background = (ColorDrawable) tile(1).findViewById(R.id.filter_thumb_selected_bg).getBackground();
        // The overlay colour of the selected tile is compared as an exact ARGB value.
        assertEquals(0x80f0a8ab, background.getColor());
        ImageView icon = tile(1).findViewById(R.id.filter_thumb_selected_icon);
        // The icon is compared by the resource id its drawable was created from.
        assertEquals(R.drawable.ic_main_camera_front, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
