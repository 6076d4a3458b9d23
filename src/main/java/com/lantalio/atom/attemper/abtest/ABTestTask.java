package com.lantalio.atom.attemper.abtest;

import android.content.Intent;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.Config;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.storage.Storage;

import java.nio.charset.StandardCharsets;

/**
 * 拉取abtest数据，原样保存在Storage owner Config.STORAGE_OWNER_SYS 的 "abtest" 下
 */
public class ABTestTask implements TaskCallback {

    private static final String KEY_ABTEST = "abtest";

    public void run(Intent intent) {
        HotdogConductor conductor = new HotdogConductor(this);
        conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_ABTEST, "{}");
        ChiefGuard.getInstance().addTask(AttemperApp.getContext(), conductor,
                new Ticket(new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_ONORDER}));
    }

    @Override
    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
        byte[] data = (byte[]) conductor.getResult();
        if (data != null) {
            Storage.newStorage(AttemperApp.getContext(), Config.STORAGE_OWNER_SYS)
                    .putString(KEY_ABTEST, new String(data, StandardCharsets.UTF_8));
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
