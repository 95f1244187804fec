package com.draralio.king.james.bible.free;

import android.graphics.Color;

/**
 * Reads a colour written as "#RRGGBB", "#AARRGGBB" or a colour name.
 */
public final class ColorParser {
    private ColorParser() {
    }

    /** Throws IllegalArgumentException for a string that is not a colour. */
    public static int parseColor(String colorString) {
        return Color.parseColor(colorString);
    }
}
