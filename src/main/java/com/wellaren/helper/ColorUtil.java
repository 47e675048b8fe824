/*
 * Chooses light or dark content for a background colour by its weighted brightness.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtil {
    private ColorUtil() {
    }

    /**
     * -1 for a dark colour, which wants white content on it; 1 for a light one.
     */
    public static int getContrastIndex(int color) {
        // The weights are per thousand and the division truncates. #1565C0 gives (299*21 + 587*101
        // + 114*192)/1000 = 87, so -1, and #FFEB3B gives 220, so 1.
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness < 128 ? -1 : 1;
    }
}
