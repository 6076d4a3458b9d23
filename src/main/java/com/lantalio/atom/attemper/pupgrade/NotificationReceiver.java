package com.lantalio.atom.attemper.pupgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lantalio.atom.attemper.login.model.login.LoginResult;
import com.lantalio.upgrader.downloader.DownLoader;
import com.lantalio.upgrader.model.UpdateResult;

/**
 * 升级通知上的暂停/继续按钮
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra(PUpgradeActivity.UpgradeCallback.KEY_ACTION);
        UpdateResult.UpgradeInfo info = (UpdateResult.UpgradeInfo) intent
                .getSerializableExtra(PUpgradeActivity.UpgradeCallback.KEY_DOWNLOAD_DATA);
        if (info == null) {
            return;
        }
        if (PUpgradeActivity.UpgradeCallback.ACTION_PAUSE.equals(action)) {
            // Same choice as PUpgradeActivity.getDownloadUrl: the patch only with its md5.
            String url = !TextUtils.isEmpty(info.patchUrl) && !TextUtils.isEmpty(info.md5) ? info.patchUrl : info.upgradeUrl;
            DownLoader.getInstance().cancel(context, url);
        } else if (PUpgradeActivity.UpgradeCallback.ACTION_PROCEED.equals(action)) {
            Intent upgrade = new Intent(context, PUpgradeActivity.class);
            upgrade.putExtra("loginResult", toLoginResult(info));
            upgrade.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(upgrade);
        }
    }

    private static LoginResult toLoginResult(UpdateResult.UpgradeInfo info) {
        LoginResult.UpgradeInfo upgradeInfo = new LoginResult.UpgradeInfo();
        upgradeInfo.upgradeFlag = info.upgradeFlag;
        upgradeInfo.force = info.force;
        upgradeInfo.md5 = info.md5;
        upgradeInfo.patchUrl = info.patchUrl;
        upgradeInfo.upgradeUrl = info.upgradeUrl;
        upgradeInfo.nversion = info.nversion;
        upgradeInfo.upgradeNote = info.upgradeNote;
        LoginResult result = new LoginResult();
        result.data = new LoginResult.LoginData();
        result.data.upgradeInfo = upgradeInfo;
        return result;
    }
}
