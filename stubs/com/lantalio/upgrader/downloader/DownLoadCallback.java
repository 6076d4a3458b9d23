// Stand-in for the maker's upgrader library (not served by any registry): events of an upgrade file download, on the main looper.
package com.lantalio.upgrader.downloader;

public interface DownLoadCallback {
    void onDownloadComplete(String fileFullName, DownLoadTask task);

    void onDownloadError();

    void onDownloadProgressUpdate(long totalLength, int donePercent);

    void onCancel();

    void onStart();
}
