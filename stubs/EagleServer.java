/*
 * Stand-in for the analytics back end, which can't be had here: the report host, the SUID host
 * and the time service, all at one loopback address. Not part of the SDK.
 *
 *   java stubs/EagleServer.java [port]      (default 8080)
 *
 * POST /                     the time service: {"timestamp":<server time in ms>}
 * POST /eagle/api/v1?sign=S  a report: accepted when S = md5(md5(body) + salt)
 * POST /gen?sign=S           a SUID request, same check: a SUID made from the device fields
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EagleServer {

    private static final String SALT = "SALT_PLACEHOLDER";
    // The device fields that editSUIDParams sends; the same device gets the same SUID.
    private static final String[] DEVICE_FIELDS = {"manufacturer", "serial_no", "brand", "model", "android_id"};

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", EagleServer::handle);
        server.start();
        System.out.println("EagleServer listening on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String sign = query != null && query.startsWith("sign=") ? query.substring(5) : "";
        String answer;
        if (path.equals("/")) {
            answer = "{\"timestamp\":" + System.currentTimeMillis() + "}";
        } else if (!path.equals("/eagle/api/v1") && !path.equals("/gen")) {
            answer = "{\"status\":404,\"msg\":\"no such path " + path + "\"}";
            System.out.println("refused: " + path);
        } else if (!sign.equals(md5(md5(body) + SALT))) {
            answer = "{\"status\":403,\"msg\":\"bad sign\"}";
            System.out.println("refused " + path + ": bad sign " + sign + " for " + body);
        } else if (path.equals("/gen")) {
            StringBuilder device = new StringBuilder();
            for (String field : DEVICE_FIELDS) {
                device.append(field(body, field)).append('|');
            }
            String suid = UUID.nameUUIDFromBytes(device.toString().getBytes(StandardCharsets.UTF_8)).toString();
            answer = "{\"status\":200,\"suid\":\"" + suid + "\"}";
            System.out.println("suid " + suid + " for " + body);
        } else {
            answer = "{\"status\":200,\"msg\":\"success\"}";
            System.out.println("report " + field(body, "what") + " " + body);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // A top-level string or number field of a flat JSON body; "" when it is missing.
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.]+)").matcher(json);
        return !m.find() ? "" : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
