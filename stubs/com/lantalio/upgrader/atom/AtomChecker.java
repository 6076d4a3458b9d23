// Stand-in for the maker's upgrader library (not served by any registry): checks the app's atoms with the hotdog server and downloads the updated ones.
package com.lantalio.upgrader.atom;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.storage.Storage;
import com.lantalio.tools.log.QLog;
import com.lantalio.upgrader.downloader.DownLoader;
import com.lantalio.upgrader.model.MInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtomChecker {
    private static final String TAG = "AtomChecker";
    private static final int TIMEOUT_MS = 15000;

    public interface ProgressListener {
        void complete(String dataFlag);

        void update(String dataFlag, int percentage);

        void close();
    }

    private static volatile ProgressListener progressListener;

    private final boolean debug;
    private final Context context;
    private final UpdateAtomCallBack callBack;
    private final String dir;
    private List<MInfo> mInfos = new ArrayList<MInfo>();

    public AtomChecker(boolean debug, Context context, UpdateAtomCallBack callBack, String dir) {
        this.debug = debug;
        this.context = context;
        this.callBack = callBack;
        this.dir = dir;
    }

    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public static ProgressListener getProgressListener() {
        return progressListener;
    }

    public static void onMinfo(Context context, List<MInfo> list) {
        Storage.newStorage(context, "atom_checker").putString("minfo", JsonUtils.toJsonString(list));
    }

    public List<MInfo> getmInfos() {
        return mInfos;
    }

    public void checkAtomUpdate(String pid, String cid, String vid, List<MInfo> list) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("pid", pid);
        body.put("cid", cid);
        body.put("vid", vid);
        body.put("minfos", list == null ? new ArrayList<MInfo>() : list);
        HotdogConductor conductor = new HotdogConductor(new TaskCallback() {
            @Override
            public void onMsgStart(AbsConductor conductor, boolean fromCache) {
            }

            @Override
            public void onMsgRequest(AbsConductor conductor, boolean fromCache) {
            }

            @Override
            public void onMsgProgress(AbsConductor conductor, boolean fromCache) {
            }

            @Override
            public void onMsgResult(AbsConductor conductor, boolean fromCache) {
                handleAnswer((byte[]) conductor.getResult());
            }

            @Override
            public void onMsgError(AbsConductor conductor, boolean fromCache) {
                callBack.onCheckFail("request p_minfo failed");
            }

            @Override
            public void onMsgCancel(AbsConductor conductor, boolean fromCache) {
            }

            @Override
            public void onMsgEnd(AbsConductor conductor, boolean fromCache) {
            }

            @Override
            public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) {
            }
        });
        conductor.setParams(GlobalEnv.getInstance().getHotDogUrl(), "p_minfo", JsonUtils.toJsonString(body));
        ChiefGuard.getInstance().addTask(context, conductor, new Ticket(new Ticket.RequestFeature[] { Ticket.RequestFeature.ADD_ONORDER }));
    }

    private void handleAnswer(byte[] data) {
        List<MInfo> list;
        try {
            String text = new String(data, StandardCharsets.UTF_8);
            if (debug) {
                QLog.d(TAG, "p_minfo answer: " + text);
            }
            JSONObject answer = new JSONObject(text);
            JSONObject bstatus = answer.getJSONObject("bstatus");
            int code = bstatus.getInt("code");
            if (code != 0) {
                callBack.onCheckFail("bstatus code " + code + ": " + bstatus.optString("des"));
                return;
            }
            JSONObject result = answer.optJSONObject("data");
            JSONArray minfos = result == null ? null : result.optJSONArray("minfos");
            list = minfos == null ? null : JsonUtils.parseArray(minfos.toString(), MInfo.class);
        } catch (Exception e) {
            callBack.onCheckFail("bad p_minfo answer: " + e);
            return;
        }
        if (list == null || list.isEmpty()) {
            callBack.onCheckNoUpdate();
        } else {
            mInfos = list;
            callBack.onCheckResult(this);
        }
    }

    public void startDownload(Intent intent) {
        String command = intent == null ? null : intent.getStringExtra("command");
        List<MInfo> parsed = TextUtils.isEmpty(command) ? null : JsonUtils.parseArray(command, MInfo.class);
        final List<MInfo> list = new ArrayList<MInfo>(parsed == null ? mInfos : parsed);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (MInfo info : list) {
                        if (TextUtils.isEmpty(info.url) || TextUtils.isEmpty(info.name)) {
                            continue;
                        }
                        download(info.name, info.url, new File(dir, info.name));
                        final String name = info.name;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ProgressListener l = progressListener;
                                if (l != null) {
                                    l.complete(name);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    QLog.e(e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onDownloadError();
                            closeListener();
                        }
                    });
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        closeListener();
                        callBack.onDownloadComplete(AtomChecker.this);
                    }
                });
            }
        }, "AtomChecker-download").start();
    }

    private void download(final String name, String url, File target) throws IOException {
        target.getParentFile().mkdirs();
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            DownLoader.copy(conn.getInputStream(), tmp, conn.getContentLengthLong(), percent -> post(() -> {
                ProgressListener l = progressListener;
                if (l != null) {
                    l.update(name, percent);
                }
            }), () -> false);
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot rename " + tmp + " to " + target);
            }
        } finally {
            tmp.delete();
            conn.disconnect();
        }
    }

    private static void closeListener() {
        ProgressListener l = progressListener;
        if (l != null) {
            l.close();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
