package com.lantalio.atom.attemper.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 登录等待框：显示"message"，登录请求结束时关闭
 */
public class ProgressDialogActivity extends Activity {

    private static final String ACTION_LOGIN_END = "com.lantalio.atom.attemper.MESSAGE_MOBILELOGIN_END";

    private final BroadcastReceiver endReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(this));
        TextView message = new TextView(this);
        message.setPadding(padding, 0, 0, 0);
        message.setText(getIntent().getStringExtra("message"));
        layout.addView(message);
        setContentView(layout);
        LocalBroadcastManager.getInstance(this).registerReceiver(endReceiver, new IntentFilter(ACTION_LOGIN_END));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(endReceiver);
        super.onDestroy();
    }
}
