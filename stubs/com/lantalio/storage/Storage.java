// Stand-in for the maker's storage library (not served by any registry): per-owner key-value storage over SharedPreferences.
package com.lantalio.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class Storage {

    private final SharedPreferences prefs;

    private Storage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static Storage newStorage(Context ctx, String owner) {
        return new Storage(ctx.getSharedPreferences("storage_" + owner, Context.MODE_PRIVATE));
    }

    public static File getAppFileDir(Context ctx) {
        return ctx.getFilesDir();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
