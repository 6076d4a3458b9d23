// Stand-in for the maker's upgrader library (not served by any registry): one upgrade file download kept by DownLoader.
package com.lantalio.upgrader.downloader;

import java.io.File;

public class DownLoadTask {
    final String url;
    final File file;
    volatile DownLoadCallback callback;
    volatile long totalSize;
    volatile boolean running;
    volatile boolean cancelled;

    DownLoadTask(String url, File file, DownLoadCallback callback) {
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    public boolean isComplete() {
        return file.isFile();
    }

    public long getFileTotalSize() {
        return totalSize;
    }

    public File getFile() {
        return file;
    }
}
