/*
 * Stand-in for the kcode utility library's logger (com.kcode.lib.log.L): a small working
 * replacement, written from its callers, that hands on to Android's log.
 */
package com.kcode.lib.log;

import android.util.Log;

public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
