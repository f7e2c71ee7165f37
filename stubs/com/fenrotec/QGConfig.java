package com.fenrotec;

/**
 * Stand-in for the sign-in/billing SDK's configuration.
 */
public class QGConfig {
    private static String mPrivace_url = "";

    public static String getmPrivace_url() {
        return mPrivace_url;
    }
}
