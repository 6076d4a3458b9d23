// Stand-in for the maker's QAV library (not served by any registry): the sender the app plugs in to upload UE log files.
package com.lantalio.qav.uelog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public abstract class QAVSender {

    public abstract void sendLog(Context context, File uELogDir);

    @SuppressWarnings("deprecation")
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
