package com.lantalio.atom.attemper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;

import com.lantalio.atom.attemper.AppTestCase;
import com.lantalio.atom.attemper.Loopback;
import com.lantalio.atom.attemper.R;
import com.lantalio.atom.attemper.login.model.login.LoginResult;
import com.lantalio.atom.attemper.pupgrade.PUpgradeActivity;
import com.lantalio.storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestCase {
    private static final String END = "com.lantalio.atom.attemper.MESSAGE_MOBILELOGIN_END";
    private static final String SUCCESS = "com.lantalio.atom.attemper.MESSAGE_MOBILELOGIN_SUCCESS";
    private final List<Intent> sent = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter(END);
        filter.addAction(SUCCESS);
        lbm().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
    }

    private LocalBroadcastManager lbm() {
        return LocalBroadcastManager.getInstance(app);
    }

    private int count(String action) {
        return (int) sent.stream().filter(i -> action.equals(i.getAction())).count();
    }

    private Storage upgrade() {
        return Storage.newStorage(app, "upgrade");
    }

    private static String ok(String data) {
        return "{\"bstatus\":{\"code\":0},\"data\":{" + data + "}}";
    }

    private void create(int logins) {
        lbm().sendBroadcast(new Intent("com.lantalio.spider.MESSAGE_ACTIVITY_ONCREATE"));
        Loopback.await(() -> count(END) == logins);
    }

    @Test
    public void goodAnswerWithoutUpgradeFinishesTheLoginJob() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.5);
        here.setLongitude(116.25);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        upgrade().putString("url_for_upgrade", "http://old/app.apk");
        upgrade().putString("new_version", "1.0");
        Loopback.answer("p_login", 200, ok("\"hdver\":0,\"log\":{\"min\":1,\"maxUp\":3}"));
        create(1);

        assertEquals(2, sent.size());
        LoginResult result = (LoginResult) sent.get(1).getSerializableExtra("LoginResult");
        assertEquals(SUCCESS, sent.get(1).getAction());
        assertEquals(3, result.data.log.maxUp);
        assertEquals("", upgrade().getString("url_for_upgrade", null));
        assertEquals("", upgrade().getString("new_version", null));
        assertNull(ShadowToast.getLatestToast());
        Intent gv = shadowOf(app).getNextStartedActivity();
        assertEquals("http://scrimmage.example/gv", gv.getDataString());
        assertEquals("com.lantalio.spider.MESSAGE_INSTRUCTION_MINFO", gv.getStringExtra("_RESULT_BROADCAST_MESSAGE_ACTION_"));
        Loopback.await(() -> Loopback.hits("p_qaLocal").size() == 1);
        assertEquals("{\"latitude\":\"39.5\",\"longitude\":\"116.25\"}", Loopback.hits("p_qaLocal").get(0).form.get("b"));

        lbm().sendBroadcast(new Intent("com.lantalio.spider.MESSAGE_ACTIVITY_ONCREATE"));
        Loopback.await(() -> Loopback.hits("p_hupgrade").size() >= 2);
        assertEquals(1, Loopback.hits("p_login").size());
        assertTrue(Loopback.hits("p_ucUpdateCookie").isEmpty());
    }

    @Test
    public void nonForcedUpgradeOpensTheUpgradePageAndRefreshesTheStoredCookie() {
        Storage sys = Storage.newStorage(app, "qunar_sys");
        sys.putString("cookie", "old");
        Loopback.answer("p_ucUpdateCookie", 200, ok("\"cookie\":\"new\""));
        Loopback.answer("p_login", 200, ok("\"upgradeInfo\":{\"upgradeFlag\":1,\"force\":false,"
                + "\"upgradeUrl\":\"http://up/app.apk\",\"nversion\":\"9.9\"}"));
        create(1);

        assertEquals("http://scrimmage.example/gv", shadowOf(app).getNextStartedActivity().getDataString());
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PUpgradeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("9.9", ((LoginResult) page.getSerializableExtra("loginResult")).data.upgradeInfo.nversion);
        assertEquals("http://up/app.apk", upgrade().getString("url_for_upgrade", null));
        assertEquals("9.9", upgrade().getString("new_version", null));
        assertEquals(1, count(SUCCESS));
        Loopback.await(() -> "new".equals(sys.getString("cookie", null)));
        assertEquals("{\"cookie\":\"old\"}", Loopback.hits("p_ucUpdateCookie").get(0).form.get("b"));
    }

    @Test
    public void baiduUpgradeOpensTheUpgradePageWhoseDownloadOpensTheBaiduMarket() {
        Loopback.answer("p_login", 200, ok("\"upgradeInfo\":{\"upgradeFlag\":2,\"upgradeUrl\":\"http://up/app.apk\"}"));
        create(1);

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PUpgradeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, ((LoginResult) page.getSerializableExtra("loginResult")).data.upgradeInfo.upgradeFlag);
        assertEquals(0, count(SUCCESS));
        Robolectric.buildActivity(PUpgradeActivity.class, page).setup().get()
                .findViewById(R.id.atom_atte_btn_download).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("com.baidu.appsearch", market.getPackage());
    }

    @Test
    public void refusedOrFailedLoginRunsAgainOnTheNextCreate() {
        Loopback.answer("p_login", 200, "{\"bstatus\":{\"code\":1},\"data\":{}}");
        create(1);
        Loopback.answer("p_login", 500, "");
        create(2);
        create(3);
        assertEquals(3, Loopback.hits("p_login").size());
        assertEquals(0, count(SUCCESS));
    }

    @Test
    public void processSchemeWithShowToastSaysThereIsNoNewVersion() {
        Loopback.answer("p_login", 200, ok(""));
        assertNull(app.processScheme(new Intent().putExtra("isShowToast", true)));
        Loopback.await(() -> "当前没有新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
