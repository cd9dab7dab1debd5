/*
 * Tests LibraryFileItem built from a DataBaseManager.LibraryItem row: failure state and its text,
 * progress from byte counts or a convert percent, size and speed formatting, file type from the
 * format, trimming of the source URL, and the login page picked per error code. Each item comes
 * from the item helper, so only location, format and source vary.
 */
package com.belritra.anyukit.entity;

import com.belritra.anyukit.DataBaseManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LibraryFileItemTest {

    /**
     * Sets only location, format and source from the caller, and a fixed file id of 7; every other
     * row field keeps its default.
     */
    private static LibraryFileItem item(int location, String format, String source) {
        DataBaseManager.LibraryItem row = new DataBaseManager.LibraryItem();
        row.mFileId = 7;
        row.mLocation = location;
        row.mFormat = format;
        row.mSourceUrl = source;
        return new LibraryFileItem(row);
    }

    @Test
    public void failureStandsOnlyUntilDataFlowsAgain() {
        LibraryFileItem item = item(0, "mp3", "https://www.tiktok.com/@a/video/1");
        assertEquals(2, item.getItemType());
        assertFalse(item.isFailed());

        // The code is set before the state. A FAIL row then shows "Error " plus that code, and 403
        // gives no login page.
        item.setHttpCode(403);
        item.setDownloadState(LibraryFileItem.DownloadState.FAIL);
        assertTrue(item.isFailed());
        assertEquals("Error 403", item.getProgressText());
        assertEquals("", item.getYtLogin_10003());

        // Progress after a failure writes 200: the row is running again.
        item.setHttpCode(200);
        assertFalse(item.isFailed());
        // 2 MB total with 512 KB done gives 524288 / 2097152 = 25 percent, and the text shows each
        // size in its own unit.
        item.setFileSize(2 * 1024 * 1024);
        item.setDownloadFileSize(512 * 1024);
        assertEquals(25, item.getProgress());
        assertEquals("512.0 KB / 2.0 MB", item.getProgressText());

        // A convert percent takes over from the download figures: progress becomes 40 and the text
        // names the conversion.
        item.setConvertProgress(40);
        assertTrue(item.isConverting());
        assertEquals(40, item.getProgress());
        assertEquals("40% converting", item.getProgressText());
    }

    @Test
    public void sizesSpeedsAndFinishedText() {
        // Below 1024 the size stays in bytes. 1536 / 1024 = 1.5 gives one decimal in KB.
        assertEquals("512 B", LibraryFileItem.getDataSize(512));
        assertEquals("1.5 KB", LibraryFileItem.getDataSize(1536));
        assertEquals("3.0 GB", LibraryFileItem.getDataSize(3L * 1024 * 1024 * 1024));

        LibraryFileItem item = item(1, "mp3", null);
        assertEquals(5, item.getItemType());
        item.setDownloadSpeed(2048);
        assertEquals("2.0 KB/s", item.getDownloadSpeed());
        item.setFileSize(3 * 1024 * 1024);
        item.setCreateDate("2024.01.02 10.30");
        assertEquals("MP3 | 3.0 MB | 2024.01.02 10.30", item.getFinishedFormatText());
        assertEquals(1, item.getDownloadedFileType());
        // Format matching ignores case, so "MP4" maps like "mp4". An unlisted format such as pdf
        // gives 0.
        assertEquals(2, item(2, "MP4", null).getDownloadedFileType());
        assertTrue(item(0, "webm", null).isVideo());
        assertEquals(0, item(5, "pdf", null).getDownloadedFileType());
    }

    @Test
    public void mediaSourceForm() {
        // With true the source is trimmed and cut at the first '?' or '#'; with false it comes
        // back unchanged.
        assertEquals("https://youtu.be/x", LibraryFileItem.getMediaSource(" https://youtu.be/x?t=5#a ", true));
        assertEquals("https://youtu.be/x?t=5", LibraryFileItem.getMediaSource("https://youtu.be/x?t=5", false));
        assertEquals("https://a.com/p", LibraryFileItem.getMediaSource("https://a.com/p#frag?x", true));
    }

    @Test
    public void loginPageForTheLoginCodes() {
        LibraryFileItem tiktok = item(0, "mp4", "https://www.tiktok.com/@a/video/1");
        // A TikTok source gets the TikTok login, a YouTube host gets a Google accounts page, and
        // any other host gets its own source URL.
        tiktok.setHttpCode(100032);
        assertEquals("https://www.tiktok.com/login", tiktok.getYtLogin_10003());
        LibraryFileItem youtube = item(0, "mp4", "https://m.youtube.com/watch?v=1");
        youtube.setHttpCode(10003);
        assertTrue(youtube.getYtLogin_10003().startsWith("https://accounts.google.com/"));
        LibraryFileItem site = item(0, "mp4", "https://example.org/v/1");
        site.setHttpCode(100033);
        assertEquals("https://example.org/v/1", site.getYtLogin_10003());
    }
}
