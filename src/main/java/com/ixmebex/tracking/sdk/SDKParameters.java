/*
 * Collects the OAID, log switch and per-platform params passed to Tracker.init; addPlatformParam
 * and withLoggable return this for chaining. Params are keyed by platform name, so a second param
 * for the same platform replaces the first.
 */
package com.ixmebex.tracking.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParameters {
    private final Map<String, BasePlatformParam> mPlatformParamMap = new HashMap<>();

    public String oaid = "";
    public boolean loggable = false;

    public SDKParameters() {
        this("");
    }

    public SDKParameters(String oaid) {
        this.oaid = oaid;
    }

    public SDKParameters addPlatformParam(BasePlatformParam param) {
        mPlatformParamMap.put(param.getPlatform().getName(), param);
        return this;
    }

    public Map<String, BasePlatformParam> getPlatformParam() {
        return mPlatformParamMap;
    }

    public SDKParameters withLoggable(boolean loggable) {
        this.loggable = loggable;

        return this;
    }
}
