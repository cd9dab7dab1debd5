/*
 * Keeps two SQLite tables: library rows that describe files, and playlist rows that point at a
 * library _id with a list number and a position. Most writers change rows and then notify a
 * snapshot of the registered listeners. The size, position and clear updates notify no one, and
 * the two multi-item removals report to the listener passed in. Every read selects LIBRARY_COLUMNS
 * in one order and decodes them with readLibraryItem, which finds them by offset from the location
 * column. Playlist reads join the library, so each PlaylistItem carries its file's fields.
 */
package com.belritra.anyukit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belritra.anyukit.entity.BaseMultiEntity;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.kcode.lib.log.L;
import com.kcode.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The library (downloads in progress at location 0, downloaded audio 1, video 2, other files 5)
 * and the playlists, in one SQLite database. Every change is told to the listeners: those passed
 * to the call, or else the registered ones. Call from the main thread, where the listeners live.
 */
public class DataBaseManager extends SQLiteOpenHelper {
    private static final String TAG = "DataBaseManager";
    /**
     * The column list every read uses, in the order readLibraryItem decodes it by position;
     * adding, removing or reordering a column here needs the same change there.
     */
    private static final String LIBRARY_COLUMNS = "l._id, l.location, l.name, l.path, l.source, l.media_url, l.cover, l.duration, l.format, l.size, l.date, l.live";
    /**
     * getAllLibraryItems with this location lists every location.
     */
    public static final int LOCATION_ALL = 4;

    private static DataBaseManager sInstance;

    /**
     * Kept free of duplicates by the add methods; each notification walks a copy made by
     * listeners(), never these lists themselves.
     */
    private final List<LibraryListener> mLibraryListeners = new ArrayList<>();
    private final List<PlaylistListener> mPlaylistListeners = new ArrayList<>();

    /**
     * Synchronized so two threads cannot each build an instance; the application context is kept
     * rather than the caller's, so an activity passed in is not held for the life of the process.
     */
    public static synchronized DataBaseManager Instance(Context context) {
        if (sInstance == null) {
            sInstance = new DataBaseManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private DataBaseManager(Context context) {
        // SQLiteOpenHelper opens or creates library.db lazily, on the first getReadableDatabase or
        // getWritableDatabase call, at schema version 1; onCreate runs only when the file does not
        // exist yet.
        super(context, "library.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT makes ids only grow and never reuse a deleted one, so sorting by _id in
        // getAllLibraryItems is the order rows were added; size and live default to 0.
        db.execSQL("CREATE TABLE library (_id INTEGER PRIMARY KEY AUTOINCREMENT, location INTEGER NOT NULL,"
                + " name TEXT, path TEXT, source TEXT, media_url TEXT, cover TEXT, duration TEXT, format TEXT,"
                + " size INTEGER NOT NULL DEFAULT 0, date TEXT, live INTEGER NOT NULL DEFAULT 0)");
        // The schema lets a file appear in several lists and more than once in one; addToPlaylist
        // checks for an existing row so it adds a file only once per list.
        db.execSQL("CREATE TABLE playlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, list INTEGER NOT NULL,"
                + " file_id INTEGER NOT NULL REFERENCES library(_id), position INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addLibraryListener(LibraryListener listener) {
        // contains uses equals, so registering the same listener twice keeps one entry and it
        // hears each change once.
        if (!mLibraryListeners.contains(listener)) {
            mLibraryListeners.add(listener);
        }
    }

    public void addPlayListListener(PlaylistListener listener) {
        if (!mPlaylistListeners.contains(listener)) {
            mPlaylistListeners.add(listener);
        }
    }

    // ---- library ----

    /**
     * Adds a row (the link parser adds each download this way) and returns its id.
     */
    public int addLibraryItem(LibraryItem item) {
        ContentValues values = new ContentValues();
        values.put("location", item.mLocation);
        values.put("name", item.mName);
        values.put("path", item.mPath);
        values.put("source", item.mSourceUrl);
        values.put("media_url", item.mMediaUrl);
        values.put("cover", item.mCoverUrl);
        values.put("duration", item.mDuration);
        values.put("format", item.mFormat);
        values.put("size", item.mSize);
        values.put("date", item.mDate);
        // Stored as 1 or 0; readLibraryItem turns any non-zero value back into true.
        values.put("live", item.mLive ? 1 : 0);
        // insert returns the new _id, or -1 if the row could not be written; either value is cast
        // to int, stored in the item, passed to the listeners and returned.
        item.mFileId = (int) getWritableDatabase().insert("library", null, values);
        // Listeners receive the caller's own item object, now carrying its id.
        for (LibraryListener listener : listeners(mLibraryListeners)) {
            listener.onNewLibraryItem(item);
        }
        return item.mFileId;
    }

    /**
     * Rows of one location, or of all with LOCATION_ALL, newest first unless ascending.
     */
    public ArrayList<LibraryItem> getAllLibraryItems(int location, boolean ascending) {
        // With LOCATION_ALL both the WHERE clause and its argument are left out, so sql and args
        // must change together. Example: location 1, not ascending, gives WHERE l.location = ?
        // ORDER BY l._id DESC with args {"1"}.
        String sql = "SELECT " + LIBRARY_COLUMNS + " FROM library l"
                + (location == LOCATION_ALL ? "" : " WHERE l.location = ?")
                + " ORDER BY l._id " + (ascending ? "ASC" : "DESC");
        String[] args = location == LOCATION_ALL ? null : new String[]{String.valueOf(location)};
        ArrayList<LibraryItem> items = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws; each row fills a new
        // LibraryItem.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                items.add(readLibraryItem(cursor, new LibraryItem()));
            }
        }
        return items;
    }

    public LibraryItem getLibraryItem(int fileId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT " + LIBRARY_COLUMNS + " FROM library l WHERE l._id = ?",
                new String[]{String.valueOf(fileId)})) {
            // Returns null when no row has that id.
            return cursor.moveToFirst() ? readLibraryItem(cursor, new LibraryItem()) : null;
        }
    }

    /**
     * A finished download becomes a downloaded file of the given location and size.
     */
    public void updateLibraryLocation(int fileId, int location, long size) {
        ContentValues values = new ContentValues();
        values.put("location", location);
        values.put("size", size);
        // The date becomes the time the download finished; _id is unchanged, so the file keeps its
        // place in the id ordering.
        values.put("date", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH.mm"));
        update("library", values, fileId);
        // Re-reads the whole row so listeners get every field, not just the three changed; for an
        // unknown id the update touches nothing and listeners receive null.
        LibraryItem item = getLibraryItem(fileId);
        for (LibraryListener listener : listeners(mLibraryListeners)) {
            listener.onNewLibraryItem(item);
        }
    }

    /**
     * Changes only the size and notifies no listener.
     */
    public void updateLibraryFileSize(int fileId, long size) {
        ContentValues values = new ContentValues();
        values.put("size", size);
        update("library", values, fileId);
    }

    public void renameLibraryItem(int fileId, String name, String path) {
        // Computed once so the stored row and the callback carry the same string.
        String date = StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH.mm");
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path);
        values.put("date", date);
        update("library", values, fileId);
        for (LibraryListener listener : listeners(mLibraryListeners)) {
            // The isDeleted argument is always false from here.
            listener.onRenameLibraryItem(fileId, name, date, path, false);
        }
    }

    /**
     * Removes the row; with removePlaylist also takes the file out of the playlists.
     */
    public void removeFromLibrary(int fileId, boolean removePlaylist) {
        // && short-circuits: playlist rows are deleted only when removePlaylist is true, and
        // inPlaylist is true only if at least one row was actually deleted.
        boolean inPlaylist = removePlaylist && deletePlaylistRows(fileId) > 0;
        getWritableDatabase().delete("library", "_id = ?", new String[]{String.valueOf(fileId)});
        for (LibraryListener listener : listeners(mLibraryListeners)) {
            listener.onRemoveLibraryItem(fileId);
        }
        // Playlist listeners hear only when a playlist row went, and needStop is always true.
        if (inPlaylist) {
            for (PlaylistListener listener : listeners(mPlaylistListeners)) {
                listener.onRemovePlaylistItem(fileId, true);
            }
        }
    }

    /**
     * Removes an audio file's row; source is its link in getMediaSource(link, true) form.
     */
    public void removeMusicFromLibrary(int fileId, String source, boolean removePlaylist) {
        // source is used only in this error-level log line; the removal itself is exactly
        // removeFromLibrary's.
        L.e(TAG, "remove music " + fileId + " from " + source);
        removeFromLibrary(fileId, removePlaylist);
    }

    public void removeAllFromLibrary(int location) {
        // One statement deletes every row of that location, and listeners hear the location once
        // rather than each id.
        getWritableDatabase().delete("library", "location = ?", new String[]{String.valueOf(location)});
        for (LibraryListener listener : listeners(mLibraryListeners)) {
            listener.onRemoveAllDownloaded(location);
        }
    }

    /**
     * Takes the selected files out of the playlists and the downloaded ones out of the library
     * (downloads in progress are the download manager's to remove), then tells the given listener.
     */
    public void removeMultiFromPlaylist(List<BaseMultiEntity> list, PlaylistListener listener) {
        // Collects only the items whose library row was deleted, for the library listeners.
        List<LibraryFileItem> downloaded = new ArrayList<>();
        for (BaseMultiEntity entity : list) {
            // Entities of other types are skipped here, yet they still reach onPlaylistMultiRemove
            // in the unchanged list.
            if (entity instanceof LibraryFileItem) {
                LibraryFileItem item = (LibraryFileItem) entity;
                deletePlaylistRows(item.getId());
                // Location 0 marks a download in progress: its playlist rows go, but its library
                // row stays.
                if (item.getMedialocation() != 0) {
                    getWritableDatabase().delete("library", "_id = ?", new String[]{String.valueOf(item.getDbId())});
                    downloaded.add(item);
                }
            }
        }
        // Library listeners are told even when downloaded is empty.
        for (LibraryListener libraryListener : listeners(mLibraryListeners)) {
            libraryListener.onRemoveMultiItems(downloaded);
        }
        // listener must not be null; it receives the original list, not only the removed items.
        listener.onPlaylistMultiRemove(list);
    }

    public void removeFromPlaylistMulti(List<LibraryFileItem> list, PlaylistListener listener) {
        // Sums rows deleted across all lists; example: one file in two lists and another in one
        // give 3.
        int count = 0;
        for (LibraryFileItem item : list) {
            count += deletePlaylistRows(item.getId());
        }
        listener.onMultiPlaylist(list, count);
    }

    // ---- playlists ----

    /**
     * Puts the file at the end of the playlist (where it is already, it stays) and hands the
     * listener, if any, its playlist item. Returns the playlist row's id.
     */
    public long addToPlaylist(int fileId, int list, boolean withStart, PlaylistListener listener) {
        // Order matches the placeholders: file_id first, then list.
        String[] args = {String.valueOf(fileId), String.valueOf(list)};
        long playlistId;
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT _id FROM playlist WHERE file_id = ? AND list = ?", args)) {
            // -1 means no row yet for this file in this list; an existing row is reused, so adding
            // again neither duplicates nor moves it.
            playlistId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
        if (playlistId == -1) {
            ContentValues values = new ContentValues();
            values.put("list", list);
            values.put("file_id", fileId);
            // Next position is one past the list's highest; MAX over no rows is NULL and IFNULL
            // makes it 0. Example: positions 0, 1 and 4 give 5. An aggregate always yields one
            // row, so moveToFirst succeeds.
            try (Cursor cursor = getReadableDatabase().rawQuery("SELECT IFNULL(MAX(position) + 1, 0) FROM playlist WHERE list = ?",
                    new String[]{String.valueOf(list)})) {
                cursor.moveToFirst();
                values.put("position", cursor.getLong(0));
            }
            // On failure insert returns -1; the read below then finds no row, no callback is made
            // and -1 is returned.
            playlistId = getWritableDatabase().insert("playlist", null, values);
        }
        // Read back through the join so the listener gets the file's fields; withStart is passed
        // through untouched.
        try (Cursor cursor = queryPlaylist("p._id = ?", new String[]{String.valueOf(playlistId)})) {
            if (listener != null && cursor.moveToFirst()) {
                listener.onNewPlaylistItem(readPlaylistItem(cursor), withStart);
            }
        }
        return playlistId;
    }

    /**
     * The playlist in its order; a non-empty name keeps only the titles that contain it.
     */
    public ArrayList<PlaylistItem> getAllPlaylist(int list, String name) {
        ArrayList<PlaylistItem> items = new ArrayList<>();
        // An empty name gives the pattern %%, which matches every title, and IFNULL lets a null
        // title match too. SQLite's LIKE ignores ASCII case by default, so "live" also keeps "Live
        // show".
        try (Cursor cursor = queryPlaylist("p.list = ? AND IFNULL(l.name, '') LIKE ?", new String[]{String.valueOf(list), "%" + name + "%"})) {
            while (cursor.moveToNext()) {
                items.add(readPlaylistItem(cursor));
            }
        }
        return items;
    }

    public void updatePlaylist(long playlistId, long position) {
        ContentValues values = new ContentValues();
        values.put("position", position);
        // Notifies no listener; rows left with equal positions are ordered by _id in
        // queryPlaylist.
        getWritableDatabase().update("playlist", values, "_id = ?", new String[]{String.valueOf(playlistId)});
    }

    public void clearPlaylist() {
        // Deletes the rows of every list, not of one, and notifies no listener.
        getWritableDatabase().delete("playlist", null, null);
    }

    private Cursor queryPlaylist(String where, String[] args) {
        // p._id comes first because readPlaylistItem reads it at index 0; the inner join drops
        // playlist rows whose library row is gone. where is pasted into the SQL text, so values
        // belong in args.
        return getReadableDatabase().rawQuery("SELECT p._id, p.file_id, " + LIBRARY_COLUMNS
                + " FROM playlist p JOIN library l ON l._id = p.file_id WHERE " + where + " ORDER BY p.position, p._id", args);
    }

    private int deletePlaylistRows(int fileId) {
        // Returns how many rows were deleted, across every list.
        return getWritableDatabase().delete("playlist", "file_id = ?", new String[]{String.valueOf(fileId)});
    }

    private void update(String table, ContentValues values, int id) {
        getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    private static <T> List<T> listeners(List<T> listeners) {
        // Notifying a copy lets a listener add or remove listeners during its callback without
        // breaking the loop with a ConcurrentModificationException.
        return new ArrayList<>(listeners);
    }

    /**
     * Reads the library columns, which start one column before "location".
     */
    private static LibraryItem readLibraryItem(Cursor cursor, LibraryItem item) {
        // In a playlist query the columns run p._id, p.file_id, l._id, l.location, so location is
        // at index 3 and i is 2; in a library query i is 0. Both ids are named _id, so location,
        // which appears once, is the anchor.
        int i = cursor.getColumnIndexOrThrow("location") - 1;
        item.mFileId = cursor.getInt(i);
        item.mLocation = cursor.getInt(i + 1);
        item.mName = cursor.getString(i + 2);
        item.mPath = cursor.getString(i + 3);
        item.mSourceUrl = cursor.getString(i + 4);
        item.mMediaUrl = cursor.getString(i + 5);
        item.mCoverUrl = cursor.getString(i + 6);
        item.mDuration = cursor.getString(i + 7);
        item.mFormat = cursor.getString(i + 8);
        item.mSize = cursor.getLong(i + 9);
        item.mDate = cursor.getString(i + 10);
        item.mLive = cursor.getInt(i + 11) != 0;
        return item;
    }

    private static PlaylistItem readPlaylistItem(Cursor cursor) {
        LibraryItem file = readLibraryItem(cursor, new LibraryItem());
        PlaylistItem item = new PlaylistItem();
        // Index 0 is p._id only because queryPlaylist selects it first.
        item.mPlaylistId = cursor.getLong(0);
        item.mFileId = file.mFileId;
        item.mCoverUrl = file.mCoverUrl;
        // The playlist's display name is the library row's name.
        item.mShowname = file.mName;
        item.mDuration = file.mDuration;
        item.mSourceUrl = file.mSourceUrl;
        item.mMediaUrl = file.mMediaUrl;
        item.mMediaLocation = file.mLocation;
        item.mFormat = file.mFormat;
        item.mDate = file.mDate;
        item.mLive = file.mLive;
        item.mPath = file.mPath;
        return item;
    }

    /**
     * A library row.
     */
    public static class LibraryItem {
        public int mFileId;
        public int mLocation;
        public String mName;
        public String mPath;
        public String mSourceUrl;
        public String mMediaUrl;
        public String mCoverUrl;
        public String mDuration;
        public String mFormat;
        public long mSize;
        public String mDate;
        public boolean mLive;
    }

    /**
     * A playlist row with its file. The library keeps one address per file and no separate
     * video stream or state, so mVideoUrl stays empty and mState 0.
     */
    public static class PlaylistItem {
        public long mPlaylistId;
        public int mFileId;
        public String mCoverUrl;
        public String mShowname;
        public String mDuration;
        public String mSourceUrl;
        public String mVideoUrl = "";
        public String mMediaUrl;
        public int mMediaLocation;
        public String mFormat;
        public int mState;
        public String mDate;
        public boolean mLive;
        /**
         * Private, yet set by readPlaylistItem, which the enclosing class may do; outside code
         * reads it through getAbsolutePath.
         */
        private String mPath;

        public String getAbsolutePath() {
            return mPath;
        }
    }

    /**
     * Callbacks run synchronously on the thread that made the change, after the database write.
     */
    public interface LibraryListener {
        void onRenameLibraryItem(int fileId, String newName, String addDate, String path, boolean isDeleted);

        void onNewLibraryItem(LibraryItem item);

        void onRemoveLibraryItem(int fileId);

        void onRemoveAllDownloaded(int medialocation);

        void onRemoveMultiItems(List<LibraryFileItem> list);
    }

    /**
     * Of these callbacks, this class calls onNewPlaylistItem, onRemovePlaylistItem,
     * onMultiPlaylist and onPlaylistMultiRemove.
     */
    public interface PlaylistListener {
        void onNewPlaylistItem(PlaylistItem item, boolean withStart);

        void onRemovePlaylistItem(int fileId, boolean needStop);

        void onNextPlaylistItem(PlaylistItem item);

        void onMultiPlaylist(List<LibraryFileItem> fileItems, int count);

        void onPlayAll(List<PlaylistItem> list);

        void onPlaylistMultiRemove(List fileItems);
    }
}
