/*
 * Uploads queued UE log files from a directory one at a time, sending the oldest name by sort
 * order as a multipart request with a JSON client-parameter part. sendLog picks the file, takes
 * its vid from the file name, builds the parameters through getCparam and getCAtom, and posts them
 * through getPitcher. A static list shared by every instance marks files already being sent, so
 * concurrent calls never upload the same file twice. A file is deleted only after a successful
 * response, so failed files stay in the directory for a later call.
 */
package com.lantalio.atom.attemper.uelog;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.login.utils.ReflectUtils;
import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.atomenv.env.debug.BetaSetting;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.HotdogConductor;
import com.lantalio.qav.QAV;
import com.lantalio.qav.uelog.QAVSender;
import com.lantalio.tools.log.QLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import qunar.lego.utils.FormPart;
import qunar.lego.utils.Goblin;
import qunar.lego.utils.HttpHeader;
import qunar.lego.utils.Pitcher;
import qunar.lego.utils.PitcherResponse;

public class MyQAVSender extends QAVSender {
    private static final String TAG = MyQAVSender.class.getSimpleName();
    /**
     * Names of files currently being uploaded, shared by all instances; it is read and changed
     * only while holding its own lock.
     */
    static List<String> sendingList = new ArrayList<String>();

    /**
     * sendLog sets this from the file name before calling getCparam, so the vid sent matches the
     * file; getCparam falls back to QAV.getVid() only while it is empty.
     */
    String mVid;

    /**
     * Gets a map by calling the static "cp" method through reflection and returns null unless the
     * result is a HashMap. It then adds vid, ke (current millis), v and catom and serializes the
     * map to JSON.
     */
    protected String getCparam(Context context) {
        HashMap<String, String> map = null;
        Object obj = ReflectUtils.invokeStaticMethod(HotdogConductor.class.getName(), "cp",
                new Class[] { Context.class }, new Object[] { context });
        if (obj == null) {
            return null;
        }
        if (obj instanceof HashMap) {
            map = (HashMap<String, String>) obj;
        } else {
            return null;
        }
        if (TextUtils.isEmpty(mVid)) {
            mVid = String.valueOf(QAV.getVid());
        }
        map.put("vid", mVid);
        map.put("ke", String.valueOf(System.currentTimeMillis()));
        map.put("v", Goblin.version());
        map.put("catom", getCAtom());
        return JsonUtils.toJsonString(map);
    }

    /**
     * Falls back to "-1" when the version info can't be parsed or has no "com.lantalio.qav" entry.
     */
    private String getCAtom() {
        String defaultValue = "-1";
        try {
            // Expects a JSON array of objects with packageName and version; any parse error or
            // missing key ends in the default.
            JSONArray jsarray = new JSONArray(QApplication.getVersionInfo());
            int versionInfoSize = jsarray.length();
            for (int i = 0; i < versionInfoSize; i++) {
                JSONObject obj = jsarray.getJSONObject(i);
                if (obj.getString("packageName").equals("com.lantalio.qav")) {
                    return obj.getString("version");
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    @Override
    public void sendLog(final Context context, final File uELogDir) {
        if (!isNetworkConnected(context)) {
            return;
        }
        if (uELogDir.list().length == 0) {
            return;
        }
        // The upload below runs synchronously, so calling this on the UI thread is rejected.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new RuntimeException("Count sendLog on Main Thread!");
        }

        // Keeps only names containing both a 'v' and an underscore.
        String[] strs = uELogDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean isName = false;
                try {
                    if (filename.contains("v") && filename.contains("_")) {
                        isName = true;
                    }
                } catch (Exception e) {
                }
                return isName;
            }
        });

        // Names sort lexicographically and only the first is sent per call, e.g. "v12_a" is sent
        // before "v12_b".
        Arrays.sort(strs);
        // Skip the call while another call is still sending that first file. The check and the add
        // are one step under the list's lock, since two threads may send at once.
        synchronized (sendingList) {
            if (strs.length <= 0 || sendingList.contains(strs[0])) {
                return;
            }
            sendingList.add(strs[0]);
        }
        QLog.d(TAG, "UELogDir length = " + strs.length);
        String fileName = strs[0];
        // the vid is the part before the first '_', without its leading character
        String namePrefix = fileName.split("_")[0];
        // For "v123_456", the prefix is "v123" and the vid becomes "123".
        mVid = namePrefix.substring(1);
        ArrayList<FormPart> fpList = new ArrayList<FormPart>();
        FormPart ueforpart = new FormPart("ue", new File(uELogDir, fileName).getAbsolutePath(),
                "application/octet-stream");
        ueforpart.addHeader("X-ClientEncoding", "gzip");
        fpList.add(ueforpart);
        String cparam = getCparam(AttemperApp.getContext());

        // A null parameter string still sends an empty "c" part.
        if (TextUtils.isEmpty(cparam)) {
            cparam = "";
        }

        FormPart cforpart = new FormPart("c", cparam);
        cforpart.addHeader("X-ClientEncoding", "none");
        fpList.add(cforpart);
        QLog.i(TAG, cparam);
        String requestUrl = "http://uelog.corp.example/api/log/ueLog";

        // Non-release builds may override the endpoint through the "inter_uelog_url" beta setting;
        // an empty value keeps the default.
        if (!GlobalEnv.getInstance().isRelease()) {
            String url = BetaSetting.getInstance().get("inter_uelog_url");
            if (!TextUtils.isEmpty(url)) {
                requestUrl = url;
            }
        }
        PitcherResponse response = getPitcher(context, requestUrl, fpList).request();

        // Only the final branch deletes the file, so files that fail to upload remain for a later
        // call.
        if (response.e != null) {
            QLog.i(TAG, "send error, response.respcode=" + response.respcode);
        } else if (response.respcode > 400) {
            QLog.i(TAG, "send fail, response.respcode=" + response.respcode);
        } else {
            try {
                QLog.i(TAG, "上传文件{" + fileName + "}成功删除,response.content:" + new String(response.content, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            new File(uELogDir, fileName).delete();
        }
        // Clearing the mark after every outcome lets a later call pick this file again if it was
        // not deleted.
        synchronized (sendingList) {
            sendingList.remove(fileName);
        }

        QLog.d(TAG, "SendUELog file : " + fileName);
    }

    /**
     * Builds the request with a "none" encoding header, adding "qrid" only when the reflectively
     * fetched request id is non-empty.
     */
    private Pitcher getPitcher(Context context, String requestUrl, ArrayList<FormPart> fpList) {
        HttpHeader headers = new HttpHeader();
        headers.addHeader("X-ClientEncoding", "none");
        String requestId = (String) ReflectUtils.invokeStaticMethod("com.lantalio.qav.uelog.QAVLog", "getRequestId", null, null);
        if (!TextUtils.isEmpty(requestId)) {
            headers.addHeader("qrid", requestId);
        }
        return new Pitcher(context, requestUrl, fpList, headers);
    }
}
