// Stand-in for the maker's QAV library (not served by any registry): event triggers that log, and keep the outside channel.
package com.lantalio.qav.trigger;

import android.content.Context;

import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

public class QTrigger {
    private static final String TAG = "QTrigger";

    private final Context context;

    private QTrigger(Context context) {
        this.context = context;
    }

    public static QTrigger newLogTrigger(Context context) {
        return new QTrigger(context);
    }

    public static QTrigger newChannelTrigger(Context context) {
        return new QTrigger(context);
    }

    public void log(String tag, String msg) {
        QLog.d(tag, msg);
    }

    public void startFromOutside(String channel) {
        QLog.d(TAG, "startFromOutside channel: " + channel);
        Storage.newStorage(context, "qav_trigger").putString("channel", channel);
    }
}
