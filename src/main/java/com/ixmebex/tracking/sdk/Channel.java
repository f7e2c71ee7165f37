/*
 * Splits a channel string on underscores into provider, code and version, and names the provider
 * values that platform params match against.
 */
package com.ixmebex.tracking.sdk;

import android.text.TextUtils;

/**
 * 三段式渠道
 */

public class Channel {
    public static final String TT = "tt"; // 头条
    public static final String GDT = "eqq"; // 广点通
    public static final String BD = "bd"; // 百度
    public static final String KS = "ks"; // 快手
    public static final String CUSTOM = "custom"; // 自定义渠道

    public String channel; // 渠道商
    public String channelCode; // 渠道编号
    public String version; // 版本

    public Channel(String channel, String channelCode, String version) {
        this.channel = channel;
        this.channelCode = channelCode;
        this.version = version;
    }

    private static String get(String[] strings, int index) {
        String out = "";
        try {
            out = strings[index];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * 渠道字符串解析
     */
    public static Channel parse(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return new Channel("", "", "");
        }

        String[] strings = channel.split("_");

        // Missing parts become "" because get catches the out-of-range index: "tt_123" gives
        // channel "tt", channelCode "123", version "". Parts after the third are dropped.
        return new Channel(get(strings, 0), get(strings, 1), get(strings, 2));
    }
}
