/*
 * Each event becomes one string in AppLog.events and nothing is sent. Checkout and purchase drop
 * most of their arguments.
 */
package com.bytedance.applog;

/**
 * Stand-in for ByteDance AppLog's game events: each one is kept through AppLog.
 */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.events.add("register " + method + " " + success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.events.add("login " + method + " " + success);
    }

    public static void onEventCreateGameRole(String roleId) {
        AppLog.events.add("create_gamerole " + roleId);
    }

    public static void onEventCheckOut(String type, String name, String id, int num, boolean virtual,
                                       String payChannel, String currency, boolean success, int amount) {
        AppLog.events.add("checkout " + id + " " + currency + " " + amount + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String payChannel,
                                       String currency, boolean success, int amount) {
        AppLog.events.add("purchase " + id + " " + currency + " " + amount);
    }
}
