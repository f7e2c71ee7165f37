package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ByteDance AppLog, which no registry serves: it sends nothing and keeps each event
 * it gets, by name, for the host to read.
 */
public class AppLog {
    public static InitConfig config;
    public static String userUniqueId;
    public static final List<String> events = new ArrayList<>();

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void onResume(Activity activity) {
        events.add("resume");
    }

    public static void onPause(Activity activity) {
        events.add("pause");
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String event, JSONObject params) {
        events.add(event + " " + params);
    }
}
