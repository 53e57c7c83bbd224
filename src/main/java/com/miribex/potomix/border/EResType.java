/*
 * Two constants naming the places a frame's pieces come from.
 */
package com.miribex.potomix.border;

/**
 * Where a frame's pieces are read from.
 */
public enum EResType {
    ASSET, ONLINE
}
