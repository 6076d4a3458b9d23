// Stand-in for the maker's lego utils library (not served by any registry): synchronous multipart/form-data POST over HttpURLConnection.
package qunar.lego.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

public class Pitcher {
    private static final int TIMEOUT_MS = 15000;
    private static final String CRLF = "\r\n";

    private final String url;
    private final ArrayList<FormPart> parts;
    private final HttpHeader header;

    public Pitcher(Context context, String url, ArrayList<FormPart> parts, HttpHeader header) {
        this.url = url;
        this.parts = parts;
        this.header = header;
    }

    public PitcherResponse request() {
        PitcherResponse response = new PitcherResponse();
        HttpURLConnection conn = null;
        try {
            String boundary = "----Pitcher" + Long.toHexString(System.nanoTime());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (header != null) {
                for (Map.Entry<String, String> h : header.headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            try {
                if (parts != null) {
                    for (FormPart part : parts) {
                        writePart(out, boundary, part);
                    }
                }
                write(out, "--" + boundary + "--" + CRLF);
            } finally {
                out.close();
            }
            response.respcode = conn.getResponseCode();
            InputStream in = response.respcode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            response.content = readAll(in);
        } catch (Exception e) {
            response.e = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static void writePart(OutputStream out, String boundary, FormPart part) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("--").append(boundary).append(CRLF);
        head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
        File file = part.filePath == null ? null : new File(part.filePath);
        if (file != null) {
            head.append("; filename=\"").append(file.getName()).append('"');
        }
        head.append(CRLF);
        head.append("Content-Type: ").append(part.contentType).append(CRLF);
        for (Map.Entry<String, String> h : part.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append(CRLF);
        }
        head.append(CRLF);
        write(out, head.toString());
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        } else if (part.value != null) {
            write(out, part.value);
        }
        write(out, CRLF);
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return bytes.toByteArray();
    }
}
