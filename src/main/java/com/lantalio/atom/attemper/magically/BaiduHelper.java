package com.lantalio.atom.attemper.magically;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.login.model.login.LoginResult;
import com.lantalio.atom.attemper.pupgrade.PUpgradeActivity;
import com.lantalio.tools.log.QLog;

/**
 * 百度市场渠道的升级：交给百度手机助手打开本应用的详情页
 */
public class BaiduHelper {

    public static final int BAIDU_UPGRADE_FLAG = 2;
    private static final String MARKET_PACKAGE = "com.baidu.appsearch";
    private static final BaiduHelper INSTANCE = new BaiduHelper();

    private LoginResult result;

    private BaiduHelper() {
    }

    public static BaiduHelper getInstance() {
        return INSTANCE;
    }

    public boolean isOpenBaiduUpdate(LoginResult.UpgradeInfo info) {
        return info != null && info.upgradeFlag == BAIDU_UPGRADE_FLAG;
    }

    /**
     * Keeps the result and opens the upgrade page with it, whose download button calls update.
     */
    public void readyToUpdate(LoginResult result) {
        this.result = result;
        Intent intent = new Intent(AttemperApp.getContext(), PUpgradeActivity.class);
        intent.putExtra("loginResult", result);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AttemperApp.getContext().startActivity(intent);
    }

    public boolean isValidData() {
        return result != null && result.data != null;
    }

    public void update(Activity activity) {
        openMarket(activity, MARKET_PACKAGE);
    }

    /**
     * Opens this app's market page in the given market app, or in any market when that one is
     * missing; does nothing when no market is installed.
     */
    static void openMarket(Activity activity, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setPackage(marketPackage);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException noMarket) {
                QLog.e(noMarket);
            }
        }
    }
}
