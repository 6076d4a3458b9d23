// Stand-in for the maker's QAV library (not served by any registry): uploads the UE log folder through the app's sender on a worker thread.
package com.lantalio.qav;

import android.content.Context;

import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.qav.uelog.QAVSender;

import java.io.File;

/**
 * upload needs a sender; a new thread counts files in filesDir/uelog and, if forced or at least
 * minCount, calls sendLog up to maxUpCount times, stopping when a call leaves no fewer files.
 */
public class QAV {
    private static volatile QAVSender sender;
    private static volatile int minCount = 5;
    private static volatile int maxUpCount = 10;

    private final Context context;

    private QAV(Context context) {
        this.context = context;
    }

    public static QAV make(Context context) {
        return new QAV(context);
    }

    public void setSender(QAVSender qavSender) {
        sender = qavSender;
    }

    public void upload(final boolean force) {
        final QAVSender s = sender;
        if (s == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = getUELogDir(context);
                int count = countFiles(dir);
                if (!force && count < minCount) {
                    return;
                }
                for (int i = 0; i < maxUpCount && count > 0; i++) {
                    s.sendLog(context, dir);
                    int now = countFiles(dir);
                    if (now >= count) {
                        break;
                    }
                    count = now;
                }
            }
        }, "QAV-upload").start();
    }

    public static void setLogC(int min, int maxUp) {
        minCount = min;
        maxUpCount = maxUp;
    }

    public static String getVid() {
        return GlobalEnv.getInstance().getVid();
    }

    public static File getUELogDir(Context context) {
        File dir = new File(context.getFilesDir(), "uelog");
        dir.mkdirs();
        return dir;
    }

    private static int countFiles(File dir) {
        File[] files = dir.listFiles();
        int count = 0;
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    count++;
                }
            }
        }
        return count;
    }
}
