/*
 * Decodes the picture once, places a CropView in crop_area, and fills a horizontal ratio list
 * whose positions select frame ratios. CropView keeps the frame in picture pixels and maps it to
 * view pixels only to draw and hit-test, scaling touch deltas back the other way. Confirm asks
 * CropView for the cut at click time and passes it to the listener; cancel only notifies.
 */
package com.miribex.potomix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miribex.potomix.CropFrameDrawable;
import com.miribex.potomix.R;
import com.miribex.potomix.adapter.CropRatioAdapter;

import java.util.ArrayList;
import java.util.List;

import org.aurona.lib.resource.WBRes;

/**
 * The crop panel: the picture from a Uri with a crop frame that touch moves and resizes inside
 * the picture, a list of frame ratios, and cancel and confirm. Confirm hands on the picture cut to
 * the frame, in the picture's own pixels.
 */
public class CropBar extends FrameLayout {

    public interface OnCropBarClickListener {
        void onCancel();

        void onConfirm(Bitmap bitmap);
    }

    /**
     * Kept in step with RATIOS: list position i picks RATIOS[i].
     */
    private static final String[] RATIO_NAMES = {"free", "1:1", "3:4", "4:3", "9:16", "16:9"};
    /** Width over height of each ratio; 0 is free. */
    private static final float[] RATIOS = {0, 1f, 3 / 4f, 4 / 3f, 9 / 16f, 16 / 9f};

    private OnCropBarClickListener listener;
    private final CropView cropView;

    public CropBar(Context context, Uri uri) {
        super(context);
        inflate(context, R.layout.view_crop_bar, this);
        // uri.getPath() is read as a file path.
        cropView = new CropView(context, BitmapFactory.decodeFile(uri.getPath()));
        ((FrameLayout) findViewById(R.id.crop_area)).addView(cropView);

        List<WBRes> ratios = new ArrayList<>();
        for (String name : RATIO_NAMES) {
            WBRes res = new WBRes();
            res.setName(name);
            res.setShowText(name);
            // ':' is not used in the icon file name, so "3:4" gives "crop/3_4.png".
            res.setIconFileName("crop/" + name.replace(':', '_') + ".png");
            res.setIconType(WBRes.LocationType.ASSERT);
            ratios.add(res);
        }
        CropRatioAdapter adapter = new CropRatioAdapter(context, ratios);
        adapter.setListener(new CropRatioAdapter.OnCropRatioSelectListener() {
            @Override
            public void onSelect(int position, WBRes wbRes, boolean isGesture) {
                // The adapter's position indexes RATIOS directly, so the list must keep the order
                // of RATIO_NAMES.
                cropView.setRatio(RATIOS[position]);
            }
        });
        RecyclerView ratioList = (RecyclerView) findViewById(R.id.crop_ratio_list);
        ratioList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ratioList.setAdapter(adapter);

        findViewById(R.id.crop_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.crop_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The cut is taken from the frame as it stands at the moment of the click.
                    listener.onConfirm(cropView.crop());
                }
            }
        });
    }

    public void setOnCropBarClickListner(OnCropBarClickListener listener) {
        this.listener = listener;
    }

    /** The picture fitted to the view with the frame over it; the frame is kept in picture pixels. */
    private static class CropView extends View {
        /**
         * The smallest frame side while resizing, in picture pixels.
         */
        private static final int MIN_SIZE = 20;
        private final Bitmap bitmap;
        private final CropFrameDrawable frameDrawable;
        /**
         * Always in picture pixels, never view pixels, so a view resize does not move it.
         */
        private final RectF frame;
        /**
         * Width over height; 0 lets the sides change independently.
         */
        private float ratio = 0;
        /**
         * -1 means the touch moves the frame; 0 to 3 are the top-left, top-right, bottom-left and
         * bottom-right corners.
         */
        private int corner = -1;
        /**
         * The last touch point in view pixels, used to turn moves into deltas.
         */
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            frameDrawable = new CropFrameDrawable(context);
            // The frame starts as the whole picture.
            frame = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        /** The largest frame of this ratio in the middle of the picture; 0 frames the whole picture. */
        void setRatio(float ratio) {
            this.ratio = ratio;
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            // For a 4000x3000 picture at ratio 1, 1.33 > 1, so w = 3000 and the frame is (500, 0,
            // 3500, 3000). At 16/9, h = 2250 and the frame is (0, 375, 4000, 2625).
            if (ratio > 0 && w / h > ratio) {
                w = h * ratio;
            } else if (ratio > 0) {
                h = w / ratio;
            }
            frame.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
            invalidate();
        }

        Bitmap crop() {
            Rect cut = new Rect();
            // The float frame is rounded to whole pixels before the copy.
            frame.round(cut);
            return Bitmap.createBitmap(bitmap, cut.left, cut.top, cut.width(), cut.height());
        }

        private float scale() {
            // The smaller factor fits the whole picture: a 1000x800 view and a 4000x3000 picture
            // give min(0.25, 0.267) = 0.25.
            return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        }

        /** Picture pixels to view pixels. */
        private RectF toView(RectF rect) {
            float s = scale();
            // Centres the fitted picture; in the example above, left is 0 and top is (800 - 750) /
            // 2 = 25.
            float left = (getWidth() - bitmap.getWidth() * s) / 2;
            float top = (getHeight() - bitmap.getHeight() * s) / 2;
            return new RectF(left + rect.left * s, top + rect.top * s, left + rect.right * s, top + rect.bottom * s);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws the whole picture into its fitted, centred rectangle.
            canvas.drawBitmap(bitmap, null, toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())), null);
            Rect bounds = new Rect();
            // The frame is mapped to view pixels and rounded only for drawing.
            toView(frame).round(bounds);
            frameDrawable.setBounds(bounds);
            frameDrawable.draw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float s = scale();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                RectF shown = toView(frame);
                // The hit area around each corner is the drawable's handle width.
                float reach = frameDrawable.getCornerHandleWidth();
                float[][] corners = {{shown.left, shown.top}, {shown.right, shown.top}, {shown.left, shown.bottom}, {shown.right, shown.bottom}};
                corner = -1;
                // No break, so when a small frame puts several corners in reach, the last one
                // wins.
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(event.getX() - corners[i][0]) < reach && Math.abs(event.getY() - corners[i][1]) < reach) {
                        corner = i;
                    }
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // View pixels become picture pixels: 10 px at scale 0.25 is a 40 px move.
                float dx = (event.getX() - lastX) / s;
                float dy = (event.getY() - lastY) / s;
                if (corner < 0) {
                    // The offset is clamped so the frame stays inside the picture on every side.
                    dx = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, dx));
                    dy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, dy));
                    frame.offset(dx, dy);
                } else {
                    resize(dx, dy);
                }
                invalidate();
            }
            // Updated on every event, including down, so the first move measures from the
            // touch-down point.
            lastX = event.getX();
            lastY = event.getY();
            // Claiming every event keeps the whole gesture coming to this view.
            return true;
        }

        /** Moves the held corner, keeping the opposite one, the ratio and the picture's edges. */
        private void resize(float dx, float dy) {
            // Corners 0 and 2 are on the left; corners 0 and 1 are on the top.
            boolean left = corner % 2 == 0;
            boolean top = corner < 2;
            // Dragging a left corner leftwards gives a negative dx, which widens the frame.
            float width = Math.max(MIN_SIZE, frame.width() + (left ? -dx : dx));
            float height = Math.max(MIN_SIZE, frame.height() + (top ? -dy : dy));
            // The opposite edge stays put, so a left corner can reach x = 0, a width of
            // frame.right, while a right corner can reach the picture's width.
            float maxWidth = left ? frame.right : bitmap.getWidth() - frame.left;
            float maxHeight = top ? frame.bottom : bitmap.getHeight() - frame.top;
            width = Math.min(width, maxWidth);
            height = Math.min(height, maxHeight);
            if (ratio > 0) {
                // Height follows width. If that overflows, height is capped and width recomputed:
                // at ratio 1, width 500 and maxHeight 300 give 300x300.
                height = width / ratio;
                if (height > maxHeight) {
                    height = maxHeight;
                    width = height * ratio;
                }
            }
            // Only the dragged edges move; the opposite corner keeps its place.
            if (left) {
                frame.left = frame.right - width;
            } else {
                frame.right = frame.left + width;
            }
            if (top) {
                frame.top = frame.bottom - height;
            } else {
                frame.bottom = frame.top + height;
            }
        }
    }
}
