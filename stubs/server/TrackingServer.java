/*
 * Every reply is stamped with local time plus clockSkew. /log/config checks app_key from the
 * query. /log/file_report stores the multipart parts by name. Any other path is read as a flat
 * JSON object, and its sign must match before its fields are stored under the path's last segment.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the tracking server. It accepts an event only when its sign matches the one made
 * with the app's secret (Base64 of the hex HMAC-SHA256 of the sorted "key=value&..." parameters),
 * keeps accepted events by endpoint (activation, user, login, role, order, recharge, custom,
 * online), answers the log config with isReportLog and keeps uploaded log files. Every answer
 * carries its clock, this machine's plus clockSkew.
 */
public class TrackingServer extends LocalServer {
    private final String appKey;
    private final String secret;
    public volatile int isReportLog;
    public volatile long clockSkew;
    public final Map<String, List<Map<String, String>>> events = new ConcurrentHashMap<>();
    public final List<Map<String, String>> logFiles = new CopyOnWriteArrayList<>();

    public TrackingServer(String appKey, String secret) {
        this.appKey = appKey;
        this.secret = secret;
    }

    /** The accepted events sent to the endpoint ending in name. */
    public List<Map<String, String>> events(String name) {
        List<Map<String, String>> list = events.get(name);
        return list == null ? new ArrayList<Map<String, String>>() : list;
    }

    @Override
    protected String handle(HttpExchange exchange, String path, byte[] body) throws Exception {
        JSONObject reply = new JSONObject().put("timestamp", System.currentTimeMillis() + clockSkew);
        if (path.endsWith("/log/config")) {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if (!appKey.equals(query.get("app_key"))) {
                return reply.put("code", 1002).put("message", "unknown app_key").toString();
            }
            return reply.put("code", 0).put("data", new JSONObject().put("is_report_log", isReportLog)).toString();
        }
        if (path.endsWith("/log/file_report")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            logFiles.add(parseMultipart(new String(body, "UTF-8"), type.substring(type.indexOf("boundary=") + 9)));
            return reply.put("code", 0).put("message", "success").toString();
        }
        JSONObject json = new JSONObject(new String(body, "UTF-8"));
        Map<String, String> params = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.getString(key));
        }
        // The sign is removed before re-signing, so it covers every other field in sorted key
        // order. For example, {b=2, app_key=K, a=1} is signed as "a=1&app_key=K&b=2".
        String sign = params.remove("sign");
        if (!appKey.equals(params.get("app_key")) || sign == null || !sign.equals(sign(params))) {
            return reply.put("code", 1001).put("message", "sign mismatch").toString();
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        events.putIfAbsent(name, new CopyOnWriteArrayList<Map<String, String>>());
        events.get(name).add(params);
        return reply.put("code", 0).put("message", "success").toString();
    }

    private String sign(Map<String, String> params) throws Exception {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder data = new StringBuilder();
        for (String key : keys) {
            data.append(data.length() > 0 ? "&" : "").append(key).append('=').append(params.get(key));
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.toString().getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return Base64.getEncoder().encodeToString(hex.toString().getBytes("UTF-8"));
    }

    /** Each part's content by its name. */
    private static Map<String, String> parseMultipart(String body, String boundary) {
        Map<String, String> parts = new LinkedHashMap<>();
        for (String part : body.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4);
            parts.put(name, content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
        }
        return parts;
    }
}
