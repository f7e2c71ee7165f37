/*
 * Resolves the install channel string and parses it into a Channel. getChannel asks the Hume SDK
 * class by reflection first and falls back to getChannelByTianji. That method checks an in-process
 * cache, then the TianJi-SP preferences, then PackerNg, then the APK's own channel data, which is
 * read once per process under the ApkChannelReader class lock. A channel found by the fallback is
 * written back to preferences, so later launches return it before PackerNg or the APK are asked.
 */
package com.ixmebex.tracking.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mcxiaoke.packer.helper.PackerNg;
import com.ixmebex.tracking.ApkChannelReader;
import com.ixmebex.tracking.ReflectHelper;
import com.ixmebex.tracking.sdk.Channel;

import java.io.File;

public class ChannelUtil {
    /**
     * Process-wide memo of the fallback result; it is also assigned empty intermediate values, so
     * only a non-empty value short-circuits later calls.
     */
    public static String channelCache;

    public static Channel getChannel(Context context) {
        String channelStr = getChannelByHumeSdk(context, "");

        if (TextUtils.isEmpty(channelStr)) {
            channelStr = getChannelByTianji(context, "");
        }

        return Channel.parse(channelStr);
    }

    public static String getChannelByHumeSdk(Context context, String defChannel) {
        context = context.getApplicationContext();
        String channel = "";

        try {
            channel = (String) ReflectHelper.wrap("com.bytedance.hume.readapk.HumeSDK")
                    .invoke("getChannel", new Object[]{context}).value;
        } catch (ReflectHelper.ReflectException e) {
            e.printStackTrace();
            // Without the Hume SDK there is no channel from it, and the other sources are asked.
            channel = "";
        }

        // A null or empty reflected result yields defChannel; getChannel passes "" so that the
        // fallback chain runs.
        return TextUtils.isEmpty(channel) ? defChannel : channel;
    }

    public static String getChannelByTianji(Context context, String defChannel) {
        context = context.getApplicationContext();

        if (!TextUtils.isEmpty(channelCache)) {
            return channelCache;
        }

        SharedPreferences preferences = context.getSharedPreferences("TianJi-SP", Context.MODE_PRIVATE);

        channelCache = preferences.getString("KEY_CHANNEL", "");
        if (!TextUtils.isEmpty(channelCache)) {
            return channelCache;
        }
        channelCache = PackerNg.getChannel(context);
        if (TextUtils.isEmpty(channelCache)) {
            // 从 APK 文件读取渠道，进程内只读取一次
            String apkChannel;
            synchronized (ApkChannelReader.class) {
                if (ApkChannelReader.cachedChannel == null) {
                    String channel;
                    try {
                        String apkPath = ApkChannelReader.ApkUtil.getApkPath(context);
                        channel = ApkChannelReader.ApkUtil.readChannel(new File(apkPath));
                    } catch (Exception e) {
                        channel = null;
                    }
                    // An unreadable APK is stored as "" rather than null, so the read is not
                    // retried in this process.
                    ApkChannelReader.cachedChannel = channel == null ? "" : channel;
                }
                apkChannel = ApkChannelReader.cachedChannel;
            }
            channelCache = apkChannel;
        }

        if (!TextUtils.isEmpty(channelCache)) {
            preferences.edit().putString("KEY_CHANNEL", channelCache).apply();
            return channelCache;
        }

        return defChannel;
    }
}
