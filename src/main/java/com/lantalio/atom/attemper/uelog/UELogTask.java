package com.lantalio.atom.attemper.uelog;

import android.content.Context;
import android.content.Intent;

import com.lantalio.atom.attemper.Task;
import com.lantalio.qav.QAV;

/**
 * 上传UE日志；QAV按自己的策略决定是否真正发送
 */
public class UELogTask extends Task {

    private final Context context;

    public UELogTask(Context context) {
        this.context = context;
        QAV.make(context).setSender(new MyQAVSender());
    }

    @Override
    public void run(Intent intent) {
        QAV.make(context).upload(false);
    }
}
