// Stand-in for the maker's upgrader library (not served by any registry): hands a downloaded apk to the host's package installer.
package com.lantalio.upgrader.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lantalio.upgrader.downloader.DownLoadTask;
import com.lantalio.upgrader.model.UpdateResult;

public class Installer {
    private final Activity activity;
    private final DownLoadTask task;

    public Installer(UpdateResult.UpgradeInfo info, Activity activity, DownLoadTask task) {
        this.activity = activity;
        this.task = task;
    }

    public void handleApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(task.getFile()), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
