/*
 * Keeps one process-wide blur level, made on first getInstance call; callers read it with
 * getBlurLevel or advance it with stepBlurLevel.
 */
package com.miribex.potomix.ui.square.manager;

/**
 * The blur level of the square background, 1 to 4. Stepping past 4 wraps back to 1.
 */
public class BlurSettings {
    private static BlurSettings instance;
    private int blurLevel = 1;

    public static synchronized BlurSettings getInstance() {
        if (instance == null) {
            instance = new BlurSettings();
        }
        return instance;
    }

    public int getBlurLevel() {
        return blurLevel;
    }

    public int stepBlurLevel() {
        // Cycles 1, 2, 3, 4, 1; for example, level 4 gives 4 % 4 + 1 = 1.
        blurLevel = blurLevel % 4 + 1;
        return blurLevel;
    }
}
