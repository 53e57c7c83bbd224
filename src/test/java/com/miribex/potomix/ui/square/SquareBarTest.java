/*
 * Tests SquareBar, which puts a 300x200 picture in a 300x300 square with a 50-row band above and
 * below it. @Before builds a fresh bar with a listener that keeps the last confirmed bitmap and
 * flags a request for a background photo. tool(i) clicks the i-th entry of the tools list and
 * returns the panel it opens, and confirm() clicks confirm and returns the bitmap passed to the
 * listener. Each test opens a tool, makes a choice and checks pixels of the confirmed square.
 */
package com.miribex.potomix.ui.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;

import com.miribex.potomix.R;
import com.miribex.potomix.TestImages;
import com.miribex.potomix.adapter.GroupPagerAdapter;
import com.miribex.potomix.ui.square.manager.BlurSettings;
import com.miribex.potomix.util.BitmapStore;

import java.io.File;

import org.aurona.lib.bitmap.BitmapUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SquareBarTest {
    /**
     * JUnit makes a new instance for every test, so these fields start fresh each time.
     */
    private final Bitmap picture = TestImages.quarters(300, 200);
    /**
     * One-element arrays let the anonymous listener store results in final fields.
     */
    private final Bitmap[] confirmed = new Bitmap[1];
    private final boolean[] photoAsked = new boolean[1];
    private SquareBar bar;

    @Before
    public void open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new SquareBar(activity, picture);
        activity.setContentView(bar);
        bar.setOnSquareBarClickListner(new SquareBar.OnSquareBarClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm(Bitmap bitmap) {
                confirmed[0] = bitmap;
            }

            @Override
            public void onSelectBackground() {
                photoAsked[0] = true;
            }
        });
        // Runs posted work so the tools list and panel have children before a test clicks them.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup tool(int index) {
        ((RecyclerView) bar.findViewById(R.id.square_tools)).getChildAt(index).performClick();
        idle();
        // The panel shows the opened tool as its first child.
        return (ViewGroup) ((ViewGroup) bar.findViewById(R.id.square_panel)).getChildAt(0);
    }

    private Bitmap confirm() {
        bar.findViewById(R.id.square_confirm).performClick();
        return confirmed[0];
    }

    @Test
    public void colourFillsAboveAndBelowThePicture() {
        GridView colors = (GridView) tool(1);
        // Item 1 is black. Rows 20 and 280 lie in the bands, and the picture is shifted down 50
        // rows: (10, 10) appears at (10, 60) and (290, 190) at (290, 240).
        colors.performItemClick(colors.getChildAt(1), 1, 1);
        Bitmap square = confirm();
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        assertEquals(0xFF000000, square.getPixel(150, 20));
        assertEquals(0xFF000000, square.getPixel(150, 280));
        assertEquals(picture.getPixel(10, 10), square.getPixel(10, 60));
        assertEquals(picture.getPixel(290, 190), square.getPixel(290, 240));
    }

    @Test
    public void gradientAndImageBackgroundsFillTheSquare() {
        ViewGroup bgBar = tool(2);
        ViewPager pager = bgBar.findViewById(R.id.viewpager_1);
        // Page 6 is the first gradient page, after the six colour pages; page 9 is the texture
        // page.
        pager.setCurrentItem(6, false);
        idle();
        page(pager, 6).getChildAt(0).performClick();
        Bitmap gradient = confirm();
        // A gradient makes the top and bottom of the square differ, and the top must not be white.
        assertNotEquals(gradient.getPixel(150, 2), gradient.getPixel(150, 297));
        assertNotEquals(0xFFFFFFFF, gradient.getPixel(150, 2));

        pager.setCurrentItem(9, false);
        idle();
        page(pager, 9).getChildAt(0).performClick();
        Bitmap tiled = confirm();
        Bitmap tile = BitmapUtil.getImageFromAsset(bar.getResources(), "bgstyle1/custombg/texture/images/bg01.png");
        assertEquals(tile.getPixel(0, 0), tiled.getPixel(0, 0));
        // The tile repeats every 64 px across, so tile pixel (8, 0) must appear again at (72, 0).
        assertEquals(tile.getPixel(8, 0), tiled.getPixel(64 + 8, 0));
    }

    /** The pager's page number page. */
    private static RecyclerView page(ViewPager pager, int page) {
        // ViewPager keeps only the pages near the current one as children, and not in page order.
        // The page is found by matching its adapter, and the method returns null if that page is
        // not among the children.
        Object adapter = ((GroupPagerAdapter) pager.getAdapter()).getAdapters().get(page);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((RecyclerView) pager.getChildAt(i)).getAdapter() == adapter) {
                return (RecyclerView) pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void shapeLeavesThePictureOnlyInsideTheMask() {
        RecyclerView shapes = (RecyclerView) tool(4);
        // With shape 1, pixel (2, 52), just inside the picture's area, must be white, while the
        // centre keeps the picture pixel (150, 100) at (150, 150).
        shapes.getChildAt(1).performClick();
        Bitmap square = confirm();
        assertEquals(0xFFFFFFFF, square.getPixel(2, 52));
        assertEquals(picture.getPixel(150, 100), square.getPixel(150, 150));
    }

    @Test
    public void photoShowsBehindAndBlurStepsAndWraps() {
        // Tool 5 asks the listener for a photo; the test then supplies one as a file through
        // setBgBitmap.
        tool(5);
        assertEquals(true, photoAsked[0]);
        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF11AA55);
        BitmapStore.save("photo_test", photo);
        bar.setBgBitmap(Uri.fromFile(new File(BitmapStore.getDirectory(), "photo_test")));
        // Pixel (150, 10) lies in the top band and must show the photo's colour.
        assertEquals(0xFF11AA55, confirm().getPixel(150, 10));

        GridView blurs = (GridView) tool(0);
        // The first click on blur item 0 sets level 1 and changes the band. Each further click
        // steps the level to 2, 3 and 4, then wraps back to 1.
        blurs.performItemClick(blurs.getChildAt(0), 0, 0);
        assertEquals(1, BlurSettings.getInstance().getBlurLevel());
        assertNotEquals(0xFF11AA55, confirm().getPixel(150, 10));
        for (int level : new int[]{2, 3, 4, 1}) {
            blurs.performItemClick(blurs.getChildAt(0), 0, 0);
            assertEquals(level, BlurSettings.getInstance().getBlurLevel());
        }
    }
}
