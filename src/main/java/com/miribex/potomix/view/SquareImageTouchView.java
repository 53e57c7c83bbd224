/*
 * Extends the zooming image view with code-driven turns and mirrors, a two-finger twist, and
 * capture of the shown picture. rotate and flip post onto turnMatrix and then call fit. The twist
 * posts onto userMatrix about the view centre and calls updateMatrix, then hands the event to the
 * parent for pan and zoom.
 */
package com.miribex.potomix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import imagezoom.ImageViewTouch;

/**
 * The editor's picture: fitted to the view, moved and zoomed by touch, turned by a two-finger
 * twist unless rotation is disabled, turned or mirrored by code, and captured as shown.
 */
public class SquareImageTouchView extends ImageViewTouch {

    public interface OnBitmapCapturedListener {
        void onBitmapCaptured(Bitmap bitmap);
    }

    private boolean rotationEnable = true;
    /**
     * The angle, in degrees, of the line from finger 0 to finger 1 at the last two-finger event.
     */
    private float lastAngle;

    public SquareImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationEnable(boolean rotationEnable) {
        this.rotationEnable = rotationEnable;
    }

    /** Turns the picture about its centre; it is fitted to the view, turned, at every size. */
    public void rotate(float degrees) {
        turnMatrix.postRotate(degrees);
        fit();
    }

    /** Mirrors the picture: 180 left to right, 0 top to bottom. */
    public void flip(int type) {
        // Any other type changes nothing but still calls fit.
        if (type == 180) {
            turnMatrix.postScale(-1, 1);
        } else if (type == 0) {
            turnMatrix.postScale(1, -1);
        }
        fit();
    }

    /** Fills rect with the left, top, right and bottom of the shown picture. */
    public void getDisplayRect(float[] rect) {
        RectF shown = new RectF();
        // Without a bitmap, the rectangle stays all zeros.
        if (getImageBitmap() != null) {
            shown.set(0, 0, getImageBitmap().getWidth(), getImageBitmap().getHeight());
            getDisplayMatrix().mapRect(shown);
        }
        rect[0] = shown.left;
        rect[1] = shown.top;
        rect[2] = shown.right;
        rect[3] = shown.bottom;
    }

    /** Draws what is shown, from the picture's top-left corner within the view, into a width x height bitmap. */
    public void captureBitmap(int width, int height, OnBitmapCapturedListener listener) {
        float[] rect = new float[4];
        getDisplayRect(rect);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A negative left or top means the picture overflows the view, so the capture starts at
        // the view edge; a picture shown at (40, -10) gives translate(-40, 0).
        canvas.translate(-Math.max(0, rect[0]), -Math.max(0, rect[1]));
        draw(canvas);
        listener.onBitmapCaptured(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rotationEnable && event.getPointerCount() == 2) {
            // atan2 gives -180 to 180 degrees.
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Only the change since the last event is applied. A jump from 179 to -179 gives
                // -358, which is the same turn as +2.
                userMatrix.postRotate(angle - lastAngle, getWidth() / 2f, getHeight() / 2f);
                updateMatrix();
            }
            // Also set on the second finger's down event, so the first move measures from where
            // the fingers landed.
            lastAngle = angle;
        }
        // The parent still gets every event, so pan and pinch zoom work alongside the twist.
        return super.onTouchEvent(event);
    }
}
