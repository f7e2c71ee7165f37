package com.ixmebex.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Remembers which once-only events were accepted by the server (activation once a device, with
 * an empty user id; register once a user), and signs request parameters.
 */
public class ReportGuard {

    public static boolean isReported(Context context, String event, String userId) {
        return prefs(context).getBoolean(key(event, userId), false);
    }

    public static void markReported(Context context, String event, String userId) {
        // apply() writes to disk later, but isReported in this process sees the value at once.
        prefs(context).edit().putBoolean(key(event, userId), true).apply();
    }

    public static SharedPreferences getPrefs() {
        // This is the same file as prefs(context), reached through Tracker's context instead of a
        // caller's.
        return PrefsHolder.getPrefs();
    }

    /**
     * HMAC-SHA256 of the data (the sorted "key=value&..." parameters) with the app secret, as
     * lower-case hex.
     */
    public static String sign(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        // The 32 bytes of HMAC-SHA256 become 64 hex characters.
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PrefsHolder.NAME, Context.MODE_PRIVATE);
    }

    private static String key(String event, String userId) {
        // Event "activation" with userId "" gives "KEY_REPORTED_activation-". A null userId gives
        // "...-null", which is a separate key.
        return "KEY_REPORTED_" + event + "-" + userId;
    }
}
