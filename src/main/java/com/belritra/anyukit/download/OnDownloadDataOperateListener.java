package com.belritra.anyukit.download;

import com.belritra.anyukit.entity.LibraryFileItem;

import java.util.List;

/**
 * Downloads coming into and leaving the downloads list; called on the main thread.
 */
public interface OnDownloadDataOperateListener {
    void onDownloadAdd(LibraryFileItem item);

    void onDownloadUpdate(LibraryFileItem fileItem);

    void onBatchDownloadDelete(List<LibraryFileItem> fileItems);

    void onBatchDownload(List<LibraryFileItem> items);

    /**
     * Takes the library id alone, while the other callbacks take whole items.
     */
    void onDownloadDelete(int fileId);
}
