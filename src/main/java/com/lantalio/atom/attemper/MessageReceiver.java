package com.lantalio.atom.attemper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantalio.atom.attemper.abtest.ABTestTask;
import com.lantalio.atom.attemper.ad.AdTask;
import com.lantalio.atom.attemper.contacts.ContactTask;
import com.lantalio.atom.attemper.hybrid.HybridResInitTask;
import com.lantalio.atom.attemper.login.LoginTask;
import com.lantalio.atom.attemper.login.model.login.LoginResult;
import com.lantalio.atom.attemper.mupgrade.MUpgradeActivity;
import com.lantalio.atom.attemper.pubdb.net.DataBaseUpdateDeal;
import com.lantalio.atom.attemper.sh.ShTask;
import com.lantalio.atom.attemper.uelog.UELogTask;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.SchemeDispatcher;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.json.JsonUtils;
import com.lantalio.qav.QAV;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;
import com.lantalio.upgrader.atom.AtomChecker;
import com.lantalio.upgrader.atom.UpdateAtomCallBack;
import com.lantalio.upgrader.model.MInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qunar.lego.utils.diffpatch.MD5;
import qunar.sdk.location.LocationFacade;
import qunar.sdk.location.QLocation;
import qunar.sdk.location.QunarGPSLocationListener;
import qunar.sdk.location.QunarGPSLocationTimeoutCallback;

/**
 * Dispatches the local broadcasts registered in AttemperApp by action. Keeps the task list that
 * runs on every activity-create message.
 */
public class MessageReceiver extends BroadcastReceiver {
    public static final String MESSAGE_INSTRUCTION_MINFO = "com.lantalio.spider.MESSAGE_INSTRUCTION_MINFO";
    public static final String MESSAGE_INSTRUCTION_MINFO_SERVER = "com.lantalio.spider.MESSAGE_INSTRUCTION_MINFO_SERVER";
    public static final String MESSAGE_INTENT_SEND_UELOG = "com.lantalio.spider.MESSAGE_INTENT_SEND_UELOG";

    public static final String MESSAGE_INSTRUCTION_QADINFO = "com.lantalio.spider.MESSAGE_INSTRUCTION_QADINFO";
    public static final String MESSAGE_INSTRUCTION_BLOCK_DOWNLOAD = "com.lantalio.spider.MESSAGE_INSTRUCTION_BLOCK_DOWNLOAD";

    private ArrayList<Task> tasks = new ArrayList<Task>();
    /**
     * This field initializer runs when the receiver is constructed, so AttemperApp's context must
     * already exist. Debug mode follows the non-release flag, and files go under the app file dir
     * plus "/data/".
     */
    private AtomChecker atomChecker = new AtomChecker(!GlobalEnv.getInstance().isRelease(),AttemperApp.getContext(), new UpdateAtomCallBack() {
        @Override
        public void onCheckResult(AtomChecker atomChecker) {

            Bundle bundle = new Bundle();
            // The result is sent back tagged with MESSAGE_INSTRUCTION_MINFO_SERVER. That action is
            // handled below by starting the download. FLAG_ACTIVITY_NEW_TASK is passed because the
            // sender is the application context, not an Activity.
            bundle.putString("_RESULT_BROADCAST_MESSAGE_ACTION_", MESSAGE_INSTRUCTION_MINFO_SERVER);
            bundle.putString("command", JsonUtils.toJsonString(atomChecker.getmInfos()));
            AtomChecker.onMinfo(AttemperApp.getContext(), atomChecker.getmInfos());
            SchemeDispatcher.sendScheme(AttemperApp.getContext(), "http://scrimmage.example/uv", bundle, false, Intent.FLAG_ACTIVITY_NEW_TASK);

        }

        @Override
        public void onCheckNoUpdate() {

        }

        @Override
        public void onCheckFail(String info) {

        }

        @Override
        public void onDownloadComplete(AtomChecker atomChecker) {

        }

        @Override
        public void onDownloadError() {

        }
    },Storage.getAppFileDir(AttemperApp.getContext()) + "/data/");

    /**
     * Null tasks are ignored.
     */
    public void addTask(Task task) {
        if (task != null) {
            tasks.add(task);
        }
    }

    /**
     * Clearing first makes repeat calls a reset. Tasks dropped earlier as invalid come back.
     */
    public void initTasks(Application context) {
        tasks.clear();
        tasks.add(new LoginTask());
        tasks.add(new AdTask());
        tasks.add(new UELogTask(context));
        tasks.add(new HybridResInitTask(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Null or empty actions are ignored.
        if (!TextUtils.isEmpty(action)) {
            QLog.d("tmf_push", "attemp reciever : " + action);
            if (action.equals("com.lantalio.spider.MESSAGE_ACTIVITY_ONCREATE")) {
                // The iterator lets invalid tasks be removed mid-loop without a
                // ConcurrentModificationException. A removed task stays out until initTasks runs
                // again.
                Iterator<Task> iter = tasks.iterator();
                while (iter.hasNext()) {
                    Task task = iter.next();
                    if (task.valid()) {
                        task.run(intent);
                    } else {
                        iter.remove();
                    }
                }
            } else if (action.equals(MESSAGE_INSTRUCTION_MINFO)) {
                if (atomChecker != null) {
                    String minfo = intent.getStringExtra("command");
                    // An empty command skips both the update check and the AB test.
                    if (!TextUtils.isEmpty(minfo)) {
                        List<MInfo> array = JsonUtils.parseArray(minfo, MInfo.class);
                        for (MInfo info : array) {
                            // For each listed file that exists, its MD5 is computed. fileName is
                            // cleared whether or not the file exists, and missing files keep
                            // whatever md5 they arrived with.
                            if (!TextUtils.isEmpty(info.fileName)) {
                                File file = new File(info.fileName);
                                if (file.exists()) {
                                    long startTime = System.currentTimeMillis();
                                    info.md5 = MD5.getMD5(file);
                                    long endTime = System.currentTimeMillis();
                                    QLog.d("MobileLogin MgTask", "time = " + (endTime - startTime) + ",fileLength = " + file.length());
                                }
                                info.fileName = null;
                            }
                        }
                        String source = GlobalEnv.getInstance().getPid();
                        String channel = GlobalEnv.getInstance().getCid();
                        atomChecker.checkAtomUpdate(source, channel, GlobalEnv.getInstance().getVid(), array);
                        new ABTestTask().run(intent);
                    }
                }

            } else if (action.equals(MESSAGE_INSTRUCTION_MINFO_SERVER)) {
                atomChecker.startDownload(intent);
            } else if (action.equals(MESSAGE_INSTRUCTION_QADINFO)) {
            	 // ShTask runs on every path: with real coordinates, with "err1" on timeout, or
            	 // with "err0" if starting location throws.
            	 try
                 {
            		 LCallback callback = new LCallback(context,intent);
                     LocationFacade locationFacade = new LocationFacade(QApplication.getContext(), callback, null);
                     locationFacade.startQunarGPSLocation(LCallback.TIMEOUT, callback);
                 }
                 catch (Throwable e)
                 {
                	 intent.putExtra("latitude", "err0");
                     intent.putExtra("longitude", "err0");
                     ShTask shTask = new ShTask(context);
                     shTask.run(intent);
                 }
            } else if (action.equals("com.lantalio.atom.attemper.MESSAGE_MOBILELOGIN_SUCCESS")) {
                // Database versions are updated only when the result and its data are present. The
                // contact task runs either way.
                LoginResult loginResult = (LoginResult) intent.getExtras().getSerializable("LoginResult");
                if (loginResult != null && loginResult.data != null) {
                    DataBaseUpdateDeal dbUpTask = new DataBaseUpdateDeal();
                    dbUpTask.deal(loginResult.data.prenumVer, loginResult.data.hdver);
                }
                ContactTask contactTask = new ContactTask();
                contactTask.run(context);

            } else if (action.equals("com.lantalio.atom.alexhome.MESSAGE_MOBILE_QUITAPP")) {
                // Quitting the app rebuilds the task list.
                initTasks((Application) AttemperApp.getContext());

            } else if (action.equals(MESSAGE_INTENT_SEND_UELOG)) {
                // Without the extra, the upload is not forced.
                QAV.make(AttemperApp.getContext()).upload(intent.getBooleanExtra("FOURCE_SEND_UELOG", false));
            } else if (action.equals(MESSAGE_INSTRUCTION_BLOCK_DOWNLOAD)) {//强制更新
                // The upgrade screen opens only while AtomChecker has no progress listener.
                // CLEAR_TOP brings an existing instance in its task to the front instead of
                // stacking another.
                if(AtomChecker.getProgressListener() == null){
                    Intent upgradeIntent = new Intent();
                    upgradeIntent.setClass(context, MUpgradeActivity.class);
                    upgradeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(upgradeIntent);
                }
            }
        }
    }
    
    public static class LCallback implements QunarGPSLocationListener, QunarGPSLocationTimeoutCallback
    {
        public static final long TIMEOUT = 20000;
        private Intent intent;
        private Context context;

        public LCallback(Context context,Intent intent)
        {
            this.intent = intent;
            this.context=context;
        }

        @Override
        public void onReceiveLocation(QLocation qLocation)
        {
            // Coordinates are written as strings into the broadcast's own intent, for example 39.9
            // becomes "39.9".
            intent.putExtra("latitude", "" + qLocation.getLatitude());
            intent.putExtra("longitude", "" + qLocation.getLongitude());
            ShTask shTask = new ShTask(context);
            shTask.run(intent);
        }

        @Override
        public void locationTimeOutCallback()
        {
            intent.putExtra("latitude", "err1");
            intent.putExtra("longitude", "err1");
            ShTask shTask = new ShTask(context);
            shTask.run(intent);
        }
    }

}
