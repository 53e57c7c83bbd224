/*
 * Holds the picture, a preview ImageView and a CurveView. The CurveView keeps an ordered list of
 * control points and turns them into a 256-entry lookup table with table(). apply() runs every
 * pixel's red, green and blue through that table into a new bitmap. Dragging a point rebuilds the
 * preview; confirm passes a freshly applied bitmap to the BarViewControlListener, cancel only
 * notifies it, and the original picture is never written to.
 */
package com.miribex.potomix.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miribex.potomix.R;
import com.miribex.potomix.resource.BarViewControlListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The curve panel: a tone curve through points that touch drags, drawn smoothly from 0 to 255.
 * The curve maps each channel's values through a table; the preview follows it.
 */
public class AdjustBar extends FrameLayout {
    private final Bitmap picture;
    private final ImageView preview;
    private final CurveView curveView;
    private BarViewControlListener listener;

    public AdjustBar(Context context, Bitmap bitmap) {
        super(context);
        picture = bitmap;
        inflate(context, R.layout.view_adjust_bar, this);
        preview = (ImageView) findViewById(R.id.adjust_preview);
        preview.setImageBitmap(picture);
        curveView = new CurveView(context);
        ((FrameLayout) findViewById(R.id.adjust_curve)).addView(curveView);
        findViewById(R.id.adjust_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBarCancel();
                }
            }
        });
        findViewById(R.id.adjust_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The result is built from the curve as it is at the moment of the tap; with
                    // no listener set, the tap does nothing.
                    listener.onBarConfirm(apply(curveView.table()));
                }
            }
        });
    }

    public void setBarViewControlListener(BarViewControlListener listener) {
        this.listener = listener;
    }

    private Bitmap apply(int[] table) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Keeps alpha and maps each colour channel through the same table: for pixel
            // 0xFF804020, red 0x80 becomes table[128], green table[64] and blue table[32].
            pixels[i] = (p & 0xff000000) | (table[(p >> 16) & 0xff] << 16) | (table[(p >> 8) & 0xff] << 8) | table[p & 0xff];
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** The curve's square: input 0..255 left to right, output 0..255 bottom to top. */
    private class CurveView extends View {
        /**
         * Control points as {input, output} pairs, kept sorted by input with distinct inputs; the
         * first and last always stay at inputs 0 and 255.
         */
        private final List<float[]> points = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float[] held;

        CurveView(Context context) {
            super(context);
            points.add(new float[]{0, 0});
            points.add(new float[]{255, 255});
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
        }

        /** The output value of each input value, through a Catmull-Rom curve over the points. */
        int[] table() {
            int[] table = new int[256];
            int n = points.size();
            for (int i = 0; i < n - 1; i++) {
                float[] p1 = points.get(i);
                float[] p2 = points.get(i + 1);
                // At each end a neighbour is mirrored through the point, so the two default points
                // give the straight identity line: midway, y = 0.5 * (255 + 0 + 0) = 127.5, stored
                // as 128.
                float y0 = i > 0 ? points.get(i - 1)[1] : 2 * p1[1] - p2[1];
                float y3 = i < n - 2 ? points.get(i + 2)[1] : 2 * p2[1] - p1[1];
                // Both ends of every segment are filled, so shared points are written twice with
                // the same value; because inputs 0 and 255 are always points, every table entry
                // gets a value.
                for (int x = Math.round(p1[0]); x <= Math.round(p2[0]); x++) {
                    float t = p2[0] == p1[0] ? 0 : (x - p1[0]) / (p2[0] - p1[0]);
                    float y = 0.5f * (2 * p1[1] + (p2[1] - y0) * t + (2 * y0 - 5 * p1[1] + 4 * p2[1] - y3) * t * t
                            + (3 * p1[1] - y0 - 3 * p2[1] + y3) * t * t * t);
                    // Where the curve overshoots between points, the value is clamped into 0..255.
                    table[x] = Math.max(0, Math.min(255, Math.round(y)));
                }
            }
            return table;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.DKGRAY);
            int[] table = table();
            Path path = new Path();
            for (int x = 0; x < 256; x++) {
                float px = x * getWidth() / 255f;
                float py = getHeight() - table[x] * getHeight() / 255f;
                if (x == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(Color.WHITE);
            canvas.drawPath(path, paint);
            for (float[] point : points) {
                canvas.drawCircle(point[0] * getWidth() / 255f, getHeight() - point[1] * getHeight() / 255f, 8, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Converts the touch into curve coordinates, with output measured upward, and clamps
            // both axes into 0..255, so drags past an edge pin to the border.
            float x = Math.max(0, Math.min(255, event.getX() * 255f / getWidth()));
            float y = Math.max(0, Math.min(255, (getHeight() - event.getY()) * 255f / getHeight()));
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                held = null;
                for (float[] point : points) {
                    // A touch within 12 input units of a point grabs it; when several are in range
                    // the last in the list wins, because the loop does not stop.
                    if (Math.abs(point[0] - x) < 12) {
                        held = point;
                    }
                }
                if (held == null) {
                    held = new float[]{x, y};
                    int index = 0;
                    // Stops at the first point at or beyond x; the last point's input 255 ends the
                    // loop, and no point sits exactly at x, since one that close would have been
                    // grabbed.
                    while (points.get(index)[0] < x) {
                        index++;
                    }
                    points.add(index, held);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && held != null) {
                int index = points.indexOf(held);
                float low = index > 0 ? points.get(index - 1)[0] + 1 : 0;
                float high = index < points.size() - 1 ? points.get(index + 1)[0] - 1 : 255;
                // The end points keep their input and move only up and down; inner points stay at
                // least one unit from their neighbours, which keeps the list sorted.
                held[0] = index == 0 || index == points.size() - 1 ? held[0] : Math.max(low, Math.min(high, x));
                held[1] = y;
                // Only moves rebuild the preview, each with a full pass over the picture; a point
                // added on touch down shows on the curve but not in the preview until it moves.
                preview.setImageBitmap(apply(table()));
            }
            invalidate();
            return true;
        }
    }
}
