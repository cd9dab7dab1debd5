/*
 * Holds one lazily created instance, made under a lock in get, with the parse listener and a file
 * delete helper.
 */
package com.belritra.linkutil;

import com.belritra.anyukit.music.player.status.ParseCallback;
import com.kcode.lib.log.L;

import java.io.File;

/**
 * The link tools: file removal, and the listener the link parser reports its results to.
 */
public class LinkMobileUtil {
    private static LinkMobileUtil sInstance;
    private ParseCallback parseListener;

    public static synchronized LinkMobileUtil get() {
        if (sInstance == null) {
            sInstance = new LinkMobileUtil();
        }
        return sInstance;
    }

    public void setParseListener(ParseCallback parseListener) {
        this.parseListener = parseListener;
    }

    public boolean deletefile(String path) {
        // A null path returns false without touching disk; a missing or undeletable file also
        // gives false, and the result is logged either way.
        boolean deleted = path != null && new File(path).delete();
        L.e("LinkMobileUtil", "delete " + path + ": " + deleted);
        return deleted;
    }
}
