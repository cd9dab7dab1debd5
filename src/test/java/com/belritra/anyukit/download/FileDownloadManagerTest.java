/*
 * Runs FileDownloadManager against a local TestServer and covers success, pause and ranged resume,
 * HTTP refusals, a login cookie, queueing and delete. Each test adds a library row that points at
 * the server, takes the manager singleton with a Recorder attached, starts the download and waits
 * for an event string. The server's gate holds each response after its first half, so a test can
 * act on a transfer in progress and then release it.
 */
package com.belritra.anyukit.download;

import com.belritra.anyukit.AppTestCase;
import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.LinkApplication;
import com.belritra.anyukit.TestServer;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.share.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FileDownloadManagerTest extends AppTestCase {
    /**
     * 200 KiB is 204800 bytes, so a gated response pauses after 102400 bytes.
     */
    private static final int SIZE = 200 * 1024;
    /**
     * Callbacks arrive from download threads while the test thread reads, hence the copy-on-write
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private TestServer server;
    private FileDownloadManager manager;

    /** Records what the manager reports. */
    private class Recorder implements OnFileDownloadListener, OnDownloadDataOperateListener {
        /**
         * Only the callbacks the tests check add strings, each made of the event name followed by
         * its numbers in order, for example "progress 3 204800/204800".
         */
        public void onDownloadSuccess(int id) { events.add("success " + id); }
        public void onDownloading(int id, long done, long total, long speed) { events.add("progress " + id + " " + done + "/" + total); }
        public void onDownloadFailed(int id, int error) { events.add("failed " + id + " " + error); }
        public void onDownloadCancel(int id) { }
        public void onWaiting(int id) { events.add("wait " + id); }
        public void onDownloadHttpFailed(int id, int errorCode) { events.add("http " + id + " " + errorCode); }
        public void onDownloadBegin(int id, long fileSize, boolean isLive) { events.add("begin " + id + " " + fileSize + " " + isLive); }
        public void onGoon(int id) { events.add("goon " + id); }
        public void onPause(int id) { events.add("pause " + id); }
        public void onConverting(int id, int progress) { }
        public void onDownloadAdd(LibraryFileItem item) { events.add("add " + item.getDbId()); }
        public void onDownloadUpdate(LibraryFileItem fileItem) { }
        public void onBatchDownloadDelete(List<LibraryFileItem> fileItems) { }
        public void onBatchDownload(List<LibraryFileItem> items) { }
        public void onDownloadDelete(int fileId) { events.add("delete " + fileId); }
    }

    @Before
    public void startServer() throws Exception {
        server = new TestServer(SIZE);
    }

    @After
    public void stopServer() {
        // TestServer.stop releases the gate 100 times, so any response still held can finish
        // before the server closes.
        server.stop();
    }

    /**
     * Adds a row named name whose media url is the server path /name.mp3, and returns the new row
     * id.
     */
    private int newDownload(String name) {
        DataBaseManager.LibraryItem row = new DataBaseManager.LibraryItem();
        row.mName = name;
        row.mFormat = "mp3";
        row.mMediaUrl = server.url("/" + name + ".mp3");
        row.mSourceUrl = "https://www.youtube.com/watch?v=" + name;
        return DataBaseManager.Instance(LinkApplication.getApplication()).addLibraryItem(row);
    }

    /**
     * Every call attaches a new Recorder, so each test calls it once and then uses the manager
     * field; a second call would record each event twice.
     */
    private FileDownloadManager manager() {
        manager = FileDownloadManager.getInstance(LinkApplication.getApplication());
        Recorder recorder = new Recorder();
        manager.addDownloadListener(recorder);
        manager.addDownloadOperateListener(recorder);
        return manager;
    }

    private void waitForEvent(final String event) throws Exception {
        waitFor(() -> events.contains(event));
    }

    /**
     * Reads the row again on every call, because the manager sets mPath only after the row is
     * added.
     */
    private static File file(int id) {
        return new File(DataBaseManager.Instance(LinkApplication.getApplication()).getLibraryItem(id).mPath);
    }

    @Test
    public void downloadEndsInTheDownloadedSectionOfTheFolder() throws Exception {
        int id = newDownload("song");
        manager().startDownload(id);
        waitForEvent("success " + id);

        // The first event is begin with the full size and isLive false, and the last is a delete
        // of the id, even though the row can still be read afterwards.
        assertEquals("begin " + id + " " + SIZE + " false", events.get(0));
        assertTrue(events.contains("progress " + id + " " + SIZE + "/" + SIZE));
        assertEquals("delete " + id, events.get(events.size() - 1));
        DataBaseManager.LibraryItem row = DataBaseManager.Instance(LinkApplication.getApplication()).getLibraryItem(id);
        // A finished file has mLocation 1, the full size, and a path directly inside the first
        // external files dir.
        assertEquals(1, row.mLocation);
        assertEquals(SIZE, row.mSize);
        File folder = LinkApplication.getApplication().getExternalFilesDirs(null)[0];
        assertEquals(new File(folder, "song.mp3").getAbsolutePath(), row.mPath);
        assertArrayEquals(server.data(), Files.readAllBytes(file(id).toPath()));
        assertTrue(manager.getDownloads().isEmpty());
    }

    @Test
    public void pausedDownloadResumesWithARange() throws Exception {
        // With the gate closed, the server sends half the file, 102400 bytes. Calling
        // startDownload again on the running id should pause it, which is reported once the gate
        // lets the thread go on.
        server.gated = true;
        final int id = newDownload("song");
        manager().startDownload(id);
        waitFor(() -> file(id).length() >= SIZE / 2);
        manager.startDownload(id);
        server.gate.release();
        waitForEvent("pause " + id);
        // kept is whatever reached the file before the pause; the server's second request asks for
        // bytes from kept onward.
        long kept = file(id).length();
        assertTrue(kept < SIZE);

        server.gated = false;
        // pauseOrStartAll(false) is expected to resume the paused download and report goon.
        manager.pauseOrStartAll(false);
        waitForEvent("success " + id);
        assertTrue(events.contains("goon " + id));
        assertEquals("/song.mp3 range=bytes=" + kept + "- cookie=null", server.requests.get(1));
        assertArrayEquals(server.data(), Files.readAllBytes(file(id).toPath()));
    }

    @Test
    public void refusalsAndLoginsAreReportedWithTheirCodes() throws Exception {
        // A fixed 403 from the server reaches the listener as an http event carrying 403.
        int id = newDownload("song");
        server.refuse = 403;
        manager().startDownload(id);
        waitForEvent("http " + id + " 403");

        // Without the site's cookies the server wants a login; once stored they are sent.
        server.refuse = 0;
        server.wantCookie = "SAPISID=s1";
        manager.startDownload(id);
        // The 401 for a missing cookie is reported as 10003. Storing the cookie under
        // YOUTUBE_COOKIES and calling pauseOrStartAll10003 retries the download, and the third
        // request carries the cookie.
        waitForEvent("http " + id + " 10003");
        SharedPreferencesUtils.setKey(null, "YOUTUBE_COOKIES", "SAPISID=s1");
        manager.pauseOrStartAll10003(false);
        waitForEvent("success " + id);
        assertEquals("/song.mp3 range=null cookie=SAPISID=s1", server.requests.get(2));
    }

    @Test
    public void withOneTaskAllowedTheSecondWaits() throws Exception {
        // The first download is held at the gate, while the second gets wait and sends no request,
        // so only one task runs at a time.
        server.gated = true;
        int first = newDownload("first");
        int second = newDownload("second");
        manager().startDownload(first);
        manager.startDownload(second);
        waitForEvent("wait " + second);
        waitFor(() -> server.requests.size() == 1);

        server.gated = false;
        // Opening the gate lets the first download finish, and the second begins only after the
        // first's success.
        server.gate.release();
        waitForEvent("success " + second);
        assertTrue(events.indexOf("success " + first) < events.indexOf("begin " + second + " " + SIZE + " false"));
    }

    @Test
    public void deleteStopsAndRemovesThePartialFileAndRow() throws Exception {
        // partial is captured while the row still exists, since file(id) fails once the row is
        // gone.
        server.gated = true;
        final int id = newDownload("song");
        manager().startDownload(id);
        waitFor(() -> file(id).length() > 0);
        File partial = file(id);

        // Deleting mid-transfer and then releasing the gate should leave no file, no row, no
        // download entry and no success event.
        manager.delete(id);
        server.gate.release();
        waitForEvent("delete " + id);
        waitFor(() -> !partial.exists());
        assertNull(DataBaseManager.Instance(LinkApplication.getApplication()).getLibraryItem(id));
        assertTrue(manager.getDownloads().isEmpty());
        assertFalse(events.contains("success " + id));
    }
}
