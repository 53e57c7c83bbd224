/*
 * Builds a filter picker with two faces: a strip of six group buttons, and a horizontal scroll
 * view of six ExpandableLayouts whose headers show the same group icons and whose content holds
 * that group's horizontal filter list. Choosing a group, from the strip or from a header,
 * collapses every group and loads that group's filters into its list through FilterGroupProvider
 * and a fresh FilterAdapter. The header then expands the group. The ExpandableListener callbacks
 * keep the scroll view following the header during the animation, and switch back to the strip
 * shortly after a collapse starts. activeGroup, previousGroup and itemCount are shared by those
 * callbacks and drive the scroll offsets, and a tapped filter is passed on to
 * FilterToolBarListener.
 */
package com.miribex.potomix.ui.filterbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miribex.potomix.R;

import org.aurona.instafilter.item.FilterItemRes;
import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.resource.widget.ResourceLoader;
import org.aurona.lib.resource.widget.WBHorizontalListView;
import org.aurona.lib.screen.ScreenInfoUtil;
import org.aurona.lib.util.PreferencesUtil;

public class SquareUILidowFilterView extends FrameLayout {

    private Context context;
    private ViewGroup parentGroup;
    private FilterGroupProvider itemProvider;
    private FilterAdapter adapter;
    private FilterToolBarListener toolBarListener;
    private int mode = 0;
    /**
     * Position last tapped in the current list; it is not reset when another group loads.
     */
    protected int selectedIndex;
    /**
     * Group labels indexed 0 to 5, in the same order as listViewIds, the strip frames and
     * groupLayouts.
     */
    private String[] groupNames = new String[]{"Classic", "VCS",
            "Lomo", "Pure", "Film", "Retro"
    };

    protected ResourceLoader loader;

    private WBHorizontalListView filterListView;
    private LinearLayout filterItemsLayout;
    private ImageView classicIcon, vcsIcon, lomoIcon, pureIcon, filmIcon, retroIcon;
    private FrameLayout classicFrame, vcsFrame, lomoFrame, pureFrame, filmFrame, retroFrame;
    /**
     * List view id for each group index; loadFilters looks up the list of the group it is loading.
     */
    private int[] listViewIds = {
            R.id.hrzlvFilter0,R.id.hrzlvFilter1,R.id.hrzlvFilter2,
            R.id.hrzlvFilter3,R.id.hrzlvFilter4,R.id.hrzlvFilter5
    };
    private ExpandableLayout classicExpandable, seasonExpandable, lomoExpandable, sweetExpandable, filmExpandable, fadeExpandable;
    /**
     * Filled at the end of bindViews; scrollToGroup reads it by group index.
     */
    private ExpandableLayout[] groupLayouts = new ExpandableLayout[6];
    private int groupIds[] = {R.id.filtergroup0, R.id.filtergroup1, R.id.filtergroup2,
            R.id.filtergroup3, R.id.filtergroup4, R.id.filtergroup5
    };

    private HorizontalScrollView scrollView;
    /**
     * Last target passed to smoothScrollTo, in pixels.
     */
    private int scrollPosition;
    /**
     * Number of filters in the loaded group; it is reset to 0 when a collapse starts, which makes
     * the next onGroupExpanded scroll by 0.
     */
    private int itemCount = 0;
    /**
     * Group loaded before the current one; onGroupExpanded compares the new index against it.
     */
    private int previousGroup = 0;
    /**
     * Width of one step in dp, used both for each filter slot in a list and for each group step in
     * scrollToGroup.
     */
    private int itemWidth = 55;
    /**
     * Group whose filters are loaded; scrollToGroup scrolls to its header.
     */
    private int activeGroup = 0;
    private ImageView classicGroupIcon, seasonGroupIcon, lomoGroupIcon, sweetGroupIcon, filmGroupIcon, fadeGroupIcon;

    public SquareUILidowFilterView(Context context, int mode, ViewGroup parentGroup) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.parentGroup = parentGroup;
        init(context);
    }

    public SquareUILidowFilterView(Context context, AttributeSet attrs, int mode) {
        super(context, attrs);
        this.context = context;
        this.mode = mode;

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.square_ui_filter_view, this, true);
        // bindViews needs the inflated children, so it has to run after inflation.
        bindViews();
    }

    private void selectGroup(final int index) {
        // The header click is posted, so it runs after the synchronous steps below. By then
        // hideContent has set every content to GONE, so the header takes its expand branch and
        // onExpandStart loads the group a second time.
        post(new Runnable() {
            @Override
            public void run() {
                // An index outside 0 to 5 matches no case, so no header is clicked.
                switch (index) {
                    case 0:
                        classicExpandable.headerLayout.performClick();
                        break;
                    case 1:
                        seasonExpandable.headerLayout.performClick();
                        break;
                    case 2:
                        lomoExpandable.headerLayout.performClick();
                        break;
                    case 3:
                        sweetExpandable.headerLayout.performClick();
                        break;
                    case 4:
                        filmExpandable.headerLayout.performClick();
                        break;
                    case 5:
                        fadeExpandable.headerLayout.performClick();
                        break;
                }
            }
        });
        // Swaps the strip for the scroll view of expandable groups at once, before the posted
        // click runs.
        filterItemsLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        onGroupExpanded(index);
        loadFilters(index);
        previousGroup = index;
    }

    private synchronized void loadFilters(final int groupIndex) {
        activeGroup = groupIndex;
        // The stored like preference is passed to the provider and, later, to onFilterSelected.
        final String filterLike = PreferencesUtil.get(context, "FilterLike", "IsFilterLike");
        filterListView = (WBHorizontalListView) findViewById(listViewIds[groupIndex]);
        // A new provider is made for every load, so the count and the items match the group just
        // chosen.
        itemProvider = new FilterGroupProvider(getContext(), groupIndex, filterLike);
        itemCount = itemProvider.getCount();
        int widthInPx = ScreenInfoUtil.dip2px(context, itemWidth);
        // Sizes the list to hold every item: if dip2px gives 110 px for 55 dp, 12 filters make the
        // list 1320 px wide.
        filterListView.getLayoutParams().width = widthInPx * itemCount;
        FilterItemRes[] items = new FilterItemRes[itemCount];
        for (int i = 0; i < itemCount && i < items.length; i++) {
            items[i] = (FilterItemRes) itemProvider.getItem(i);
        }
        // The previous group's adapter is disposed before its replacement is set.
        if (adapter != null) {
            adapter.dispose();
        }
        adapter = new FilterAdapter(context, items);
        filterListView.setAdapter(adapter);
        // The listener captures groupIndex and filterLike from this load, so a tap reports the
        // group it came from.
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                FilterItemRes item = (FilterItemRes) itemProvider.getItem(position);
                // The highlight moves only when a toolbar listener is set; selectedIndex is
                // updated either way.
                if (toolBarListener != null) {
                    toolBarListener.onFilterSelected(item, position, groupIndex, filterLike);
                    adapter.setSelectPosition(position);
                }
            }
        });
    }


    private void bindViews() {
        filterItemsLayout = (LinearLayout) findViewById(R.id.ll_fliter_items);
        classicIcon = (ImageView) findViewById(R.id.iv_classic);
        vcsIcon = (ImageView) findViewById(R.id.iv_vcs);
        lomoIcon = (ImageView) findViewById(R.id.iv_lomo);
        pureIcon = (ImageView) findViewById(R.id.iv_pure);
        filmIcon = (ImageView) findViewById(R.id.iv_film);
        retroIcon = (ImageView) findViewById(R.id.iv_retro);
        classicFrame = (FrameLayout) findViewById(R.id.fl_classic);
        vcsFrame = (FrameLayout) findViewById(R.id.fl_vcs);
        lomoFrame = (FrameLayout) findViewById(R.id.fl_lomo);
        pureFrame = (FrameLayout) findViewById(R.id.fl_pure);
        filmFrame = (FrameLayout) findViewById(R.id.fl_film);
        retroFrame = (FrameLayout) findViewById(R.id.fl_retro);

        // Strip clicks are wired before the expandables are looked up; a click only reaches them
        // when tapped, by which time bindViews has finished.
        bindGroupClicks();

        // Each group bitmap is loaded once and set on both its header icon and its strip icon.
        Bitmap classicBitmap = BitmapUtil.getImageFromAsset(getResources(), "filter/group/classic.png");
        Bitmap seasonBitmap = BitmapUtil.getImageFromAsset(getResources(), "filter/group/season.png");
        Bitmap lomoBitmap = BitmapUtil.getImageFromAsset(getResources(), "filter/group/lomo.png");
        Bitmap sweetBitmap = BitmapUtil.getImageFromAsset(getResources(), "filter/group/sweet.png");
        Bitmap filmBitmap = BitmapUtil.getImageFromAsset(getResources(), "filter/group/film.png");
        Bitmap fadeBitmap = BitmapUtil.getImageFromAsset(getResources(), "filter/group/fade.png");

        classicGroupIcon = (ImageView) findViewById(R.id.img_FilterGroup_icon);
        classicGroupIcon.setImageBitmap(classicBitmap);
        classicIcon.setImageBitmap(classicBitmap);
        TextView classicNameText = (TextView) findViewById(R.id.txt_name);
        classicNameText.setText(groupNames[0]);

        seasonGroupIcon = (ImageView) findViewById(R.id.img_FilterGroup_icon1);
        seasonGroupIcon.setImageBitmap(seasonBitmap);
        vcsIcon.setImageBitmap(seasonBitmap);
        TextView seasonNameText = (TextView) findViewById(R.id.txt_name1);
        seasonNameText.setText(groupNames[1]);

        lomoGroupIcon = (ImageView) findViewById(R.id.img_FilterGroup_icon2);
        lomoGroupIcon.setImageBitmap(lomoBitmap);
        lomoIcon.setImageBitmap(lomoBitmap);
        TextView lomoNameText = (TextView) findViewById(R.id.txt_name2);
        lomoNameText.setText(groupNames[2]);

        sweetGroupIcon = (ImageView) findViewById(R.id.img_FilterGroup_icon3);
        sweetGroupIcon.setImageBitmap(sweetBitmap);
        pureIcon.setImageBitmap(sweetBitmap);
        TextView sweetNameText = (TextView) findViewById(R.id.txt_name3);
        sweetNameText.setText(groupNames[3]);

        filmGroupIcon = (ImageView) findViewById(R.id.img_FilterGroup_icon4);
        filmGroupIcon.setImageBitmap(filmBitmap);
        filmIcon.setImageBitmap(filmBitmap);
        TextView filmNameText = (TextView) findViewById(R.id.txt_name4);
        filmNameText.setText(groupNames[4]);

        fadeGroupIcon = (ImageView) findViewById(R.id.img_FilterGroup_icon5);
        fadeGroupIcon.setImageBitmap(fadeBitmap);
        retroIcon.setImageBitmap(fadeBitmap);
        TextView fadeNameText = (TextView) findViewById(R.id.txt_name5);
        fadeNameText.setText(groupNames[5]);

        // Every group gets its own listener, with the same logic apart from its index. The mode
        // argument is the group index, so only group 4's listener is ever asked isBlocked, and
        // every isBlocked here returns false.
        classicExpandable = (ExpandableLayout) findViewById(R.id.filtergroup0);
        classicExpandable.setonExpandableLayoutListener(new ExpandableLayout.ExpandableListener() {

            @Override
            public void onExpandStart() {
                // Runs before the header calls expandView, so hiding every content, this group's
                // included, does not stop the expansion: expandView makes the content VISIBLE
                // again.
                onGroupExpanded(0);
                loadFilters(0);
                previousGroup = 0;
            }

            @Override
            public void onCollapseStart() {
                // Switches back to the strip 499 ms later, just under the 500 ms collapse duration
                // set in ExpandableLayout.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null && filterItemsLayout != null) {
                            scrollView.setVisibility(View.GONE);
                            filterItemsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 499);
                itemCount = 0;
            }

            @Override
            public void onAnimationUpdate() {
                // Runs on every expand frame, so the scroll position follows the header while the
                // widths change.
                scrollToGroup();
            }

            @Override
            public void onAnimationEnd() {
                // Marks the adapter's animation as finished and rebinds its items.
                refreshAdapter();
            }

            @Override
            public boolean isBlocked() {
                return false;
            }
        }, 0);

        seasonExpandable = (ExpandableLayout) findViewById(R.id.filtergroup1);
        seasonExpandable.setonExpandableLayoutListener(new ExpandableLayout.ExpandableListener() {

            @Override
            public void onExpandStart() {
                onGroupExpanded(1);
                loadFilters(1);
                previousGroup = 1;
            }

            @Override
            public void onCollapseStart() {
                itemCount = 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null && filterItemsLayout != null) {
                            scrollView.setVisibility(View.GONE);
                            filterItemsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 499);
            }

            @Override
            public void onAnimationUpdate() {
                scrollToGroup();
            }

            @Override
            public void onAnimationEnd() {
                refreshAdapter();
            }

            @Override
            public boolean isBlocked() {
                return false;
            }
        }, 1);

        lomoExpandable = (ExpandableLayout) findViewById(R.id.filtergroup2);
        lomoExpandable.setonExpandableLayoutListener(new ExpandableLayout.ExpandableListener() {

            @Override
            public void onExpandStart() {
                onGroupExpanded(2);
                loadFilters(2);
                previousGroup = 2;
            }

            @Override
            public void onCollapseStart() {
                itemCount = 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null && filterItemsLayout != null) {
                            scrollView.setVisibility(View.GONE);
                            filterItemsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 499);
            }

            @Override
            public void onAnimationUpdate() {
                scrollToGroup();
            }

            @Override
            public void onAnimationEnd() {
                refreshAdapter();
            }

            @Override
            public boolean isBlocked() {
                return false;
            }
        }, 2);

        sweetExpandable = (ExpandableLayout) findViewById(R.id.filtergroup3);
        sweetExpandable.setonExpandableLayoutListener(new ExpandableLayout.ExpandableListener() {

            @Override
            public void onExpandStart() {
                onGroupExpanded(3);
                sweetExpandable.expandContent();
                loadFilters(3);
                previousGroup = 3;
            }

            @Override
            public void onCollapseStart() {
                itemCount = 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null && filterItemsLayout != null) {
                            scrollView.setVisibility(View.GONE);
                            filterItemsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 499);
            }

            @Override
            public void onAnimationUpdate() {
                scrollToGroup();
            }

            @Override
            public void onAnimationEnd() {
                refreshAdapter();
            }

            @Override
            public boolean isBlocked() {
                return false;
            }
        }, 3);

        filmExpandable = (ExpandableLayout) findViewById(R.id.filtergroup4);
        filmExpandable.setonExpandableLayoutListener(new ExpandableLayout.ExpandableListener() {

            @Override
            public void onExpandStart() {
                onGroupExpanded(4);
                loadFilters(4);
                previousGroup = 4;
            }

            @Override
            public void onCollapseStart() {
                itemCount = 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null && filterItemsLayout != null) {
                            scrollView.setVisibility(View.GONE);
                            filterItemsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 499);
            }

            @Override
            public void onAnimationUpdate() {
                scrollToGroup();
            }

            @Override
            public void onAnimationEnd() {
                refreshAdapter();
            }

            @Override
            public boolean isBlocked() {
                return false;
            }
        }, 4);

        fadeExpandable = (ExpandableLayout) findViewById(R.id.filtergroup5);
        fadeExpandable.setonExpandableLayoutListener(new ExpandableLayout.ExpandableListener() {

            @Override
            public void onExpandStart() {
                onGroupExpanded(5);
                loadFilters(5);
                previousGroup = 5;
            }

            @Override
            public void onCollapseStart() {
                itemCount = 0;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scrollView != null && filterItemsLayout != null) {
                            scrollView.setVisibility(View.GONE);
                            filterItemsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 499);
            }

            @Override
            public void onAnimationUpdate() {
                scrollToGroup();
            }

            @Override
            public void onAnimationEnd() {
                refreshAdapter();
            }

            @Override
            public boolean isBlocked() {
                return false;
            }
        }, 5);

        // Looked up last; selectGroup, scrollToGroup and onGroupExpanded need it, and none of them
        // runs during bindViews.
        scrollView = (HorizontalScrollView) findViewById(R.id.filter_listview);
        groupLayouts[0] = classicExpandable;
        groupLayouts[1] = seasonExpandable;
        groupLayouts[2] = lomoExpandable;
        groupLayouts[3] = sweetExpandable;
        groupLayouts[4] = filmExpandable;
        groupLayouts[5] = fadeExpandable;
    }

    private void bindGroupClicks() {
        classicFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(0);
            }
        });
        vcsFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(1);
            }
        });
        lomoFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(2);
            }
        });
        pureFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(3);
            }
        });
        filmFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(4);
            }
        });
        retroFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectGroup(5);
            }
        });
    }

    /**
     * Counts the visible group layouts before activeGroup and scrolls one 55 dp step for each. For
     * example, activeGroup 3 with groups 0 to 2 visible targets 165 dp, and hidden groups add
     * nothing.
     */
    protected void scrollToGroup() {
        int position = 0;
        for (int i = 0; i < activeGroup; i++) {
            if (groupLayouts[i].getVisibility() == View.VISIBLE) {
                position++;
            }
        }
        scrollPosition = ScreenInfoUtil.dip2px(context, itemWidth) * position;
        scrollView.smoothScrollTo(scrollPosition, 0);
    }

    protected void onGroupExpanded(int index) {
        // Closes all six at once without animation or callbacks, the group about to open included.
        classicExpandable.hideContent();
        seasonExpandable.hideContent();
        lomoExpandable.hideContent();
        sweetExpandable.hideContent();
        filmExpandable.hideContent();
        fadeExpandable.hideContent();
        // Moving to a later group scrolls left by the previous group's list width, e.g. 10 filters
        // give dip2px of -550 dp. After a collapse itemCount is 0, so nothing moves.
        if (index > previousGroup) {
            int offset = ScreenInfoUtil.dip2px(context, -itemWidth * itemCount);
            scrollView.scrollBy(offset, 0);
        }
    }

    protected void refreshAdapter() {
        // Relies on loadFilters having made an adapter; every expand start calls it before the
        // animation runs.
        adapter.setAnimationFinished(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Detaches the current list's adapter, frees its previews and releases the loader. Fields
     * already cleared are skipped on a later call.
     */
    public void release() {
        // Clearing filterListView makes loadFilters look it up again by id on the next load.
        if (filterListView != null) {
            filterListView.setAdapter(null);
            filterListView = null;
        }
        if (adapter != null) {
            adapter.dispose();
        }
        if (loader != null) {
            loader.release();
        }
        loader = null;
    }

    public void setOnSquareUiFilterToolBarViewListener(FilterToolBarListener toolBarListener) {
        this.toolBarListener = toolBarListener;
    }

    /**
     * onFilterSelected receives the tapped resource, its position, its group index and the stored
     * like preference.
     */
    public interface FilterToolBarListener {
        void onFilterSelected(WBRes resource, int index, int groupIndex, String filterLike);

        void onFilterCleared();
    }
}
