/*
 * Splits each resource group into grid pages and serves them to a ViewPager. The constructor
 * builds every RecyclerView page and its BgGridAdapter up front, so instantiateItem and
 * destroyItem only attach or detach an existing view. The page list and the adapter list stay in
 * the same order, one entry per page.
 */
package com.miribex.potomix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miribex.potomix.background.BgBarView;
import com.miribex.potomix.resource.GroupRes;

import java.util.ArrayList;
import java.util.List;

public class GroupPagerAdapter extends PagerAdapter {
    private List<RecyclerView> pages = new ArrayList<>();
    private List<BgGridAdapter> adapters = new ArrayList<>();
    private Context context;


    public GroupPagerAdapter(Context context, List<GroupRes> groups) {
        this.context = context;

        for (int i = 0; i < groups.size(); i++) {
            // The page count rounds up. With 20 resources and an ITEMS_PER_ROW of 8, ceil(2.5)
            // gives 3 pages, the last one partly filled; an empty group adds no page.
            int gridPageCount = (int) Math.ceil((float) groups.get(i).getResList().size() / BgBarView.ITEMS_PER_ROW);
            for (int p = 0; p < gridPageCount; p++) {
                RecyclerView recyclerView = new RecyclerView(this.context);
                recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                BgGridAdapter reycleradapter = new BgGridAdapter(this.context, groups.get(i), p);
                recyclerView.setAdapter(reycleradapter);
                // The column count is ITEMS_PER_ROW / ROWS_PER_PAGE, using integer division.
                recyclerView.setLayoutManager(new GridLayoutManager(this.context, BgBarView.ITEMS_PER_ROW / BgBarView.ROWS_PER_PAGE));
                adapters.add(reycleradapter);
                pages.add(recyclerView);
            }
        }
    }

    public List<BgGridAdapter> getAdapters() {
        return adapters;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached. It stays in pages and is added again on the next
        // instantiateItem for that position.
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }
}
