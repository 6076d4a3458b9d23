package com.lantalio.atom.attemper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;

import java.io.File;

public class AttemperAppTest extends AppTestCase {

    @Test
    public void startCopiesThePubDatabaseAndActivityCreateRunsTheTasks() {
        File db = app.getDatabasePath("qunar_pub_v12.db");
        assertTrue(db.exists());
        assertEquals(db.getAbsolutePath(), app.getSharedPreferences("atomenv_global", 0).getString("dbPath", null));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.lantalio.spider.MESSAGE_ACTIVITY_ONCREATE"));
        Loopback.await(() -> Loopback.hits("p_login").size() == 1 && Loopback.hits("p_splashAd").size() == 1
                && Loopback.hits("p_hupgrade").size() == 1);
    }
}
