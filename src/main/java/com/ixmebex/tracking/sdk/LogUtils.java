/*
 * Thin wrappers over android.util.Log that print only while LOGGABLE is set. The one-argument
 * forms log under TAG; the two-argument forms append their tag to it, so tag "-GDT" logs under
 * "TianJi-SDK-GDT".
 */
package com.ixmebex.tracking.sdk;

import android.util.Log;

/**
 * 日志工具
 */
public final class LogUtils {
    /**
     * Off by default; Tracker.init overwrites it with SDKParameters.loggable whenever parameters
     * are non-null.
     */
    public static boolean LOGGABLE = false;

    public static final String TAG = "TianJi-SDK";

    public static void d(String msg) {
        if (LOGGABLE) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (LOGGABLE) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (LOGGABLE) {
            Log.i(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (LOGGABLE) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (LOGGABLE) {
            Log.w(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LOGGABLE) {
            Log.d(TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOGGABLE) {
            Log.e(TAG + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOGGABLE) {
            Log.i(TAG + tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (LOGGABLE) {
            Log.v(TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOGGABLE) {
            Log.w(TAG + tag, msg);
        }
    }
}
