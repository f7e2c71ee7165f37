/*
 * Per-platform settings naming the platform and the channel it targets.
 */
package com.ixmebex.tracking.sdk;

public abstract class BasePlatformParam {
    public abstract ReporterPlatform getPlatform();

    public abstract String getTargetChannel();
}
