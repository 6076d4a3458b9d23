// Stand-in for the maker's atomenv library (not served by any registry): global settings kept in SharedPreferences.
package com.lantalio.atomenv;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantalio.core.basectx.application.QApplication;

/**
 * Keeps settings in a private SharedPreferences file of QApplication's context; each getter
 * returns a fixed default when its key is unset.
 */
public class GlobalEnv {

    private static final GlobalEnv INSTANCE = new GlobalEnv();

    private GlobalEnv() {
    }

    public static GlobalEnv getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return QApplication.getContext().getSharedPreferences("atomenv_global", Context.MODE_PRIVATE);
    }

    public boolean isRelease() {
        return prefs().getBoolean("isRelease", true);
    }

    public String getHotDogUrl() {
        return prefs().getString("hotdogUrl", "http://hotdog.example/pitcher");
    }

    public String getPid() {
        return prefs().getString("pid", "10010");
    }

    public String getCid() {
        return prefs().getString("cid", "C1001");
    }

    public String getVid() {
        return prefs().getString("vid", "80011001");
    }

    public void putSplashAdUrl(String url) {
        prefs().edit().putString("splashAdUrl", url).commit();
    }

    public void putDBPath(String path) {
        prefs().edit().putString("dbPath", path).commit();
    }
}
