/*
 * App id and game-mode flag for the TOU_TIAO platform, whose reporter Tracker creates only when
 * the channel provider equals Channel.TT; isGameMode defaults to false.
 */
package com.ixmebex.tracking.sdk;

public class TTParam extends BasePlatformParam {
    public String ttAppId;
    public boolean isGameMode;

    public TTParam(String ttAppId) {
        this.ttAppId = ttAppId;
    }

    public TTParam(String ttAppId, boolean isGameMode) {
        this.ttAppId = ttAppId;
        this.isGameMode = isGameMode;
    }

    @Override
    public ReporterPlatform getPlatform() {
        return ReporterPlatform.TOU_TIAO;
    }

    @Override
    public String getTargetChannel() {
        return Channel.TT;
    }
}
