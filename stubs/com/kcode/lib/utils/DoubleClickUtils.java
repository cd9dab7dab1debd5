/*
 * Stand-in for the kcode utility library's double-click guard (not served): a second click within
 * half a second of the last one counts as fast.
 */
package com.kcode.lib.utils;

import android.os.SystemClock;

public class DoubleClickUtils {
    private static long lastClick = -1000;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
