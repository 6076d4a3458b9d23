package com.lantalio.atom.attemper.pubdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.lantalio.atom.attemper.AppTestCase;
import com.lantalio.atom.attemper.Loopback;
import com.lantalio.atom.attemper.login.model.login.LoginResult;
import com.lantalio.storage.Storage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PubDbTest extends AppTestCase {
    private static final String LOGIN = "com.lantalio.atom.attemper.MESSAGE_MOBILELOGIN_SUCCESS";
    private static final String PRENUM = "{\"bstatus\":{\"code\":0},\"data\":{\"ver\":%d,\"countryPrenumInfos\":["
            + "{\"cname\":\"日本\",\"ename\":\"JP\",\"prenum\":\"81\",\"pinyin\":\"riben\",\"ishot\":\"1\"},"
            + "{\"cname\":\"法国\",\"ename\":\"FR\",\"prenum\":\"33\",\"pinyin\":\"faguo\",\"ishot\":\"0\"}]}}";
    private static final String HOLIDAYS = "{\"data\":{\"ver\":%d,\"holidays\":[{\"title\":\"春节\",\"date\":\"2027-02-06\","
            + "\"duration\":8,\"workdays\":\"2027-02-14\",\"willRest\":true,\"main\":\"春节\"}]}}";

    public static class Contacts extends ContentProvider {
        int queries;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries++;
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Ada", "+44 20 7946 0000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void newerVersionsAreWrittenToTempDbAndMovedInOnNextStart() {
        Loopback.answer("p_prenumList", 200, String.format(PRENUM, 5));
        Loopback.answer("p_updateHolidays", 200, String.format(HOLIDAYS, 7));
        login(5, 7);
        awaitEndCopyFlag();

        assertEquals(Arrays.asList("日本|JP|riben|81|1", "法国|FR|faguo|33|0"),
                temp("select cname, ename, pinyin, prenum, ishot from prenum"));
        assertEquals(Arrays.asList("2027-02-06|春节|8|1|2027-02-14|春节"),
                temp("select date, title, duration, willRest, workdays, main from holidays"));
        assertEquals(Arrays.asList("holidayVer|7", "prenumv|5"), temp("select name, value from version order by name"));
        assertTrue(Loopback.hits("p_uploadContacts").isEmpty());

        InitDbTask.initDB();
        assertFalse(app.getDatabasePath("temp.db").exists());
        assertEquals(5, CountryPrenumDBDao.getTableVersion());
        assertEquals(7, HolidaysDBDao.getTableVersion());
    }

    @Test
    public void versionsNotAboveLocalOnesSendNothingAndContactsNeedThePermission() throws Exception {
        Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        login(1, 1);
        assertEquals(0, contacts.queries);

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        login(0, 1);
        Loopback.await(() -> !Loopback.hits("p_uploadContacts").isEmpty());
        JSONArray sent = new JSONObject(Loopback.hits("p_uploadContacts").get(0).form.get("b")).getJSONArray("contacts");
        assertEquals(1, sent.length());
        assertEquals("Ada", sent.getJSONObject(0).getString("name"));
        assertEquals("+44 20 7946 0000", sent.getJSONObject(0).getString("number"));
        assertTrue(Loopback.hits("p_prenumList").isEmpty() && Loopback.hits("p_updateHolidays").isEmpty());
    }

    @Test
    public void oneFailedRequestStillLetsTheOtherListBeWritten() {
        Loopback.answer("p_prenumList", 500, "");
        Loopback.answer("p_updateHolidays", 200, String.format(HOLIDAYS, 4));
        login(3, 4);
        awaitEndCopyFlag();
        assertEquals(Arrays.asList("holidayVer|4", "prenumv|1"), temp("select name, value from version order by name"));
        assertEquals(Arrays.asList("中国|86"), temp("select cname, prenum from prenum"));
    }

    private void login(int prenumVer, int hdver) {
        LoginResult result = new LoginResult();
        result.data = new LoginResult.LoginData();
        result.data.prenumVer = prenumVer;
        result.data.hdver = hdver;
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(LOGIN).putExtra("LoginResult", result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitEndCopyFlag() {
        Loopback.await(() -> Storage.newStorage(app, "qunar_sys").getBoolean("DBUpdateManager_NEED_DO_END_COPY", false));
    }

    private List<String> temp(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("temp.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                rows.add(String.join("|", row));
            }
        } finally {
            db.close();
        }
        return rows;
    }
}
