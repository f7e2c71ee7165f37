/*
 * Sends analytics events for the TianJi platform over HTTP. init checks the platform key and
 * secret, accepts only the process whose name equals the package name, and registers a minute-tick
 * receiver. start then fills the shared DeviceInfo parameters. Each event builds a user_id map and
 * goes through report, which stores the user id, merges DeviceInfo's global parameters, sends the
 * request, and on success runs per-endpoint follow-up such as the once-per-day daily-alive logic.
 * Daily-alive checks run on every activity resume, every minute tick and every successful login.
 * logUpload first fetches an upload config, then sends a log file.
 */
package com.ixmebex.tracking.tianji;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.text.TextUtils;

import com.ixmebex.tracking.ReportGuard;
import com.ixmebex.tracking.ResponseCallback;
import com.ixmebex.tracking.RequestSender;
import com.ixmebex.tracking.PrefsHolder;
import com.ixmebex.tracking.MainHandlerHolder;
import com.ixmebex.tracking.HttpRequest;
import com.ixmebex.tracking.sdk.Channel;
import com.ixmebex.tracking.sdk.ErrorHandler;
import com.ixmebex.tracking.sdk.IReporter;
import com.ixmebex.tracking.sdk.LogUtils;
import com.ixmebex.tracking.sdk.ReporterPlatform;
import com.ixmebex.tracking.sdk.SDKParameters;
import com.ixmebex.tracking.sdk.TJParam;
import com.ixmebex.tracking.FileBody;
import com.ixmebex.tracking.tianji.bean.ConfigBean;
import com.ixmebex.tracking.FormPart;
import com.ixmebex.tracking.MultipartBody;
import com.ixmebex.tracking.ApiEndpoint;
import com.ixmebex.tracking.DeviceInfo;
import com.ixmebex.tracking.DateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TianJiReporter implements IReporter {
    private Application mApplication;
    private SDKParameters mParams;
    private Channel mChannel;
    /**
     * Set only at the very end of a successful init. It blocks a second init, and report refuses
     * to send until it is true.
     */
    private boolean mInit;

    @Override
    public ReporterPlatform platform() {
        return ReporterPlatform.TIAN_JI;
    }

    @Override
    public String getTag() {
        return "-" + platform().getName();
    }

    @Override
    public void init(Application application, SDKParameters params, Channel channel) {
        if (mInit) {
            LogUtils.w(getTag(), "sdk is already been initialized.");
            return;
        }
        if (application == null) {
            LogUtils.w(getTag(), "application can not be null.");
            return;
        }
        // The cast assumes the entry stored under this platform's name is a TJParam; any other
        // type throws ClassCastException here.
        TJParam platformParam = (TJParam) params.getPlatformParam().get(platform().getName());
        if (platformParam == null || TextUtils.isEmpty(platformParam.appKey) || TextUtils.isEmpty(platformParam.appSecret)) {
            LogUtils.w(getTag(), "appKey or appSecret can not be null.");
            return;
        }
        String packageName = application.getPackageName();
        String cmdLineProcName;

        try {
            // /proc/<pid>/cmdline holds the process name followed by NUL bytes, which trim strips
            // because they are below space. An empty file makes readLine return null, and the
            // resulting exception falls through to the empty name.
            File cmdlineFile = new File("/proc/" + Process.myPid() + "/cmdline");
            BufferedReader br = new BufferedReader(new FileReader(cmdlineFile));
            cmdLineProcName = br.readLine().trim();
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            cmdLineProcName = "";
        }

        String curProcName;
        if (!TextUtils.isEmpty(cmdLineProcName)) {
            curProcName = cmdLineProcName;
        } else {
            // First fallback: look the current pid up in ActivityManager's list of running
            // processes.
            cmdLineProcName = "";

            try {
                ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
                    if (procInfo != null && procInfo.size() != 0) {
                        int pid = Process.myPid();

                        // Stops at the first entry with a matching pid and a non-null name. If
                        // none matches, the name stays empty and the reflection fallback runs.
                        for (ActivityManager.RunningAppProcessInfo info : procInfo) {
                            if (info.pid == pid) {
                                cmdLineProcName = info.processName;
                                if (cmdLineProcName != null) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            if (!TextUtils.isEmpty(cmdLineProcName)) {
                curProcName = cmdLineProcName;
            } else {
                curProcName = "";

                try {
                    // getField finds only public fields. If any step of this reflective path
                    // fails, curProcName stays empty.
                    Field loadedApkField = application.getClass().getField("mLoadedApk");
                    loadedApkField.setAccessible(true);
                    Object loadedApk = loadedApkField.get(application);
                    Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
                    activityThreadField.setAccessible(true);
                    Object activityThread = activityThreadField.get(loadedApk);
                    Method getProcessName = activityThread.getClass().getDeclaredMethod("getProcessName");
                    curProcName = (String) getProcessName.invoke(activityThread);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        // A secondary process such as "pkg:remote" differs from the package name and is rejected.
        // An empty name from all three lookups also stops init here.
        if (!packageName.equals(curProcName)) {
            LogUtils.w(getTag(), "only initialize sdk in main process.");
            return;
        }

        // Registered on the application context. The filter adds only ACTION_TIME_TICK, so this
        // registration delivers one tick per minute.
        TimeTickReceiver myBroadcastReceiver = new TimeTickReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK); //监听系统每分钟通知1次
        application.registerReceiver(myBroadcastReceiver, intentFilter);

        this.mApplication = application;
        this.mParams = params;
        this.mChannel = channel;
        this.mInit = true;
        LogUtils.i(getTag(), "Initialization succeeded");
    }

    /**
     * Non-static inner class so it can call the outer doReportDailyAlive and getTag. Most ticks
     * end early because the last report time already falls inside the current day window.
     */
    public class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                doReportDailyAlive("time_tick");
            } else if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                LogUtils.w(getTag(), "ACTION_TIME_CHANGED");
            } else if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                LogUtils.w(getTag(), "ACTION_DATE_CHANGED");
            } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                LogUtils.w(getTag(), "ACTION_TIMEZONE_CHANGED");
            }
        }
    }

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public void start() {
        // Must follow a successful init; before that mParams is null and the platform lookup below
        // throws.
        DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        Application application = this.mApplication;
        SDKParameters params = this.mParams;
        Channel channel = this.mChannel;
        TJParam platformParam = (TJParam) params.getPlatformParam().get(ReporterPlatform.TIAN_JI.getName());
        deviceInfo.appSecret = platformParam.appSecret;
        // The params map is created lazily and passed in for initParams to fill. Exceptions from
        // initParams are printed and swallowed.
        if (deviceInfo.params == null) {
            deviceInfo.params = new HashMap<>();
        }
        try {
            deviceInfo.initParams(application, params, channel, platformParam.appKey, deviceInfo.params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Every resumed activity triggers a daily-alive check, not a report, so repeated resumes
        // on one day send at most one daily-alive event once the first succeeds.
        doReportDailyAlive("onResume");
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void reportActive() {
        // Activation is the only event that waits for a device id before sending.
        checkParamAndReport(() -> {
            HashMap<String, String> params = new HashMap<>();
            // Activation sends user_id "0", which report deliberately does not save as the current
            // user.
            params.put("user_id", String.valueOf(0));
            this.report(ApiEndpoint.ACTIVATION, params);
        });
    }

    @Override
    public void reportRegister(String userId, String registerType) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf on a null String resolves to the Object overload, so a null userId is
        // sent as the text "null".
        params.put("user_id", String.valueOf(userId));
        report(ApiEndpoint.REGISTER, params);
    }

    @Override
    public void reportLogin(String userId, String loginType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        report(ApiEndpoint.LOGIN, params);
    }

    @Override
    public void reportLogout(String userId) {
        //No implementation
    }

    @Override
    public void reportCreateRole(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        report(ApiEndpoint.CREATE_ROLE, params);
    }

    @Override
    public void reportRecharge(String userId, String paymentType, String orderId, String currencyType, float currencyAmount, String gameServerId,
                               String gameRoleId, String gameRoleName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("payment_type", paymentType);
        params.put("transaction_id", orderId);
        params.put("currency_type", currencyType);
        // A float amount is sent in Java's float text form, e.g. 6f becomes "6.0".
        params.put("currency_amount", String.valueOf(currencyAmount));
        report(ApiEndpoint.RECHARGE, params);
    }

    @Override
    public void reportOrder(String userId, String orderId, String currencyType, float currencyAmount, String gameServerId,
                            String gameRoleId, String gameRoleName, boolean paid, String extra) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("transaction_id", orderId);
        params.put("currency_type", currencyType);
        params.put("currency_amount", String.valueOf(currencyAmount));
        report(ApiEndpoint.ORDER, params);
    }

    @Override
    public void reportCustom(String userId, String eventType, String json) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("event_type", eventType);
        params.put("value", json);
        report(ApiEndpoint.CUSTOM, params);
    }

    //这是插入日活代码
    private void reportDailyAlive(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        this.report(ApiEndpoint.DAILY_ALIVE, params);
    }

    //这是入口  进来上传日活
    private void doReportDailyAlive(String triggerBy) {
        LogUtils.w(getTag(), "上报日活, trigger : " + triggerBy);
        // KEY_USER_ID is written by report whenever an event carries a non-empty user_id other
        // than "0". Until then there is no one to count as active.
        String userId = ReportGuard.getPrefs().getString("KEY_USER_ID", "");
        if (TextUtils.isEmpty(userId)) {
            LogUtils.w(getTag(), "没有用户ID，无需上报");
            return;
        }
        // Stored per user, so switching users starts a fresh window. The default 0 means no
        // earlier report.
        long lastReportTime = ReportGuard.getPrefs().getLong("KEY_DAILY_ALIVE-" + userId, 0L); // 从 SP 取上次上报时间

        // Truncates the last report time to local midnight. Example: a last report at 14:30 gives
        // dayStart 00:00 that day and dayEnd 00:00 the next day. A tick at 23:59 that day is
        // skipped; a tick at 00:01 the next day reports. With the default 0, dayStart falls on the
        // epoch day, so the first check always reports.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastReportTime);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long dayStart = cal.getTimeInMillis();

        long now = System.currentTimeMillis();
        // dayEnd is a fixed 24 hours after the day start, so on a day with a daylight-saving change
        // the window ends an hour off the next local midnight.
        long dayEnd = dayStart + 24 * 60 * 60 * 1000;
        // KEY_DIFF_TIME is added to the current time under the holder lock. The same offset is
        // applied when the time is stored after success, so the stored and compared values use one
        // clock.
        synchronized (PrefsHolder.Holder.LOCK) {
            now = now + PrefsHolder.getPrefs().getLong("KEY_DIFF_TIME", 0);
        }

        LogUtils.w("TianJi-SDK-TianJi", "当前 ：" + DateUtils.format(now) + "");
        LogUtils.w("TianJi-SDK-TianJi", "区间 ：" + DateUtils.format(dayStart) + " - " + DateUtils.format(dayEnd - 1000));

        // A time before dayStart, for example after the clock moved back, is outside the window
        // and also reports.
        if (now >= dayStart && now < dayEnd) {
            LogUtils.w(getTag(), "上报的时间在 timestamp 范围内，不再重复上报");
            return;
        }

        // No time is written here. The window only moves once the request succeeds, so until then
        // each tick or resume sends another daily-alive request.
        reportDailyAlive(userId);
    }

    private void doOnReportSuccess(final ApiEndpoint endpoint, Map<String, String> params) {
        // Activation and registration are marked as reported through ReportGuard; registration is
        // marked only when a user id is present.
        if (ApiEndpoint.ACTIVATION == endpoint) {
            ReportGuard.markReported(mApplication, "ACTIVATION", "");
        } else if (ApiEndpoint.REGISTER == endpoint) {
            String userId = params.get("user_id");
            if (!TextUtils.isEmpty(userId)) {
                ReportGuard.markReported(mApplication, "REGISTER", userId);
            }
        } else if (ApiEndpoint.LOGIN == endpoint) {
            // The login's user id was already saved by report before sending, so this check finds
            // it and can send that day's daily-alive right after login.
            doReportDailyAlive("Event.LOGIN");
        } else if (ApiEndpoint.DAILY_ALIVE == endpoint) {
            String userId = params.get("user_id");
            if (!TextUtils.isEmpty(userId)) {
                long now = System.currentTimeMillis();
                synchronized (PrefsHolder.Holder.LOCK) {
                    now = now + PrefsHolder.getPrefs().getLong("KEY_DIFF_TIME", 0);
                }
                // apply writes to disk in the background, but the new value is visible to the next
                // getLong at once, which stops repeat reports on the following tick.
                ReportGuard.getPrefs().edit().putLong("KEY_DAILY_ALIVE-" + userId, now).apply();
            }

        }
    }

    private void checkParamAndReport(Runnable r) {
        // Default retry delay of 2000 ms.
        checkParamAndReport(r, 2000L);
    }

    /**
     * A device id means a non-empty imei or oaid in DeviceInfo's params.
     */
    private void checkParamAndReport(Runnable r, long delay) {
        DeviceInfo deviceInfo = DeviceInfo.INSTANCE;
        HashMap<String, String> params = deviceInfo.params;
        boolean hasDeviceId = false;
        if (params != null) {
            String imei = params.get("imei");
            String oaid = deviceInfo.params.get("oaid");
            hasDeviceId = !TextUtils.isEmpty(imei) || !TextUtils.isEmpty(oaid);
        }
        if (hasDeviceId) {
            if (r != null) {
                r.run();
            }
        } else {
            LogUtils.w(getTag(), String.format("Imei Or Oaid 未获取到，%s ms 后尝试重新上报", delay));
            // After the delay the runnable runs once without a second check, so the event is sent
            // after one wait even if no device id has appeared.
            MainHandlerHolder.handler.postDelayed(r, delay);
        }
    }

    private void report(final ApiEndpoint endpoint, final Map<String, String> params) {
        if (!this.mInit) {
            LogUtils.w(getTag(), "You should invoke Tracker.init() in Application.onCreate()");
            return;
        }
        // A null map is taken to mean start has not filled DeviceInfo yet, and nothing is sent.
        HashMap<String, String> globalParams = DeviceInfo.INSTANCE.getParams();

        // globalParams == null 基本是未授权
        if (globalParams == null) {
            LogUtils.w(this.getTag(), "You should invoke Tracker.start() after granted privacy and permission.");
            return;
        }

        //保存USER ID
        if (params != null && params.containsKey("user_id")) {
            String val = params.get("user_id");
            if (!TextUtils.isEmpty(val) && !"0".equals(val)) {
                ReportGuard.getPrefs().edit().putString("KEY_USER_ID", val).apply();
            }
        }

        // Mutates the caller's map. On a shared key the global value replaces the event value. The
        // same merged map is later handed to doOnReportSuccess.
        params.putAll(globalParams);

        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder();
        builder.url = endpoint.path;
        builder.method = endpoint.httpMethod;
        builder.params = params;
        final HttpRequest request = builder.build();

        LogUtils.w(getTag(), endpoint.name() + " Event : 上报中...");
        RequestSender.getInstance().send(request, new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data, int statusCode) {
                // Success handling runs before the log line, so daily-alive bookkeeping happens
                // even if logging fails.
                doOnReportSuccess(endpoint, params);
                LogUtils.w(getTag(), endpoint.name() + " Event : 上报成功.");
            }

            @Override
            public void onFailure(Void data, int statusCode, String err) {
                doOnReportFailure(endpoint, request, err);
                LogUtils.d(getTag(), endpoint.name() + " Event : 上报失败.");
            }
        });
    }

    /**
     * Writes a JSON record with the endpoint's name field, the error text and the request body
     * parsed back into JSON. If the body is not valid JSON, or any step throws, the exception is
     * printed and no record is written.
     */
    private void doOnReportFailure(final ApiEndpoint endpoint, HttpRequest request, String err) {
        try {
            JSONObject object = new JSONObject();
            object.put("event", endpoint.name);
            object.put("errorMsg", err);
            object.put("params", new JSONObject(new String(request.buildJsonBody())));
            ErrorHandler.writeLog(mApplication, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUploadConfig(ResponseCallback callback) {
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder();
        // app_key comes from DeviceInfo's params and is appended to the query string as is, so
        // start must have filled the params first.
        builder.url = "/tenant/v1/log/config?app_key=" + DeviceInfo.INSTANCE.getParams().get("app_key");
        builder.method = "GET";

        HttpRequest request = builder.build();
        // The callback is passed through raw, so the response type is whatever the caller's
        // callback declares; logUpload's callback expects a ConfigBean.
        RequestSender.getInstance().send(request, callback);
    }

    /**
     * Makes two requests in sequence: a config fetch, then the upload. The caller's callback only
     * ever sees the upload result. A failed config fetch, or a config whose isReport flag is
     * false, ends silently without calling it.
     */
    public void logUpload(File file, ResponseCallback callback) {
        getUploadConfig(new ResponseCallback<ConfigBean>() {
            @Override
            public void onSuccess(ConfigBean config, int statusCode) {
                if (config.getIsReport()) {
                    // event_type and app_key go as ordinary request params beside the multipart
                    // file part named log_file.
                    Map<String, String> json = new HashMap<>();
                    json.put("event_type", "file_report");
                    HashMap<String, String> params = DeviceInfo.INSTANCE.getParams();
                    json.put("app_key", params.get("app_key"));
                    MultipartBody multipartBody = new MultipartBody();
                    FormPart formPart = new FormPart("log_file", new FileBody(file));
                    // The parts list is created here if MultipartBody leaves it null.
                    if (multipartBody.parts == null) {
                        multipartBody.parts = new ArrayList<>();
                    }
                    multipartBody.parts.add(formPart);

                    HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder();
                    builder.url = "/tenant/v1/log/file_report";
                    builder.method = "POST";
                    builder.params = json;
                    builder.multipart = multipartBody;

                    HttpRequest request = builder.build();
                    RequestSender.getInstance().send(request, callback);
                }
            }

            @Override
            public void onFailure(ConfigBean result, int statusCode, String msg) {

            }
        });


    }
}
