package org.aurona.lib.resource.widget;

/**
 * Stand-in for the resource library's background loader; the stand-ins load in place, so there is
 * nothing to release.
 */
public class ResourceLoader {

    public void release() {
    }
}
