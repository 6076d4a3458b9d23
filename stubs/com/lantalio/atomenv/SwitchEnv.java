// Stand-in for the maker's atomenv library (not served by any registry): feature switches kept in SharedPreferences.
package com.lantalio.atomenv;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.lantalio.core.basectx.application.QApplication;

import java.util.Map;

/**
 * Reads switches from private SharedPreferences; getSwitchMap gives null when its JSON text is
 * absent or unparseable.
 */
public class SwitchEnv {

    private static final SwitchEnv INSTANCE = new SwitchEnv();

    private SwitchEnv() {
    }

    public static SwitchEnv getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return QApplication.getContext().getSharedPreferences("atomenv_switch", Context.MODE_PRIVATE);
    }

    public boolean isCloseAd() {
        return prefs().getBoolean("closeAd", false);
    }

    public Map<String, Object> getSwitchMap() {
        String text = prefs().getString("switchMap", null);
        if (text == null) {
            return null;
        }
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
