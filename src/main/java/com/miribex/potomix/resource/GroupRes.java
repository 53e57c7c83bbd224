/*
 * A WBRes that holds a list of member resources, a group type, a folder path and the name of the
 * preference file that stores group order. getOrder reads that file, keyed by the group's own
 * name.
 */
package com.miribex.potomix.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.aurona.lib.resource.WBRes;
import org.aurona.lib.util.PreferencesUtil;

/**
 * A group of resources shown together, such as one background group. Its place in the group list
 * is the number saved under its name in the order-key preference file (0 when none is saved).
 */
public class GroupRes extends WBRes {

    public enum GroupType {
        ASSERT, ONLINE
    }

    private List<WBRes> resList = new ArrayList<>();
    private GroupType groupType;
    private String orderKey;
    private String groupPath;

    public GroupRes(Context context) {
        setContext(context);
    }

    /**
     * Returns the live list, so any change the caller makes changes the group.
     */
    public List<WBRes> getResList() {
        return resList;
    }

    /** Adds an item to the group. */
    public void addRes(WBRes res) {
        resList.add(res);
    }

    /** Sets the group type. */
    public void setGroupType(GroupType type) {
        groupType = type;
    }

    /** Sets the preference file that holds the group order. */
    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    /** Sets the folder the group's files are in. */
    public void setGroupPath(String path) {
        groupPath = path;
    }

    /** The group's saved order. */
    public int getOrder() {
        String order = orderKey == null ? null : PreferencesUtil.get(context, orderKey, getName());
        // A saved "3" gives 3; no order key or no saved value gives 0, and a value that is not a
        // whole number makes parseInt throw NumberFormatException.
        return order == null ? 0 : Integer.parseInt(order);
    }
}
