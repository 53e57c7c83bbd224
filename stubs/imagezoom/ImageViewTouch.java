package imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Stand-in for the zoomable image view library's view: one finger moves the picture, two zoom
 * it, unless touch is locked. rotateView and scaleView turn and mirror the whole view; the
 * listener set with setOnDisplayBoundsListener hears the displayed picture's corners whenever
 * they change.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    /** Hears the displayed picture's left, top, right and bottom. */
    public interface OnDisplayBoundsListener {
        void onDisplayBounds(float x1, float y1, float x2, float y2);
    }

    private boolean lockTouch = false;
    private OnDisplayBoundsListener boundsListener;
    private float lastX;
    private float lastY;
    private final ScaleGestureDetector scaleDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                userMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
    }

    public void setLockTouch(boolean lockTouch) {
        this.lockTouch = lockTouch;
    }

    public void setOnDisplayBoundsListener(OnDisplayBoundsListener boundsListener) {
        this.boundsListener = boundsListener;
        onDisplayChanged();
    }

    /** Sets the matrix the picture is displayed through into m and returns it. */
    public Matrix getDisplayMatrix(Matrix m) {
        m.set(getDisplayMatrix());
        return m;
    }

    /** Turns the view by degrees. */
    public void rotateView(float degrees) {
        setRotation(getRotation() + degrees);
        onDisplayChanged();
    }

    /** Scales the view; -1 mirrors it. */
    public void scaleView(float sx, float sy) {
        setScaleX(getScaleX() * sx);
        setScaleY(getScaleY() * sy);
        onDisplayChanged();
    }

    @Override
    protected void onDisplayChanged() {
        if (boundsListener != null && getImageBitmap() != null) {
            RectF rect = new RectF(0, 0, getImageBitmap().getWidth(), getImageBitmap().getHeight());
            getDisplayMatrix().mapRect(rect);
            getMatrix().mapRect(rect);
            boundsListener.onDisplayBounds(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * Handles only drag and pinch zoom, with no scale limits; the library's view also zooms on
     * double tap, flings, and keeps zoom between a minimum and a maximum scale.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockTouch) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            userMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            updateMatrix();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
