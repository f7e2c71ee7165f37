/*
 * Credentials for the TIAN_JI platform; its empty target channel makes Tracker create this
 * reporter for every channel.
 */
package com.ixmebex.tracking.sdk;

public class TJParam extends BasePlatformParam {
    public String appKey;
    public String appSecret;

    public TJParam(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public ReporterPlatform getPlatform() {
        return ReporterPlatform.TIAN_JI;
    }

    @Override
    public String getTargetChannel() {
        return "";
    }
}
