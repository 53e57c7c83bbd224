/*
 * Row of tool buttons that each report a fixed integer code to one ToolsClickListener: 9
 * fill-scale, 4 turn left, 3 turn right, 5 horizontal mirror, 6 vertical mirror and 8 crop.
 * setFillScaleType swaps the icon on the fill-scale button.
 */
package com.miribex.potomix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class SquareEditToolsView extends LinearLayout {
    private View fillScaleView;
    public ToolsClickListener listener;
    private View rotateView;
    private View mirrorHView;
    private View mirrorVView;
    private View cropView;

    public SquareEditToolsView(Context context) {
        super(context);
        initView(context);
    }

    public SquareEditToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void initView(final Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_square_tools, this, true);
        fillScaleView = findViewById(R.id.item_fill_scale);
        bindToolClick(fillScaleView, 9);

        rotateView = findViewById(R.id.item_left90);
        // rotateView is reassigned next, so after init it holds the turn-right button; the
        // turn-left click stays bound because bindToolClick sets it on the view itself.
        bindToolClick(rotateView, 4);

        rotateView = findViewById(R.id.item_right90);
        bindToolClick(rotateView, 3);

        mirrorHView = findViewById(R.id.item_mirrorH);
        bindToolClick(mirrorHView, 5);

        mirrorVView = findViewById(R.id.item_mirrorV);
        bindToolClick(mirrorVView, 6);

        cropView = findViewById(R.id.item_crop);
        bindToolClick(cropView, 8);
    }

    /**
     * The code is captured per view and the listener is read at click time, so setting it after
     * init still works; with no listener, clicks do nothing.
     */
    private void bindToolClick(View view, final int toolCode) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onToolClicked(toolCode);
                }
            }
        });
    }

    public void setFillScaleType(int type) {

        BorderImageView imageView = (BorderImageView) findViewById(R.id.item_fill_scale_img);
        if (imageView != null) {

            // Type 2 shows the scale icon; 1 and every other value show the fill icon.
            if (type == 2) {
                imageView.setImageResource(R.drawable.btn_square_scale);
            } else {
                imageView.setImageResource(R.drawable.btn_square_fill);
            }
        }
    }

    public void setOnToolsClickedListener(ToolsClickListener l) {
        listener = l;
    }

    public interface ToolsClickListener {
        public void onToolClicked(int toolCode);
    }
}
