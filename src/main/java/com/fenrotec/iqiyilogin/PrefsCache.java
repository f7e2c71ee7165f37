package com.fenrotec.iqiyilogin;

import java.util.HashMap;
import java.util.Map;

/**
 * One DeviceInfoHelper per preference name, as DeviceInfoHelper.getInstance hands them out.
 */
public class PrefsCache {
    /**
     * This is a plain HashMap with no locking, keyed by preference name.
     */
    public static final Map<String, DeviceInfoHelper> cache = new HashMap<>();
}
