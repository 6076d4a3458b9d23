package com.lantalio.atom.attemper.ad;

import android.content.Intent;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.Config;
import com.lantalio.atom.attemper.Task;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.Ticket;

/**
 * 拉取启动页广告，结果由AdCallback处理
 */
public class AdTask extends Task {

    @Override
    public void run(Intent intent) {
        HotdogConductor conductor = new HotdogConductor(new AdCallback(this));
        conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_SPLASHAD, "{}");
        ChiefGuard.getInstance().addTask(AttemperApp.getContext(), conductor,
                new Ticket(new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_ONORDER}));
    }
}
