package org.aurona.lib.resource;

import android.content.Context;

/**
 * Stand-in for the resource library's base item: a named resource with an icon, where the icon
 * lives, and the text shown under it.
 */
public class WBRes {

    public enum LocationType {
        ASSERT, ONLINE, FILTERED
    }

    protected Context context;
    private String name;
    private String iconFileName;
    private LocationType iconType;
    private String showText;

    public void setContext(Context context) {
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconPath() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getLocationType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    public String getDisplayName() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }
}
