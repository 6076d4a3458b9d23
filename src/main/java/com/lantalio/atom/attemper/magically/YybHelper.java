package com.lantalio.atom.attemper.magically;

import android.app.Activity;

/**
 * 应用宝渠道的升级：交给应用宝打开本应用的详情页
 */
public final class YybHelper {

    public static final int YYB_UPGRADE_FLAG = 3;
    private static final String MARKET_PACKAGE = "com.tencent.android.qqdownloader";

    private YybHelper() {
    }

    public static boolean checkUpdateForYyb(int flag) {
        return flag == YYB_UPGRADE_FLAG;
    }

    public static void readyToUpdate(Activity activity) {
        BaiduHelper.openMarket(activity, MARKET_PACKAGE);
    }
}
