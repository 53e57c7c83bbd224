/*
 * Hosts a header view and a content view, both inflated from layout ids given as XML attributes,
 * and opens or shuts the content by animating its width when the header is tapped. A tap may first
 * ask the attached ExpandableListener whether it is blocked (only in mode 4), then calls its start
 * callback and runs expandView or collapseView. A shared animating flag, cleared by a Handler once
 * the animation duration has passed, drops taps that arrive in the meantime. expandView reports
 * each frame and its end to the listener, while hideContent and expandContent let an owner close
 * or open the content from code.
 */
package com.miribex.potomix.ui.filterbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.miribex.potomix.R;

public class ExpandableLayout extends RelativeLayout {

    /**
     * Public so an owner can start a toggle by calling performClick on it, which runs the same
     * click handler as a tap.
     */
    public FrameLayout headerLayout;
    private Context context;
    private FrameLayout contentLayout;
    private HeaderClickListener headerClickListener;
    /**
     * Most recent expand or collapse animation, kept so setLayoutAnimationListener can attach to
     * one that is already running.
     */
    private Animation animation;
    private Animation.AnimationListener animationListener;
    private ExpandableListener listener;
    private Boolean expanded = false;
    /**
     * Animation length in milliseconds, set to 500 in init and also used as the delay before
     * animating is cleared; it stays null in the layout editor.
     */
    private Integer duration;
    /**
     * True from the start of a toggle until duration ms later; while it is set, header taps and
     * expandContent do nothing.
     */
    private Boolean animating = false;
    /**
     * Only the value 4 makes a header tap consult listener.isBlocked.
     */
    private int mode;

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Runs no init, so nothing is inflated and the header, content and duration fields stay null.
     */
    public ExpandableLayout(Context context) {
        super(context);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;
        // Inflating with this view as root attaches the layout directly, so mainLayout is this
        // view and both FrameLayouts are found inside it.
        final View mainLayout = View.inflate(context, R.layout.view_expandable, this);
        headerLayout = (FrameLayout) mainLayout.findViewById(R.id.view_expandable_headerlayout);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        // -1 means the attribute was not given.
        int headerId = a.getResourceId(R.styleable.ExpandableLayout_el_headerLayout, -1);
        int contentId = a.getResourceId(R.styleable.ExpandableLayout_el_layoutContent, -1);
        a.recycle();
        contentLayout = (FrameLayout) mainLayout.findViewById(R.id.view_expandable_contentLayout);
        // A missing id fails construction at once, even in the layout editor, because this check
        // comes before isInEditMode.
        if (headerId == -1 || contentId == -1) {
            throw new IllegalArgumentException("HeaderLayout and ContentLayout cannot be null!");
        } else {
            // In the layout editor the header and content are not inflated and no click handler is
            // set.
            if (!isInEditMode()) {
                duration = 500;
                // Inflated with no parent, so the WRAP_CONTENT params have to be set by hand
                // before the view is added.
                View headerLL = View.inflate(context, headerId, null);
                headerLL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                headerLayout.addView(headerLL);
                View contentLL = View.inflate(context, contentId, null);
                contentLL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                contentLayout.addView(contentLL);
                // Content starts hidden, so the first tap expands it.
                contentLayout.setVisibility(GONE);
                headerLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!animating) {
                            // In mode 4, a listener that reports itself blocked swallows the tap
                            // before any callback or animation runs.
                            if (mode == 4 && (listener != null && listener.isBlocked())){
                                return;
                            }
                            // Visibility, not the expanded flag, picks the direction: VISIBLE
                            // collapses, and GONE or INVISIBLE expands.
                            if (contentLayout.getVisibility() == VISIBLE) {
                                if (listener != null) {
                                    // The start callback runs before the animation begins, so the
                                    // owner can reload content or collapse other groups first.
                                    listener.onCollapseStart();
                                }
                                collapseView(contentLayout);
                            } else {
                                if (listener != null) {
                                    listener.onExpandStart();
                                }
                                expandView(contentLayout);
                            }
                            // Set after the start callback, so a toggle started from inside that
                            // callback still sees animating as false.
                            animating = true;
                            // new Handler() posts to the calling thread's looper; the guard lifts
                            // after duration ms (500) whether or not the animation has actually
                            // finished.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    animating = false;
                                }
                            }, duration);

                        }
                    }
                });
            }
        }
    }

    // Animates the width of the view from 0 up to its measured width.
    private void expandView(final View v) {
        // An UNSPECIFIED spec in both directions yields the content's natural width, which is the
        // target of the animation.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(unspecified, unspecified);
        final int measuredWidth = v.getMeasuredWidth();
        // The width is set to 0 before the view becomes VISIBLE, so the first frame starts from
        // nothing.
        v.getLayoutParams().width = 0;
        v.setVisibility(VISIBLE);
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame onAnimationEnd is called before the width switches to
                // WRAP_CONTENT.
                if (interpolatedTime == 1f) {
                    if (listener != null) listener.onAnimationEnd();
                    expanded = true;
                }
                // Intermediate frames scale the measured width, e.g. 300 px at 0.4 gives 120 px;
                // the final frame uses WRAP_CONTENT so later content changes can resize the view.
                v.getLayoutParams().width = (interpolatedTime == 1f) ? LayoutParams.WRAP_CONTENT : (int) (measuredWidth * interpolatedTime);
                v.requestLayout();
                // Called on every frame, the last one included.
                if (listener != null) listener.onAnimationUpdate();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(duration);
        animation.setAnimationListener(animationListener);
        v.startAnimation(animation);
    }

    // Animates the width of the view down to 0 and hides it at the end.
    private void collapseView(final View v) {


        // Starts from the width of the last layout pass, e.g. 300 px at 0.25 gives 300 - 75 = 225
        // px.
        final int measuredWidth = v.getMeasuredWidth();

        // Unlike expandView, collapse frames report nothing to the ExpandableListener.
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view without touching its width, leaving the last
                // intermediate value in place; expandView resets the width to 0 on the next open.
                if (interpolatedTime == 1) {
                    v.setVisibility(GONE);
                    expanded = false;
                } else {
                    v.getLayoutParams().width = measuredWidth - (int) (measuredWidth * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(duration);
        animation.setAnimationListener(animationListener);
        v.startAnimation(animation);
    }

    public void hideContent() {
        // Closes the content instantly, with no animation, no listener callbacks and no change to
        // animating.
        contentLayout.getLayoutParams().width = 0;
        contentLayout.invalidate();
        contentLayout.setVisibility(GONE);
        expanded = false;
    }

    public void expandContent() {
        // Opens the content from code without calling onExpandStart; it is ignored while a toggle
        // is running and sets the same timed guard as a tap.
        if (!animating) {
            expandView(contentLayout);
            animating = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animating = false;
                }
            }, duration);

        }
    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public FrameLayout getHeaderLayout() {
        return headerLayout;
    }

    /**
     * The listener hears the current toggle's animation, if one was made, and every later one.
     */
    @Override
    public void setLayoutAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
        if (animation != null) {
            animation.setAnimationListener(animationListener);
        }
    }

    public void setOnHeaderClickListener(HeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setonExpandableLayoutListener(ExpandableListener listener, int mode) {
        // Replaces any earlier listener; null turns off every callback.
        this.listener = listener;
        this.mode = mode;
    }

    public interface HeaderClickListener {

    }

    /**
     * onExpandStart and onCollapseStart come only from header taps, while onAnimationUpdate and
     * onAnimationEnd come only from expand animations.
     */
    public interface ExpandableListener {
        void onExpandStart();
        void onCollapseStart();
        void onAnimationUpdate();
        void onAnimationEnd();
        boolean isBlocked();
    }

}
