/*
 * Tests the filter bar and the filter helpers around it. Clicking a group header in
 * SquareUILidowFilterView expands that group's ExpandableLayout with an animation and lists the
 * group's filter cells. Clicking a cell reports a FilterItemRes, whose filter type FilterApplier
 * then applies to a bitmap. Other tests check that MixableFilterItem blends by its mix level, that
 * FilterGroupProvider marks the item named in a selection string, and that every
 * AdjustValueConverter maps 50 to a neutral setting.
 */
package com.miribex.potomix.ui.filterbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.miribex.potomix.R;
import com.miribex.potomix.TestImages;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.aurona.instafilter.AdjustValueConverter;
import org.aurona.instafilter.FilterApplier;
import org.aurona.instafilter.item.FilterItemRes;
import org.aurona.lib.filter.gpu.GPUFilterType;
import org.aurona.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageContrastFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageExposureFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import org.aurona.lib.filter.gpu.father.GPUImageFilterGroup;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.resource.widget.WBHorizontalListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterBarTest {

    @Test
    public void groupClickListsItsFiltersAndACellClickReportsAFilterThatChangesThePicture() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        // The bar gets group index 0 and a detached FrameLayout as parent, while the activity
        // shows the bar itself.
        SquareUILidowFilterView bar = new SquareUILidowFilterView(activity, 0, parent);
        activity.setContentView(bar);
        final List<WBRes> picked = new ArrayList<>();
        // Each chosen resource is appended, so picked.get(0) is the lomo cell and picked.get(1)
        // the classic cell.
        bar.setOnSquareUiFilterToolBarViewListener(new SquareUILidowFilterView.FilterToolBarListener() {
            @Override
            public void onFilterSelected(WBRes resource, int index, int groupIndex, String filterLike) {
                picked.add(resource);
            }

            @Override
            public void onFilterCleared() {
            }
        });

        // a layout animation listener set before the first toggle hears the expand
        final List<String> heard = new ArrayList<>();
        ((ExpandableLayout) bar.findViewById(R.id.filtergroup2)).setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                heard.add("start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                heard.add("end");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Clicking the lomo header toggles filtergroup2, the layout whose listener was set just
        // above.
        bar.findViewById(R.id.fl_lomo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Canvas screen = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        // View animations advance while the view is drawn. The first draw starts the expand, and
        // the second, 600 ms later, runs it past its end, so the listener hears both events.
        bar.draw(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        bar.draw(screen);
        assertEquals(Arrays.asList("start", "end"), heard);
        WBHorizontalListView lomo = bar.findViewById(R.id.hrzlvFilter2);
        assertEquals(12, lomo.getChildCount());
        // The lomo list must have 12 cells, and its cell at index 2 must report LOMO6.
        lomo.getChildAt(2).performClick();
        FilterItemRes item = (FilterItemRes) picked.get(0);
        assertEquals(GPUFilterType.LOMO6, item.getFilterType());

        Bitmap source = TestImages.quarters(40, 40);
        Bitmap filtered = FilterApplier.applyFilter(activity, source, item.getFilterType());
        assertNotEquals(source.getPixel(5, 5), filtered.getPixel(5, 5));
        // Also pins the source pixel, so a change in the test image cannot make the inequality
        // above pass or fail for some other reason.
        assertEquals(0xFFC03020, source.getPixel(5, 5));

        bar.findViewById(R.id.fl_classic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((WBHorizontalListView) bar.findViewById(R.id.hrzlvFilter0)).getChildAt(0).performClick();
        GPUFilterType none = ((FilterItemRes) picked.get(1)).getFilterType();
        assertEquals(GPUFilterType.NOFILTER, none);
        assertEquals(source.getPixel(5, 5), FilterApplier.applyFilter(activity, source, none).getPixel(5, 5));
    }

    @Test
    public void mixLevelReachesTheFilter() throws InterruptedException {
        Bitmap source = TestImages.quarters(20, 20);
        // The result of the full LOMO1 filter is the reference for mix 100.
        Bitmap full = FilterApplier.applyFilter(RuntimeEnvironment.getApplication(), source, GPUFilterType.LOMO1);
        final Bitmap[] results = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            // slot holds a final copy of i so the lambda can capture it.
            final int slot = i;
            MixableFilterItem item = new MixableFilterItem();
            item.setContext(RuntimeEnvironment.getApplication());
            item.setFilterType(GPUFilterType.LOMO1);
            item.setSourceBitmap(source);
            item.setMix(i == 0 ? 0 : 100);
            // Results arrive through the callback, so the test waits below until both slots are
            // filled.
            item.process(bitmap -> results[slot] = bitmap);
        }
        TestImages.waitFor(() -> results[0] != null && results[1] != null);
        assertEquals(source.getPixel(2, 2), results[0].getPixel(2, 2));
        // Mix 0 must give the source pixel, and mix 100 must give the full filter's pixel.
        assertEquals(full.getPixel(2, 2), results[1].getPixel(2, 2));
    }

    @Test
    public void selectionStringMarksTheMatchingItem() {
        FilterGroupProvider provider = new FilterGroupProvider(RuntimeEnvironment.getApplication(), 2, "L3,LOMO6,filter/group/lomo.png");
        // The selection string names LOMO6, and item 2, the cell that reported LOMO6 in the first
        // test, must be the one marked selected.
        assertTrue(((FilterItemRes) provider.getItem(2)).isSelected());
        assertFalse(((FilterItemRes) provider.getItem(0)).isSelected());
    }

    @Test
    public void adjustConvertersAreNeutralAtTheMiddle() {
        Bitmap source = TestImages.quarters(20, 20);
        GPUImageExposureFilter exposure = new GPUImageExposureFilter();
        // Each converter must turn 50 into its filter's neutral setting. The chain of all six
        // filters must then leave every pixel as it was.
        exposure.setExposure(AdjustValueConverter.toExposure(50));
        GPUImageBrightnessFilter brightness = new GPUImageBrightnessFilter();
        brightness.setBrightness(AdjustValueConverter.toBrightness(50));
        GPUImageContrastFilter contrast = new GPUImageContrastFilter();
        contrast.setContrast(AdjustValueConverter.toContrast(50));
        GPUImageSaturationFilter saturation = new GPUImageSaturationFilter();
        saturation.setSaturation(AdjustValueConverter.toSaturation(50));
        GPUImageWhiteBalanceFilter balance = new GPUImageWhiteBalanceFilter();
        balance.setTemperature(AdjustValueConverter.toTint(50));
        GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter();
        sharpen.setSharpness(AdjustValueConverter.toSharpness(50));
        // The group starts from an empty list; filters run in the order they are added.
        GPUImageFilterGroup group = new GPUImageFilterGroup(new LinkedList<>());
        group.addFilter(exposure);
        group.addFilter(brightness);
        group.addFilter(contrast);
        group.addFilter(saturation);
        group.addFilter(balance);
        group.addFilter(sharpen);
        assertTrue(source.sameAs(FilterApplier.applyFilterGroup(source, group)));

        group.removeAllFilters();
        // Only brightness at 100 is left in the group, and it must raise the red value at (15,
        // 15).
        brightness.setBrightness(AdjustValueConverter.toBrightness(100));
        group.addFilter(brightness);
        int brighter = FilterApplier.applyFilterGroup(source, group).getPixel(15, 15);
        assertTrue(Color.red(brighter) > Color.red(source.getPixel(15, 15)));
    }
}
