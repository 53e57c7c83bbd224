package imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the zoomable image view library's base view: the picture, turned and mirrored
 * about its centre (turn matrix), is fitted by its display type (base matrix), then moved and
 * zoomed by the user (user matrix).
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        NONE, FIT_TO_SCREEN, FIT_IF_BIGGER
    }

    protected final Matrix turnMatrix = new Matrix();
    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix userMatrix = new Matrix();
    private DisplayType displayType = DisplayType.FIT_TO_SCREEN;
    private Bitmap bitmap;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public DisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        fit();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        userMatrix.reset();
        turnMatrix.reset();
        fit();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fit();
    }

    protected void fit() {
        baseMatrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0 && displayType != DisplayType.NONE) {
            RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            turnMatrix.mapRect(turned);
            float scale = Math.min(getWidth() / turned.width(), getHeight() / turned.height());
            if (displayType == DisplayType.FIT_IF_BIGGER) {
                scale = Math.min(scale, 1f);
            }
            baseMatrix.set(turnMatrix);
            baseMatrix.postTranslate(-turned.left, -turned.top);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - turned.width() * scale) / 2, (getHeight() - turned.height() * scale) / 2);
        }
        updateMatrix();
    }

    /** Shows the picture through the base matrix followed by the user matrix. */
    protected void updateMatrix() {
        setImageMatrix(getDisplayMatrix());
        onDisplayChanged();
    }

    protected Matrix getDisplayMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(userMatrix);
        return matrix;
    }

    /** Called whenever the displayed picture moves. */
    protected void onDisplayChanged() {
    }
}
