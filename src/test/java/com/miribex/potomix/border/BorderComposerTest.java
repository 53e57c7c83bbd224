/*
 * Composes a frame for a 1000x500 picture from eight asset pieces, one image for all four corners
 * and another for all four edges, with 100 px margins. The test checks the frame's size, its
 * insets and sample pixels, and also calls composeBorder directly with a scale argument of 2.
 */
package com.miribex.potomix.border;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BorderComposerTest {

    @Test
    public void composesAFrameFromEightAssetPieces() {
        BorderItem item = new BorderItem(RuntimeEnvironment.getApplication());
        String corner = "bgstyle1/custombg/texture/icons/bg01.png";
        String edge = "bgstyle1/custombg/texture/icons/bg02.png";
        item.setTopLeft(corner);
        item.setTopRight(corner);
        item.setBottomLeft(corner);
        item.setBottomRight(corner);
        item.setLeftEdge(edge);
        item.setTopEdge(edge);
        item.setRightEdge(edge);
        item.setBottomEdge(edge);
        item.setLeftMargin(100);
        item.setTopMargin(100);
        item.setRightMargin(100);
        item.setBottomMargin(100);

        // The expected 1024x562 size and 54 px insets come from the composer's own sizing, not
        // from the picture size plus margins, which would give 1200x700.
        BorderResult result = BorderComposer.createBorder(RuntimeEnvironment.getApplication(), 1000, 500, item);

        Bitmap frame = result.bitmap;
        assertEquals(1024, frame.getWidth());
        assertEquals(562, frame.getHeight());
        assertEquals(54, result.left);
        assertEquals(54, result.bottom);
        // the corner piece at the frame's corner, nothing in the middle
        assertEquals(0xFFC8965A, frame.getPixel(0, 0));
        assertEquals(0xFFC8965A, frame.getPixel(1023, 561));
        // The centre (512, 281) must stay fully transparent, so the middle is left for the
        // picture.
        assertEquals(0, frame.getPixel(512, 281));

        // the smaller retry after running out of memory keeps the frame's aspect
        Bitmap smaller = BorderComposer.composeBorder(RuntimeEnvironment.getApplication(), 1000, 500, item, 2);
        assertEquals(512, smaller.getWidth());
        assertEquals(281, smaller.getHeight());
    }
}
