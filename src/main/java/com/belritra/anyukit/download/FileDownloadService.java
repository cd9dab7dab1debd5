package com.belritra.anyukit.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belritra.anyukit.music.player.status.ParseCallback;
import com.kcode.lib.log.L;

/**
 * Keeps the download manager alive while the app runs, and takes the link parser's results: a
 * parsed link is a new row in the library, which the manager then takes in.
 */
public class FileDownloadService extends Service implements ParseCallback {
    /**
     * Clients in the same process reach this instance through the binder's getService.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void addDownloadListener(OnFileDownloadListener listener) {
        FileDownloadManager.getInstance(this).addDownloadListener(listener);
    }

    public void addDownloadOperateListener(OnDownloadDataOperateListener listener) {
        FileDownloadManager.getInstance(this).addDownloadOperateListener(listener);
    }

    @Override
    public void onSuccess(int status, boolean isShowDialog) {
        // A successful parse only reloads the downloads, so the manager takes in the row the
        // parser added.
        FileDownloadManager.getInstance(this).reloadDownloads();
    }

    @Override
    public void onFailed(int status) {
        // A failed parse is only logged; no download listener hears of it.
        L.e("FileDownloadService", "parse failed: " + status);
    }

    public class LocalBinder extends Binder {
        public FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }
}
