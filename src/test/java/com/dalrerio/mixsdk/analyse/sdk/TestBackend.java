/*
 * Starts a loopback HTTP server that records every request and answers the SDK's time, SUID and
 * report calls, so tests can check what the SDK sent. The constructor clears the SDK's cached
 * singletons by reflection before it points the SDK's report and SUID URLs at the server, so the
 * new instances pick up both the new Application and these URLs. A test then calls pumpUntil to
 * run the main looper and pass started service intents to one AnalyseService until its condition
 * holds. It reads the recorded traffic through reports and count, and calls stop to free the port.
 */
package com.dalrerio.mixsdk.analyse.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalrerio.mixsdk.analyse.sdk.dk.EagleExternalOverFroyo;
import com.dalrerio.mixsdk.analyse.sdk.dk.EagleSharedPreferences;
import com.dalrerio.mixsdk.analyse.sdk.dk.SQLiteOperation;
import com.dalrerio.mixsdk.analyse.sdk.net.HeartbeatTask;
import com.dalrerio.mixsdk.analyse.sdk.net.ObtainServiceTimestamp;
import com.dalrerio.mixsdk.analyse.sdk.service.AnalyseService;
import com.dalrerio.mixsdk.analyse.sdk.utils.DeviceUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.GameUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.ParamsUtils;
import com.dalrerio.mixsdk.analyse.sdk.utils.SUIDUtils;
import com.dalrerio.mixsdk.sdk.EagleAnalyseProxy;
import com.dalrerio.mixsdk.sdk.EagleSDK;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A local analytics back end for the tests: records every request, answers the time and SUID
 * requests, and answers reports from a queue (status 200 when the queue is empty). It also plays
 * Android's part: it hands the intents the SDK starts to one AnalyseService.
 */
class TestBackend {
    /**
     * Sent as the server time in milliseconds on the path "/", so tests get a fixed value instead
     * of the clock.
     */
    static final long SERVER_TIME = 2_000_000_000_000L;
    static final String SUID = "suid-from-server";

    /**
     * The server's handler thread appends while the test thread reads; CopyOnWriteArrayList
     * iterates over a snapshot, so reports and count never see a list that changes mid-loop. The
     * sign entry is the raw query with "sign=" removed, or null when there was no query.
     */
    final List<String[]> requests = new CopyOnWriteArrayList<>(); // {path, sign, body}
    /**
     * One answer is taken in order per report request; once the queue is empty, every report gets
     * the default success answer.
     */
    final Queue<String> reportAnswers = new ConcurrentLinkedQueue<>();
    final String url;
    private final HttpServer server;
    private final Application app;
    /**
     * Built on the first started intent in pumpUntil and kept, so every later intent goes to the
     * same service instance.
     */
    private ServiceController<AnalyseService> service;

    TestBackend(Application app) throws Exception {
        this.app = app;
        resetSingletons();
        // Port 0 lets the system pick a free port; the real port is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // replace removes every "sign=" in the query, not only a leading one; for example,
            // "sign=abc" becomes "abc".
            requests.add(new String[]{path, query == null ? null : query.replace("sign=", ""), body});
            // The path alone picks the answer: "/" gets the time, "/gen" gets the SUID, and any
            // other path counts as a report.
            String answer = path.equals("/") ? "{\"timestamp\":" + SERVER_TIME + "}"
                    : path.equals("/gen") ? "{\"status\":200,\"suid\":\"" + SUID + "\"}"
                    : reportAnswers.isEmpty() ? "{\"status\":200,\"msg\":\"success\"}" : reportAnswers.poll();
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        EagleSDK.getInstance().setAnalyseURL(url);
        EagleSDK.getInstance().setAnalyseSUidURL(url);
        EagleAnalyseProxy.getInstance().setEagAnalyseHost("");
    }

    void stop() {
        server.stop(0);
    }

    /** Robolectric gives each test a new Application; the SDK's singletons keep the first one. */
    private static void resetSingletons() throws Exception {
        // Every static field whose type is the class itself is set to null, which drops that
        // class's cached instance; fields of other types keep their values. This relies on every
        // such field being static, because set(null, ...) needs no instance only for static
        // fields.
        Class<?>[] singletons = {EagleAnalyse.class, EagleAnalyseProxy.class, EagleSDK.class, ParamsUtils.class,
                SQLiteOperation.class, HeartbeatTask.class, SUIDUtils.class, EagleSharedPreferences.class,
                EagleExternalOverFroyo.class, DeviceUtils.class, GameUtils.class};
        for (Class<?> c : singletons) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // These are statics outside the self-typed pattern above, so they are cleared here by name
        // to keep one test's state out of the next.
        Field timeHost = ObtainServiceTimestamp.class.getDeclaredField("Eagle_Analyse_Host");
        timeHost.setAccessible(true);
        timeHost.set(null, "");
        EagleAnalyse.TimeStamp_Difference = 0L;
    }

    /** Runs the main looper and the service until the condition holds. */
    void pumpUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round. After 1001 rounds of at least 10 ms each,
        // about 10 s, the test fails.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries > 1000) {
                fail("timed out; requests: " + requests.size());
            }
            // Runs every task already queued on the main looper, such as callbacks posted by
            // background work.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Drains every intent started since the last round; only the first one creates the
            // service, so onCreate runs once.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service = service == null ? Robolectric.buildService(AnalyseService.class, intent).create()
                        : service.withIntent(intent);
                service.startCommand(0, 1);
            }
            // Gives the SDK's own threads and the server thread time to progress between rounds.
            Thread.sleep(10);
        }
    }

    /** The report bodies received so far for one "what", each checked for a matching sign. */
    List<JSONObject> reports(String what) {
        List<JSONObject> found = new ArrayList<>();
        for (String[] r : requests) {
            // Only bodies on the report path are parsed; a report body that is not JSON fails the
            // test through json's AssertionError.
            JSONObject body = r[0].equals("/eagle/api/v1") ? json(r[2]) : null;
            if (body != null && what.equals(body.optString("what"))) {
                // The sign is computed again from the received body and must equal the one the SDK
                // sent in the query.
                assertEquals("sign of " + r[2], sign(r[2]), r[1]);
                found.add(body);
            }
        }
        return found;
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new AssertionError(text, e);
        }
    }

    /**
     * Matches the exact path without its query; for example, count("/gen") gives the number of
     * SUID requests.
     */
    int count(String path) {
        int n = 0;
        for (String[] r : requests) {
            if (r[0].equals(path)) {
                n++;
            }
        }
        return n;
    }

    static String sign(String body) {
        // Takes the MD5 hex of the body, then the MD5 hex of that string with the salt appended;
        // EagleServer checks the same formula.
        return md5(md5(body) + "SALT_PLACEHOLDER");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest read as positive, and %032x pads it back to 32 hex digits.
            // A digest that starts with byte 0x0a therefore gives a string that starts with "0a",
            // while a plain toString(16) would drop the zero.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
