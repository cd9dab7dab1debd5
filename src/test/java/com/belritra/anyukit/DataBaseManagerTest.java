/*
 * Tests the library and playlist calls of the shared database manager against rows that addFile
 * creates. A Recorder turns each listener callback into a line in the calls list, so every test
 * checks both the rows and the exact order of notifications. Library rows are read through
 * libraryIds, and the playlist through getAllPlaylist. Each test builds its own rows, registers a
 * Recorder where it needs one, and clears calls between phases so each assertion covers only the
 * calls made since the last clear.
 */
package com.belritra.anyukit;

import com.belritra.anyukit.entity.BaseMultiEntity;
import com.belritra.anyukit.entity.LibraryFileItem;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DataBaseManagerTest extends AppTestCase {
    /**
     * Recorder is an inner class, so every Recorder writes here; JUnit 4 builds a new test object
     * per test, so the list starts empty in each test.
     */
    private final List<String> calls = new ArrayList<>();
    private DataBaseManager db;

    @Before
    public void openDatabase() {
        // Runs before every test, so db is always the manager instance obtained for the
        // application context.
        db = DataBaseManager.Instance(LinkApplication.getApplication());
    }

    /** Records what the database tells its listeners. */
    private class Recorder implements DataBaseManager.LibraryListener, DataBaseManager.PlaylistListener {
        public void onRenameLibraryItem(int fileId, String newName, String addDate, String path, boolean isDeleted) {
            calls.add("rename " + fileId + " " + newName);
        }
        public void onNewLibraryItem(DataBaseManager.LibraryItem item) {
            calls.add("new " + item.mFileId + " at " + item.mLocation);
        }
        public void onRemoveLibraryItem(int fileId) {
            calls.add("remove " + fileId);
        }
        public void onRemoveAllDownloaded(int medialocation) {
            calls.add("remove all " + medialocation);
        }
        public void onRemoveMultiItems(List<LibraryFileItem> list) {
            calls.add("remove multi " + ids(list));
        }
        public void onNewPlaylistItem(DataBaseManager.PlaylistItem item, boolean withStart) {
            calls.add("playlist add " + item.mFileId + " " + item.mShowname + " " + withStart);
        }
        public void onRemovePlaylistItem(int fileId, boolean needStop) {
            calls.add("playlist remove " + fileId + " " + needStop);
        }
        /**
         * Records nothing, so the expected lists never contain a next-item or play-all entry.
         */
        public void onNextPlaylistItem(DataBaseManager.PlaylistItem item) {
        }
        public void onMultiPlaylist(List<LibraryFileItem> fileItems, int count) {
            calls.add("playlist multi " + ids(fileItems) + " " + count);
        }
        public void onPlayAll(List<DataBaseManager.PlaylistItem> list) {
        }
        public void onPlaylistMultiRemove(List fileItems) {
            calls.add("playlist multi remove " + fileItems.size());
        }
    }

    /**
     * Each item is cast to LibraryFileItem, so any other BaseMultiEntity subtype in the list
     * throws ClassCastException; the result reads like "[3, 4]" from List.toString.
     */
    private static String ids(List<? extends BaseMultiEntity> items) {
        List<Integer> ids = new ArrayList<>();
        for (BaseMultiEntity item : items) {
            ids.add(((LibraryFileItem) item).getId());
        }
        return ids.toString();
    }

    /**
     * Keeps the order getAllLibraryItems returns, which the tests compare against directly.
     */
    private List<Integer> libraryIds(int location) {
        List<Integer> ids = new ArrayList<>();
        for (DataBaseManager.LibraryItem item : db.getAllLibraryItems(location, false)) {
            ids.add(item.mFileId);
        }
        return ids;
    }

    /**
     * Needs the row to still exist, because getLibraryItem returns null once a row is removed; the
     * tests therefore build these wrappers before calling removal methods.
     */
    private LibraryFileItem file(int id) {
        return new LibraryFileItem(db.getLibraryItem(id));
    }

    @Test
    public void libraryRowsAreListedByLocationNewestFirst() {
        int song = addFile(1, "song", "mp3", "/music/song.mp3");
        int clip = addFile(2, "clip", "mp4", "/video/clip.mp4");
        int doc = addFile(5, "doc", "pdf", "/doc.pdf");
        int loading = addFile(0, "loading", "mp3", "/loading.mp3");

        // Rows were added in the order song, clip, doc, loading, so the all-locations list runs in
        // reverse: loading, doc, clip, song.
        assertEquals(Arrays.asList(song), libraryIds(1));
        assertEquals(Arrays.asList(loading), libraryIds(0));
        assertEquals(Arrays.asList(loading, doc, clip, song), libraryIds(DataBaseManager.LOCATION_ALL));

        // A finished download moves to its location, with its size, and the library hears of it.
        Recorder recorder = new Recorder();
        db.addLibraryListener(recorder);
        // A size update sends no notification: the only expected call is the "new" entry from the
        // location change.
        db.updateLibraryFileSize(loading, 2048);
        assertEquals(2048, db.getLibraryItem(loading).mSize);
        // Moving the row to location 1 puts it before song there, stores 4096 over the earlier
        // 2048, and reports the row as new at location 1.
        db.updateLibraryLocation(loading, 1, 4096);
        assertEquals(Arrays.asList(loading, song), libraryIds(1));
        assertEquals(4096, db.getLibraryItem(loading).mSize);
        assertEquals(Arrays.asList("new " + loading + " at 1"), calls);
    }

    @Test
    public void playlistKeepsOneRowPerFileInItsOrder() {
        int first = addFile(1, "first", "mp3", "/first.mp3");
        int second = addFile(1, "second", "mp3", "/second.mp3");
        Recorder recorder = new Recorder();

        db.addToPlaylist(first, 1, true, recorder);
        db.addToPlaylist(second, 1, false, recorder);
        // Adding the same file again still notifies the listener, so three add calls are expected
        // while the playlist holds two rows.
        db.addToPlaylist(first, 1, true, recorder);
        assertEquals(Arrays.asList("playlist add " + first + " first true", "playlist add " + second + " second false",
                "playlist add " + first + " first true"), calls);

        List<DataBaseManager.PlaylistItem> playlist = db.getAllPlaylist(1, "");
        assertEquals(2, playlist.size());
        assertEquals("/first.mp3", playlist.get(0).getAbsolutePath());
        // The player writes the order it plays in.
        db.updatePlaylist(playlist.get(0).mPlaylistId, 5);
        assertEquals(second, db.getAllPlaylist(1, "").get(0).mFileId);
        assertEquals(first, db.getAllPlaylist(1, "fir").get(0).mFileId);
        assertEquals(1, db.getAllPlaylist(1, "fir").size());

        db.clearPlaylist();
        assertEquals(0, db.getAllPlaylist(1, "").size());
    }

    @Test
    public void removalsTellTheLibraryAndPlaylistListeners() {
        int song = addFile(1, "song", "mp3", "/song.mp3");
        int other = addFile(1, "other", "mp3", "/other.mp3");
        int clip = addFile(2, "clip", "mp4", "/clip.mp4");
        int loading = addFile(0, "loading", "mp4", "/loading.mp4");
        Recorder recorder = new Recorder();
        db.addLibraryListener(recorder);
        db.addPlayListListener(recorder);
        db.addToPlaylist(song, 1, false, recorder);
        db.addToPlaylist(other, 1, false, recorder);
        calls.clear();

        // Selected rows: the downloaded ones leave the library, the download stays for its manager.
        List<BaseMultiEntity> selected = new ArrayList<>(Arrays.asList(file(song), file(loading)));
        db.removeMultiFromPlaylist(selected, recorder);
        // The library callback names only song, while the playlist callback counts both selected
        // items; the library listener is told first.
        assertEquals(Arrays.asList("remove multi [" + song + "]", "playlist multi remove 2"), calls);
        assertNull(db.getLibraryItem(song));
        // The selected download keeps its location-0 row.
        assertEquals(Arrays.asList(loading), libraryIds(0));

        calls.clear();
        db.removeFromPlaylistMulti(Arrays.asList(file(other), file(clip)), recorder);
        db.removeFromLibrary(clip, true);
        db.removeAllFromLibrary(0);
        // The multi-playlist callback lists both files but carries a count of 1. Removing
        // everything at location 0 drops the loading row, leaving only other.
        assertEquals(Arrays.asList("playlist multi [" + other + ", " + clip + "] 1", "remove " + clip, "remove all 0"), calls);
        assertEquals(Arrays.asList(other), libraryIds(DataBaseManager.LOCATION_ALL));

        calls.clear();
        db.addToPlaylist(other, 1, false, recorder);
        db.renameLibraryItem(other, "renamed", "/renamed.mp3");
        db.removeMusicFromLibrary(other, "https://youtube.com/watch", true);
        // Renaming reports the new name. Removal by music source tells the library listener first,
        // then the playlist listener with needStop true.
        assertEquals(Arrays.asList("playlist add " + other + " other false", "rename " + other + " renamed",
                "remove " + other, "playlist remove " + other + " true"), calls);
    }
}
