package com.ixmebex.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmebex.tracking.sdk.Tracker;

/**
 * The tracker's preferences ("TianJi-SP") and the lock held around their read-then-write updates.
 */
public class PrefsHolder {
    public static final String NAME = "TianJi-SP";

    public static class Holder {
        /**
         * RequestSender holds this lock while writing KEY_DIFF_TIME.
         */
        public static final Object LOCK = new Object();
    }

    public static SharedPreferences getPrefs() {
        // This is the same file that ReportGuard and OaidHelper open through NAME.
        return Tracker.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
