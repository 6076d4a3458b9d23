package com.lantalio.atom.attemper.pupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantalio.atom.attemper.AppTestCase;
import com.lantalio.atom.attemper.Loopback;
import com.lantalio.atom.attemper.MessageReceiver;
import com.lantalio.atom.attemper.R;
import com.lantalio.atom.attemper.login.model.login.LoginResult;
import com.lantalio.atom.attemper.mupgrade.MUpgradeActivity;
import com.lantalio.upgrader.atom.AtomChecker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UpgradeTest extends AppTestCase {
    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void nonForcedUpgradeDownloadsInTheNotificationWithPauseAndProceed() {
        Intent intent = upgradeIntent("{\"upgradeFlag\":1,\"nversion\":\"9\",\"upgradeUrl\":\"" + Loopback.url() + "/nf.apk\"}");
        Loopback.answerHeld("/nf.apk", 200, new byte[2000]);
        PUpgradeActivity page = Robolectric.buildActivity(PUpgradeActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.atom_atte_upgrade_note_default), text(page, R.id.atom_atte_txtInfoNew));
        assertEquals(View.GONE, page.findViewById(R.id.atom_atte_ll_force).getVisibility());

        page.findViewById(R.id.atom_atte_btn_download).performClick();
        assertTrue(page.isFinishing());
        assertEquals(app.getString(R.string.atom_atte_toast_tip), ShadowToast.getTextOfLatestToast());
        Loopback.await(() -> notifications().size() == 1);
        click(R.id.spider_noti_action);
        Loopback.release();
        Loopback.await(() -> applied().findViewById(R.id.spider_noti_proceed).getVisibility() == View.VISIBLE);
        assertFalse(new File(app.getFilesDir(), "upgrade/nf.apk").exists());

        click(R.id.spider_noti_action);
        Intent again = next();
        assertEquals(PUpgradeActivity.class.getName(), again.getComponent().getClassName());
        LoginResult result = (LoginResult) again.getSerializableExtra("loginResult");
        assertEquals(Loopback.url() + "/nf.apk", result.data.upgradeInfo.upgradeUrl);
    }

    @Test
    public void forcedUpgradeShowsProgressCancelsInstallsAndQuitsOnBack() {
        byte[] apk = new byte[3 * 1024 * 1024 / 2];
        Loopback.answerHeld("/forced.apk", 200, apk);
        Intent intent = upgradeIntent("{\"upgradeFlag\":1,\"force\":true,\"upgradeNote\":\"n\",\"upgradeUrl\":\"" + Loopback.url() + "/forced.apk\"}");
        PUpgradeActivity page = Robolectric.buildActivity(PUpgradeActivity.class, intent).setup().get();
        assertEquals("n", text(page, R.id.atom_atte_txtInfo));
        assertEquals(View.VISIBLE, page.findViewById(R.id.atom_atte_ll_force).getVisibility());

        page.findViewById(R.id.atom_atte_btn_download).performClick();
        assertEquals("共1.50M", text(page, R.id.atom_atte_txtFileSize));
        assertEquals(View.VISIBLE, page.findViewById(R.id.atom_atte_ll_upgradeManager).getVisibility());
        Loopback.await(() -> "50%".equals(text(page, R.id.remote_atom_atte_txtProgress)) && notifications().size() == 1);
        page.findViewById(R.id.atom_atte_btnCancleDownload).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.atom_atte_ll_list).getVisibility());
        Loopback.release();
        Loopback.await(() -> notifications().isEmpty());
        File file = new File(app.getFilesDir(), "upgrade/forced.apk");
        assertFalse(file.exists());
        assertNull(shadowOf(app).getNextStartedActivity());

        Loopback.answer("/forced.apk", 200, apk);
        page.findViewById(R.id.atom_atte_btn_download).performClick();
        assertInstaller(next(), file);
        assertEquals(apk.length, file.length());
        assertEquals(app.getString(R.string.atom_atte_setup), text(page, R.id.atom_atte_btnCancleDownload));
        page.findViewById(R.id.atom_atte_btnCancleDownload).performClick();
        assertInstaller(next(), file);

        List<Intent> quits = quits();
        page.onBackPressed();
        Loopback.await(() -> quits.size() == 1);
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageWithoutUpgradeFinishesAndForcedWithoutUrlQuits() {
        LoginResult result = new LoginResult();
        result.data = new LoginResult.LoginData();
        assertTrue(start(result).isFinishing());

        result.data.upgradeInfo = new LoginResult.UpgradeInfo();
        result.data.upgradeInfo.force = true;
        List<Intent> quits = quits();
        assertTrue(start(result).isFinishing());
        Loopback.await(() -> quits.size() == 1);
    }

    @Test
    public void minfoSendsTheUvSchemeWithMd5sOfListedFiles() throws Exception {
        File atom = new File(app.getFilesDir(), "a.jar");
        Files.write(atom.toPath(), "abc".getBytes());
        Loopback.answer("p_minfo", 200, "{\"bstatus\":{\"code\":0},\"data\":{\"minfos\":[{\"name\":\"a\",\"version\":\"2\",\"url\":\"u\"}]}}");
        broadcast(new Intent(MessageReceiver.MESSAGE_INSTRUCTION_MINFO));
        broadcast(new Intent(MessageReceiver.MESSAGE_INSTRUCTION_MINFO).putExtra("command",
                "[{\"name\":\"a\",\"version\":\"1\",\"fileName\":\"" + atom + "\"},{\"name\":\"b\",\"fileName\":\"/none\",\"md5\":\"old\"}]"));

        Intent uv = next();
        assertEquals("http://scrimmage.example/uv", uv.getDataString());
        assertEquals(Intent.ACTION_VIEW, uv.getAction());
        assertEquals("2", new JSONArray(uv.getStringExtra("command")).getJSONObject(0).getString("version"));
        assertEquals(MessageReceiver.MESSAGE_INSTRUCTION_MINFO_SERVER, uv.getStringExtra("_RESULT_BROADCAST_MESSAGE_ACTION_"));
        assertEquals(1, Loopback.hits("p_minfo").size());
        JSONArray sent = new JSONObject(Loopback.hits("p_minfo").get(0).form.get("b")).getJSONArray("minfos");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", sent.getJSONObject(0).getString("md5"));
        assertFalse(sent.getJSONObject(0).has("fileName"));
        assertEquals("old", sent.getJSONObject(1).getString("md5"));
    }

    @Test
    public void minfoServerDownloadsIntoTheAtomFolderWhileTheBlockPageFollows() {
        broadcast(new Intent(MessageReceiver.MESSAGE_INSTRUCTION_BLOCK_DOWNLOAD));
        Intent open = next();
        assertEquals(MUpgradeActivity.class.getName(), open.getComponent().getClassName());
        MUpgradeActivity page = Robolectric.buildActivity(MUpgradeActivity.class, open).setup().get();
        broadcast(new Intent(MessageReceiver.MESSAGE_INSTRUCTION_BLOCK_DOWNLOAD));
        assertNull(shadowOf(app).getNextStartedActivity());

        Loopback.answerHeld("/atom-a", 200, new byte[2000]);
        broadcast(new Intent(MessageReceiver.MESSAGE_INSTRUCTION_MINFO_SERVER)
                .putExtra("command", "[{\"name\":\"a\",\"url\":\"" + Loopback.url() + "/atom-a\"}]"));
        Loopback.await(() -> "50%".equals(text(page, R.id.remote_atom_atte_txtProgress)));
        Loopback.release();
        Loopback.await(page::isFinishing);
        assertEquals("100%", text(page, R.id.remote_atom_atte_txtProgress));
        assertEquals(2000, new File(app.getFilesDir(), "data/a").length());
        assertNull(AtomChecker.getProgressListener());
    }

    private Intent upgradeIntent(String upgradeInfo) {
        Loopback.answer("p_login", 200, "{\"bstatus\":{\"code\":0},\"data\":{\"upgradeInfo\":" + upgradeInfo + "}}");
        broadcast(new Intent("com.lantalio.spider.MESSAGE_ACTIVITY_ONCREATE"));
        Intent intent = next();
        while (intent.getComponent() == null) {
            intent = next();
        }
        assertEquals(PUpgradeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Activity start(LoginResult result) {
        Intent intent = new Intent(app, PUpgradeActivity.class).putExtra("loginResult", result);
        return Robolectric.buildActivity(PUpgradeActivity.class, intent).setup().get();
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> quits() {
        List<Intent> list = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                list.add(intent);
            }
        }, new IntentFilter("com.lantalio.atom.alexhome.MESSAGE_MOBILE_QUITAPP"));
        return list;
    }

    private Intent next() {
        Intent[] started = new Intent[1];
        Loopback.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private View applied() {
        return notifications().get(0).contentView.apply(app, new FrameLayout(app));
    }

    private void click(int id) {
        applied().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertInstaller(Intent intent, File file) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(APK, intent.getType());
        assertEquals(file.getAbsolutePath(), intent.getData().getPath());
    }
}
