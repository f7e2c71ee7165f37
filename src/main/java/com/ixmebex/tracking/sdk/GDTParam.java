/*
 * Selects the GDT reporter only for channels whose provider equals Channel.GDT.
 */
package com.ixmebex.tracking.sdk;

public class GDTParam extends BasePlatformParam {
    @Override
    public ReporterPlatform getPlatform() {
        return ReporterPlatform.GDT;
    }

    @Override
    public String getTargetChannel() {
        return Channel.GDT;
    }
}
