package com.ixmerex.wallpaper;

import java.util.Random;

/**
 * Small static helpers shared by the screens.
 */
public class Util {
    private static final Random random = new Random();

    /**
     * True for a null or empty string.
     */
    public static boolean isNull(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * A fresh value for an image URL's query, so that each load bypasses cached copies.
     */
    public static int getRandom() {
        return random.nextInt(Integer.MAX_VALUE);
    }
}
