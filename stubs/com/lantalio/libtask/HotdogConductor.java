// Stand-in for the maker's libtask library (not served by any registry): a hotdog request, a form POST of the client params and a JSON body.
package com.lantalio.libtask;

import android.content.Context;
import android.os.Build;

import com.lantalio.atomenv.GlobalEnv;
import com.lantalio.json.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * POSTs a URL-encoded form to params[0], adding params[1] as query field t; the form holds c, cp's
 * client fields as JSON, and b, params[2]. Missing or null params become empty strings. Non-2xx
 * status throws IOException; otherwise the full response body is returned.
 */
public class HotdogConductor extends AbsConductor {

    private static final int TIMEOUT_MS = 15000;

    public HotdogConductor(TaskCallback... callbacks) {
        super(callbacks);
    }

    public static HashMap<String, String> cp(Context ctx) {
        GlobalEnv env = GlobalEnv.getInstance();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pid", env.getPid());
        map.put("cid", env.getCid());
        map.put("vid", env.getVid());
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);
        map.put("pkg", ctx.getPackageName());
        return map;
    }

    @Override
    protected byte[] execute(Context ctx) throws IOException {
        String host = param(0);
        String url = host + (host.contains("?") ? "&" : "?") + "t=" + URLEncoder.encode(param(1), "UTF-8");
        byte[] body = ("c=" + URLEncoder.encode(JsonUtils.toJsonString(cp(ctx)), "UTF-8")
                + "&b=" + URLEncoder.encode(param(2), "UTF-8")).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return buf.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private String param(int i) {
        Object[] params = getParams();
        return params != null && params.length > i && params[i] != null ? params[i].toString() : "";
    }
}
