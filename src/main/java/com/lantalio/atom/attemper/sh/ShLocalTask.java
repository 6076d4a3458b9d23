package com.lantalio.atom.attemper.sh;

import android.content.Context;
import android.content.Intent;

import com.lantalio.atom.attemper.Config;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.Ticket;
import com.lantalio.tools.log.QLog;

import java.util.HashMap;

import qunar.sdk.location.LocationFacade;
import qunar.sdk.location.QLocation;
import qunar.sdk.location.QunarGPSLocationListener;
import qunar.sdk.location.QunarGPSLocationTimeoutCallback;

/**
 * 上报设备当前位置；定位超时则不上报
 */
public class ShLocalTask implements QunarGPSLocationListener, QunarGPSLocationTimeoutCallback {

    private static final long TIMEOUT = 20000;
    private final Context context;

    public ShLocalTask(Context context) {
        this.context = context;
    }

    public void run(Intent intent) {
        try {
            new LocationFacade(context, this, null).startQunarGPSLocation(TIMEOUT, this);
        } catch (RuntimeException e) {
            QLog.e(e);
        }
    }

    @Override
    public void onReceiveLocation(QLocation location) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("latitude", String.valueOf(location.getLatitude()));
        body.put("longitude", String.valueOf(location.getLongitude()));
        HotdogConductor conductor = new HotdogConductor();
        conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_QALOCAL, JsonUtils.toJsonString(body));
        ChiefGuard.getInstance().addTask(context, conductor,
                new Ticket(new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_ONORDER}));
    }

    @Override
    public void locationTimeOutCallback() {
    }
}
