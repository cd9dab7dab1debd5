/*
 * Keeps the library rows at location 0 as an in-memory download list and runs each as a Task on a
 * pool, at most maxTasks at once, queuing the rest in mWaiting. startDownload is the one switch
 * that starts, queues, pauses or ends a download by its current state. A Task streams the URL into
 * its file on a worker thread, checking flags between reads, and hands its result to finished,
 * which runs on the main thread, frees the slot and starts the next waiting id. Listener calls are
 * posted to the main thread; mRunning and mWaiting have no locking and rely on that thread.
 */
package com.belritra.anyukit.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belritra.anyukit.DataBaseManager;
import com.belritra.anyukit.entity.LibraryFileItem;
import com.belritra.anyukit.net.CookiesManagerUtils;
import com.belritra.anyukit.share.SharedPreferencesUtils;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.kcode.lib.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the library's unfinished rows (location 0) over HTTP(S) into the download folder,
 * resuming from the bytes already on disk. As many run at once as the task-count setting allows;
 * the others wait. Call it from the main thread; its listeners are called there too.
 */
public class FileDownloadManager {
    private static final String TAG = "FileDownloadManager";
    /**
     * Preference key whose stored value is the key itself while everything is paused and empty
     * otherwise.
     */
    private static final String PAUSE_ALL = "PAUSE_ALL";
    /**
     * The connection broke or the file could not be written.
     */
    private static final int ERROR_NETWORK = 10001;
    /**
     * The site wants a login (HTTP 401): the 10003 group, which offers the login page.
     */
    private static final int ERROR_LOGIN = 10003;

    private static FileDownloadManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Three threads, the highest value maxTasks returns.
     */
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);
    /**
     * Copy-on-write lets the loops here iterate a snapshot while stop and complete remove items
     * from the same list.
     */
    private final List<LibraryFileItem> mDownloads = new CopyOnWriteArrayList<>();
    /**
     * Ids with a Task in flight; an id is never in both mRunning and mWaiting.
     */
    private final Map<Long, Task> mRunning = new HashMap<>();
    private final List<Long> mWaiting = new ArrayList<>();
    private final List<OnFileDownloadListener> mDownloadListeners = new CopyOnWriteArrayList<>();
    private final List<OnDownloadDataOperateListener> mOperateListeners = new CopyOnWriteArrayList<>();

    public static synchronized FileDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileDownloadManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private FileDownloadManager(Context context) {
        mContext = context;
        // The location-0 rows are loaded once, when the singleton is built; later rows come in
        // through reloadDownloads.
        for (DataBaseManager.LibraryItem row : DataBaseManager.Instance(mContext).getAllLibraryItems(0, false)) {
            mDownloads.add(new LibraryFileItem(row));
        }
    }

    public List<LibraryFileItem> getDownloads() {
        return mDownloads;
    }

    public void addDownloadListener(OnFileDownloadListener listener) {
        if (!mDownloadListeners.contains(listener)) {
            mDownloadListeners.add(listener);
        }
    }

    public void addDownloadOperateListener(OnDownloadDataOperateListener listener) {
        if (!mOperateListeners.contains(listener)) {
            mOperateListeners.add(listener);
        }
    }

    /**
     * Takes Object so one object implementing both listener types leaves both lists in one call.
     */
    public void removeDownloadListener(Object listener) {
        mDownloadListeners.remove(listener);
        mOperateListeners.remove(listener);
    }

    /**
     * Takes in the unfinished rows the database holds and this list does not; each new one is
     * told to the operate listeners and, unless everything is paused, started.
     */
    public void reloadDownloads() {
        for (DataBaseManager.LibraryItem row : DataBaseManager.Instance(mContext).getAllLibraryItems(0, true)) {
            if (find(row.mFileId) == null) {
                LibraryFileItem item = new LibraryFileItem(row);
                mDownloads.add(0, item);
                for (OnDownloadDataOperateListener listener : mOperateListeners) {
                    listener.onDownloadAdd(item);
                }
                if (!isPauseAll()) {
                    startDownload(item.getDbId());
                }
            }
        }
    }

    /**
     * Starts or resumes a stopped download; a running or waiting one is paused instead, and a
     * running live stream is ended and kept as it stands.
     */
    public void startDownload(long dbId) {
        LibraryFileItem item = find(dbId);
        if (item == null) {
            return;
        }
        // A running Task is flagged; a waiting id leaves the queue and is reported paused;
        // otherwise the id starts if a slot is free or joins the end of the queue. With the
        // single-task setting and one download running, a call for a second id reports wait.
        Task task = mRunning.get(dbId);
        if (task != null) {
            if (item.isHttpLive()) {
                // finish ends the read loop like pause, but finished then treats the file as
                // complete.
                task.finish = true;
            } else {
                task.pause = true;
            }
        } else if (mWaiting.remove(dbId)) {
            report(dbId, "pause");
        } else if (mRunning.size() < maxTasks()) {
            // The Task constructor picks the target path on this thread, which may write a new
            // path to the database.
            task = new Task(item);
            mRunning.put(dbId, task);
            mPool.execute(task);
        } else {
            mWaiting.add(dbId);
            report(dbId, "wait");
        }
    }

    public void pauseAll(boolean pause) {
        // Only stores the flag; running downloads are left as they are, and reloadDownloads checks
        // it before starting new rows.
        SharedPreferencesUtils.setKey(mContext, PAUSE_ALL, pause ? PAUSE_ALL : "");
    }

    public boolean isPauseAll() {
        return PAUSE_ALL.equals(SharedPreferencesUtils.getKey(mContext, PAUSE_ALL));
    }

    public void pauseOrStartAll(boolean pause) {
        pauseOrStart(pause, false);
    }

    /**
     * The same for the downloads that are stopped for want of a login (the 10003 group).
     */
    public void pauseOrStartAll10003(boolean pause) {
        pauseOrStart(pause, true);
    }

    private void pauseOrStart(boolean pause, boolean loginOnly) {
        for (LibraryFileItem item : mDownloads) {
            long id = item.getDbId();
            // Matches on decimal text: an httpCode of 10003 passes, 404 or 10001 does not.
            if (loginOnly && !String.valueOf(item.getHttpCode()).contains(String.valueOf(ERROR_LOGIN))) {
                continue;
            }
            // Acts only where the state differs from the goal: pause=true sends active items
            // through startDownload, which pauses them, and pause=false reports goon and starts
            // inactive ones. A running live stream is ended rather than paused.
            boolean active = mRunning.containsKey(id) || mWaiting.contains(id);
            if (pause == active) {
                if (!pause) {
                    report(id, "goon");
                }
                startDownload(id);
            }
        }
    }

    public void delete(long dbId) {
        LibraryFileItem item = find(dbId);
        if (item != null) {
            // stop removes the item from mDownloads and deletes its partial file before the
            // database row goes.
            stop(item);
            DataBaseManager.Instance(mContext).removeFromLibrary((int) dbId, false);
            for (OnDownloadDataOperateListener listener : mOperateListeners) {
                listener.onDownloadDelete((int) dbId);
            }
        }
    }

    public void deleteAllDownloading() {
        // Removing each item inside stop does not disturb this loop, and no operate listener is
        // told of these removals.
        for (LibraryFileItem item : mDownloads) {
            stop(item);
        }
        DataBaseManager.Instance(mContext).removeAllFromLibrary(0);
    }

    public void deleteMultiDownloads(List list) {
        for (Object entity : list) {
            // Skips anything that is not a LibraryFileItem or whose location is not 0.
            if (entity instanceof LibraryFileItem && ((LibraryFileItem) entity).getMedialocation() == 0) {
                delete(((LibraryFileItem) entity).getDbId());
            }
        }
    }

    /**
     * Stops the transfer, removes the partial file and forgets the download.
     */
    private void stop(LibraryFileItem item) {
        Task task = mRunning.get(item.getDbId());
        if (task != null) {
            // The Task sees the flag before its next read, deletes the file again once its stream
            // closes, and finished skips its outcome.
            task.delete = true;
        }
        mWaiting.remove(item.getDbId());
        mDownloads.remove(item);
        if (!TextUtils.isEmpty(item.getFileAbsolutePath())) {
            new File(item.getFileAbsolutePath()).delete();
        }
    }

    private int maxTasks() {
        String multi = SharedPreferencesUtils.getKey(mContext, SharedPreferencesUtils.IS_MULTITHREADING);
        // Unset or "0" gives 1; any other stored value gives 3.
        return TextUtils.isEmpty(multi) || "0".equals(multi) ? 1 : 3;
    }

    private LibraryFileItem find(long dbId) {
        for (LibraryFileItem item : mDownloads) {
            if (item.getDbId() == dbId) {
                return item;
            }
        }
        return null;
    }

    /**
     * The file a download writes: its row's path, or a new one in the download folder.
     */
    private String targetPath(LibraryFileItem item) {
        if (!TextUtils.isEmpty(item.getFileAbsolutePath())) {
            return item.getFileAbsolutePath();
        }
        // No name falls back to the id and no format to no suffix: id 42 with format mp3 and no
        // name gives 42.mp3.
        String name = TextUtils.isEmpty(item.getFileName()) ? String.valueOf(item.getDbId()) : item.getFileName();
        String suffix = TextUtils.isEmpty(item.getFormat()) ? "" : "." + item.getFormat();
        File folder = LocalFolderUpgrade.Instance().getDownloadFolder(mContext);
        File file = new File(folder, name + suffix);
        // Adds a counter until the name is free: with song.mp3 and song (1).mp3 present, the file
        // becomes song (2).mp3.
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + " (" + i + ")" + suffix);
        }
        item.setRelativePath(file.getAbsolutePath());
        // Writes the chosen path back to the row with its name unchanged, so the row keeps
        // pointing at this file.
        DataBaseManager.Instance(mContext).renameLibraryItem((int) item.getDbId(), item.getFileName(), file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Narrows dbId to the int ids listeners take and posts the dispatch to the main thread, so
     * worker threads may call it. The values are positional per event: begin takes total and a
     * live flag, progress takes done, total and speed, http and failed take a code.
     */
    private void report(final long dbId, final String event, final long... values) {
        final int id = (int) dbId;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadListener listener : mDownloadListeners) {
                    switch (event) {
                        case "begin":
                            listener.onDownloadBegin(id, values[0], values[1] != 0);
                            break;
                        case "progress":
                            listener.onDownloading(id, values[0], values[1], values[2]);
                            break;
                        case "success":
                            listener.onDownloadSuccess(id);
                            break;
                        case "http":
                            listener.onDownloadHttpFailed(id, (int) values[0]);
                            break;
                        case "failed":
                            listener.onDownloadFailed(id, (int) values[0]);
                            break;
                        case "wait":
                            listener.onWaiting(id);
                            break;
                        case "pause":
                            listener.onPause(id);
                            break;
                        case "goon":
                            listener.onGoon(id);
                            break;
                    }
                }
            }
        });
    }

    /**
     * The end of a transfer, on the main thread: the slot is freed for the next waiting download.
     */
    private void finished(final Task task, final Runnable outcome) {
        // Posted, so mRunning and mWaiting change on the main thread in order with startDownload
        // calls.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunning.remove(task.item.getDbId());
                // A deleted download gets no outcome report, since its list entry and row are
                // already gone.
                if (!task.delete) {
                    outcome.run();
                }
                // Starts at most one waiting id per finished Task, taken from the front of the
                // queue.
                if (!mWaiting.isEmpty() && mRunning.size() < maxTasks()) {
                    startDownload(mWaiting.remove(0));
                }
            }
        });
    }

    /**
     * The finished file moves into the downloaded section: audio 1, video 2, else 5, by its
     * format or else the type the server gave.
     */
    private void complete(LibraryFileItem item, long size, String contentType) {
        int type = item.getDownloadedFileType();
        String mime = contentType == null ? "" : contentType;
        // The item's type is checked first: type 1 or an audio/ type gives 1, type 2 or a video/
        // type gives 2, anything else 5; type 0 with video/mp4 gives 2, with
        // application/octet-stream gives 5.
        int location = type == 1 || mime.startsWith("audio/") ? 1 : type == 2 || mime.startsWith("video/") ? 2 : 5;
        int id = (int) item.getDbId();
        for (OnFileDownloadListener listener : mDownloadListeners) {
            listener.onDownloadSuccess(id);
        }
        // The item leaves the list and operate listeners hear it as deleted before its row moves
        // out of location 0.
        mDownloads.remove(item);
        for (OnDownloadDataOperateListener listener : mOperateListeners) {
            listener.onDownloadDelete(id);
        }
        DataBaseManager.Instance(mContext).updateLibraryLocation(id, location, size);
    }

    private class Task implements Runnable {
        final LibraryFileItem item;
        final String path;
        /**
         * Set on the main thread and read by the worker before each read; volatile makes each
         * change visible to the loop.
         */
        volatile boolean pause;
        volatile boolean finish;
        volatile boolean delete;

        Task(LibraryFileItem item) {
            this.item = item;
            this.path = targetPath(item);
        }

        @Override
        public void run() {
            final long dbId = item.getDbId();
            File file = new File(path);
            HttpURLConnection connection = null;
            try {
                file.getParentFile().mkdirs();
                // Bytes already on disk decide the range request: 1,000 existing bytes send Range:
                // bytes=1000-.
                long done = file.length();
                connection = (HttpURLConnection) new URL(item.getMediaUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (done > 0) {
                    connection.setRequestProperty("Range", "bytes=" + done + "-");
                }
                // Cookies are looked up for the item's source page, not the media URL, and sent
                // only if any are stored.
                String cookies = TextUtils.isEmpty(item.getMediaSource()) ? "" : CookiesManagerUtils.getCookiesByUrl(item.getMediaSource(), mContext);
                if (!TextUtils.isEmpty(cookies)) {
                    connection.setRequestProperty("Cookie", cookies);
                }
                final int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                    // HTTP 401 becomes 10003 so pauseOrStartAll10003 can find it; any other
                    // status, such as 404 or 416, is stored and reported as is.
                    final int code = status == HttpURLConnection.HTTP_UNAUTHORIZED ? ERROR_LOGIN : status;
                    item.setHttpCode(code);
                    finished(this, new Runnable() {
                        @Override
                        public void run() {
                            report(dbId, "http", code);
                        }
                    });
                    return;
                }
                // A 200 means the whole file is coming, so the count restarts at 0 and the stream
                // below truncates instead of appending.
                if (status == HttpURLConnection.HTTP_OK) {
                    done = 0;
                }
                long length = connection.getContentLengthLong();
                // The bytes on disk plus what is left: 1,000 on disk and a 206 of 4,000 bytes give
                // 5,000; an unknown length gives -1 and marks the download live.
                final long total = length < 0 ? -1 : done + length;
                boolean live = item.isHttpLive() || length < 0;
                item.setHttpLive(live);
                report(dbId, "begin", total, live ? 1 : 0);
                long lastTime = SystemClock.elapsedRealtime();
                long lastDone = done;
                long speed = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file, status == HttpURLConnection.HTTP_PARTIAL)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // Flags are checked before every read, so a flag set during a read takes
                    // effect once that buffer is written.
                    while (!pause && !finish && !delete && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastTime >= 1000) {
                            // Bytes per second over the last interval: 512,000 bytes in 1,250 ms
                            // gives 409,600.
                            speed = (done - lastDone) * 1000 / (now - lastTime);
                            report(dbId, "progress", done, total, speed);
                            lastTime = now;
                            lastDone = done;
                        }
                    }
                }
                // A last report so listeners see the final count even when under a second passed
                // since the previous one.
                report(dbId, "progress", done, total, speed);
                final long size = done;
                final String contentType = connection.getContentType();
                finished(this, new Runnable() {
                    @Override
                    public void run() {
                        // Not paused means the stream ended or finish was set, and both count as
                        // complete; a delete never reaches here because finished skips the
                        // outcome.
                        if (pause) {
                            report(dbId, "pause");
                        } else {
                            complete(item, size, contentType);
                        }
                    }
                });
            } catch (IOException e) {
                L.e(TAG, "download " + dbId + " failed: " + e);
                // Any I/O error, a broken connection or a failed write alike, is stored and
                // reported as 10001; the partial file stays for a later resume unless deleted.
                item.setHttpCode(ERROR_NETWORK);
                finished(this, new Runnable() {
                    @Override
                    public void run() {
                        report(dbId, "failed", ERROR_NETWORK);
                    }
                });
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // stop already deleted the file, but the worker may have written to it until its
                // stream closed; this removes what is left.
                if (delete) {
                    file.delete();
                }
            }
        }
    }
}
