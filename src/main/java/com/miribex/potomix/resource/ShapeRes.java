package com.miribex.potomix.resource;

import org.aurona.lib.resource.WBImageRes;

/**
 * A shape for the square panel: its image is the mask, and the picture shows only where the mask
 * is opaque.
 */
public class ShapeRes extends WBImageRes {
}
