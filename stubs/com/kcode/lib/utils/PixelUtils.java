/*
 * Stand-in for the kcode utility library's pixel helpers (not served).
 */
package com.kcode.lib.utils;

import android.app.Activity;
import android.content.Context;

public class PixelUtils {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
