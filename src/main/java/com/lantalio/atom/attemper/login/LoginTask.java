package com.lantalio.atom.attemper.login;

import android.content.Intent;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.Config;
import com.lantalio.atom.attemper.Task;
import com.lantalio.atom.attemper.login.callback.LoginCallback;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.Ticket;
import com.lantalio.storage.Storage;
import com.lantalio.upgrader.model.UpdateResult;
import com.lantalio.upgrader.platform.PlatformChecker;

/**
 * 登录请求，结果由LoginCallback处理
 */
public class LoginTask extends Task {

    /** 登录期间显示进度框 */
    public boolean isBlock;
    /** 没有新版本时提示用户 */
    public boolean isShowToast;

    private PlatformChecker checker;

    @Override
    public void run(Intent intent) {
        isBlock = intent != null && intent.getBooleanExtra("isBlock", false);
        isShowToast = intent != null && intent.getBooleanExtra("isShowToast", false);
        setStatus((byte) 1);
        HotdogConductor conductor = new HotdogConductor(new LoginCallback(this));
        conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_LOGIN, "{}");
        ChiefGuard.getInstance().addTask(AttemperApp.getContext(), conductor,
                new Ticket(new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_INSERT2HEAD}));
    }

    /**
     * The checker's callback keeps the upgrade's url and version for the rest of the app.
     */
    public PlatformChecker getChecker() {
        if (checker == null) {
            checker = new PlatformChecker(AttemperApp.getContext(), new PlatformChecker.CheckCallback() {
                @Override
                public void onCheckResult(PlatformChecker checker, boolean fromServer, String code, String msg,
                        UpdateResult.UpgradeInfo info) {
                    if (info == null) {
                        return;
                    }
                    Storage storage = Storage.newStorage(AttemperApp.getContext(), Config.STORAGE_OWNER_UPGRADE);
                    storage.putString(Config.UPGRADE_URL, info.upgradeUrl);
                    storage.putString(Config.UPGRADE_VERSION, info.nversion);
                }
            });
        }
        return checker;
    }
}
