package com.lantalio.atom.attemper.adbacktoast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantalio.atom.attemper.AppTestCase;
import com.lantalio.atom.attemper.Loopback;
import com.lantalio.atom.attemper.R;
import com.lantalio.atom.attemper.pubdb.bean.CountryPreNum;
import com.lantalio.framework.suggestion.SuggestListItem;
import com.lantalio.json.JsonUtils;
import com.lantalio.storage.Storage;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class FloatAdTest extends AppTestCase {
    private static final String KEY = "qpub_otherAppFloatView";
    private static final int NAME = R.id.atom_atte_floatad_app_name;

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    private View floatView() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(NAME) != null) {
                return v;
            }
        }
        throw new AssertionError("no float view");
    }

    private void go(String query, int showStatus, String floatName) {
        Loopback.answer(KEY, 200, "{\"bstatus\":{\"code\":0},\"data\":{\"showStatus\":" + showStatus
                + ",\"floatName\":" + JsonUtils.toJsonString(floatName) + "}}");
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("outside://home?" + query));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("GO_INTENT_EVENT_FROM_com.Qunar").putExtra("intent", in));
        looper().idle();
    }

    private void awaitHit(int hits, boolean show) {
        Loopback.await(() -> Loopback.hits(KEY).size() == hits && (!show
                || looper().getNextScheduledTaskTime().toMillis() == SystemClock.uptimeMillis() + 1000));
    }

    private void tap(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    @Test
    public void channelIntentShowsTheShortNameASecondLaterAndATapOpensThePartnerLink() {
        View v = floatView();
        go("channel_app=LongAppName&partner_link=%22http%3A%2F%2Fp.example%2Fa%22", 1, "LongAppName");
        awaitHit(1, true);
        AdFloatViewParam sent = JsonUtils.parseObject(Loopback.hits(KEY).get(0).form.get("b"), AdFloatViewParam.class);
        assertEquals("LongAppName", sent.channelApp);
        assertEquals("\"http://p.example/a\"", sent.partnerLink);
        assertEquals("LongAppName", Storage.newStorage(app, "qav_trigger").getString("channel", null));
        looper().idleFor(Duration.ofMillis(999));
        assertEquals(View.INVISIBLE, v.getVisibility());
        looper().idleFor(Duration.ofMillis(1));
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals("Long...", ((TextView) v.findViewById(NAME)).getText().toString());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://p.example/a")), browser);
        tap(v, MotionEvent.ACTION_DOWN);
        tap(v, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, v.getVisibility());
        assertEquals("http://p.example/a", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void noChannelOrStatusZeroShowsNothingAndScreenOffOrTrimHides() {
        View v = floatView();
        StringBuilder shown = new StringBuilder();
        ((TextView) v.findViewById(NAME)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                shown.append(s).append(';');
            }
        });
        go("partner_link=%22x%22", 1, "NoChannel");
        go("channel_app=Zero&partner_link=%22x%22", 0, "Zero");
        awaitHit(1, false);
        for (int i = 2; i <= 3; i++) {
            go("channel_app=Next&partner_link=%22x%22", 1, "Next");
            awaitHit(i, true);
            looper().idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, v.getVisibility());
            if (i == 2) {
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                looper().idle();
            } else {
                app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            }
            assertEquals(View.INVISIBLE, v.getVisibility());
        }
        assertEquals("Next;Next;", shown.toString());
    }

    @Test
    public void shownStatusWithoutAFloatNameShowsTheToastWithNoName() {
        View v = floatView();
        go("channel_app=App&partner_link=%22x%22", 1, null);
        awaitHit(1, true);
        looper().idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals("", ((TextView) v.findViewById(NAME)).getText().toString());
    }

    @Test
    public void splitParamsKeepsEachKeyOnceWithItsFirstValue() {
        Map<String, String> expected = new HashMap<>();
        expected.put("a", "1");
        expected.put("b", "");
        expected.put("c", "");
        expected.put("d e", "f g");
        assertEquals(expected, AdIntentReceiver.splitParams(Uri.parse("x://h?a=1&b&a=2&c=&d%20e=f+g")));
        assertTrue(AdIntentReceiver.splitParams(Uri.parse("x://h")).isEmpty());
        assertTrue(AdIntentReceiver.splitParams(null).isEmpty());
    }

    @Test
    public void likeMarksTheFirstMatchOfNameThenPrefixThenPinyin() {
        CountryPreNum cn = CountryPreNum.getDefault();
        String mark = "<font color=#0000FF>";
        check(cn.like("国"), "中" + mark + "国</font>", "cname");
        check(cn.like("8"), mark + "8</font>6", "prenum");
        check(cn.like("guo"), "中国(zhong" + mark + "guo</font>)", "pinyin");
        assertNull(cn.like("xyz"));
        assertNull(cn.like(""));
    }

    private static void check(SuggestListItem<CountryPreNum> item, String describe, String field) {
        assertEquals(describe, item.describe);
        assertEquals(field, item.extra);
    }
}
