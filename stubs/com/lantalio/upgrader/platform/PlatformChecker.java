// Stand-in for the maker's upgrader library (not served by any registry): holds the callback that receives a platform upgrade check.
package com.lantalio.upgrader.platform;

import android.content.Context;

import com.lantalio.upgrader.model.UpdateResult;

public class PlatformChecker {

    public interface CheckCallback {
        void onCheckResult(PlatformChecker checker, boolean fromServer, String code, String msg, UpdateResult.UpgradeInfo info);
    }

    private final CheckCallback checkCallback;

    public PlatformChecker(Context context, CheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    public CheckCallback getCheckCallback() {
        return checkCallback;
    }
}
