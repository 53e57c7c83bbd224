/*
 * Always returns null for the store activity class, so callers get no screen.
 */
package com.miribex.potomix.store;

/**
 * The online material store. The app has no store screen, so the store button does nothing.
 */
public class OnlineStoreConfig {

    public static Class getStoreActivityClass() {
        return null;
    }
}
