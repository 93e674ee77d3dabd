/*
 * Draws a green circle over each face the camera reports. setFaces stores the array and
 * invalidates the view; clearFaces nulls it. onDraw maps each face rectangle from camera
 * coordinates into view pixels with one matrix, then draws a circle whose diameter is the mapped
 * width.
 */
package com.evdarex.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FaceView extends ImageView {

    private static final String TAG = "FaceView";

    private Matrix mMatrix = new Matrix();
    private RectF mRect = new RectF();
    private Camera.Face[] mFaces;

    private Context mContext;
    private Paint mPaint;

    private Paint mLinePaint;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setFaces(Camera.Face[] faces) {
        this.mFaces = faces;
        invalidate();
    }

    public void clearFaces() {
        this.mFaces = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With no faces, nothing is drawn, not even the ImageView content, because super.onDraw is
        // reached only after the circles.
        if (mFaces == null || mFaces.length < 1) {
            return;
        }
        // Map camera face coordinates (-1000..1000) to view coordinates
        mMatrix.setScale(1.0f, 1.0f);
        // Rotation comes before scaling, so camera x ends up vertical. The camera point (1000, 0)
        // rotates to (0, 1000), scales to (0, h/2), then shifts to (w/2, h). Camera (0, 0) lands
        // at the view centre.
        mMatrix.postRotate(90.0f);
        mMatrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);

        canvas.save();

        mMatrix.postRotate(0);

        canvas.rotate(0);
        for (int i = 0; i < mFaces.length; i++) {
            mRect.set(mFaces[i].rect);
            mMatrix.mapRect(mRect);
            float left = mRect.left;
            float right = mRect.right;
            float top = mRect.top;
            float bottom = mRect.bottom;
            // The centre is the midpoint of the mapped rectangle and the radius is half its
            // rounded width, so a rectangle mapped to 200 px wide draws a circle of radius 100.
            canvas.drawCircle((left + right) / 2, (top + bottom) / 2, Math.round(right - left) / 2, mPaint);
        }

        canvas.restore();
        super.onDraw(canvas);

    }

    private void initPaint() {
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = Color.rgb(98, 212, 68);
        mLinePaint.setColor(color);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(5f);
        mLinePaint.setAlpha(180);
    }
}
