package com.lantalio.atom.attemper.login;

import android.text.TextUtils;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.Config;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * 刷新用户cookie：把保存的cookie发给服务端，保存服务端换回的新cookie
 */
public class CookieRefresher implements TaskCallback {

    private static final String KEY_COOKIE = "cookie";
    private static final CookieRefresher INSTANCE = new CookieRefresher();

    private CookieRefresher() {
    }

    public static CookieRefresher getInstance() {
        return INSTANCE;
    }

    /**
     * Sends nothing when no user cookie is stored.
     */
    public void refreshCookieIfNeed() {
        String cookie = storage().getString(KEY_COOKIE, "");
        if (TextUtils.isEmpty(cookie)) {
            return;
        }
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("cookie", cookie);
        HotdogConductor conductor = new HotdogConductor(this);
        conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_COOKIES, JsonUtils.toJsonString(body));
        ChiefGuard.getInstance().addTask(AttemperApp.getContext(), conductor,
                new Ticket(new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_ONORDER}));
    }

    private static Storage storage() {
        return Storage.newStorage(AttemperApp.getContext(), Config.STORAGE_OWNER_SYS);
    }

    @Override
    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
        byte[] data = (byte[]) conductor.getResult();
        if (data == null) {
            return;
        }
        try {
            JSONObject answer = new JSONObject(new String(data, StandardCharsets.UTF_8));
            JSONObject bstatus = answer.optJSONObject("bstatus");
            JSONObject result = answer.optJSONObject("data");
            if (bstatus == null || bstatus.optInt("code", -1) != 0 || result == null) {
                return;
            }
            String cookie = result.optString(KEY_COOKIE, "");
            if (!TextUtils.isEmpty(cookie)) {
                storage().putString(KEY_COOKIE, cookie);
            }
        } catch (JSONException e) {
            QLog.e(e);
        }
    }

    @Override
    public void onMsgStart(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgRequest(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgProgress(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgError(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgCancel(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgEnd(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) { }
}
