package com.lantalio.atom.attemper.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public final class QunarUtils {

    private static final String ACTION_QUIT_APP = "com.lantalio.atom.alexhome.MESSAGE_MOBILE_QUITAPP";

    private QunarUtils() {
    }

    /**
     * Tells the app it is quitting (AttemperApp rebuilds its task list) and closes the activity.
     */
    public static void quitApp(Activity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_QUIT_APP));
        activity.finish();
    }
}
