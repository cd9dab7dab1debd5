/*
 * Holds the queue track type the player uses; a track is built either field by field or from a
 * library download row. The player then updates its title, playlist id and saved position as
 * playback goes on.
 */
package com.belritra.anyukit.music;

import com.belritra.anyukit.entity.LibraryFileItem;

/**
 * The music the player plays.
 */
public class MusicContent {

    /**
     * A track of the play queue: a playlist row (or a library file not yet in one, id -1) and where
     * playback of it stands. It is kept as Gson JSON under the CURRENT_PLAY setting.
     */
    public static class MusicItem {
        /**
         * Playlist row id, -1 when the track is built from a library file; fileId is the library
         * file's id.
         */
        private long id;
        private int fileId;
        private String cover;
        private String title;
        private String artist;
        private String duration;
        private String path;
        private String sourceUrl;
        private String videoUrl;
        private String mediaUrl;
        private int mediaLocation;
        private String format;
        private int state;
        private String date;
        private boolean live;
        /**
         * No constructor sets it, so it starts at 0; the player screen uses it as the seek bar
         * position, measured against a duration in milliseconds.
         */
        private long currentPosition;

        /**
         * Same as the full constructor, with live set to false.
         */
        public MusicItem(long id, int fileId, String cover, String title, String artist, String duration, String path,
                         String sourceUrl, String videoUrl, String mediaUrl, int mediaLocation, String format, int state, String date) {
            this(id, fileId, cover, title, artist, duration, path, sourceUrl, videoUrl, mediaUrl, mediaLocation, format, state, date, false);
        }

        public MusicItem(long id, int fileId, String cover, String title, String artist, String duration, String path,
                         String sourceUrl, String videoUrl, String mediaUrl, int mediaLocation, String format, int state, String date, boolean live) {
            this.id = id;
            this.fileId = fileId;
            this.cover = cover;
            this.title = title;
            this.artist = artist;
            this.duration = duration;
            this.path = path;
            this.sourceUrl = sourceUrl;
            this.videoUrl = videoUrl;
            this.mediaUrl = mediaUrl;
            this.mediaLocation = mediaLocation;
            this.format = format;
            this.state = state;
            this.date = date;
            this.live = live;
        }

        /**
         * Copies what a library row knows and fills in the rest: id -1, empty artist and video
         * link, state 0, no date, and the live flag from the row's http live setting. The path is
         * the row's stored path, which setRelativePath may have replaced.
         */
        public MusicItem(LibraryFileItem fileItem) {
            this(-1, fileItem.getId(), fileItem.getCoverUrl(), fileItem.getFileName(), "", fileItem.getDuration(),
                    fileItem.getFileAbsolutePath(), fileItem.getMediaSource(), "", fileItem.getMediaUrl(),
                    fileItem.getMedialocation(), fileItem.getFormat(), 0, null, fileItem.isHttpLive());
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getFileId() {
            return fileId;
        }

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getArtist() {
            return artist;
        }

        public String getDuration() {
            return duration;
        }

        public String getPath() {
            return path;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public long getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(long currentPosition) {
            this.currentPosition = currentPosition;
        }
    }
}
