/*
 * Stand-in for the kcode utility library's colour helper (not served): colours from the theme.
 */
package com.kcode.lib.utils;

import android.content.Context;
import android.content.res.TypedArray;

public class ColorHelper {
    private static final ColorHelper INSTANCE = new ColorHelper();

    public static ColorHelper getColorHelper() {
        return INSTANCE;
    }

    public int getColorFromAttr(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }
}
