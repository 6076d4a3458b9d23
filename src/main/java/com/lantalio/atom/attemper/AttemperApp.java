package com.lantalio.atom.attemper;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lantalio.atom.attemper.adbacktoast.AdIntentReceiver;
import com.lantalio.atom.attemper.login.LoginTask;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.core.basectx.QLogic;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.atom.attemper.pubdb.InitDbTask;
import com.lantalio.imagecache.ImageLoader;
import com.lantalio.tools.log.QLog;

/**
 * Application entry point. Sets up local broadcast handling, the database, the task list, the
 * debug hook and the image loader when the process starts.
 */
public class AttemperApp extends QApplication implements QLogic {

    @Override
    public void onCreate() {
        super.onCreate();
        MessageReceiver receiver = new MessageReceiver();
        IntentFilter ifl = new IntentFilter("com.lantalio.spider.MESSAGE_ACTIVITY_ONCREATE");
        ifl.addAction(MessageReceiver.MESSAGE_INSTRUCTION_MINFO);
        ifl.addAction(MessageReceiver.MESSAGE_INSTRUCTION_MINFO_SERVER);
        ifl.addAction("com.lantalio.atom.attemper.MESSAGE_MOBILELOGIN_SUCCESS");
        ifl.addAction("com.lantalio.atom.alexhome.MESSAGE_MOBILE_QUITAPP");
        ifl.addAction(MessageReceiver.MESSAGE_INTENT_SEND_UELOG);
        ifl.addAction(MessageReceiver.MESSAGE_INSTRUCTION_QADINFO);
        ifl.addAction(MessageReceiver.MESSAGE_INSTRUCTION_BLOCK_DOWNLOAD);  //强制更新
        // The receiver is registered before its task list is filled. initTasks clears and rebuilds
        // the list on the same instance, so registration order does not matter.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, ifl);
        
        InitDbTask.initDB();
        receiver.initTasks(this);

        // Does nothing in release builds.
        callDebug();

        boolean isalex = QApplication.getContext().getPackageName().equals("com.Qunar");
        //是alex才加广播
        if(isalex) {
            AdIntentReceiver adIntentReceiver = new AdIntentReceiver(this);
            IntentFilter filter = new IntentFilter("GO_INTENT_EVENT_FROM_com.Qunar");
            LocalBroadcastManager.getInstance(this).registerReceiver(adIntentReceiver, filter);
            // Screen-off is a system broadcast, which LocalBroadcastManager never delivers, so the
            // same receiver is also registered on the context.
            IntentFilter filter_screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(adIntentReceiver,filter_screen);
        }
        ImageLoader.getInstance(this);
    }

    /**
     * Always returns null without waiting. The login runs on its own thread, so its outcome never
     * reaches the caller.
     */
    public Intent processScheme(final Intent intent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginTask loginTask = new LoginTask();
                loginTask.run(intent);
            }
        }).start();
        return null;
    }

    /**
     * Loads the debug class by name, so a build without it still starts. ClassNotFoundException or
     * any other Throwable is only logged, along with how long the lookup took.
     */
    public static void callDebug(){
        if(!GlobalEnv.getInstance().isRelease()){
            try {
                long start=System.currentTimeMillis();
                Class<?> clazz = Class.forName("com.lantalio.atom.debugsetting.QunarDebugApplication");
                QLog.d(clazz.toString());
                long end=System.currentTimeMillis();
                QLog.d("call debug waste : "+(end-start));
            } catch (Throwable e) {
                QLog.e(e);
            }
        }
    }

}
