/*
 * Shows BitmapHolder.sourceBitmap in an AngleAdjustView that takes its mode from a radio group and
 * its delta from a two-way slider. On OK it stores the view's createSkewedBitmap result in
 * BitmapHolder.resultBitmap and returns RESULT_OK. Cancel only finishes and leaves resultBitmap as
 * it was.
 */
package com.miribex.potomix.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.miribex.potomix.R;
import com.miribex.potomix.ui.view.AngleAdjustView;
import com.miribex.potomix.ui.view.DoubleDirSeekBar;

import org.aurona.lib.activity.BaseActivity;
import org.aurona.lib.bitmap.BitmapHolder;

/**
 * The view-angle screen: skews BitmapHolder.sourceBitmap vertically or horizontally by a slider
 * whose centre is no skew. OK leaves the skewed picture in BitmapHolder.resultBitmap.
 */
public class AngleAdjustActivity extends BaseActivity {
    /** The skew at either end of the slider, as a share of the picture's size. */
    private static final float MAX_DELTA = 0.3f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bitmap source = BitmapHolder.sourceBitmap;
        // A missing or recycled source ends the screen before any layout is set, so none of the
        // listeners below run without a picture.
        if (source == null || source.isRecycled()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_angle_adjust);
        final AngleAdjustView angleView = (AngleAdjustView) findViewById(R.id.angle_view);
        angleView.setImageBitmap(source);
        angleView.setDelta(0);
        ((RadioGroup) findViewById(R.id.angle_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The horizontal button selects mode 2 and any other checked id selects mode 0;
                // invalidate redraws with the new mode.
                angleView.setMode(checkedId == R.id.rb_angle_horizontal ? 2 : 0);
                angleView.invalidate();
            }
        });
        ((DoubleDirSeekBar) findViewById(R.id.angle_seekbar)).setOnProgressChangedListener(new DoubleDirSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(DoubleDirSeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress linearly onto -MAX_DELTA..MAX_DELTA with zero at the midpoint:
                // with max 100, progress 75 gives (75 - 50) / 50 * 0.3 = 0.15 and progress 0 gives
                // -0.3. Dividing by 2f keeps an odd max from truncating.
                angleView.setDelta((progress - seekBar.getMax() / 2f) / (seekBar.getMax() / 2f) * MAX_DELTA);
            }
        });
        findViewById(R.id.angle_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.angle_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the source's longer side to createSkewedBitmap, and stores the result
                // before finish so the caller can read it when RESULT_OK arrives.
                BitmapHolder.resultBitmap = angleView.createSkewedBitmap(Math.max(source.getWidth(), source.getHeight()));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
