/*
 * Stand-in for the kcode utility library's StringUtil: a small working replacement with only the
 * members the app calls, written from its callers.
 */
package com.kcode.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

    /**
     * True when the url holds the given platform key (a host such as "facebook.com", a name such
     * as "instagram" or an address prefix), ignoring case.
     */
    public static boolean isPlatform(String url, String key) {
        return url != null && key != null
                && url.toLowerCase(Locale.US).contains(key.toLowerCase(Locale.US));
    }

    public static boolean isYoutube(String url) {
        return isPlatform(url, "youtube.com") || isPlatform(url, "youtu.be");
    }

    public static boolean isTicTok(String url) {
        return isPlatform(url, "tiktok.com");
    }

    public static String getFormatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
