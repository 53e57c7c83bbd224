/*
 * Holds the fields fastjson maps from a group's info.json: name, iconPath and the fitType code.
 */
package com.miribex.potomix.background;

public class GroupInfo {
    public String name;
    public String iconPath;
    public int fitType;

    public String getName() {
        return this.name;
    }

    public int getFitType() {
        return this.fitType;
    }

    public String getIconPath() {
        return this.iconPath;
    }
}
