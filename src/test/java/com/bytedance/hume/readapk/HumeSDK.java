package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Test double for the Hume channel SDK: it answers the channel a test sets, and otherwise fails
 * as it does for an APK that carries no Hume channel.
 */
public class HumeSDK {
    /**
     * While this is null, getChannel throws. setUp clears it before every test.
     */
    public static String channel;

    public static String getChannel(Context context) {
        if (channel == null) {
            throw new IllegalStateException("no Hume channel in this APK");
        }
        return channel;
    }
}
