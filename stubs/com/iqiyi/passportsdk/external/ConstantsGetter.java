package com.iqiyi.passportsdk.external;

import android.support.v4.util.Pair;

import java.util.Map;

/**
 * Stand-in for the passport SDK's interface through which the app supplies device ids and client
 * constants.
 */
public interface ConstantsGetter {
    String getDeviceId();

    String getNewDeviceId();

    String getIMEI();

    String getMacAddress();

    String getOpenUDID();

    String getQyidv2();

    Pair<String, String> getGPSInfo();

    Map<String, String> getNetworkSecurityParams();

    String getAgentType();

    String getApp_lm();

    String getDfp();

    String getDid();

    String getEnvinfo();

    String getKey();

    String getLang();

    String getPlatformCode();

    String getQdsc(String s);

    String getRSAModulus();
}
