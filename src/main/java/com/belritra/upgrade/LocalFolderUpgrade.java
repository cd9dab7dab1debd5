/*
 * Chooses where downloads go. getDownloadFolder returns the path saved in shared preferences, or
 * else the first available external files folder. selectNewLocation lets the user pick among those
 * folders and saves the pick. A single lazily made instance is shared through Instance.
 */
package com.belritra.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belritra.anyukit.R;
import com.belritra.anyukit.share.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The download folder: one of the app's storage folders, picked by the user and kept in the
 * settings; the first of them until one is picked.
 */
public class LocalFolderUpgrade {
    private static final String DOWNLOAD_FOLDER = "DOWNLOAD_FOLDER";
    private static LocalFolderUpgrade sInstance;

    public static synchronized LocalFolderUpgrade Instance() {
        if (sInstance == null) {
            sInstance = new LocalFolderUpgrade();
        }
        return sInstance;
    }

    public File getDownloadFolder(Context context) {
        String saved = SharedPreferencesUtils.getKey(context, DOWNLOAD_FOLDER);
        if (!TextUtils.isEmpty(saved)) {
            // A saved path is used as it stands, without checking that the folder still exists or
            // is still offered.
            return new File(saved);
        }
        List<File> folders = storageFolders(context);
        // With no external folder available, it falls back to the internal files folder.
        return folders.isEmpty() ? context.getFilesDir() : folders.get(0);
    }

    /**
     * Lists the storage folders, the current one checked; a pick is kept for the next downloads.
     */
    public void selectNewLocation(final Activity activity, boolean cancelable) {
        final List<File> folders = storageFolders(activity);
        String[] paths = new String[folders.size()];
        // Stays -1, so no entry is checked, when the current folder is not in the list, as with
        // the internal fallback. With folders /a and /b and /b current, it becomes 1.
        int checked = -1;
        String current = getDownloadFolder(activity).getAbsolutePath();
        for (int i = 0; i < paths.length; i++) {
            paths[i] = folders.get(i).getAbsolutePath();
            if (paths[i].equals(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.download_folder)
                .setCancelable(cancelable)
                .setSingleChoiceItems(paths, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single tap saves and closes, with no confirm button; with cancelable
                        // false, back and outside taps do not close the dialog.
                        SharedPreferencesUtils.setKey(activity, DOWNLOAD_FOLDER, folders.get(which).getAbsolutePath());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private static List<File> storageFolders(Context context) {
        List<File> folders = new ArrayList<>();
        // Entries can be null for storage that is not available, so they are skipped.
        for (File folder : context.getExternalFilesDirs(null)) {
            if (folder != null) {
                folders.add(folder);
            }
        }
        return folders;
    }
}
