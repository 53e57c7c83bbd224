/*
 * Keeps the band as two source rows (bandTop, bandBottom) and a slider percentage (amount).
 * stretch() copies the rows above the band unchanged, scales the band to extra() more rows and
 * shifts the rows below down. StretchView redraws that result, fitted to its size, on every change
 * and maps touches back to source rows to move the band lines. OK stores stretch() in
 * BitmapHolder.resultBitmap.
 */
package com.miribex.potomix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.miribex.potomix.R;

import org.aurona.lib.activity.BaseActivity;
import org.aurona.lib.bitmap.BitmapHolder;

/**
 * The stretch screen: two lines the user drags mark a horizontal band of BitmapHolder.sourceBitmap
 * and a slider sets how much taller the band becomes; the parts above and below stay as they are.
 * OK leaves the stretched picture in BitmapHolder.resultBitmap.
 */
public class StretchLegsActivity extends BaseActivity {
    private Bitmap source;
    /**
     * Source rows, kept by the touch handler as 0 <= bandTop < bandBottom <= source height.
     */
    private int bandTop;
    private int bandBottom;
    private int amount = 0;
    private StretchView stretchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = BitmapHolder.sourceBitmap;
        if (source == null || source.isRecycled()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_stretch_legs);
        // The band starts from the middle to three quarters of the height: for 1000 rows, rows 500
        // to 750.
        bandTop = source.getHeight() / 2;
        bandBottom = source.getHeight() * 3 / 4;
        stretchView = new StretchView(this);
        ((FrameLayout) findViewById(R.id.stretch_area)).addView(stretchView);
        ((SeekBar) findViewById(R.id.stretch_amount)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                amount = progress;
                stretchView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.stretch_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.stretch_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapHolder.resultBitmap = stretch();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** How many rows the band grows by: amount percent of its height. */
    private int extra() {
        // Integer arithmetic truncates: a 250-row band grows by 100 rows at amount 40 and by 2
        // rows at amount 1.
        return (bandBottom - bandTop) * amount / 100;
    }

    /** The picture with the band made taller by extra() rows. */
    private Bitmap stretch() {
        int width = source.getWidth();
        int extra = extra();
        // For 1000 rows, band 500..750 and amount 40 the result has 1100 rows: 0..500 copy as they
        // are, 500..750 stretch to 500..850, and 750..1000 move to 850..1100.
        Bitmap result = Bitmap.createBitmap(width, source.getHeight() + extra, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, new Rect(0, 0, width, bandTop), new Rect(0, 0, width, bandTop), null);
        canvas.drawBitmap(source, new Rect(0, bandTop, width, bandBottom), new Rect(0, bandTop, width, bandBottom + extra), null);
        canvas.drawBitmap(source, new Rect(0, bandBottom, width, source.getHeight()),
                new Rect(0, bandBottom + extra, width, source.getHeight() + extra), null);
        return result;
    }

    /** The stretched picture fitted to the view, with the band's two lines to drag. */
    private class StretchView extends View {
        private final Paint linePaint = new Paint();
        private boolean dragTop;

        StretchView(Context context) {
            super(context);
            linePaint.setColor(Color.RED);
            linePaint.setStrokeWidth(3);
        }

        /**
         * Fits the source width and the given height into the view, taking whichever is tighter: a
         * 1000x1100 picture in a 500x500 view gets min(0.5, 0.4545), about 0.4545.
         */
        private float scale(int shownHeight) {
            return Math.min((float) getWidth() / source.getWidth(), (float) getHeight() / shownHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap shown = stretch();
            float s = scale(shown.getHeight());
            // Centres the scaled picture and then draws in picture pixels, so the lines use source
            // rows directly.
            canvas.translate((getWidth() - shown.getWidth() * s) / 2, (getHeight() - shown.getHeight() * s) / 2);
            canvas.scale(s, s);
            canvas.drawBitmap(shown, 0, 0, null);
            int extra = extra();
            canvas.drawLine(0, bandTop, shown.getWidth(), bandTop, linePaint);
            // The bottom line sits below the stretched band, so it is moved down by extra().
            canvas.drawLine(0, bandBottom + extra, shown.getWidth(), bandBottom + extra, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int shownHeight = source.getHeight() + extra();
            float s = scale(shownHeight);
            // Undoes onDraw's vertical centring and scale to turn the touch into a row of the
            // shown picture.
            int row = (int) ((event.getY() - (getHeight() - shownHeight * s) / 2) / s);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // On touch down, picks whichever of bandTop and bandBottom is nearer the touched
                // row; the events after that move only that line.
                dragTop = Math.abs(row - bandTop) < Math.abs(row - bandBottom);
            } else if (dragTop) {
                bandTop = Math.max(0, Math.min(bandBottom - 1, row));
            } else {
                // Inverts the drawn position bandBottom + (bandBottom - bandTop) * amount / 100:
                // with bandTop 100, amount 50 and a touch at shown row 400, (40000 + 5000) / 150 =
                // 300, whose line is drawn at 300 + 100 = 400. The clamp keeps the band at least
                // one row tall and inside the picture.
                bandBottom = Math.max(bandTop + 1, Math.min(source.getHeight(), (row * 100 + bandTop * amount) / (100 + amount)));
            }
            invalidate();
            return true;
        }
    }
}
