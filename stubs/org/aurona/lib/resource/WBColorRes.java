package org.aurona.lib.resource;

/**
 * Stand-in for the resource library's colour item.
 */
public class WBColorRes extends WBRes {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
