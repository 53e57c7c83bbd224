/*
 * Builds a background-picker bar from one BgManager's groups and per-group page counts. It has a
 * ViewPager of item grid pages, a horizontal RecyclerView of group tabs and a page indicator.
 * Swiping to a page moves the tab highlight to the group that owns it, and tapping a tab jumps to
 * that group's first page. A grid selection or the cancel button is reported to the
 * ItemClickListener. A store button opens the configured store activity, passing the request app
 * and function names as extras.
 */
package com.miribex.potomix.background;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miribex.potomix.R;
import com.miribex.potomix.adapter.BgGridAdapter;
import com.miribex.potomix.adapter.BgGroupAdapter;
import com.miribex.potomix.adapter.GroupPagerAdapter;
import com.miribex.potomix.background.view.CircleIndicator;
import com.miribex.potomix.store.OnlineStoreConfig;
import com.miribex.potomix.resource.GroupRes;

import java.util.List;

import org.aurona.lib.resource.WBRes;
import org.aurona.lib.screen.ScreenInfoUtil;
import org.aurona.lib.util.PreferencesUtil;

public class BgBarView extends FrameLayout {

    /**
     * Receives what the bar reports: the picked resource with its position inside the grid page,
     * or a cancel tap.
     */
    public interface ItemClickListener {
        void onItemSelected(WBRes res, int position);

        void onCancel();
    }

    /**
     * BgManager reads ITEMS_PER_ROW when it builds page counts, and initView uses both values to
     * size the pager, so any change must come before a bar or manager is built.
     */
    public static int ITEMS_PER_ROW = 10;
    public static int ROWS_PER_PAGE = 2; //每页行数
    private Context mContext;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private GroupPagerAdapter pagerAdapter;
    private BgGroupAdapter groupAdapter;

    private List<GroupRes> groups;
    private BgManager bgManager;

    private ItemClickListener itemClickListener;
    private View onlineStoreButton;
    private View settingView;
    private Class onlineStoreActivity;
    //请求的APP的名称
    private String requestAppName;
    private String funName;
    private ImageView moreStoreIcon;
    private View newIconView;
    private CircleIndicator indicator;
    /**
     * Pages per group, in group order; this is the array BgManager computed, not a copy.
     */
    private int[] pageCounts;


    public BgBarView(Context context) {
        super(context);
        initView(context);
    }


    /**
     * Must run after the pager, tab list and indicator have been found, since it wires all three
     * together.
     */
    private void initAdapters() {
        bgManager = new BgManager(mContext);
        groups = bgManager.getGroups();
        pageCounts = bgManager.getPageCounts();
        pagerAdapter = new GroupPagerAdapter(mContext, groups);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page's grid gets the selection listener when it becomes current, so picks
                // work on any page reached by swiping or by a tab jump.
                BgGridAdapter gridAdapter = pagerAdapter.getAdapters().get(position);
                gridAdapter.setListener(new BgGridAdapter.OnBgGridSelectListener() {
                    @Override
                    public void onSelect(int position, WBRes res, boolean isCustom) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemSelected(res, position);
                        }
                    }
                });
                // 根据页码找到所属的组
                int n = 0;
                int groupIndex = 0;
                // Adds up page counts until the running total passes the page index. With
                // pageCounts {6, 3}, page 7 gives n = 6 (7 - 6 is not negative), then n = 9,
                // stopping at group 1.
                for (; groupIndex < pageCounts.length; groupIndex++) {
                    n += pageCounts[groupIndex];
                    if (position - n < 0) {
                        break;
                    }
                }
                // groupAdapter is assigned further down in initAdapters, but this callback only
                // runs on a page change, after that assignment.
                groupAdapter.setSelectedPosition(groupIndex);
                recyclerView.scrollToPosition(groupIndex);
            }
        });
        //初始化viewPager第一页gridadapter的监听
        BgGridAdapter gridAdapter = pagerAdapter.getAdapters().get(0);
        gridAdapter.setListener(new BgGridAdapter.OnBgGridSelectListener() {
            @Override
            public void onSelect(int position, WBRes res, boolean isCustom) {
                if (itemClickListener != null) {
                    itemClickListener.onItemSelected(res, position);
                }
            }
        });

        //初始化recyclerView以及其监听
        groupAdapter = new BgGroupAdapter(mContext, groups);
        recyclerView.setAdapter(groupAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        groupAdapter.setListener(new BgGroupAdapter.OnBgGroupSelectListener() {
            @Override
            public void onSelect(int position) {

                if (position < groups.size()) {
                    // A group's first page is the sum of the page counts of all groups before it:
                    // with {6, 3, ...}, tapping group 2 goes to page 9.
                    int n = 0;
                    for (int i = 0; i < position; i++) {
                        n += bgManager.getPageCounts()[i];
                    }
                    // Passing false jumps straight to the page without the smooth scroll.
                    viewPager.setCurrentItem(n, false);
                } else if (position == groups.size()) {
                }
            }
        });

        indicator.setGroupPageCounts(pageCounts);
        indicator.setViewPager(viewPager);
    }


    private void initView(Context context) {
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating into this FrameLayout must come first, because every findViewById below
        // searches the inflated layout.
        mInflater.inflate(R.layout.view_bar_bg, this, true);

        setOnlineStoreActivity(OnlineStoreConfig.getStoreActivityClass());

        viewPager = (ViewPager) findViewById(R.id.viewpager_1);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_1);
        indicator = (CircleIndicator) findViewById(R.id.indicator);

        onlineStoreButton = findViewById(R.id.onlinestore);
        onlineStoreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing while no store activity is set. newIconView is assigned later in
                // initView, but a click cannot arrive before initView returns.
                if (onlineStoreActivity != null) {
                    newIconView.setVisibility(View.INVISIBLE);
                    // This saved marker keeps the new badge hidden on later builds of the bar,
                    // through the check below.
                    PreferencesUtil.save(mContext, "xlb_stickerbar_new", "stickerbar_new_icon", "newicon_clicked");

                    Intent intent = new Intent(mContext, onlineStoreActivity);
                    intent.putExtra("appName", requestAppName);
                    intent.putExtra("funName", funName);
                    mContext.startActivity(intent);
                }
            }
        });

        settingView = findViewById(R.id.stickersetting);
        findViewById(R.id.ly_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onCancel();
                }
            }
        });

        initAdapters();

        int screenwidth = ScreenInfoUtil.screenWidth(mContext);
        // Integer division gives 10 / 2 = 5, then 5 / 2.0f = 2.5, so a 1080 px wide screen gets a
        // 432 px high pager.
        viewPager.getLayoutParams().height = (int) ((screenwidth) / (ITEMS_PER_ROW / ROWS_PER_PAGE / 2.0f));
        // On the same 1080 px screen the tabs are 120 px high, the store button is 180 px wide,
        // and the setting view is collapsed to zero width.
        recyclerView.getLayoutParams().height = screenwidth / 9;
        onlineStoreButton.getLayoutParams().width = screenwidth / 6;
        settingView.getLayoutParams().width = 0;

        newIconView = findViewById(R.id.img_newicon);
        // The badge stays visible until a store button click has saved its marker.
        newIconView.setVisibility(PreferencesUtil.get(mContext, "xlb_stickerbar_new", "stickerbar_new_icon") == null ? VISIBLE : INVISIBLE);


        moreStoreIcon = (ImageView) findViewById(R.id.img_morestore);
        // The store icon animation plays only once; the marker saved right after it stops it on
        // later builds.
        if (PreferencesUtil.get(mContext, "stickerbar_store_icon", "store_icon_anim") == null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.stickerbar_morestore_icon_anim);
            moreStoreIcon.startAnimation(animation);
            PreferencesUtil.save(mContext, "stickerbar_store_icon", "store_icon_anim", "anim_showed");
        }


    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnlineStoreActivity(Class onlineStoreActivity) {
        this.onlineStoreActivity = onlineStoreActivity;
    }

    public void setRequestAppName(String appName) {
        this.requestAppName = appName;
    }

    /**
     * Both values are sent to the store activity as the "appName" and "funName" intent extras.
     */
    public void setRequestInfo(String appName, String funName) {
        this.requestAppName = appName;
        this.funName = funName;
    }
}
