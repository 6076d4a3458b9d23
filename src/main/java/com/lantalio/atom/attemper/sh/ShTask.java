package com.lantalio.atom.attemper.sh;

import android.content.Context;
import android.content.Intent;

import com.lantalio.atom.attemper.Config;
import com.lantalio.atom.attemper.ad.AdCallback;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.Ticket;

import java.util.HashMap;

/**
 * 按intent中的位置拉取闪屏广告
 */
public class ShTask {

    private final Context context;

    public ShTask(Context context) {
        this.context = context;
    }

    public void run(Intent intent) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("latitude", intent.getStringExtra("latitude"));
        body.put("longitude", intent.getStringExtra("longitude"));
        HotdogConductor conductor = new HotdogConductor(new AdCallback(null));
        conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_QADINFO, JsonUtils.toJsonString(body));
        ChiefGuard.getInstance().addTask(context, conductor,
                new Ticket(new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_ONORDER}));
    }
}
