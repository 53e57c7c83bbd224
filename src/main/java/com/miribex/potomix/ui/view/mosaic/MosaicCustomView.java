/*
 * Displays a source image scaled to fit the view, with an image-sized overlay bitmap on top, and
 * lets touch strokes paint a pattern into that overlay or clear it again. Touch events arrive
 * through dispatchTouchEvent and are mapped into image pixels using the rectangle computed in
 * onLayout. Each one is recorded in a MosaicStroke and drawn at once onto the overlay through a
 * canvas that rebuildMosaicLayer binds to it. Undo and redo move strokes between two lists and
 * then replay every remaining stroke from an empty overlay. setSrcPath has to run before any
 * touch, since it sets the image size, builds the first pattern and creates the overlay and its
 * canvas; getEditResult flattens image and overlay into one bitmap.
 */
package com.miribex.potomix.ui.view.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.aurona.lib.screen.ScreenInfoUtil;

public class MosaicCustomView extends ViewGroup {
    /**
     * Mutable ARGB_8888 copy made by setSrcPath. Its size fixes imageWidth and imageHeight, and
     * with them the size of the overlay, the scratch bitmaps and every full-size pattern.
     */
    private Bitmap sourceBitmap;    // 原图
    /**
     * Transparent overlay the same size as the image. Strokes paint into it, onDraw and
     * getEditResult draw it over the source, and rebuildMosaicLayer recycles and recreates it.
     */
    private Bitmap mosaicLayer;     // 马赛克图层
    /**
     * What a stroke reveals: an image-sized bitmap for NORMAL, BLUR and BITMAP, or a single
     * asset-sized tinted stamp for CUSTOM.
     */
    private Bitmap patternBitmap;   // 马赛克、模糊和自定义的样式
    private int imageHeight;        // 原图高度
    private int imageWidth;         // 原图宽度

    /**
     * Defaults to ScreenInfoUtil.dip2px of 20. It is copied into each stroke at the press, so
     * changing it affects only later strokes.
     */
    private int pathWidth;          // 画笔宽度
    /**
     * Side of one grid cell in image pixels, read only when getGridMosaic builds the NORMAL
     * pattern.
     */
    private int gridWidth;
    /**
     * Press position in image pixels; move angles are measured from here, not from the previous
     * sample.
     */
    private int touchStartX = 0;
    private int touchStartY = 0;

    /**
     * Replayed in list order by rebuildMosaicLayer, so a later stroke paints over or clears what
     * earlier ones left. A stroke joins this list at its press.
     */
    private List<MosaicStroke> strokes;      // 用来记录绘制的所有信息，方便 undo操作
    /**
     * Emptied, with its bitmaps recycled, when a new stroke is lifted.
     */
    private List<MosaicStroke> undoneStrokes;  // 用来记录回退栈的信息，用于 redo操作

    /**
     * Null until rebuildMosaicLayer runs; while it is null, drawCurrentPath draws nothing.
     */
    private Canvas maskCanvas;              // 马赛克图层的画布

    private Path currentPath;               // 当前绘制路径
    /**
     * Added to strokes at its press, so samples appended to its lists show up in the recorded
     * stroke.
     */
    private MosaicStroke currentStroke;
    private Mode mode;                      // 绘制模式 （模糊、马赛克等）
    /**
     * Asset path opened by both setCustomMasoicBitmap overloads, so it must be set before BITMAP
     * or CUSTOM is chosen.
     */
    private String resId;                   // 自定义渲染图片在 assets中的路径
    private String outPath;
    /**
     * Fit-centre area of the image in view pixels, computed by onLayout; it stays empty until the
     * first layout.
     */
    private Rect displayRect;               // 在 view上显示的尺寸大小的矩形

    private OnBackStatusListener backStatusListener;

    /**
     * These three lists are the same objects handed to currentStroke at the press. Entry i of each
     * describes touch sample i, and the press is sample 0.
     */
    private List<Bitmap> strokeBitmaps;
    private List<Float> strokeAngles;
    private List<Rect> strokeRects;

    /**
     * NORMAL reveals a colour grid, BLUR a blurred copy, BITMAP a tiled asset, and CUSTOM stamps
     * of an asset tinted with the colour under the finger. ERASE clears the overlay back to the
     * source.
     */
    public enum Mode {
        NORMAL, BLUR, CUSTOM, BITMAP,ERASE;
    }

    /**
     * Called after undo, after redo and at the end of a stroke, reflecting whether the stroke list
     * (undo) and the undone list (redo) are empty.
     */
    public interface OnBackStatusListener {
        void onUndoAvailable();

        void onUndoUnavailable();

        void onRedoAvailable();

        void onRedoUnavailable();
    }

    public MosaicCustomView(Context context) {
        this(context, null);
    }

    public MosaicCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MosaicCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns min when value is below it and max when value is above it, so min wins if min is
     * greater than max.
     */
    private int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }

        if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Paints the stroke in progress onto the overlay the same way rebuildMosaicLayer paints one
     * stored stroke, so a move need not replay the whole history. It does nothing until maskCanvas
     * exists.
     */
    private void drawCurrentPath(int x, int y) {
        if (maskCanvas != null) {
            long startTime = System.currentTimeMillis();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setPathEffect(new CornerPathEffect(20));

            paint.setStrokeWidth(pathWidth);
            paint.setColor(Color.TRANSPARENT);

            if (currentStroke != null) {
                paint.setStrokeWidth(currentStroke.getWidth());
                Mode mode = currentStroke.getMode();
                if(mode == Mode.ERASE){
                    paint.setColor(Color.TRANSPARENT);
                    // CLEAR zeroes overlay pixels under the path, letting the source image show
                    // through again.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                }

                if (mode != Mode.ERASE) {
                    // A missing or recycled pattern skips the drawing, but the stroke stays
                    // recorded.
                    if (patternBitmap != null && !patternBitmap.isRecycled()) {
                        if (mode == Mode.CUSTOM) {
                            maskCanvas.drawPath(currentStroke.getPath(), paint);
                            Matrix matrix = new Matrix();

                            // The last angle and rectangle are the ones added by the touch sample
                            // that triggered this call, so each call adds one new stamp.
                            matrix.postRotate(strokeAngles.get(strokeAngles.size() - 1));
                            // Bitmap.createBitmap with a rotate matrix returns a bitmap sized to
                            // the rotated bounds, and drawing it into the stamp rectangle scales
                            // it back. A 60x40 stamp turned 90 degrees becomes 40x60 and is
                            // squeezed into a box of about 60x40.
                            Bitmap newBitmap = Bitmap.createBitmap(patternBitmap, 0, 0, patternBitmap.getWidth(),
                                    patternBitmap.getHeight(), matrix, true);
                            maskCanvas.drawBitmap(newBitmap, null, strokeRects.get(strokeRects.size() - 1), null);
                            newBitmap.recycle();
                        } else {
                            // The whole path is drawn in opaque green on a scratch bitmap. The
                            // pattern is then drawn with SRC_IN, so it survives only where the
                            // green stroke is, and that cutout goes over the overlay. Every call
                            // redraws the full path, so pixels already covered get the same
                            // pattern pixels again.
                            Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
                            Canvas newCanvas = new Canvas(newBitmap);
                            paint.setColor(Color.GREEN);
                            newCanvas.drawPath(currentStroke.getPath(), paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            newCanvas.drawBitmap(patternBitmap, 0f, 0f, paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                            maskCanvas.drawBitmap(newBitmap, 0f, 0f, paint);
                            newBitmap.recycle();
                        }
                    }
                } else {
                    maskCanvas.drawPath(currentStroke.getPath(), paint);
                }
            }
            maskCanvas.save();
            Log.i("MosaicCustomView", "draw path time: " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    /**
     * Blurs each row with a sliding box of 2*radius+1 pixels and writes the row as a column of
     * out, at index x*height+y, so out holds the transposed result. Calling it again on out with
     * width and height swapped blurs the other axis and restores the original layout.
     */
    private void boxBlur(int[] in, int[] out, int width, int height, int radius) {
        int widthMinus1 = width - 1;
        int tableSize = 2 * radius + 1;
        // Lookup table of a channel sum divided by the box size, covering every sum up to 255
        // times the box size. With radius 50 the box is 101 pixels wide and the table has 25856
        // entries.
        int divide[] = new int[256 * tableSize];
        for (int i = 0; i < 256 * tableSize; i++) {
            divide[i] = i / tableSize;
        }

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;

            // Builds the window for x=0. Indices outside the row clamp to its end pixels, so edge
            // pixels are counted repeatedly instead of reading past the row; with radius 50 the
            // first pixel is counted 51 times.
            for (int i = -radius; i <= radius; i++) {
                int rgb = in[inIndex + clamp(i, 0, width - 1)];
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }

            for (int x = 0; x < width; x++) {
                // Channels are averaged independently, alpha included, and packed back in ARGB
                // order.
                out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];

                // Slides the window one pixel right: the pixel entering at x+radius+1 is added and
                // the one leaving at x-radius is dropped. Both are clamped to the row, matching
                // the clamped start.
                int i1 = x + radius + 1;
                if (i1 > widthMinus1) {
                    i1 = widthMinus1;
                }
                int i2 = x - radius;
                if (i2 < 0) {
                    i2 = 0;
                }
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];

                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                // Masking before subtracting keeps each difference a signed multiple of the
                // channel's place value, so the arithmetic shift yields the signed change. Alpha
                // is shifted first because its top bit is the sign bit of the int.
                tr += (((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16);
                tg += (((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8);
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    /**
     * Takes a touch in view pixels and drops it if no image is loaded. Otherwise it maps the touch
     * into image pixels, records it into the current stroke according to the action, and redraws
     * the overlay while a stroke is active.
     */
    private void handleTouch(int action, int x, int y) {
        if(imageWidth <= 0 || imageHeight <= 0){
            return;
        }

        // Touches outside the displayed image are ignored, but for a lift, which still ends the
        // stroke. Nothing is recorded and nothing is redrawn; a press outside starts no stroke,
        // so its moves extend none.
        if (action != MotionEvent.ACTION_UP && (x < displayRect.left || x > displayRect.right || y < displayRect.top || y > displayRect.bottom)) {
            if (action == MotionEvent.ACTION_DOWN) {
                currentPath = null;
            }
            return;
        }

        // displayRect keeps the image aspect ratio, so one scale serves both axes. Example: a
        // 2000-pixel-wide image shown 1000 wide from left 40 gives scale 0.5, and a touch at view
        // x 540 becomes image x 1000.
        float scale = (float) (displayRect.right - displayRect.left) / imageWidth;
        x = (int) ((x - displayRect.left) / scale);
        y = (int) ((y - displayRect.top) / scale);

        // For CUSTOM the stamp is re-tinted from the source pixel under each event before the
        // event is recorded, so every stamp carries the colour where it lands.
        if (mode == Mode.CUSTOM) {
            setCustomMasoicBitmap(x, y);
        }

        // A press starts a fresh path and fresh sample lists, and the stroke is appended to
        // strokes right away. Undo can therefore remove it and a rebuild replays it, while the
        // redo list is cleared only at the lift.
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartX = x;
            touchStartY = y;
            currentPath = new Path();
            currentPath.moveTo(x, y);

            strokeBitmaps = new ArrayList<Bitmap>();
            strokeAngles = new ArrayList<Float>();
            // Angle 0 for the press keeps the angle list index-aligned with the bitmap and
            // rectangle lists.
            strokeAngles.add(0.0f);

            strokeRects = new ArrayList<Rect>();

            currentStroke = new MosaicStroke();
            currentStroke.setPath(currentPath);
            currentStroke.setWidth(pathWidth);
            currentStroke.setMode(mode);

            currentStroke.setAngles(strokeAngles);
            Bitmap bitmap;
            // ERASE stores a null entry, so the list stays aligned but holds no bitmap. Other
            // modes store the pattern current at this moment, and replay uses that pattern.
            if(mode == Mode.ERASE){
                bitmap = null;
            } else {
                bitmap = patternBitmap;
            }
            strokeBitmaps.add(bitmap);

            currentStroke.setBitmaps(strokeBitmaps);

            // patternBitmap has to exist here even in ERASE mode; setSrcPath supplies one by
            // selecting NORMAL.
            int bitWidth = patternBitmap.getWidth();
            int bitHeight = patternBitmap.getHeight();

            // Stamp rectangle the size of the pattern, centred on the touch and then nudged
            // sideways. Example: a 60x40 pattern at (100,100) gives (70,80,130,120), shifted left
            // or right by 2 (60/30) or 1 (60/50) pixels.
            int left = x - bitWidth / 2;
            int top = y - bitHeight / 2;
            int right = x + bitWidth / 2;
            int bottom = y + bitHeight / 2;

            for (int i = 0; i < 1; i++) {
                // Math.random is in [0,1), so pos is 0 to 3 and exactly one of the four cases
                // applies.
                int pos = (int) Math.floor(Math.random() * 4);
                switch (pos) {
                    case 0:
                        left = left - bitWidth / 30;
                        right = right - bitWidth / 30;
                        break;
                    case 1:
                        left = left + bitWidth / 30;
                        right = right + bitWidth / 30;
                        break;
                    case 2:
                        left = left - bitWidth / 50;
                        right = right - bitWidth / 50;
                        break;
                    case 3:
                        left = left + bitWidth / 50;
                        right = right + bitWidth / 50;
                        break;
                    default:
                        break;
                }
            }

            Rect rect = new Rect(left, top, right, bottom);

            strokeRects.add(rect);
            currentStroke.setRects(strokeRects);

            strokes.add(currentStroke);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moves only extend a stroke whose press landed on the image.
            if (currentPath != null) {
                currentPath.lineTo(x, y);

                // One entry per sample, matching the angle and rectangle added below.
                currentStroke.getBitmaps().add(mode == Mode.ERASE ? null : patternBitmap);

                float angle = 0;
                // The result rotates the stamp so its downward side points from the press toward
                // the finger. Straight down gives 0, right -90, left 90 and up 180; down-right
                // with equal dx and dy gives 45-90 = -45. With the finger back on the press point
                // the angle stays 0.
                int dx = x - touchStartX;
                int dy = y - touchStartY;
                if (dx > 0 && dy > 0) {
                    angle = (float) (Math.atan2(dy, dx) / Math.PI * 180f) - 90;
                } else if (dx > 0 && dy < 0) {
                    angle = -((float) (Math.atan2(Math.abs(dy), dx) / Math.PI * 180f) + 90);
                } else if (dx < 0 && dy > 0) {
                    angle = 90 - (float) (Math.atan2(dy, Math.abs(dx)) / Math.PI * 180f);
                } else if (dx < 0 && dy < 0) {
                    angle = (float) (Math.atan2(Math.abs(dy), Math.abs(dx)) / Math.PI * 180f) + 90;
                } else if (dx == 0 && dy > 0) {
                    angle = 0;
                } else if (dx == 0 && dy < 0) {
                    angle = 180;
                } else if (dx > 0 && dy == 0) {
                    angle = -90;
                } else if (dx < 0 && dy == 0) {
                    angle = 90;
                }

                Log.i("MosaicCustomView", "move angle is : " + angle);
                currentStroke.getAngles().add(angle);

                int bitWidth = patternBitmap.getWidth();
                int bitHeight = patternBitmap.getHeight();

                // Same centred rectangle as at the press, but the sideways shift is half or a
                // quarter of the pattern width, so moving stamps scatter more: a 60-wide pattern
                // shifts by 30 or 15 pixels.
                int left = x - bitWidth / 2;
                int top = y - bitHeight / 2;
                int right = x + bitWidth / 2;
                int bottom = y + bitHeight / 2;

                for (int i = 0; i < 1; i++) {
                    int pos = (int) Math.floor(Math.random() * 4);
                    switch (pos) {
                        case 0:
                            left = left - bitWidth / 2;
                            right = right - bitWidth / 2;
                            break;
                        case 1:
                            left = left + bitWidth / 2;
                            right = right + bitWidth / 2;
                            break;
                        case 2:
                            left = left - bitWidth / 4;
                            right = right - bitWidth / 4;
                            break;
                        case 3:
                            left = left + bitWidth / 4;
                            right = right + bitWidth / 4;
                            break;
                        default:
                            break;
                    }
                }

                Rect rect = new Rect(left, top, right, bottom);

                currentStroke.getRects().add(rect);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Only a stroke that started on the image completes here. Bitmaps of undone strokes
            // are recycled because, once a new stroke exists, they can no longer be redone.
            if (currentPath != null) {
                // 释放redo堆栈中的所有bitmap
                for (MosaicStroke bitmap : undoneStrokes) {
                    MosaicUtils.recycleList(bitmap.getBitmaps());
                }

                undoneStrokes.clear();

                if (backStatusListener != null) {
                    // 告诉控件：Redo 变为不可用，Undo 变为可用
                    backStatusListener.onRedoUnavailable();
                    backStatusListener.onUndoAvailable();
                }
            }
        }

        // Runs for press, move and lift alike, so the lift also redraws.
        if (currentPath != null) {
            // 根据当前的路径绘制 Bitmap
            drawCurrentPath(x, y);
            // 触发view重新绘制
            invalidate();
        }
    }

    /**
     * Sets up the two history lists, the default stroke and grid sizes from ScreenInfoUtil.dip2px,
     * and an empty display rectangle.
     */
    private void init() {
        strokes = new ArrayList<MosaicStroke>();
        undoneStrokes = new ArrayList<MosaicStroke>();

        pathWidth = ScreenInfoUtil.dip2px(getContext(), 20);
        gridWidth = ScreenInfoUtil.dip2px(getContext(), 10);

        displayRect = new Rect();

        // ViewGroup 默认设置了 WILL_NOT_DRAW，不会调用 onDraw，需要清除该标志
        setWillNotDraw(false);
    }

    /**
     * Builds an image-sized blurred copy of the source. The row pass writes a transposed result,
     * and the second pass, run on that result with swapped dimensions, blurs the original columns
     * and transposes back, leaving the final pixels in mSourceColor in normal row order.
     */
    private void createBlurPattern() {
        if(imageWidth <= 0 || imageHeight <= 0 || sourceBitmap == null){
            return;
        }

        patternBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
        int bitWidth = patternBitmap.getWidth();
        int bitHeight = patternBitmap.getHeight();

        int[] mSourceColor = new int[bitHeight * bitWidth];
        int[] mDestColor = new int[bitHeight * bitWidth];

        sourceBitmap.getPixels(mSourceColor, 0, bitWidth, 0, 0, bitWidth, bitHeight);

        // Radius in image pixels, so each output pixel averages 101 pixels along each axis
        // regardless of image size.
        int blurR = 50;
        for (int j = 0; j < 1; j++) {
            boxBlur(mSourceColor, mDestColor, bitWidth, bitHeight, blurR);
            boxBlur(mDestColor, mSourceColor, bitHeight, bitWidth, blurR);
        }

        patternBitmap.setPixels(mSourceColor, 0, bitWidth, 0, 0, bitWidth, bitHeight);
    }

    /**
     * 根据 strokes 重新绘制一遍马赛克图层
     */
    private void rebuildMosaicLayer() {
        // Needs an image size; without one the old overlay and canvas are left as they were.
        if(imageWidth <= 0 || imageHeight <= 0){
            return;
        }

        long startTime = System.currentTimeMillis();
        if (mosaicLayer != null) {
            mosaicLayer.recycle();
        }

        // The old overlay is recycled and a blank one created, then every stroke is replayed in
        // order, so an ERASE stroke clears only what earlier strokes painted.
        mosaicLayer = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
        Bitmap destBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(20));

        paint.setStrokeWidth(pathWidth);
        paint.setColor(Color.TRANSPARENT);

        // The canvas is created on a scratch bitmap and then retargeted to the overlay. The
        // scratch bitmap is recycled at the end, while maskCanvas keeps drawing into mosaicLayer
        // for later drawCurrentPath calls.
        maskCanvas = new Canvas(destBitmap);
        maskCanvas.setBitmap(mosaicLayer);

        for (int index = 0; index < strokes.size(); index++) {
            MosaicStroke path = strokes.get(index);
            paint.setStrokeWidth(path.getWidth());
            Mode mode = path.getMode();

            if(mode == Mode.ERASE){
                paint.setColor(Color.TRANSPARENT);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            }

            // CUSTOM replays each sample's own stamp bitmap, angle and rectangle. The path itself
            // is drawn once, in a transparent colour, on the first sample.
            if (mode == Mode.CUSTOM) {
                List<Bitmap> bits = path.getBitmaps();
                List<Float> angles = path.getAngles();
                List<Rect> rects = path.getRects();
                for (int i = 0; i < bits.size(); i++) {
                    Bitmap patternBitmap = bits.get(i);
                    if (patternBitmap != null && !patternBitmap.isRecycled()) {
                        if (i == 0) {
                            paint.setColor(Color.TRANSPARENT);
                            maskCanvas.drawPath(path.getPath(), paint);
                        }

                        Matrix matrix = new Matrix();
                        matrix.postRotate(angles.get(i));

                        Bitmap newBitmap = Bitmap.createBitmap(patternBitmap, 0, 0, patternBitmap.getWidth(),
                                patternBitmap.getHeight(), matrix, true);
                        maskCanvas.drawBitmap(newBitmap, null, rects.get(i), null);
                        newBitmap.recycle();
                    }

                }
            } else if(mode == Mode.BITMAP || mode == Mode.BLUR || mode == Mode.NORMAL){
                // These modes use the last stored bitmap and mask it by the path as
                // drawCurrentPath does. Any exception in this stroke is caught and ignored, so
                // replay continues with the next stroke.
                try {
                    List<Bitmap> bits = path.getBitmaps();
                    if(bits != null && bits.size() > 0){
                        Bitmap newBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
                        Canvas newCanvas = new Canvas(newBitmap);
                        paint.setColor(Color.GREEN);
                        newCanvas.drawPath(path.getPath(), paint);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        newCanvas.drawBitmap(bits.get(bits.size() - 1), 0f, 0f, paint);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                        maskCanvas.drawBitmap(newBitmap, 0f, 0f, paint);
                        newBitmap.recycle();
                    }
                } catch (Exception e) {
                }
            } else {
                // ERASE draws its path with CLEAR, removing earlier strokes' pixels under it.
                maskCanvas.drawPath(path.getPath(), paint);
            }
            maskCanvas.save();
        }
        maskCanvas.save();
        destBitmap.recycle();
        Log.i("MosaicCustomView", "draw time : " + (System.currentTimeMillis() - startTime) + "  ms");
    }

    /**
     * Builds the NORMAL pattern: the image is split into gridWidth squares and each square is
     * filled with the colour of its top-left source pixel, not an average. Returns null when no
     * image is set.
     */
    private Bitmap getGridMosaic() {
        Bitmap bitmap = null;
        if(imageWidth <= 0 || imageHeight <= 0){
            return bitmap;
        }

        bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
        Canvas purColorCanvas = new Canvas(bitmap);
        // Rounds up so partial cells at the right and bottom edges are included and clipped to the
        // image. Example: width 105 with grid 10 gives 11 columns, the last spanning 100 to 105.
        int horNum = (int) Math.ceil(imageWidth / (float) gridWidth);
        int verNum = (int) Math.ceil(imageHeight / (float) gridWidth);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        for (int i = 0; i < horNum; i++) {
            for (int j = 0; j < verNum; j++) {
                int leftTopX = i * gridWidth;
                int leftTopY = j * gridWidth;
                int rightBottomX = i * gridWidth + gridWidth;
                int rightBottomY = j * gridWidth + gridWidth;
                if (rightBottomX > imageWidth) {
                    rightBottomX = imageWidth;
                }
                if (rightBottomY > imageHeight) {
                    rightBottomY = imageHeight;
                }

                // i is below ceil(imageWidth/gridWidth), so i*gridWidth always lies inside the
                // image and getPixel gets a valid coordinate; the same holds for rows.
                int color = sourceBitmap.getPixel(leftTopX, leftTopY);
                Rect rect = new Rect(leftTopX, leftTopY, rightBottomX, rightBottomY);
                paint.setColor(color);
                purColorCanvas.drawRect(rect, paint);
            }
        }
        purColorCanvas.save();
        return bitmap;
    }



    /**
     * Recycles the source, the overlay and the pattern, and every bitmap recorded in both stroke
     * lists.
     */
    public void release() {
        MosaicUtils.recycleBitmaps(sourceBitmap, mosaicLayer, patternBitmap);
        for (MosaicStroke path : strokes) {
            if(path != null && path.getBitmaps() != null){
                MosaicUtils.recycleList(path.getBitmaps());
            }
        }

        for (MosaicStroke path : undoneStrokes) {
            if(path != null && path.getBitmaps() != null){
                MosaicUtils.recycleList(path.getBitmaps());
            }
        }
    }

    /**
     * The overlay holds only pixels, so removing a stroke means replaying all remaining strokes
     * from an empty layer. The listener is told the new state of both lists before the replay.
     */
    public void undo() {
        if (strokes.size() > 0) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));

            if (backStatusListener != null) {
                if (getBackStatus()) {
                    backStatusListener.onUndoAvailable();
                } else {
                    backStatusListener.onUndoUnavailable();
                }

                if (getForwardStatus()) {
                    backStatusListener.onRedoAvailable();
                } else {
                    backStatusListener.onRedoUnavailable();
                }
            }

            rebuildMosaicLayer();
            invalidate();
        }
    }

    /**
     * The restored stroke goes back to the end of the list, the place it held before undo, so the
     * replay reproduces the earlier overlay.
     */
    public void redo() {
        if (undoneStrokes.size() > 0) {
            MosaicStroke mosaicPath = undoneStrokes.remove(undoneStrokes.size() - 1);
            strokes.add(mosaicPath);

            if (backStatusListener != null) {
                if (getBackStatus()) {
                    backStatusListener.onUndoAvailable();
                } else {
                    backStatusListener.onUndoUnavailable();
                }

                if (getForwardStatus()) {
                    backStatusListener.onRedoAvailable();
                } else {
                    backStatusListener.onRedoUnavailable();
                }
            }

            rebuildMosaicLayer();
            invalidate();
        }
    }

    /**
     * Children get the event first; the view then handles it itself and returns true so it keeps
     * receiving the rest of the gesture. getAction is used raw, so secondary-pointer actions carry
     * index bits and match none of the press, move or lift cases.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);

        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();

        handleTouch(action, x, y);

        return true;
    }

    /**
     * True while at least one stroke can be undone.
     */
    public boolean getBackStatus() {
        return strokes.size() > 0;
    }

    /**
     * Flattens source and overlay at full image resolution into a new bitmap; returns null until
     * the overlay exists.
     */
    public Bitmap getEditResult() {
        Bitmap resultBitmap = null;
        if(mosaicLayer != null){
            resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
            Canvas resultCanvas = new Canvas(resultBitmap);
            resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            resultCanvas.drawBitmap(mosaicLayer, 0, 0, null);
            resultCanvas.save();
        }
        return resultBitmap;
    }

    /**
     * True while at least one undone stroke can be redone.
     */
    public boolean getForwardStatus() {
        return undoneStrokes.size() > 0;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public Mode getMode() {
        return mode;
    }

    public int getPathWidth() {
        return pathWidth;
    }

    /**
     * Both bitmaps are scaled into displayRect, the overlay last so that painted areas cover the
     * image.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap, null, displayRect, null);
        }

        if (mosaicLayer != null) {
            canvas.drawBitmap(mosaicLayer, null, displayRect, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Before an image is set, layout leaves displayRect untouched.
        if(imageWidth <= 0 || imageHeight <= 0){
            return;
        }

        int viewW = r - l;
        int viewH = b - t;

        float widthScale = (float) viewW / imageWidth;
        float heightScale = (float) viewH / imageHeight;
        // Fit-centre: the smaller ratio keeps the whole image visible, and the leftover space is
        // split evenly. Example: a 1080x1500 view and a 2000x1000 image give ratios 0.54 and 1.5,
        // so the image is shown at 1080x540 with its top at y 480.
        float scale = widthScale > heightScale ? heightScale : widthScale;

        int w = (int) (imageWidth * scale);
        int h = (int) (imageHeight * scale);
        int startX = (viewW - w) / 2;
        int startY = (viewH - h) / 2;

        // 记录图片在 view上显示的实际位置和尺寸
        displayRect.set(startX, startY, startX + w, startY + h);
    }

    /**
     * 设置马赛克样式
     */
    public void setCustomMasoicBitmap() {
        // Fills an image-sized pattern with the asset repeated as a tile from the top-left corner,
        // and needs an image size. If the asset cannot be opened, the error is printed and the
        // previous pattern is kept.
        if(imageWidth <= 0 || imageHeight <= 0){
            return;
        }

        try (InputStream in = getResources().getAssets().open(resId)) {
            Bitmap tempPatternBitmap = BitmapFactory.decodeStream(in);
            BitmapShader bitmapShader = new BitmapShader(tempPatternBitmap, TileMode.REPEAT, TileMode.REPEAT);
            patternBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
            Canvas canvas = new Canvas(patternBitmap);
            Rect rect = new Rect(0, 0, imageWidth, imageHeight);
            Paint paint = new Paint();
            paint.setShader(bitmapShader);
            canvas.drawRect(rect, paint);
            canvas.save();
            // The decoded tile can be recycled here because the shader has already been drawn into
            // patternBitmap.
            tempPatternBitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据某一点改变马赛克的颜色
     */
    public void setCustomMasoicBitmap(int x, int y) {
        // Returns early unless in CUSTOM mode. Otherwise the asset is decoded again and, if (x,y)
        // lies inside the source with both coordinates above zero, becomes the new patternBitmap
        // at its own size, tinted with that pixel's colour. Outside that range the previous
        // pattern stays.
        Bitmap tempPatternBitmap = null;
        try {
            if(mode != Mode.CUSTOM){
                return;
            }

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                try (InputStream in = getResources().getAssets().open(resId)) {
                    tempPatternBitmap = BitmapFactory.decodeStream(in);
                }

                int bitW = tempPatternBitmap.getWidth();
                int bitH = tempPatternBitmap.getHeight();
                int[] pix = new int[bitW * bitH];

                if (x > 0 && x < sourceBitmap.getWidth() && y > 0 && y < sourceBitmap.getHeight()) {
                    int color = sourceBitmap.getPixel(x, y);
                    tempPatternBitmap.getPixels(pix, 0, bitW, 0, 0, bitW, bitH);
                    for (int i = 0; i < pix.length; i++) {
                        // Pixels equal to zero stay untouched; every other pixel keeps its own
                        // alpha and takes the source colour's RGB. Example: 0x80FFFFFF under
                        // source 0xFF336699 becomes 0x80336699. The arithmetic shift makes alpha
                        // negative from 128 upward, but Color.argb shifts it left by 24 again, so
                        // the top byte is unchanged.
                        if (pix[i] != 0) {
                            int alpha = (pix[i] & 0xff000000) >> 24;
                            int r = (color & 0xff0000) >> 16;
                            int g = (color & 0xff00) >> 8;
                            int b = (color & 0xff);
                            pix[i] = Color.argb(alpha, r, g, b);
                        }
                    }
                    // BitmapFactory returns an immutable bitmap by default, so a mutable copy is
                    // taken before setPixels.
                    patternBitmap = tempPatternBitmap.copy(Config.ARGB_8888, true);
                    patternBitmap.setPixels(pix, 0, bitW, 0, 0, bitW, bitH);
                    tempPatternBitmap.recycle();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect the next time NORMAL is selected.
     */
    public void setGridWidth(int gridWidth) {
        this.gridWidth = gridWidth;
    }

    /**
     * NORMAL, BLUR and BITMAP build a new full-size pattern. CUSTOM and ERASE keep the current
     * one, and CUSTOM replaces it on each touch. Strokes already drawn keep the bitmap they
     * recorded.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.BITMAP) {
            setCustomMasoicBitmap();
        } else if (mode == Mode.BLUR) {
            createBlurPattern();
        } else if (mode == Mode.NORMAL) {
            patternBitmap = getGridMosaic();
        }
    }

    public void setOnBackStatusListener(OnBackStatusListener backStatusListener) {
        this.backStatusListener = backStatusListener;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    /**
     * Affects only strokes started after the call.
     */
    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setSrcPath(String srcPath, Bitmap bitmap) {
        // Builds an output path from the external storage directory and the current time in
        // milliseconds.
        outPath = Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + "_mosaic";

        // The view works on its own mutable ARGB_8888 copy, so the caller's bitmap is neither
        // drawn into nor recycled by release.
        sourceBitmap = bitmap.copy(Config.ARGB_8888, true);
        imageHeight = sourceBitmap.getHeight();
        imageWidth = sourceBitmap.getWidth();

        Log.i("MosaicCustomView", "mImageWidth : " + imageWidth + ", mImageHeight: " + imageHeight);

        // 重置 马赛克图层
        mosaicLayer = null;

        // Selecting NORMAL before the rebuild gives the first press a pattern. The stroke lists
        // are not cleared, so any existing strokes are replayed onto the new image.
        setMode(Mode.NORMAL);

        // requestLayout schedules onLayout to fit displayRect to the new size, and
        // rebuildMosaicLayer then creates the overlay and binds maskCanvas to it.
        requestLayout();
        rebuildMosaicLayer();
        invalidate();
    }
}
