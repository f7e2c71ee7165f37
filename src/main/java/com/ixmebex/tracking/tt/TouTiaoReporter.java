/*
 * Connects the shared reporter interface to the ByteDance AppLog SDK. init only checks its input
 * and stores the application, parameters and channel. start then looks up the TT parameters again,
 * builds an InitConfig and initialises AppLog, so init must succeed before start is called. The
 * report methods pass their data to AppLog and GameReportHelper, and set or clear the user unique
 * ID around login, register and logout.
 */
package com.ixmebex.tracking.tt;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.ixmebex.tracking.sdk.Channel;
import com.ixmebex.tracking.sdk.IReporter;
import com.ixmebex.tracking.sdk.LogUtils;
import com.ixmebex.tracking.sdk.ReporterPlatform;
import com.ixmebex.tracking.sdk.SDKParameters;
import com.ixmebex.tracking.sdk.TTParam;

import org.json.JSONException;
import org.json.JSONObject;

public class TouTiaoReporter implements IReporter {

    /**
     * Stored by init and used only in start, where it is passed to AppLog.init.
     */
    private Application mApplication;
    /**
     * Supplies the per-platform TTParam and the loggable flag that start reads; null until init
     * succeeds.
     */
    private SDKParameters mParams;
    private Channel mChannel;
    /**
     * Set only at the end of a successful init and never reset, so any later init call returns
     * early.
     */
    private boolean mInit;

    @Override
    public ReporterPlatform platform() {
        return ReporterPlatform.TOU_TIAO;
    }

    @Override
    public String getTag() {
        // Log tag is a dash followed by the platform name; every LogUtils call in this class uses
        // it.
        return "-" + platform().getName();
    }

    @Override
    public void init(Application app, SDKParameters params, Channel channel) {
        // The checks run in this order: already initialised, null app, then a missing or empty app
        // id. Each failure logs a warning and returns without touching any field.
        if (mInit) {
            LogUtils.w(getTag(), "sdk is already been initialized.");
            return;
        }
        if (app == null) {
            LogUtils.w(getTag(), "application can not be null.");
            return;
        }
        // The platform map is keyed by platform name, and the entry is cast to TTParam, so the
        // value stored under this key must be a TTParam.
        TTParam ttParam = (TTParam) params.getPlatformParam().get(platform().getName());
        // Rejects both a missing entry and an empty ttAppId, which lets start use ttAppId without
        // checking it.
        if (ttParam == null || TextUtils.isEmpty(ttParam.ttAppId)) {
            LogUtils.w(getTag(), "ttAppId can not be null.");
            return;
        }
        this.mApplication = app;
        this.mParams = params;
        this.mChannel = channel;
        // The flag is set last, so a failed check leaves the reporter uninitialised and init can
        // be called again.
        this.mInit = true;
        LogUtils.i(getTag(), "Initialization succeeded");
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public void onPause(Activity activity) {
        // Forwards to AppLog without checking mInit.
        AppLog.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        AppLog.onResume(activity);
    }

    @Override
    public void start() {
        // Repeats the lookup from init and dereferences mParams and mChannel, which are set only
        // after init succeeds.
        TTParam ttParam = (TTParam) mParams.getPlatformParam().get(platform().getName());
        InitConfig config = new InitConfig(ttParam.ttAppId, mChannel.channel);
        config.setUriConfig(0);
        // The logger is attached only when logging is enabled; it sends each message to LogUtils.i
        // and drops the throwable.
        if (mParams.loggable) {
            //添加日志监听
            config.setLogger((s, throwable) -> LogUtils.i(getTag(), s));
        }
        //设置游戏用户属性 enable_play
        config.setEnablePlay(ttParam.isGameMode);
        // The SDK is started here rather than in init, which only records its arguments.
        AppLog.init(mApplication, config);
    }

    @Override
    public void reportActive() {

    }

    @Override
    public void reportLogin(String userId, String method) {
        // The unique ID is set before the login event is sent; the success flag is always true.
        AppLog.setUserUniqueID(userId);
        GameReportHelper.onEventLogin(method, true);

    }

    @Override
    public void reportLogout(String userId) {
        // Only clears the unique ID; no logout event is sent and userId is not used.
        AppLog.setUserUniqueID(null);

    }

    @Override
    public void reportRegister(String userId, String method) {
        AppLog.setUserUniqueID(userId);
        GameReportHelper.onEventRegister(method, true);

    }

    @Override
    public void reportCustom(String userId, String eventName, String value) {
        // Wraps value under the key "value". A JSONException is only printed and the event is
        // still sent. userId is not used.
        JSONObject object = new JSONObject();
        try {
            object.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(eventName, object);
    }

    @Override
    public void reportCreateRole(String roleName) {
        GameReportHelper.onEventCreateGameRole(roleName);
    }

    @Override
    public void reportOrder(String userId, String orderId, String currencyUnit, float price,
                            String productCategory, String productName, String productId, boolean success, String paymentType) {
        // Quantity is fixed at 1, and the price is rounded up to an int: 9.01 becomes 10, while
        // 9.0 stays 9. userId and orderId are not forwarded.
        GameReportHelper.onEventCheckOut(productCategory, productName, productId, 1,
                true, paymentType, currencyUnit, success, (int) Math.ceil(price)
        );

    }


    @Override
    public void reportRecharge(String userId, String paymentType, String orderId,
                               String currencyUnit, float price, String productCategory, String productName, String productId) {
        // Uses the same ceiling rounding and fixed quantity of 1 as reportOrder; userId and
        // orderId are not forwarded.
        GameReportHelper.onEventPurchase(productCategory, productName, productId, 1,
                paymentType, currencyUnit,
                true, (int) Math.ceil(price));

    }
}
