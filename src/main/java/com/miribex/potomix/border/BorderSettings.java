/*
 * One shared mutable flag, false until some code sets it.
 */
package com.miribex.potomix.border;

/**
 * Frame settings: on a low-memory device frames are composed at a reduced size.
 */
public class BorderSettings {
    public static boolean lowMemory = false;
}
