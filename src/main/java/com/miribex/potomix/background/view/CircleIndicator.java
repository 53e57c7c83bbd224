/*
 * Splits the pager's flat page index into groups using groupPageCounts. It draws one dot for each
 * page of the current group and fills the dot for the page's place within that group.
 */
package com.miribex.potomix.background.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot for each page of the group the pager is showing, the current page's dot filled. It
 * follows the pager's page changes.
 */
public class CircleIndicator extends View {
    private int[] groupPageCounts = new int[0];
    private int pageCount = 0;
    private int currentPage = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not redraw; set the counts before setViewPager, which works out the first group at
     * once.
     */
    public void setGroupPageCounts(int[] counts) {
        groupPageCounts = counts;
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        showPage(viewPager.getCurrentItem());
    }

    /**
     * With counts {3, 5}, position 4 falls past the first 3 pages and lands on page 1 of the
     * 5-page group. A position beyond all groups keeps the previous count and page.
     */
    private void showPage(int position) {
        int first = 0;
        for (int count : groupPageCounts) {
            if (position < first + count) {
                pageCount = count;
                currentPage = position - first;
                break;
            }
            first += count;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Centres the row: with width 200 and height 20, the radius is 5 and the step 20, so three
        // dots sit at x 80, 100 and 120. With pageCount 0 nothing is drawn.
        float x = (getWidth() - step * (pageCount - 1)) / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
