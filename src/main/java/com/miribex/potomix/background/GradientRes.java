/*
 * Holds a two-color gradient and turns it into a GradientDrawable on demand. Until the setters
 * replace them, it is linear, runs top to bottom and has two zero colors; setColors keeps the
 * array it is given.
 */
package com.miribex.potomix.background;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import org.aurona.lib.resource.WBRes;

public class GradientRes extends WBRes {
    int gradientType = GradientDrawable.LINEAR_GRADIENT;
    Orientation orientation = Orientation.TOP_BOTTOM;
    int[] colors = new int[2];

    public GradientDrawable toDrawable() {
        GradientDrawable gd = new GradientDrawable(orientation, colors);
        // Sweep gradients repeat the first color at the end, so the sweep closes on the color it
        // started with.
        if (this.gradientType == GradientDrawable.SWEEP_GRADIENT) {
            int[] c2 = new int[3];
            c2[0] = this.colors[0];
            c2[1] = this.colors[1];
            c2[2] = this.colors[0];
            gd = new GradientDrawable(this.orientation, c2);
        }

        // Radial gradients run from the end color to the start color, with a 360 px radius.
        if (this.gradientType == GradientDrawable.RADIAL_GRADIENT) {
            int[] c2 = new int[2];
            c2[0] = this.colors[1];
            c2[1] = this.colors[0];
            gd = new GradientDrawable(this.orientation, c2);
            gd.setGradientRadius(360f);
        }

        gd.setGradientType(this.gradientType);
        return gd;
    }

    public void setGradientType(int gradientType) {
        this.gradientType = gradientType;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

}
