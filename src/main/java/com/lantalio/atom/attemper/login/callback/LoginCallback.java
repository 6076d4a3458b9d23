/*
 * Handles the outcome of a login request task. onMsgResult decodes the response bytes as UTF-8
 * JSON into the result field, which onMsgEnd then reads. onMsgEnd broadcasts a login-end action,
 * then sets task status 3 and stops if the result is unusable. Otherwise it may start an upgrade
 * flow, refreshes cookies and sends an instruction scheme unless the upgrade is forced, applies
 * log settings, runs ShLocalTask, sets status 2 and broadcasts the result. onMsgStart shows a
 * loading activity for blocking tasks.
 */
package com.lantalio.atom.attemper.login.callback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.Config;
import com.lantalio.atom.attemper.MessageReceiver;
import com.lantalio.atom.attemper.login.CookieRefresher;
import com.lantalio.atom.attemper.login.LoginTask;
import com.lantalio.atom.attemper.login.model.login.LoginResult;
import com.lantalio.atom.attemper.magically.BaiduHelper;
import com.lantalio.atom.attemper.pupgrade.PUpgradeActivity;
import com.lantalio.atom.attemper.sh.ShLocalTask;
import com.lantalio.atom.attemper.utils.ProgressDialogActivity;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.framework.tuski.Tuski;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.qav.QAV;
import com.lantalio.storage.Storage;
import com.lantalio.tools.DateTimeUtils;
import com.lantalio.tools.log.QLog;
import com.lantalio.upgrader.model.UpdateResult;

import java.io.UnsupportedEncodingException;

/**
 * 类 说 明: 登录请求回调
 */
public class LoginCallback implements TaskCallback {

    /** 登录接口回调服务端返回的内容 */
    private LoginResult result;

    private LoginTask task;

    public LoginCallback(LoginTask task) {
        this.task = task;
    }

    @Override
    public void onMsgRequest(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
        // Null bytes leave result unset, so onMsgEnd takes the failure path.
        byte[] data = (byte[]) conductor.getResult();
        if (data != null) {
            String responseJSON;
            try {
                responseJSON = new String(data, "utf-8");
                QLog.w(responseJSON);
                // On a caught encoding error, result keeps whatever value it had before, and
                // onMsgEnd judges success only from that field.
                result = JsonUtils.parseObject(responseJSON, LoginResult.class);
            } catch (UnsupportedEncodingException e) {
                QLog.e(e);
            }
        }
    }

    @Override
    public void onMsgError(AbsConductor conductor, boolean fromCache) {
        // Status 3 is the same value onMsgEnd sets when the result is unusable.
        task.setStatus((byte) 3);
    }

    @Override
    public void onMsgProgress(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgStart(AbsConductor conductor, boolean fromCache) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        if (task.isBlock) {
            Bundle bundle = new Bundle();
            bundle.putString("message", "正在加载中...");
            Intent intent = new Intent(AttemperApp.getContext(), ProgressDialogActivity.class);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AttemperApp.getContext().startActivity(intent);
        }
    }

    @Override
    public void onMsgEnd(AbsConductor conductor, boolean fromCache) {
        // 通知登录请求结束
        Intent endIntent = new Intent();
        // This is sent before any checks, so listeners get it on both the failure path and the
        // success path.
        endIntent.setAction("com.lantalio.atom.attemper.MESSAGE_MOBILELOGIN_END");
        LocalBroadcastManager.getInstance(AttemperApp.getContext()).sendBroadcast(endIntent);

        // Success needs a parsed result that has data and status code 0. The early return skips
        // every step below.
        if (result == null || result.data == null || result.bstatus.code != 0) {
            task.setStatus((byte) 3);
            return;
        }
        // Upgrade handling runs only under this exact package name. Under any other package,
        // control goes straight to the cookie step.
        boolean isQJSCDevice = QApplication.getContext().getPackageName().equals("com.Qunar");
        if (isQJSCDevice) {// 仅在该包名下处理升级信息
            if (result.data.upgradeInfo != null && result.data.upgradeInfo.upgradeFlag > 0) {
                // When the helper accepts the upgrade info, the method returns at once. It then
                // skips the cookie refresh, the scheme, the log settings, the status update and
                // the success broadcast.
                if(BaiduHelper.getInstance().isOpenBaiduUpdate(result.data.upgradeInfo)) {
                    BaiduHelper.getInstance().readyToUpdate(result);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("loginResult", result);
                Intent intent = new Intent();
                // The force, md5, URL and version fields are copied into the upgrader's own
                // UpgradeInfo type, which the checker callback takes.
                UpdateResult.UpgradeInfo upgradeInfo = new UpdateResult.UpgradeInfo();
                upgradeInfo.force = result.data.upgradeInfo.force;
                upgradeInfo.md5 = result.data.upgradeInfo.md5;
                upgradeInfo.upgradeUrl = result.data.upgradeInfo.upgradeUrl;
                upgradeInfo.nversion = result.data.upgradeInfo.nversion;
                task.getChecker().getCheckCallback().onCheckResult(task.getChecker(), false, "1", "fda", upgradeInfo);
                intent.putExtras(bundle);
                // PUpgradeActivity gets the full result under the key loginResult. Unlike the
                // helper branch, processing continues below.
                intent.setClass(AttemperApp.getContext(), PUpgradeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AttemperApp.getContext().startActivity(intent);
            } else {
                if(task != null && task.isShowToast) {
                    Tuski.makeText(AttemperApp.getContext(), "当前没有新版本", 2000L).show();
                }
                // When no upgrade is flagged, the stored upgrade URL and version are reset to
                // empty strings.
                Storage storageForUpgrade = Storage.newStorage(AttemperApp.getContext(), Config.STORAGE_OWNER_UPGRADE);
                storageForUpgrade.putString(Config.UPGRADE_URL, "");
                storageForUpgrade.putString(Config.UPGRADE_VERSION, "");
            }
        }

        // 非强制升级时刷新cookie
        boolean isForceLogin = (result.data.upgradeInfo != null && result.data.upgradeInfo.force);
        // When upgradeInfo is missing, isForceLogin is false, so both the cookie refresh and the
        // scheme step run.
        if (!isForceLogin) {
            try {
                QLog.d("CookieRefresher", "the tslgapm come back ! " + DateTimeUtils.tslgapm);
                // Exceptions are logged and swallowed so that a failed refresh does not stop the
                // later success steps.
                CookieRefresher.getInstance().refreshCookieIfNeed();
            } catch (Exception e) {
                QLog.e(e);
            }
        }

        // 发送指令scheme
        if (!isForceLogin) {
            try {
                QLog.d("MUpgrade", "send instruction scheme ! " + DateTimeUtils.tslgapm);
                Bundle bundle = new Bundle();
                bundle.putString("_RESULT_BROADCAST_MESSAGE_ACTION_",
                        MessageReceiver.MESSAGE_INSTRUCTION_MINFO);
                SchemeDispatcher.sendScheme(AttemperApp.getContext(), "http://scrimmage.example/gv", bundle, false,
                        Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (Exception e) {
                QLog.e(e);
            }
        }

        // 日志上传策略，通知QAV更新策略
        if (result.data.log != null) {
            // QAV gets the server's min and maxUp values only when a log section is present.
            QAV.setLogC(result.data.log.min, result.data.log.maxUp);
        }

        QLog.v("ShLocalTask", " ShLocalTask(AttemperApp.getContext()).run(null)");
        new ShLocalTask(AttemperApp.getContext()).run(null);

        // Status 2 is set only after every step above has run. The broadcast key is LoginResult,
        // with a capital L, unlike the upgrade extra.
        task.setStatus((byte) 2);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LoginResult", result);
        intent.putExtras(bundle);
        intent.setAction("com.lantalio.atom.attemper.MESSAGE_MOBILELOGIN_SUCCESS");
        LocalBroadcastManager.getInstance(AttemperApp.getContext()).sendBroadcast(intent);
    }

    @Override
    public void onMsgCancel(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) { }

}
