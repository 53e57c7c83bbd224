/*
 * Builds, once per process, the colour list from the BgManager groups and serves it through the
 * ResourceManager count-and-item interface. The first getInstance call does the lookup, and later
 * calls reuse it.
 */
package com.miribex.potomix.ui.square.manager;

import android.content.Context;

import com.miribex.potomix.background.BgManager;
import com.miribex.potomix.resource.GroupRes;

import java.util.List;

import org.aurona.lib.resource.WBRes;
import org.aurona.lib.resource.manager.ResourceManager;

/**
 * The square panel's colours: the items of BgManager's colour group.
 */
public class ColorResManager implements ResourceManager {
    private static ColorResManager instance;
    private List<WBRes> colors;

    private ColorResManager(Context context) {
        // No loop exit, so if several groups are named color_group, the last one's list is kept.
        for (GroupRes group : new BgManager(context).getGroups()) {
            if ("color_group".equals(group.getName())) {
                colors = group.getResList();
            }
        }
    }

    public static synchronized ColorResManager getInstance(Context context) {
        if (instance == null) {
            // The singleton outlives any activity, so only the application context is handed to
            // BgManager.
            instance = new ColorResManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public WBRes getItem(int position) {
        return colors.get(position);
    }
}
