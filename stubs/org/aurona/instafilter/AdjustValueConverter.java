package org.aurona.instafilter;

/**
 * Stand-in for the filter library's slider conversions: slider 0..100 to the filter's value, 50
 * neutral, on the scales the editors' value popup shows.
 */
public class AdjustValueConverter {

    public static float toExposure(int progress) {
        return (progress - 50) / 50f;
    }

    public static float toBrightness(int progress) {
        return (progress - 50) / 250f;
    }

    public static float toContrast(int progress) {
        return 1 + (progress - 50) * 8 / 500f;
    }

    public static float toSaturation(int progress) {
        return progress * 2 / 100f;
    }

    public static float toTint(int progress) {
        return (progress - 50) / 50f;
    }

    public static float toSharpness(int progress) {
        return (progress - 50) / 100f;
    }
}
