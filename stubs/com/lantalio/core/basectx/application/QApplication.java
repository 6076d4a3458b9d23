// Stand-in for the maker's basectx library (not served by any registry): the base Application that exposes the current app context.
package com.lantalio.core.basectx.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * getContext is null until onCreate runs; getVersionInfo gives a one-element JSON array of
 * packageName and version, "0" when unknown.
 */
public class QApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        context = this;
        super.onCreate();
    }

    public static String getVersionInfo() {
        Context ctx = getContext();
        String version = null;
        try {
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("packageName", ctx.getPackageName());
        info.put("version", version == null ? "0" : version);
        return JSON.toJSONString(Collections.singletonList(info));
    }
}
