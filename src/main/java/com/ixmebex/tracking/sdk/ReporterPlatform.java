/*
 * Lists the reporting platforms, each with a short name, used as the SDKParameters map key and log
 * tag suffix, and the fully qualified reporter class Tracker instantiates reflectively.
 */
package com.ixmebex.tracking.sdk;

public enum ReporterPlatform {
    TIAN_JI("TianJi", "com.ixmebex.tracking.tianji.TianJiReporter"),
    TOU_TIAO("toutiao", "com.ixmebex.tracking.tt.TouTiaoReporter"),
    GDT("GDT", "com.ixmebex.tracking.gdt.GDTReporter");

    private final String mPlatform;
    private final String mClassName;

    ReporterPlatform(String type, String clazz) {
        mPlatform = type;
        mClassName = clazz;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getName() {
        return mPlatform;
    }
}
