/*
 * Draws a horizontal bar with a red segment running from its centre to a round thumb, and reports
 * a progress value derived from the thumb's pixel position. Touch events only move thumbPoint and
 * request a redraw; onDraw clamps the thumb, recomputes progress and decides whether to notify the
 * listener. In drag mode every redraw notifies; otherwise notification waits for the finger to
 * lift, tracked through releaseNotify.
 */
package com.miribex.potomix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.miribex.potomix.R;

import org.aurona.lib.screen.ScreenInfoUtil;

public class DoubleDirSeekBar extends View {

    private Context context;

    public DoubleDirSeekBar(Context context) {
        this(context, null);
    }

    public DoubleDirSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleDirSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private int progress;
    private int max;
    private Point thumbPoint;
    private Paint paint;
    private int edgePadding;
    /**
     * Position of the last ACTION_DOWN.
     */
    private int touchX;
    private int touchY;

    /**
     * whether to notify progress changes while dragging, instead of only after the finger lifts
     */
    private boolean dragMode = false;
    /**
     * Set on ACTION_UP and cleared by the next move or thumb jump when not in drag mode; while it
     * is set, each onDraw notifies the listener.
     */
    private boolean releaseNotify = false;
    /**
     * True only during the draw that creates thumbPoint, so that draw reports fromUser as false.
     */
    private boolean firstDraw = false;

    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // edgePadding serves as the bar inset at both ends, the thumb radius and twice the centre
        // dot radius. touchTolerance is how far from the thumb a tap must land to make the thumb
        // jump.
        edgePadding = ScreenInfoUtil.dip2px(context.getApplicationContext(), 7);
        touchTolerance = ScreenInfoUtil.dip2px(context.getApplicationContext(), 10);
        progressRect = new Rect();
        progress = 50;
        max = 100;
    }

    private Rect progressRect;
    /**
     * Pixels per progress unit; with width 214, edgePadding 7 and max 100 it is 2.
     */
    private float pixelsPerUnit;

    @Override
    protected void onDraw(Canvas canvas) {
        pixelsPerUnit = 1F * (getWidth() - edgePadding * 2) / (1F * max);
        // thumbPoint is first created here at the centre, so touch handling and setProgress need
        // the view to have been drawn once.
        if (thumbPoint == null) {
            thumbPoint = new Point(getWidth() / 2, getHeight() / 2);
            firstDraw = true;
        } else {
            firstDraw = false;
        }
        //draw the spine
        paint.setColor(getResources().getColor(R.color.black));
        canvas.drawRect(edgePadding, getHeight() / 2 - 1, getWidth() - edgePadding, getHeight() / 2 + 1, paint);

        //draw the progress
        if (thumbPoint.x > getWidth() / 2) {
            progressRect.left = getWidth() / 2;
            progressRect.right = thumbPoint.x;
        } else {
            progressRect.left = thumbPoint.x;
            progressRect.right = getWidth() / 2;
        }
        // Clamped to the bar ends because a touch can place the thumb outside them, and the thumb
        // itself is only clamped further down.
        if (progressRect.left < edgePadding) {
            progressRect.left = edgePadding;
        }
        if (progressRect.right > getWidth() - edgePadding) {
            progressRect.right = getWidth() - edgePadding;
        }

        progressRect.top = getHeight() / 2 - 1;
        progressRect.bottom = getHeight() / 2 + 1;
        paint.setColor(context.getResources().getColor(R.color.red));
        canvas.drawRect(progressRect, paint);


        paint.setColor(getResources().getColor(R.color.black));

        //draw the default indicator
        if (thumbPoint.x > getWidth() / 2 + edgePadding
                || thumbPoint.x < getWidth() / 2 - edgePadding) {
            // The centre marker is skipped while the thumb, of radius edgePadding, covers it.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, edgePadding / 2, paint);
        }


        //draw the thumb
        if (thumbPoint.x > getWidth() - edgePadding) {
            thumbPoint.x = getWidth() - edgePadding;
        }
        if (thumbPoint.x < edgePadding) {
            thumbPoint.x = edgePadding;
        }
        canvas.drawCircle(thumbPoint.x, thumbPoint.y, edgePadding, paint);

        // The thumb is clamped first, so progress runs from 0 to max; in the example above, x 107
        // gives (107 - 7) / 2 = 50.
        progress = (int) (1F * (thumbPoint.x - edgePadding) / pixelsPerUnit);
        if (listener != null) {
            if (dragMode) {
                listener.onProgressChanged(this, progress, !firstDraw);
            } else if (releaseNotify) {
                listener.onProgressChanged(this, progress, !firstDraw);
            }
        }
    }

    private int touchTolerance;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                // The thumb jumps only when the tap lands more than touchTolerance from it, so
                // pressing the thumb itself starts a drag without a jump.
                if (touchX > 0 && touchX < getWidth()) {
                    if (touchX > thumbPoint.x + touchTolerance
                            || touchX < thumbPoint.x - touchTolerance) {
                        thumbPoint.x = touchX;
                        if (!dragMode) {
                            releaseNotify = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Stops the parent from intercepting the rest of the gesture, such as a scrolling
                // container taking over a horizontal drag.
                View v = (View) getParent();
                if (v instanceof ViewGroup) {
                    ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                }
                thumbPoint.x = (int) event.getX();
                if (!dragMode) {
                    releaseNotify = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragMode) {
                    releaseNotify = true;
                }
                break;

            default:
                break;
        }
        invalidate();
        // Consumes every event so the view keeps receiving the gesture through ACTION_UP.
        return true;
    }

    private OnProgressChangedListener listener;

    public void setDragChange(boolean dragMode) {
        this.dragMode = dragMode;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public static interface OnProgressChangedListener {
        public void onProgressChanged(DoubleDirSeekBar seekBar, int progress, boolean fromUser);
    }

    /**
     * Puts the thumb back at the centre and reports p as not from the user; the next onDraw
     * recomputes progress from the thumb position.
     */
    public void setProgress(int p) {
        progress = p;
        thumbPoint.x = getWidth() / 2;
        if (listener != null) {
            listener.onProgressChanged(this, progress, false);
        }
        invalidate();
    }
}
