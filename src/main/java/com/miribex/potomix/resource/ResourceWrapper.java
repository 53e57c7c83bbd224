/*
 * Wraps another WBRes for a tool row and carries a selected flag that starts false; markSelected
 * can set it but nothing here clears it.
 */
package com.miribex.potomix.resource;

import org.aurona.lib.resource.WBRes;

/**
 * A tool row entry that wraps the resource it shows and remembers that it was picked.
 */
public class ResourceWrapper extends WBRes {
    private final WBRes resource;
    private boolean selected = false;

    public ResourceWrapper(WBRes resource) {
        this.resource = resource;
    }

    public WBRes getResource() {
        return resource;
    }

    public void markSelected() {
        selected = true;
    }
}
