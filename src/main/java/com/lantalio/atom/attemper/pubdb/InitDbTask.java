/*
 * Prepares the shared database at startup. It first settles any pending update copy, then opens
 * the singleton helper and publishes the database file path to the global environment.
 */
package com.lantalio.atom.attemper.pubdb;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.Config;
import com.lantalio.atom.attemper.pubdb.update.DBOpenUpdateHelper;
import com.lantalio.atom.attemper.pubdb.update.DBUpdateManager;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

import java.io.File;

public class InitDbTask {
    public static void initDB() {
        // 如果tempDBFile存在，则需要复制一遍
        File tempDBFile = AttemperApp.getContext().getDatabasePath(
                DBOpenUpdateHelper.DBNAME);
        // 检查是否需要数据库复制
        Storage storage = Storage.newStorage(
                AttemperApp.getContext(), Config.STORAGE_OWNER_SYS);
        // A leftover update database is promoted by doEndCopy only when storage flags an
        // unfinished end copy. Otherwise it is deleted.
        if (tempDBFile != null && tempDBFile.exists()) {
            boolean needDoEndCopy = storage.getBoolean(DBUpdateManager.NEED_DO_END_COPY, false);
            if (needDoEndCopy) {
                DBUpdateManager.getInstance().doEndCopy();
            } else {
                tempDBFile.delete();
            }
        }
        // Cleared in both cases so the same flag does not trigger another copy.
        storage.putBoolean(DBUpdateManager.NEED_DO_END_COPY, false);

        // Called for its side effect of copying the asset database when the file is missing.
        DBOpenHelper.getInstance();
        // 设置dbPath路径
        File file = AttemperApp.getContext().getDatabasePath(
                DBOpenHelper.DBNAME);
        QLog.d("db", "db path=" + file.getAbsolutePath());
        GlobalEnv.getInstance().putDBPath(file.getAbsolutePath());
    }
}
