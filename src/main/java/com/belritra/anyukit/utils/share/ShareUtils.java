/*
 * Sends a file through a FileProvider URI to the app chosen in the system chooser, granting it
 * read access.
 */
package com.belritra.anyukit.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.belritra.anyukit.share2.ShareContentType;

import java.io.File;

public class ShareUtils {

    /**
     * Shares the file with the app the user picks; type "file" sends it as any type.
     */
    public static void shareFile(Activity activity, String type, String title, String text, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("file".equals(type) ? ShareContentType.FILE : type)
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!TextUtils.isEmpty(text)) {
            // Text is added only when non-empty.
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // The chooser asks every time, with the title at its top.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
