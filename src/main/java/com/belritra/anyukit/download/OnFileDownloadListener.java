package com.belritra.anyukit.download;

/**
 * What a download reports, by its library id; called on the main thread.
 */
public interface OnFileDownloadListener {
    void onDownloadSuccess(int id);

    /**
     * downloadFileSize counts the bytes received so far out of fileSize.
     */
    void onDownloading(int id, long downloadFileSize, long fileSize, long speed);

    void onDownloadFailed(int id, int error);

    void onDownloadCancel(int id);

    void onWaiting(int id);

    void onDownloadHttpFailed(int id, int errorCode);

    void onDownloadBegin(int id, long fileSize, boolean isLive);

    void onGoon(int id);

    void onPause(int id);

    void onConverting(int id, int progress);
}
