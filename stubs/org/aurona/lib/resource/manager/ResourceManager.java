package org.aurona.lib.resource.manager;

import org.aurona.lib.resource.WBRes;

/**
 * Stand-in for the resource library's list of items.
 */
public interface ResourceManager {
    int getCount();

    WBRes getItem(int position);
}
