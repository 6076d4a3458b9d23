package com.lantalio.atom.attemper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lantalio.qav.QAV;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

public class TasksTest extends AppTestCase {
    private static final String CREATE = "com.lantalio.spider.MESSAGE_ACTIVITY_ONCREATE";
    private static final String QUIT = "com.lantalio.atom.alexhome.MESSAGE_MOBILE_QUITAPP";

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        send(new Intent(action));
    }

    private int count(String key) {
        return Loopback.hits(key).size();
    }

    private String prefs(String name, String key) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }

    private JSONObject body(String key, int index) {
        return JSON.parseObject(Loopback.hits(key).get(index).form.get("b"));
    }

    @Test
    public void splashAdIsPrefetchedAndKeptThenAdTaskIsDroppedUntilQuitApp() {
        String img = Loopback.url() + "/ad.png";
        Loopback.answer("/ad.png", 200, new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        Loopback.answer("p_splashAd", 200, "{\"bstatus\":{\"code\":0},\"data\":{\"imgUrl\":\"" + img
                + "\",\"startDate\":\"2026-01-01\",\"endDate\":\"2026-02-01\",\"clickUrl\":\"http://c.example/x\","
                + "\"gifUrl\":\"\"}}");
        send(CREATE);
        Loopback.await(() -> prefs("atomenv_global", "splashAdUrl") != null && count("/ad.png") > 0
                && count("p_hupgrade") == 1);
        JSONObject kept = JSON.parseObject(prefs("atomenv_global", "splashAdUrl"));
        assertEquals(img, kept.getString("imgUrl"));
        assertEquals("2026-01-01", kept.getString("startDate"));
        assertEquals("2026-02-01", kept.getString("endDate"));
        assertEquals("http://c.example/x", kept.getString("clickUrl"));
        assertEquals("", kept.getString("gifUrl"));

        send(CREATE);
        Loopback.await(() -> count("p_hupgrade") == 2);
        assertEquals(1, count("p_splashAd"));

        Loopback.answer("p_splashAd", 200, "{\"bstatus\":{\"code\":0},\"data\":{\"clickUrl\":\"http://c.example/x\"}}");
        send(QUIT);
        send(CREATE);
        Loopback.await(() -> "".equals(prefs("atomenv_global", "splashAdUrl")));
        assertEquals(2, count("p_splashAd"));
        assertEquals(1, count("/ad.png"));
    }

    @Test
    public void qadInfoCarriesTheFixOrErr1AfterTheTimeout() {
        send(MessageReceiver.MESSAGE_INSTRUCTION_QADINFO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MessageReceiver.LCallback.TIMEOUT));
        Loopback.await(() -> count("p_qadInfo") == 1);
        assertEquals("err1", body("p_qadInfo", 0).getString("latitude"));
        assertEquals("err1", body("p_qadInfo", 0).getString("longitude"));

        send(MessageReceiver.MESSAGE_INSTRUCTION_QADINFO);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.simulateLocation(fix);
        Loopback.await(() -> count("p_qadInfo") == 2);
        assertEquals("39.9", body("p_qadInfo", 1).getString("latitude"));
        assertEquals("116.4", body("p_qadInfo", 1).getString("longitude"));
    }

    @Test
    public void forcedUeLogUploadSendsTheFirstFileAndDeletesItOnlyOnSuccess() throws Exception {
        File log = new File(QAV.getUELogDir(app), "v123_0001");
        Files.write(log.toPath(), "ue-data".getBytes("UTF-8"));
        Files.write(new File(QAV.getUELogDir(app), "v124_0002").toPath(), "later".getBytes("UTF-8"));
        app.getSharedPreferences("atomenv_beta", Context.MODE_PRIVATE).edit()
                .putString("inter_uelog_url", Loopback.url() + "/uelog").commit();
        Intent upload = new Intent(MessageReceiver.MESSAGE_INTENT_SEND_UELOG).putExtra("FOURCE_SEND_UELOG", true);

        Loopback.answer("/uelog", 500, "");
        send(upload);
        Loopback.await(() -> count("/uelog") == 1 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "QAV-upload".equals(t.getName())));
        assertTrue(log.exists());
        Loopback.Hit hit = Loopback.hits("/uelog").get(0);
        assertTrue(hit.contentType.startsWith("multipart/form-data"));
        String text = hit.text();
        assertTrue(text.contains("name=\"ue\"; filename=\"v123_0001\""));
        assertTrue(text.contains("ue-data"));
        assertTrue(text.contains("name=\"c\""));
        assertTrue(text.contains("\"vid\":\"123\""));

        Loopback.answer("/uelog", 200, "ok");
        send(upload);
        Loopback.await(() -> QAV.getUELogDir(app).list().length == 0);
        List<Loopback.Hit> hits = Loopback.hits("/uelog");
        assertTrue(hits.get(1).text().contains("filename=\"v123_0001\""));
        assertTrue(hits.get(2).text().contains("\"vid\":\"124\""));
    }

    @Test
    public void hybridSendsBackItsVersionsStopsAfterAnAnswerAndRetriesAfterAnError() {
        Loopback.answer("p_hupgrade", 500, "");
        send(CREATE);
        Loopback.await(() -> count("p_hupgrade") == 1);
        app.processScheme(new Intent()); // a login queued behind the failed p_hupgrade: its error has been handled
        Loopback.await(() -> count("p_login") == 2);
        assertEquals("{}", Loopback.hits("p_hupgrade").get(0).form.get("b"));

        Loopback.answer("p_hupgrade", 200, "{\"bstatus\":{\"code\":0},\"data\":{\"flight\":7}}");
        send(CREATE);
        Loopback.await(() -> "{\"flight\":7}".equals(prefs("storage_qunar_sys", "hybrid_versions")));

        send(CREATE);
        Loopback.answerHeld("p_splashAd", 200, "{}".getBytes());
        send(QUIT);
        send(CREATE);
        Loopback.await(() -> count("p_splashAd") == 2);
        assertEquals(2, count("p_hupgrade"));
        Loopback.release();
        Loopback.await(() -> count("p_hupgrade") == 3);
        assertEquals(7, body("p_hupgrade", 2).getIntValue("flight"));
    }
}
