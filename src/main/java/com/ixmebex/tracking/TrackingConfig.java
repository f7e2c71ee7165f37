package com.ixmebex.tracking;

public class TrackingConfig {
    public static final String TAG = "TianJi-SDK";
}
