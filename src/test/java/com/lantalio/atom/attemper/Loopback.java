package com.lantalio.atom.attemper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * One HTTP server on 127.0.0.1 for the whole test JVM (Config.PARAM_HOST is read once). Hotdog
 * requests are keyed by their request name, any other request by its path; each test sets its own
 * answers and reads what was asked.
 */
public final class Loopback {
    public static final class Hit {
        public final String key;
        public final Map<String, String> form;
        public final byte[] body;
        public final String contentType;

        Hit(String key, Map<String, String> form, byte[] body, String contentType) {
            this.key = key;
            this.form = form;
            this.body = body;
            this.contentType = contentType;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static HttpServer server;
    private static final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    private static final List<Hit> hits = new CopyOnWriteArrayList<>();
    private static volatile CountDownLatch gate = new CountDownLatch(0);

    private Loopback() {
    }

    public static synchronized String url() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> params = parse(query);
                String key = params.containsKey("t") ? params.get("t") : exchange.getRequestURI().getPath();
                byte[] body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                }
                hits.add(new Hit(key, params, body, type));
                Object[] answer = answers.getOrDefault(key, new Object[] {404, new byte[0]});
                byte[] out = "HEAD".equals(exchange.getRequestMethod()) ? null : (byte[]) answer[1];
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(((byte[]) answer[1]).length));
                exchange.sendResponseHeaders((Integer) answer[0], out == null || out.length == 0 ? -1 : out.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    if (out != null && answer.length > 2) {
                        os.write(out, 0, out.length / 2);
                        os.flush();
                        hold(gate);
                        os.write(out, out.length / 2, out.length - out.length / 2);
                    } else if (out != null) {
                        os.write(out);
                    }
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Clears answers and hits and points the app's hotdog url at this server (non-release). */
    public static void pointApp(Context context) {
        answers.clear();
        hits.clear();
        release();
        context.getSharedPreferences("atomenv_global", Context.MODE_PRIVATE).edit()
                .putString("hotdogUrl", url() + "/hotdog").putBoolean("isRelease", false).commit();
    }

    public static void answer(String key, int code, String body) {
        answer(key, code, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void answer(String key, int code, byte[] body) {
        answers.put(key, new Object[] {code, body});
    }

    /** Answers with the first half of the body at once and the rest after {@link #release()}. */
    public static void answerHeld(String key, int code, byte[] body) {
        gate = new CountDownLatch(1);
        answers.put(key, new Object[] {code, body, Boolean.TRUE});
    }

    public static void release() {
        gate.countDown();
    }

    private static void hold(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static List<Hit> hits(String key) {
        List<Hit> list = new ArrayList<>();
        for (Hit hit : hits) {
            if (hit.key.equals(key)) {
                list.add(hit);
            }
        }
        return list;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
