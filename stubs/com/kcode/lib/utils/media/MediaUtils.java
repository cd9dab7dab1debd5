/*
 * Stand-in for the kcode utility library's media helper (not served): a file's duration in
 * seconds from Android's MediaMetadataRetriever, 0 when it cannot be read.
 */
package com.kcode.lib.utils.media;

import android.media.MediaMetadataRetriever;

public class MediaUtils {
    public static Long getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return millis == null ? 0L : Long.parseLong(millis) / 1000;
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }
}
