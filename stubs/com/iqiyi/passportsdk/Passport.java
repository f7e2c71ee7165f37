package com.iqiyi.passportsdk;

import android.content.Context;

/**
 * Stand-in for the passport sign-in SDK's entry point, which no registry serves: it holds the
 * application context that the host hands it.
 */
public class Passport {
    private static Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
