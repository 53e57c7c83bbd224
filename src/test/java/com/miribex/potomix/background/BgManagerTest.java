/*
 * Tests BgManager's background groups and the BgBarView that shows them. Downloaded groups are
 * read from folders under getBgDirectory(), laid out as name/name with info.json, images and
 * icons. A group whose info.json is missing, cut off or empty is dropped. The built-in colour,
 * gradient and texture groups follow the downloaded ones, and getPageCounts gives the pages per
 * group in the same order. BgBarView uses those counts to keep its ViewPager and group list in
 * step: turning a page highlights the group it belongs to, and clicking a group jumps to that
 * group's first page.
 */
package com.miribex.potomix.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miribex.potomix.R;
import com.miribex.potomix.resource.GroupRes;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.aurona.lib.resource.WBColorRes;
import org.aurona.lib.resource.WBImageRes;
import org.aurona.lib.resource.WBRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BgManagerTest {

    /**
     * Creates missing parent folders so nested paths can be written. FileWriter replaces any
     * existing content.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    @Test
    public void buildsBuiltinAndDownloadedGroupsWithTheirPageCounts() throws IOException {
        // This first manager only supplies the folder. The one under test is built after the files
        // are written, so it sees them.
        BgManager probe = new BgManager(RuntimeEnvironment.getApplication());
        File wood = new File(probe.getBgDirectory(), "wood/wood");
        write(new File(wood, "info.json"), "{\"name\":\"Wood\",\"iconPath\":\"WoodText\",\"fitType\":2}");
        write(new File(wood, "images/a.data"), "x");
        write(new File(wood, "icons/a.data"), "x");
        // Three malformed groups: images but no info.json, an info.json cut off mid-string, and an
        // empty info.json.
        write(new File(probe.getBgDirectory(), "broken/broken/images/a.data"), "x");
        write(new File(probe.getBgDirectory(), "torn/torn/info.json"), "{\"name\":\"To");
        write(new File(probe.getBgDirectory(), "empty/empty/info.json"), "");

        BgManager manager = new BgManager(RuntimeEnvironment.getApplication());
        List<GroupRes> groups = manager.getGroups();
        // One valid downloaded group plus the three built-in groups makes 4, so none of the
        // malformed groups is counted.
        assertEquals(4, groups.size());
        GroupRes online = groups.get(0);
        assertEquals("Wood", online.getName());
        // The display name comes from the "iconPath" key, and fitType 2 becomes SCALE. The image
        // path is the full file path under the group's images folder.
        assertEquals("WoodText", online.getDisplayName());
        WBImageRes image = (WBImageRes) online.getResList().get(0);
        assertEquals(WBImageRes.FitType.SCALE, image.getFitType());
        assertEquals(new File(wood, "images/a.data").getPath(), image.getImageFileName());
        assertEquals("color_group", groups.get(1).getName());
        assertTrue(groups.get(1).getResList().get(1) instanceof WBColorRes);
        // The colour group's second item must be opaque black.
        assertEquals(0xFF000000, ((WBColorRes) groups.get(1).getResList().get(1)).getColor());
        assertTrue(groups.get(2).getResList().get(0) instanceof GradientRes);
        assertEquals("texture", groups.get(3).getName());
        // Texture items load from assets, shown by the enum value ASSERT as it is spelled, and use
        // FitType.TITLE.
        assertEquals(WBRes.LocationType.ASSERT, groups.get(3).getResList().get(0).getLocationType());
        assertEquals(WBImageRes.FitType.TITLE, ((WBImageRes) groups.get(3).getResList().get(0)).getFitType());
        // In group order: the downloaded group 1, colour 6, gradient 3, texture 1.
        assertArrayEquals(new int[]{1, 6, 3, 1}, manager.getPageCounts());
    }

    @Test
    public void pagesAndGroupsFollowEachOther() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BgBarView bar = new BgBarView(activity);
        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = bar.findViewById(R.id.viewpager_1);
        RecyclerView groupList = bar.findViewById(R.id.recyclerview_1);

        // colour 6 pages, gradient 3, texture 1: page 7 belongs to the gradient group
        pager.setCurrentItem(7, false);
        shadowOf(Looper.getMainLooper()).idle();
        // No files are written here, so the list's children are colour, gradient and texture at
        // indexes 0 to 2. Only the current group's label gets the background colour 0xff00df84;
        // the others get 0.
        TextView gradientLabel = groupList.getChildAt(1).findViewById(R.id.text_name);
        TextView colorLabel = groupList.getChildAt(0).findViewById(R.id.text_name);
        assertEquals(0xff00df84, ((android.graphics.drawable.ColorDrawable) gradientLabel.getBackground()).getColor());
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) colorLabel.getBackground()).getColor());

        View textureRow = groupList.getChildAt(2);
        // The texture group's first page is 6 + 3 = 9, after the colour and gradient pages.
        textureRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, pager.getCurrentItem());
    }
}
