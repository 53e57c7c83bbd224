/*
 * Toolbar that inflates its layout, holds a SquareEditToolsView row and passes each tool code,
 * plus reset, cancel and confirm clicks, to one EditBarListener. Clicks made before a listener is
 * set are dropped. setFillScaleType is forwarded to the tools row.
 */
package com.miribex.potomix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class SquareEditBarView extends LinearLayout implements SquareEditToolsView.ToolsClickListener {
    private View bgView;
    private View resetView;
    private SquareEditToolsView toolsView;
    /**
     * Single receiver for all bar events; setOnSizeEditBarViewListener replaces it rather than
     * adding another.
     */
    private EditBarListener listener;
    private View cancelView;
    private View sureView;

    public SquareEditBarView(Context context) {
        super(context);
        initView(context);

    }

    public SquareEditBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_square_size_edit, this, true);
        toolsView = (SquareEditToolsView) findViewById(R.id.editToolView);
        toolsView.setOnToolsClickedListener(this);
        bgView = findViewById(R.id.bg);
        // The empty listener makes the background clickable, so taps on it are consumed instead of
        // reaching views behind the bar.
        bgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        resetView = findViewById(R.id.iv_reset_edit);
        resetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onReset();
                }
            }
        });
        cancelView = findViewById(R.id.fl_cancel);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }

            }
        });
        sureView = findViewById(R.id.fl_sure);
        sureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSure();
                }
            }
        });
    }

    @Override
    public void onToolClicked(int toolCode) {
        if (listener != null) {
            switch (toolCode) {
                case 1:
                    listener.onToolClicked(1);
                    break;

                case 2:
                    listener.onToolClicked(2);
                    break;

                case 3:
                    listener.onToolClicked(3);
                    break;

                case 4:
                    listener.onToolClicked(4);
                    break;

                case 5:
                    listener.onToolClicked(5);
                    break;

                case 6:
                    listener.onToolClicked(6);
                    break;

                case 7:
                    listener.onToolClicked(7);
                    break;

                case 8:
                    listener.onToolClicked(8);
                    break;

                case 9:
                    listener.onToolClicked(9);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Passes the type to the tools row, which shows the scale icon for 2 and the fill icon for
     * anything else.
     */
    public void setFillScaleType(int type) {
        if (toolsView != null) {
            toolsView.setFillScaleType(type);
        }
    }

    public void setOnSizeEditBarViewListener(EditBarListener l) {
        listener = l;
    }

    /**
     * EditView implements this: onCancel runs cancelEdit, onSure confirms the result, and onReset
     * shows the source bitmap again.
     */
    public interface EditBarListener {
        public void onCancel();

        public void onToolClicked(int toolCode);

        public void onSure();

        public void onReset();
    }
}
