package com.lantalio.atom.attemper.utils;

import java.io.File;

/**
 * 一个下载文件的进度
 */
public class DownloadData {

    long filesize;
    long downloaded;
    public File savefile;

    public long getFilesize() {
        return filesize;
    }

    public long getDownloaded() {
        return downloaded;
    }
}
