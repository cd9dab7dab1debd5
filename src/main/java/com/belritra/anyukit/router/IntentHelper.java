/*
 * Holds static helpers that start intents, each from the given activity, for the app's screens and
 * for outside apps.
 */
package com.belritra.anyukit.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belritra.anyukit.R;
import com.belritra.anyukit.music.player.MusicPlayerActivity;
import com.belritra.anyukit.view.search.SearchFileActivity;

import java.io.File;

/**
 * Where the app's screens and the outside apps it uses are opened.
 */
public class IntentHelper {

    /**
     * Opens the price page.
     */
    public static void toPriceSchema(Activity activity, String url, String from, String coupon, int type) {
        // Opens the url in whatever app handles it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showMusicPlayer(Activity activity) {
        activity.startActivity(new Intent(activity, MusicPlayerActivity.class));
    }

    public static void toSearchFile(Activity activity) {
        activity.startActivity(new Intent(activity, SearchFileActivity.class));
    }

    /**
     * Plays the video file in the system's player.
     */
    public static void playVideoPath(Activity activity, String path, String name, String source, int fileId) {
        // The authority is the package name plus ".fileprovider", and it must match the app's
        // declared provider; getUriForFile throws IllegalArgumentException for a path outside its
        // configured roots.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "video/*")
                .putExtra(Intent.EXTRA_TITLE, name)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * An e-mail about a failed download: its error code and source link.
     */
    public static void toFeedback(Activity activity, int type, int httpCode, String source) {
        // SENDTO with a mailto: URI offers only e-mail apps. The subject format gets the code, and
        // the body gets the code and the source.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject, httpCode))
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.feedback_body, httpCode, source));
        activity.startActivity(intent);
    }

    public static void toHelpCenter(Activity activity, String url, String title) {
        // Opens the url with its title as an extra for the handling app.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title));
    }
}
