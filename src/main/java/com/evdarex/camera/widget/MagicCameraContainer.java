/*
 * A camera preview container that takes every touch for itself and, on each fresh tap, shows a
 * focus icon at the touch point. The icon hides after one second. The tap point in container
 * pixels goes to an optional OnTouchAreaListener. The icon is found by id after inflation, so taps
 * do nothing when the container is built without that child. A pending hide message doubles as a
 * one-second lockout against repeat taps.
 */
package com.evdarex.camera.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evdarex.camera.R;

public class MagicCameraContainer extends RelativeLayout {

    private static final String TAG = "MagicCameraContainer";
    public static final int HANDLER_FOCUS_IMG_GONE = 1;
    private ImageView focusView;
    private OnTouchAreaListener mListener;

    /**
     * Every message hides the focus icon; only HANDLER_FOCUS_IMG_GONE is ever sent.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            focusView.setVisibility(View.GONE);
            return false;
        }
    });

    private Context mContext;

    public MagicCameraContainer(Context context) {
        this(context, null);
    }

    public MagicCameraContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicCameraContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i(TAG, "onFinishInflate");
        // Runs only after XML inflation, so focusView stays null when this container is created in
        // code.
        focusView = (ImageView) findViewById(R.id.iv_main_focus);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every gesture to this container's onTouchEvent, so child views
        // never receive touches.
        return true;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                Log.i(TAG, "ACTION_DOWN");
                // While a hide message is pending, within one second of the last accepted tap, new
                // taps are ignored and the listener is not called.
                if (focusView != null && !mHandler.hasMessages(HANDLER_FOCUS_IMG_GONE)) {
                    float x = ev.getX();
                    float y = ev.getY();

                    RelativeLayout.LayoutParams parmas = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
                    // Centres the icon on the touch point, using its width for both offsets. A tap
                    // at (500, 800) with a 100 px icon gives margins of 450 left and 750 top.
                    parmas.setMargins((int) (x - focusView.getWidth() / 2), (int) (y - focusView.getWidth() / 2), 0, 0);
                    focusView.setLayoutParams(parmas);
                    focusView.setVisibility(View.VISIBLE);
                    mHandler.removeMessages(HANDLER_FOCUS_IMG_GONE);
                    // Schedules the hide, which also opens the one-second window in which further
                    // taps are skipped.
                    mHandler.sendEmptyMessageDelayed(HANDLER_FOCUS_IMG_GONE, 1000);
                    if (mListener != null) {
                        mListener.touchArea(x, y);
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "ACTION_MOVE");
                break;

            case MotionEvent.ACTION_UP:
                Log.i(TAG, "ACTION_UP");
                break;

        }

        return super.onTouchEvent(ev);
    }


    public interface OnTouchAreaListener {
        public void touchArea(float x, float y);
    }

    public void setOnTouchAreaListener(OnTouchAreaListener listener) {
        this.mListener = listener;
    }
}
