/*
 * Small static helpers for checking paths and reading storage sizes.
 */
package com.belritra.filemanager.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * False for a null or empty path, without touching the file system.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * Total bytes of the file system that holds the path, read through StatFs.
     */
    public static long getSdcardTotalSize(String path) {
        return new StatFs(path).getTotalBytes();
    }

    public static long getSdcardAvailableSize(String path) {
        return new StatFs(path).getAvailableBytes();
    }
}
