/*
 * Builds the single music notification and reposts it whenever the player's state changes. One
 * lazily created instance holds the system notification manager. Each update rebuilds the
 * notification from scratch under the same id, so it replaces the one already shown.
 */
package com.belritra.anyukit.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.belritra.anyukit.R;

/**
 * The music notification: the track's title with previous, play/pause, next and close buttons,
 * which send the broadcasts the music service listens for (extra "type" 30001 to 30004).
 */
public class MusicNotification {
    private static final String CHANNEL = "music";
    private static final int ID = 30000;
    private static MusicNotification sInstance;
    private final NotificationManager mManager;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MusicNotification getMusicNotification(Context context) {
        if (sInstance == null) {
            sInstance = new MusicNotification(context.getApplicationContext());
        }
        return sInstance;
    }

    private MusicNotification(Context context) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26); earlier versions post
        // without one. Low importance means no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.music_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * showPause shows the pause button while a track is about to play; cover and mediaUrl are
     * the track's, which this notification does not show.
     */
    public void updateMusicNotification(String title, boolean isPlaying, Context context, boolean showPause,
                                        String cover, String mediaUrl) {
        // The same flag makes the notification ongoing, so it cannot be swiped away while a pause
        // button is showing.
        boolean pauseButton = isPlaying || showPause;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setOngoing(pauseButton)
                .setOnlyAlertOnce(true)
                .addAction(android.R.drawable.ic_media_previous, context.getString(R.string.previous),
                        button(context, "PRE", 30001))
                .addAction(pauseButton ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        context.getString(pauseButton ? R.string.pause : R.string.play), button(context, "PLAY", 30002))
                .addAction(android.R.drawable.ic_media_next, context.getString(R.string.next),
                        button(context, "NEXT", 30003))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.close),
                        button(context, "STOP", 30004));
        // setOnlyAlertOnce keeps these repeated updates from alerting again.
        mManager.notify(ID, builder.build());
    }

    private static PendingIntent button(Context context, String action, int type) {
        Intent intent = new Intent("com.belritra.anyukit.musicnotificaion.To." + action)
                .setPackage(context.getPackageName())
                .putExtra("type", type);
        // The type doubles as the request code, so the four buttons get separate PendingIntents
        // instead of overwriting each other's extras. setPackage limits delivery to this app, and
        // Android 12 and up requires FLAG_IMMUTABLE or FLAG_MUTABLE on PendingIntents.
        return PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void onCancelMusicNotifi(Context context) {
        mManager.cancel(ID);
    }

    /**
     * Removes every notification this app has posted, not only the music one.
     */
    public void cancelAll() {
        mManager.cancelAll();
    }
}
