/*
 * Drives a draggable floating overlay used for attributing visits from outside ads. onReceive
 * takes a custom broadcast carrying a forwarded Intent, reads channel_app and partner_link from
 * its URI query, reports the channel and queues a server request on a background thread.
 * onMsgResult checks the reply's showStatus, and one second later showToast sets the label, the
 * link and the position. It shows the overlay only while mForeground is set. Tapping the overlay
 * opens the link, while screen-off and some memory-trim levels hide it. The view is created once
 * and added hidden in the constructor.
 */
package com.lantalio.atom.attemper.adbacktoast;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.Config;
import com.lantalio.atom.attemper.R;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.qav.trigger.QTrigger;
import com.lantalio.tools.CheckUtils;
import com.lantalio.tools.log.QLog;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 该receiver里主要是外投广告归因：显示toast，点击toast后跳转
 */
@SuppressWarnings("deprecation")
public class AdIntentReceiver extends BroadcastReceiver implements TaskCallback {

    public static final String TAG = AdIntentReceiver.class.getSimpleName();
    private WindowManager windowManager;
    private TextView appNameTv;
    private RelativeLayout floatRl;
    /**
     * Shared by initView, the drag handler and showToast; the drag handler changes y in place
     * before each updateViewLayout.
     */
    private WindowManager.LayoutParams floatParams;
    /**
     * Kept from the last showToast that had a non-empty link; a later call with an empty link
     * leaves the old value.
     */
    private String jumpLink; // 点击toast后的跳转地址
    /**
     * Set by each matching broadcast and cleared by closeAdToast.
     */
    private boolean mForeground = false;
    /**
     * Set in onReceive and read later by the request thread and by the click log.
     */
    private String mChannel_app;// 外投渠道

    /**
     * API 14 is needed for registerComponentCallbacks and ComponentCallbacks2; the overlay is
     * built and added before the trim callback can hide it.
     */
    @TargetApi(14)
    public AdIntentReceiver(Application application) {
        initView(application);
        QApplication.getContext().registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) { }
            
            @Override
            public void onLowMemory() { }
            
            @Override
            public void onTrimMemory(int level) {
                QLog.d(TAG, "onTrimMemory"+ level);
                // Other trim levels leave the overlay as it is.
                if (level == TRIM_MEMORY_UI_HIDDEN || level == TRIM_MEMORY_BACKGROUND) {
                    closeAdToast();
                }
                
            }
        });
    }

    /**
     * Hides the view without removing it from the window, so a reply that arrives later still
     * updates it but stays hidden until another broadcast sets mForeground.
     */
    private void closeAdToast() {
        floatRl.setVisibility(View.INVISIBLE);
        mForeground = false;
    }

    private void initView(Application application) {
        LayoutInflater inflater = LayoutInflater.from(application);
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        floatRl = (RelativeLayout) inflater.inflate(R.layout.atom_atte_toast_floatad, null);
        appNameTv = floatRl.findViewById(R.id.atom_atte_floatad_app_name);

        // 获取屏幕的高度
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        if (Build.VERSION.SDK_INT >= 19) {
            floatParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        } else {
            floatParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE);
        }
        // Outside touches and key input go to the windows underneath, because the overlay is
        // neither touch-modal nor focusable.
        floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatParams.x = 0;
        // Integer division comes first: for heightPixels 1921 this gives 384 * 4 = 1536, so the
        // top edge sits four fifths down the screen (gravity TOP|LEFT).
        floatParams.y = outMetrics.heightPixels / 5 * 4;
        floatParams.gravity = Gravity.TOP | Gravity.LEFT;
        floatParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatParams.format = PixelFormat.TRANSLUCENT;// 背景透明

        // Tells a tap from a drag: DOWN records the time and raw Y, MOVE shifts the window by each
        // Y delta and sums the absolute travel, and UP checks both.
        floatRl.setOnTouchListener(new View.OnTouchListener() {
            // 坐标变换量
            private float moveY = 0;
            // 移动量
            private float tranY = 0;
            private float nowY;
            private long currentMS;
            private float lastY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对屏幕的点击坐标
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getRawY();
                    currentMS = System.currentTimeMillis();
                    moveY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    nowY = event.getRawY();
                    tranY = nowY - lastY;
                    // The compound assignment truncates each float delta to int; horizontal
                    // movement is ignored.
                    floatParams.y += tranY;
                    moveY += Math.abs(tranY);
                    // 更新布局
                    windowManager.updateViewLayout(floatRl, floatParams);
                    lastY = nowY;
                    break;
                case MotionEvent.ACTION_UP:
                    // 控制点击的时间和移动的X/Y轴
                    long currentMills = System.currentTimeMillis();
                    // Example: a release 150 ms after the press with 10 px of total travel is a
                    // tap; 250 ms or 30 px is not, and a non-tap does nothing.
                    if (currentMills - currentMS < 200 && moveY < 27) {
                        // Any tap hides the overlay, even when jumpLink is empty.
                        floatRl.setVisibility(View.INVISIBLE);
                        // 点击后跳转到指定位置或者活动页
                        if (!CheckUtils.isEmpty(jumpLink)) {
                            Intent outIntent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is required because the Application context, not an
                            // Activity, starts the activity.
                            outIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            outIntent.setData(Uri.parse(jumpLink));
                            // startActivity runs only when some activity resolves the link, which
                            // avoids ActivityNotFoundException; both outcomes are logged with the
                            // channel and the link.
                            List<ResolveInfo> appList = application.getPackageManager().queryIntentActivities(outIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (appList.size() > 0) {
                                application.startActivity(outIntent);
                                QTrigger.newLogTrigger(QApplication.getContext()).log(TAG, "FloatingLayer_Click_Succeed_channelApp: " + mChannel_app + " partnerLink:" + jumpLink);
                            } else {
                                QTrigger.newLogTrigger(QApplication.getContext()).log(TAG, "FloatingLayer_Click_Fail_channelApp: " + mChannel_app + " partnerLink:" + jumpLink);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                // Consuming every event keeps the DOWN, MOVE and UP sequence coming to this
                // listener.
                return true;
            }
        });

        // 不显示
        floatRl.setVisibility(View.INVISIBLE);

        // If addView throws, the view stays detached; showToast checks getParent before calling
        // updateViewLayout.
        try {
            windowManager.addView(floatRl, floatParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each distinct query name to getQueryParameter, which returns the decoded first value:
     * ?channel_app=X&a=1&a=2 gives {channel_app=X, a=1}. A null uri gives an empty map.
     */
    public static HashMap<String, String> splitParams(Uri uri) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        if (uri == null)
            return paramsMap;

        Set<String> paraNames = getQueryParameterNames(uri);
        paramsMap = new HashMap<String, String>(paraNames.size());
        Iterator<String> it = paraNames.iterator();
        String key;
        while (it.hasNext()) {
            key = it.next();
            paramsMap.put(key, uri.getQueryParameter(key));
        }
        return paramsMap;
    }

    /**
     * Names of up to four characters show in full; from five characters on, the label is the first
     * four plus "...".
     */
    private void showToast(String channel_app, String partner_link) {
        // 检查1：截取 最多4个字+...
        if (channel_app == null || channel_app.length() < 5) {
            appNameTv.setText(channel_app);
        } else {
            appNameTv.setText(channel_app.substring(0, 4) + "...");
        }

        // Drops the first and last characters, so a link wrapped in quote marks loses the quotes.
        if (!CheckUtils.isEmpty(partner_link))
            jumpLink = partner_link.substring(1, partner_link.length() - 1);

        // 获取屏幕的高度
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Resets any drag offset, so each shown overlay starts four fifths down the screen.
        floatParams.y = outMetrics.heightPixels / 5 * 4;
        // 更新布局 (only when addView in initView succeeded)
        if (floatRl.getParent() != null) {
            windowManager.updateViewLayout(floatRl, floatParams);
        }

        // 1800秒后不显示
        floatRl.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatRl.setVisibility(View.INVISIBLE);
            }
        }, 1000 * 60 * 30);

        // 用户切换到后台时，不再显示出toast
        if (mForeground) {
            floatRl.setVisibility(View.VISIBLE);
            QTrigger.newLogTrigger(QApplication.getContext()).log(TAG, "FloatingLayer_Show_channelApp: " + channel_app + " partnerLink:" + partner_link);
        }
    }

    /**
     * Splits the raw encoded query on '&', takes each piece up to its first '=' (or the whole
     * piece) and decodes it. The LinkedHashSet keeps first-seen order and drops repeats, so
     * a=1&b&a=2 gives [a, b]. Opaque URIs throw, and a missing query gives an empty set.
     */
    public static Set<String> getQueryParameterNames(Uri uri) {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.<String> emptySet();
        }
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        do {
            int next = query.indexOf('&', start);
            int end = next == -1 ? query.length() : next;
            int separator = query.indexOf('=', start);
            // An '=' found beyond this piece's end belongs to a later piece, so the name runs to
            // this piece's end.
            if (separator > end || separator == -1)
                separator = end;
            String name = query.substring(start, separator);
            names.add(Uri.decode(name));
            // A trailing '&' ends the loop without adding an empty name, but an empty query string
            // still adds one empty name, because the do-while body runs once.
            start = end + 1;
        } while (start < query.length());

        return Collections.unmodifiableSet(names);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // mForeground is set before the forwarded Intent is checked, so even a broadcast without
        // one marks the app as foreground.
        if (intent != null && intent.getAction().equals("GO_INTENT_EVENT_FROM_com.Qunar")) {
            mForeground = true;
            // Without the forwarded Intent in the extras, the rest of this broadcast is skipped.
            Intent forwardedIntent = (Intent) intent.getExtras().get("intent");
            if (forwardedIntent == null)
                return;

            if (forwardedIntent.getData() != null) {
                HashMap<String, String> paramsMap = splitParams(forwardedIntent.getData());
                /**
                 * 第三方应用内，上报当前渠道
                 */
                if (!CheckUtils.isEmpty(paramsMap.get("channel_app"))) {
                    mChannel_app = paramsMap.get("channel_app");
                    QTrigger.newChannelTrigger(context).startFromOutside(mChannel_app);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 将请求放到了子线程中
                            AdFloatViewParam param = new AdFloatViewParam();
                            param.channelApp = mChannel_app;
                            param.partnerLink = paramsMap.get("partner_link");
                            String paramsJson = JsonUtils.toJsonString(param);

                            // This receiver gets the task callbacks; the task is added with the
                            // ADD_INSERT2HEAD request feature.
                            HotdogConductor conductor = new HotdogConductor(new TaskCallback[] { AdIntentReceiver.this });
                            // The JSON string is the third param; onMsgResult reads it back from
                            // getParams()[2] to get partnerLink.
                            conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_APP_FLOAT_VIEW, paramsJson);
                            ChiefGuard.getInstance().addTask(AttemperApp.getContext(), conductor, new Ticket(new Ticket.RequestFeature[] { Ticket.RequestFeature.ADD_INSERT2HEAD }));
                        }
                    }).start();
                }
            }
        }

        /**
         * 用户按下电源按钮的时候，要隐藏toast
         */
        if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            closeAdToast();
        }
    }

    @Override
    public void onMsgRequest(AbsConductor conductor, boolean fromCache) {
    }

    @Override
    public void onMsgResult(AbsConductor conductor, boolean fromCache) {
        byte[] result = (byte[]) conductor.getResult();
        // Reading the link from this request's own params ties the shown link to the request, not
        // to whatever a later broadcast set.
        AdFloatViewParam param = JsonUtils.parseObject((String) conductor.getParams()[2], AdFloatViewParam.class);
        if (result != null) {
            try {
                final String data = new String(result, "utf-8");
                final AdFloatViewResult adFloatViewResult = JsonUtils.parseObject(data, AdFloatViewResult.class);
                if (adFloatViewResult != null && adFloatViewResult.data != null
                        && adFloatViewResult.data.showStatus == 1) {// 当服务端test码 是开关开启码时，才画浮层！！
                    // Queued on the overlay view with a one-second delay, so showToast updates the
                    // views through the view's queue rather than on the callback's thread.
                    floatRl.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToast(adFloatViewResult.data.floatName, param.partnerLink);
                        }
                    }, 1000 * 1);
                }
            } catch (UnsupportedEncodingException e) {
                QLog.e(e);
            }
        }
    }

    /**
     * Errors and the other lifecycle events are ignored, so a failed request leaves the overlay
     * hidden.
     */
    @Override
    public void onMsgError(AbsConductor conductor, boolean fromCache) {
    }

    @Override
    public void onMsgProgress(AbsConductor conductor, boolean fromCache) {}

    @Override
    public void onMsgStart(AbsConductor conductor, boolean fromCache) {}

    @Override
    public void onMsgEnd(AbsConductor conductor, boolean fromCache) {}

    @Override
    public void onMsgCancel(AbsConductor conductor, boolean fromCache) {}

    @Override
    public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) {}
}
