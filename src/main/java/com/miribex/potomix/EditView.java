/*
 * Hosts an image view for rotating, mirroring and cropping a picture, wired to a toolbar whose
 * tool codes and confirm, cancel and reset buttons drive the edit. The shown bitmap is turned and
 * flipped on screen only, while rotation and mirror flags are tracked in fields; getResult replays
 * those on a private copy of the bitmap to build the output. Confirm snapshots the state so cancel
 * undoes only the changes made since. New bitmaps arrive through setSrcBitmap or a callback handed
 * to CutEditActivity, and each arrival schedules a resize of the image view 300 ms later.
 */
package com.miribex.potomix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miribex.potomix.activity.CutEditActivity;

import imagezoom.ImageViewTouch;
import imagezoom.ImageViewTouchBase;

import org.aurona.lib.screen.ScreenInfoUtil;

public class EditView extends FrameLayout {
    private Context context;
    private ImageViewTouch imageView;
    private EditResultListener listener;
    /**
     * Mutable copy that getResult draws from; it is never the bitmap shown in the image view.
     */
    private Bitmap workBitmap;
    /**
     * The bitmap given to setSrcBitmap, shown again by the toolbar's reset.
     */
    private Bitmap sourceBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private ViewGroup rootView;
    /**
     * On-screen extent of the displayed image, clamped to the view size; getResult uses its height
     * to width ratio for the crop.
     */
    float dragWidth;
    float dragHeight;
    /**
     * Running turn in degrees, kept between -360 and 360 by the modulo in setSizeRotation; it can
     * be negative because Java's % keeps the sign.
     */
    private float rotation = 0;
    /**
     * The rotation that cancelEdit returns to, captured on confirm like the mirror state.
     */
    private float targetRotation = 0;
    /**
     * Each flag flips on every matching setSizeReversal call; the saved copies hold the state at
     * the last confirm.
     */
    private boolean mirrorH = false;
    private boolean savedMirrorH = false;
    private boolean mirrorV = false;
    private boolean savedMirrorV = false;

    public EditView(Context context) {
        super(context);
        initView(context);

    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.edit_view_edit, this);
        imageView = (ImageViewTouch) this.findViewById(R.id.edit_main_view);
        imageView.setLockTouch(true);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        rootView = (ViewGroup) findViewById(R.id.edit_root);
        final SquareEditBarView toolBar = (SquareEditBarView) findViewById(R.id.edit_toolbar);
        // The callback is handed to a static method of CutEditActivity; when it delivers a bitmap,
        // that bitmap replaces the one being edited here.
        CutEditActivity.resultListener(new CutEditActivity.ResultListener() {
            @Override
            public void onImageReady(Bitmap bitmap) {
                // A bitmap that is the same instance as workBitmap is skipped, because recycling
                // the old one would also destroy the incoming bitmap. As in setSrcBitmap, edits
                // use a copy, so cancelEdit's recycle never reaches the shown bitmap.
                if (bitmap != null && !bitmap.isRecycled() && bitmap != workBitmap) {
                    if (workBitmap != null && !workBitmap.isRecycled())
                        workBitmap.recycle();
                    workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bitmapHeight = bitmap.getHeight();
                    bitmapWidth = bitmap.getWidth();
                    imageView.setImageBitmap(bitmap);
                    // new Handler() binds to the calling thread's Looper, so this needs to run on
                    // a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resizeImageView();
                        }
                    }, 300);
                }
            }
        });

        imageView.setOnDisplayBoundsListener(new ImageViewTouch.OnDisplayBoundsListener() {
            @Override
            public void onDisplayBounds(float x1, float y1,float x2,float y2) {
                // Height leaves out 64 dp, the same amount resizeImageView reserves, so the drag
                // extent never exceeds the area the image can take.
                int width = EditView.this.getWidth();
                int height = EditView.this.getHeight() - ScreenInfoUtil.dip2px(EditView.this.context, 64.0F);
                dragWidth = Math.abs(x2 - x1);
                dragHeight = Math.abs(y2 - y1);
                Log.e("tag", dragWidth +"  "+dragHeight+"  "+width+"  "+height);
                if (dragWidth > width) {
                    dragWidth = width;
                }
                if (dragHeight > height) {
                    dragHeight = height;
                }
            }
        });

        // Type 1 makes the toolbar show the fill icon on its fill-scale button, type 2 the scale
        // icon.
        if (imageView.getDisplayType() == ImageViewTouchBase.DisplayType.FIT_TO_SCREEN) {
            if (toolBar != null) {
                toolBar.setFillScaleType(1);
            }
        } else {
            if (toolBar != null) {
                toolBar.setFillScaleType(2);
            }
        }
        toolBar.setOnSizeEditBarViewListener(new SquareEditBarView.EditBarListener() {
            @Override
            public void onCancel() {
                cancelEdit();
            }

            @Override
            public void onToolClicked(int toolCode) {
                // Codes come from SquareEditToolsView; any other code, such as 9 for the
                // fill-scale button, only triggers the resize below.
                switch (toolCode) {
                    case 3:
                        //向右旋转90°
                        setSizeRotation(90);
                        break;
                    case 4:
                        //向左旋转90°
                        setSizeRotation(-90);
                        break;
                    case 5:
                        //水平翻转
                        setSizeReversal(180);
                        break;
                    case 6:
                        //垂直翻转
                        setSizeReversal(0);
                        break;
                    case 8:
                        //裁剪图片
                        if (listener != null) {
                            listener.onCrop(workBitmap);
                        }
                        break;
                    default:
                        break;
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resizeImageView();
                    }
                }, 300);

            }

            @Override
            public void onSure() {
                // Record the turn and mirror state before building the result, so a later cancel
                // returns to this confirmed state.
                targetRotation = rotation;
                savedMirrorH = mirrorH;
                savedMirrorV = mirrorV;
                Bitmap result = getResult();
                if (listener != null) {
                    listener.onConfirm(result);
                }
            }

            @Override
            public void onReset() {
                // Only the displayed bitmap is swapped; rotation, mirror flags and workBitmap keep
                // their current values.
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    imageView.setImageBitmap(sourceBitmap);
                }
            }
        });
    }

    /**
     * Sizes the image view to screen width and a height matching the bitmap's aspect. Example on a
     * 1080 px wide screen: a 3000 by 4000 bitmap gives scale 1.333 and height 1440, capped at
     * screen height minus 64 dp; a 4000 by 3000 bitmap gives height 810; a square one gives 1080.
     */
    private void resizeImageView() {
        int phoneWidth = ScreenInfoUtil.screenWidth(context);
        float scale = getFullScale();
        int phoneHeight = ScreenInfoUtil.screenHeight(context) - ScreenInfoUtil.dip2px(context, 64);
        if (bitmapHeight > bitmapWidth) {
            int imageViewHeight = (int) (scale * phoneWidth);
            if (imageViewHeight > phoneHeight) {
                imageViewHeight = phoneHeight;
            }
            findViewById(R.id.edit_main_view).getLayoutParams().width = phoneWidth;
            findViewById(R.id.edit_main_view).getLayoutParams().height = imageViewHeight;
            findViewById(R.id.edit_main_view).requestLayout();
        } else if (bitmapWidth > bitmapHeight) {
            findViewById(R.id.edit_main_view).getLayoutParams().width = phoneWidth;
            findViewById(R.id.edit_main_view).getLayoutParams().height = (int) (phoneWidth / scale);
            findViewById(R.id.edit_main_view).requestLayout();
        } else if (bitmapWidth == bitmapHeight) {
            findViewById(R.id.edit_main_view).getLayoutParams().width = phoneWidth;
            findViewById(R.id.edit_main_view).getLayoutParams().height = phoneWidth;
            findViewById(R.id.edit_main_view).requestLayout();
        }
    }

    /**
     * Returns long side over short side, so the result is at least 1; it stays 1 when no usable
     * bitmap is shown.
     */
    private float getFullScale() {
        float s = 1;
        if (imageView != null && imageView.getImageBitmap() != null && !imageView.getImageBitmap().isRecycled()) {
            int width = imageView.getImageBitmap().getWidth();
            int height = imageView.getImageBitmap().getHeight();
            if (width > height) {
                s = (float) width / height;
            } else {
                s = (float) height / width;
            }

        }
        return s;
    }

    /**
     * Rotating by targetRotation - rotation undoes the turn made since the last confirm. Mirrors
     * are toggled only where they differ from the last confirmed state.
     */
    public void cancelEdit() {
        // setSizeRotation adds this delta, so rotation lands back on targetRotation; with no turn
        // since confirm the delta is 0.
        float rotationZ = targetRotation - rotation;
        setSizeRotation(rotationZ);
        if (savedMirrorH != mirrorH) {
            setSizeReversal(180);
        }

        if (savedMirrorV != mirrorV) {
            setSizeReversal(0);
        }

        // After this, getResult returns null until setSrcBitmap or the CutEditActivity callback
        // supplies a new bitmap.
        if (workBitmap != null && !workBitmap.isRecycled()) {
            workBitmap.recycle();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Redraws workBitmap through the view's scale, mirror and rotation into a bitmap of the
     * original size, then crops it to the drag aspect. After a quarter turn the output's sides are
     * swapped and it holds the whole turned picture, uncropped. Returns null when workBitmap is
     * missing or recycled, or no drag extent was recorded.
     */
    public Bitmap getResult() {
        Bitmap result = null;
        if (workBitmap != null && !workBitmap.isRecycled() && imageView != null) {
            if (dragWidth<=0 || dragHeight<=0) {
                return null;
            }
            // A quarter turn swaps the output's sides, so the whole turned picture fits.
            boolean quarterTurn = rotation % 180 != 0;
            Bitmap bitmap = Bitmap.createBitmap(quarterTurn ? bitmapHeight : bitmapWidth, quarterTurn ? bitmapWidth : bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix1 = new Matrix();
            Matrix matrix2 = imageView.getDisplayMatrix(new Matrix());
            float[] matrixDatas = new float[9];
            matrix2.getValues(matrixDatas);
            // Starting from the view's display matrix keeps its scale and turn; indexes 2 and 5 of
            // the value array are the x and y translation, removed so drawing starts at the
            // output's origin.
            matrix1.set(matrix2);
            matrix1.postTranslate(-matrixDatas[2], -matrixDatas[5]);

            float w1, h1, w2, h2;
            // w1 and h1 rebuild the image view size the same way resizeImageView sets it, and
            // scale maps those view pixels back to bitmap pixels: a 1080 wide view and a 4000 by
            // 3000 bitmap give 4000/1080, about 3.7.
            w1 = getWidth();
            if (bitmapWidth > bitmapHeight) {
                h1 = w1 / getFullScale();
            } else {
                int imageViewHeight = (int) (w1 * getFullScale());
                int phoneHeight = ScreenInfoUtil.screenHeight(context) - ScreenInfoUtil.dip2px(context, 64.0F);
                if (imageViewHeight > phoneHeight) {
                    imageViewHeight = phoneHeight;
                }
                h1 = imageViewHeight;
            }

            w2 = bitmapWidth;
            h2 = bitmapHeight;

            float scale;
            if (bitmapWidth >= bitmapHeight) {
                scale = w2 / w1;
            } else {
                scale = h2 / h1;
            }
            matrix1.postScale(scale, scale);
            // Mirrors and the turn pivot on the bitmap center in output pixels, after the scale
            // above.
            if (mirrorH) {
                matrix1.postScale(-1, 1, bitmapWidth / 2, bitmapHeight / 2);
            }

            if (mirrorV) {
                matrix1.postScale(1, -1, bitmapWidth / 2, bitmapHeight / 2);
            }

            matrix1.postRotate(rotation, bitmapWidth / 2, bitmapHeight / 2);
            if (quarterTurn) {
                // The turned picture fills the output, so it is already the turned shape.
                RectF turned = new RectF(0, 0, bitmapWidth, bitmapHeight);
                matrix1.mapRect(turned);
                Matrix fill = new Matrix();
                fill.setRectToRect(turned, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Matrix.ScaleToFit.FILL);
                matrix1.postConcat(fill);
            }
            canvas.drawBitmap(workBitmap, matrix1, null);
            // The crop keeps the picture's full short side and trims the long side to the drag
            // ratio, centered.
            final float ratio = dragHeight / dragWidth;
            if (quarterTurn) {
                result = bitmap;
            } else if (bitmapHeight >= bitmapWidth) {
                // Example: a 3000 by 4000 bitmap with a 1080 by 1080 drag gives ratio 1, a 3000 by
                // 3000 crop and translateY 500, cutting 500 px from top and bottom. translateY is
                // clamped at 0 when the crop is taller than the picture.
                Bitmap crop = Bitmap.createBitmap(bitmap.getWidth(), (int)(bitmap.getWidth() * ratio), Bitmap.Config.ARGB_8888);
                Canvas cropCanvas = new Canvas(crop);
                int resultH = bitmap.getHeight();
                int cropH = crop.getHeight();
                float translateX = 0;
                float translateY = (resultH - cropH) /2;
                translateY = translateY < 0 ? 0 : translateY;
                cropCanvas.translate(-translateX, -translateY);
                cropCanvas.drawBitmap(bitmap, 0, 0, null);
                result = crop;
            } else {
                // Example: a 4000 by 3000 bitmap with a 1080 by 810 drag gives ratio 0.75 and a
                // 4000 wide crop, so translateX is 0 and the whole width is kept.
                Bitmap crop = Bitmap.createBitmap((int)(bitmap.getHeight() / ratio), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cropCanvas = new Canvas(crop);
                int resultW = bitmap.getWidth();
                int cropW = crop.getWidth();
                float translateY = 0;
                float translateX = (resultW - cropW) /2;
                translateX = translateX < 0 ? 0 : translateX;
                cropCanvas.translate(-translateX, -translateY);
                cropCanvas.drawBitmap(bitmap, 0, 0, null);
                result = crop;
            }
        }
        return result;
    }

    public float getSizeRotation() {
        return rotation;
    }

    /**
     * Only 180 and 0 do anything: 180 toggles the horizontal mirror and 0 the vertical one, on
     * both the view and the flag that getResult and cancelEdit read; other values are ignored.
     */
    public void setSizeReversal(final float rotationX) {
        //水平翻转
        if (rotationX == 180) {
            mirrorH = !mirrorH;
            imageView.scaleView(-1, 1);
        }

        //垂直翻转
        if (rotationX == 0) {
            mirrorV = !mirrorV;
            imageView.scaleView(1, -1);
        }
    }

    /**
     * rotation accumulates modulo 360: 270 plus 90 gives 0, while 0 minus 90 gives -90.
     */
    public void setSizeRotation(float rotationZ) {
        imageView.rotateView(rotationZ);
        rotation = (rotation + rotationZ) % 360;
    }

    /**
     * Null or recycled bitmaps are ignored. The original is kept for reset and a copy becomes
     * workBitmap, so cancelEdit's recycle never reaches the caller's bitmap.
     */
    public void setSrcBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        sourceBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resizeImageView();
            }
        }, 300);
    }

    public void setEditResultListener(EditResultListener listener) {
        this.listener = listener;

    }

    /**
     * onConfirm may receive null when getResult has no bitmap or drag extent; onCrop receives
     * workBitmap itself, not a copy.
     */
    public interface EditResultListener {

        public void onConfirm(Bitmap loadSquareBitmap);

        public void onCancel();

        public void onCrop(Bitmap workBitmap);

    }

}
