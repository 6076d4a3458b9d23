package com.lantalio.atom.attemper.hybrid;

import android.content.Context;
import android.content.Intent;

import com.lantalio.atom.attemper.Config;
import com.lantalio.atom.attemper.Task;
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

/**
 * 上报本地hybrid包版本，保存服务端返回的"data"。有一次应答即完成，出错则下次再试
 */
public class HybridResInitTask extends Task implements TaskCallback {

    private static final String KEY_VERSIONS = "hybrid_versions";
    private final Context context;

    public HybridResInitTask(Context context) {
        this.context = context;
    }

    private Storage storage() {
        return Storage.newStorage(context, Config.STORAGE_OWNER_SYS);
    }

    @Override
    public void run(Intent intent) {
        HotdogConductor conductor = new HotdogConductor(this);
        conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_HINFO, storage().getString(KEY_VERSIONS, "{}"));
        ChiefGuard.getInstance().addTask(context, conductor,
                new Ticket(new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_ONORDER}));
    }

    @Override
    public void onMsgStart(AbsConductor conductor, boolean fromCache) {
        setStatus((byte) 1);
    }

    @Override
    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
        setStatus((byte) 2);
        byte[] data = (byte[]) conductor.getResult();
        if (data == null) {
            return;
        }
        try {
            JSONObject versions = new JSONObject(new String(data, StandardCharsets.UTF_8)).optJSONObject("data");
            if (versions != null) {
                storage().putString(KEY_VERSIONS, versions.toString());
            }
        } catch (JSONException e) {
            QLog.e(e);
        }
    }

    @Override
    public void onMsgError(AbsConductor conductor, boolean fromCache) {
        setStatus((byte) 3);
    }

    @Override
    public void onMsgRequest(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgProgress(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgCancel(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgEnd(AbsConductor conductor, boolean fromCache) { }

    @Override
    public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) { }
}
