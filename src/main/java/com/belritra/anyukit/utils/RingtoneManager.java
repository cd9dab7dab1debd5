/*
 * Copies an audio file into the shared media store and makes it the default sound of one type.
 * Without the write-settings permission it only opens the screen to grant it, so the call must be
 * repeated afterwards. Otherwise it inserts a MediaStore audio row flagged for the type, streams
 * the file's bytes into it, then sets that row's URI as the default.
 */
package com.belritra.anyukit.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belritra.anyukit.R;
import com.kcode.lib.log.L;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes an audio file the phone's default ringtone (type 1), notification sound (2) or alarm (4).
 */
public class RingtoneManager {
    private final Activity mActivity;
    /**
     * Starts the settings screen, which can be a different activity from the one doing the work.
     */
    private final Activity mPermissionActivity;

    public RingtoneManager(Activity activity, Activity permissionActivity) {
        mActivity = activity;
        mPermissionActivity = permissionActivity;
    }

    /**
     * Without the write-settings permission the user is sent to grant it first.
     */
    public void setRingtone(String path, String name, int type) {
        // Only Android 6 and later need the permission granted this way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(mActivity)) {
            mPermissionActivity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + mActivity.getPackageName())));
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The text after the last dot, lowercased: "song.MP3" gives "mp3". Any lookup that is not
        // an audio type falls back to audio/mpeg.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null && mime.startsWith("audio/") ? mime : "audio/mpeg");
        // Only the flag matching the type is true; type 1 marks a ringtone.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == android.media.RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == android.media.RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == android.media.RingtoneManager.TYPE_ALARM);
        Uri uri = mActivity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Both streams are closed whether the copy succeeds or fails.
        try (InputStream in = new FileInputStream(path); OutputStream out = mActivity.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The default is set only after the whole file is copied.
            android.media.RingtoneManager.setActualDefaultRingtoneUri(mActivity, type, uri);
            Toast.makeText(mActivity, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
        } catch (IOException | RuntimeException e) {
            // A failure only logs; no toast is shown.
            L.e("RingtoneManager", "set ringtone failed: " + e);
        }
    }
}
