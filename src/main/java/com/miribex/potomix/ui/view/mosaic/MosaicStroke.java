/*
 * Records one stroke: its mode, width and path, plus three lists whose entry i gives the pattern
 * bitmap, rotation angle and stamp rectangle of touch sample i. The setters keep the given list
 * references, so the view appends samples to them in place while drawing.
 */
package com.miribex.potomix.ui.view.mosaic;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;

import com.miribex.potomix.ui.view.mosaic.MosaicCustomView.Mode;

import java.util.List;

public class MosaicStroke {

    private Mode mode;
    private Path path;
    private int width;
    /**
     * Only CUSTOM replay reads every angle and rectangle; the other pattern modes use just the
     * last bitmap.
     */
    private List<Float> angles;
    private List<Bitmap> bitmaps;
    private List<Rect> rects;

    public List<Rect> getRects() {
        return rects;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setRects(List<Rect> rects) {
        this.rects = rects;
    }

    public List<Float> getAngles() {
        return angles;
    }

    public void setAngles(List<Float> angles) {
        this.angles = angles;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public MosaicStroke() {
    }

    public int getWidth() {
        return width;
    }

    public Mode getMode() {
        return mode;
    }

    public Path getPath() {
        return path;
    }
}
