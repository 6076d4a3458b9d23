// Stand-in for the maker's upgrader library (not served by any registry): HTTP download of an upgrade file with progress and cancel.
package com.lantalio.upgrader.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lantalio.storage.Storage;
import com.lantalio.upgrader.model.UpdateResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

public class DownLoader {
    private static final int TIMEOUT_MS = 15000;
    private static final DownLoader INSTANCE = new DownLoader();

    private final Map<String, DownLoadTask> tasks = new HashMap<String, DownLoadTask>();

    private DownLoader() {
    }

    public static DownLoader getInstance() {
        return INSTANCE;
    }

    public DownLoadTask addPlatFormTask(Context context, UpdateResult.UpgradeInfo info, DownLoadCallback callback) {
        final String url = !TextUtils.isEmpty(info.patchUrl) && !TextUtils.isEmpty(info.md5) ? info.patchUrl : info.upgradeUrl;
        final DownLoadTask task;
        synchronized (tasks) {
            DownLoadTask existing = tasks.get(url);
            if (existing != null) {
                existing.callback = callback;
                return existing;
            }
            String name = url == null ? null : Uri.parse(url).getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = "upgrade.apk";
            }
            File file = new File(new File(Storage.getAppFileDir(context), "upgrade"), name);
            task = new DownLoadTask(url, file, callback);
            tasks.put(url, task);
        }
        if (task.isComplete()) {
            task.totalSize = task.file.length();
        } else {
            Thread head = new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        conn = open(url);
                        conn.setRequestMethod("HEAD");
                        if (conn.getResponseCode() / 100 == 2 && conn.getContentLengthLong() > 0) {
                            task.totalSize = conn.getContentLengthLong();
                        }
                    } catch (Exception e) {
                        // size stays unknown (0)
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }, "DownLoader-head");
            head.start();
            try {
                head.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return task;
    }

    public void start(String url) {
        final DownLoadTask task;
        synchronized (tasks) {
            task = tasks.get(url);
            if (task == null || task.running) {
                return;
            }
            task.running = true;
            task.cancelled = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }, "DownLoader-download").start();
    }

    public void cancel(Context context, String url) {
        DownLoadTask task;
        synchronized (tasks) {
            task = tasks.get(url);
            if (task == null) {
                return;
            }
            task.cancelled = true;
            if (task.running) {
                return; // the worker stops at its next read and posts onCancel
            }
        }
        tell(task, DownLoadCallback::onCancel);
    }

    public void remove(String url) {
        synchronized (tasks) {
            tasks.remove(url);
        }
    }

    private void download(final DownLoadTask task) {
        tell(task, DownLoadCallback::onStart);
        File tmp = new File(task.file.getPath() + ".tmp");
        boolean ok = false;
        if (task.isComplete()) {
            ok = true;
        } else {
            HttpURLConnection conn = null;
            try {
                conn = open(task.url);
                if (conn.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                final long total = conn.getContentLengthLong() > 0 ? conn.getContentLengthLong() : task.totalSize;
                task.totalSize = total;
                task.file.getParentFile().mkdirs();
                copy(conn.getInputStream(), tmp, total, percent -> tell(task, cb -> cb.onDownloadProgressUpdate(total, percent)),
                        () -> task.cancelled);
                ok = !task.cancelled && tmp.renameTo(task.file);
            } catch (Exception e) {
                ok = false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        boolean cancelled;
        synchronized (tasks) {
            task.running = false;
            cancelled = task.cancelled && !ok;
        }
        if (!ok) {
            tmp.delete();
        }
        if (cancelled) {
            tell(task, DownLoadCallback::onCancel);
        } else if (ok) {
            task.totalSize = task.file.length();
            tell(task, cb -> cb.onDownloadComplete(task.file.getAbsolutePath(), task));
        } else {
            tell(task, DownLoadCallback::onDownloadError);
        }
    }

    /**
     * Streams an answer into file, telling onPercent each new whole percent of total (when known),
     * until the end or until cancelled says so. AtomChecker's downloads use it too.
     */
    public static void copy(InputStream in, File file, long total, IntConsumer onPercent, BooleanSupplier cancelled)
            throws IOException {
        long done = 0;
        int lastPercent = -1;
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while (!cancelled.getAsBoolean() && (n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : -1;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    onPercent.accept(percent);
                }
            }
        }
    }

    /** Calls the task's current callback, if any, on the main looper. */
    private static void tell(final DownLoadTask task, final Consumer<DownLoadCallback> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            DownLoadCallback cb = task.callback;
            if (cb != null) {
                call.accept(cb);
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }
}
