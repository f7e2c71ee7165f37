/*
 * Contract each platform reporter implements. Tracker builds one per selected platform by
 * reflection, wraps it in a ReporterProxy and fans every lifecycle and event call out to all of
 * them. init receives the application, the settings and the parsed channel.
 */
package com.ixmebex.tracking.sdk;

import android.app.Activity;
import android.app.Application;

/**
 * Calls made through ReporterProxy are dropped, returning null (false for isInit), until
 * isInit() is true, except init itself.
 */
public interface IReporter {

    ReporterPlatform platform();

    String getTag();

    void init(Application application, SDKParameters parameter, Channel channel);

    void start();

    void onResume(Activity activity);

    void onPause(Activity activity);

    void reportActive();

    void reportLogin(String userId, String extra);

    void reportRegister(String userId, String extra);

    void reportCreateRole(String roleId);

    void reportOrder(String userId, String orderId, String currencyType,
                     float currencyAmount, String gameServerId,
                     String gameRoleId, String gameRoleName,
                     boolean paid, String extra);

    void reportLogout(String userId);

    void reportCustom(String userId, String eventType, String value);

    void reportRecharge(String userId, String paymentType, String orderId, String currencyType,
                        float currencyAmount, String gameServerId, String gameRoleId, String gameRoleName);

    /**
     * Checked by the proxy directly on the real reporter before every call other than init.
     */
    boolean isInit();
}
