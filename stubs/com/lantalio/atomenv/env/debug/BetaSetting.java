// Stand-in for the maker's atomenv library (not served by any registry): debug-build settings kept in SharedPreferences.
package com.lantalio.atomenv.env.debug;

import android.content.Context;

import com.lantalio.core.basectx.application.QApplication;

public class BetaSetting {

    private static final BetaSetting INSTANCE = new BetaSetting();

    private BetaSetting() {
    }

    public static BetaSetting getInstance() {
        return INSTANCE;
    }

    public String get(String key) {
        return QApplication.getContext().getSharedPreferences("atomenv_beta", Context.MODE_PRIVATE).getString(key, null);
    }
}
