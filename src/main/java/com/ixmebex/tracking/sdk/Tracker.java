/*
 * Static entry point that fans lifecycle and event reports out to the platform reporters. init
 * must come first: it stores the context, sets logging, adds elapsed run time to a stored total,
 * starts OAID lookup, resolves the channel, builds proxied reporters for the params matching it
 * and initialises them. start also sends activation unless ReportGuard reports it already sent,
 * and uploads a stored error log if one exists.
 */
package com.ixmebex.tracking.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixmebex.tracking.OaidHelper;
import com.ixmebex.tracking.PrefsHolder;
import com.ixmebex.tracking.ReflectHelper;
import com.ixmebex.tracking.ReportGuard;
import com.ixmebex.tracking.ResponseCallback;
import com.ixmebex.tracking.channel.ChannelUtil;
import com.ixmebex.tracking.tianji.TianJiReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据上报
 */

public class Tracker {
    /**
     * Filled by createReportByChannel during init; before that every report call loops over an
     * empty list and does nothing.
     */
    private static final List<IReporter> mReporterList = new ArrayList<>();

    private static Context mContext;

    public static void init(Application application, SDKParameters parameters) {
        mContext = application;

        if (parameters != null) {
            // Null parameters leave logging as it was, and createReportByChannel then creates no
            // reporters.
            LogUtils.LOGGABLE = parameters.loggable;
        }

        LogUtils.d(String.format("versionName: %s, versionCode: %s",
                "1.1.9", 119));

        recovery();

        OaidHelper.init(application.getApplicationContext(), true);

        Channel channel = ChannelUtil.getChannel(application);
        createReportByChannel(parameters, channel);

        // Each init goes through its proxy, which lets init pass even though isInit is still
        // false.
        doReport(reporter -> reporter.init(application, parameters, channel));
    }

    /**
     * 累计应用运行时长
     */
    private static void recovery() {
        synchronized (PrefsHolder.Holder.LOCK) {
            long rebootTime = SystemClock.elapsedRealtime();
            // 重启后 elapsedRealtime 变小，此时以开机以来的时长计
            long deltaTime = rebootTime;

            long lastRebootTime = PrefsHolder.getPrefs().getLong("KEY_LAST_ELAPSED_TIME", 0);
            PrefsHolder.getPrefs().edit().putLong("KEY_LAST_ELAPSED_TIME", rebootTime).apply();

            // With nothing stored the run adds 0 and only records the clock; otherwise stored
            // 60000 and now 90000 adds 30000 ms, while now 5000 after a reboot adds the full 5000.
            if (0 == lastRebootTime) {
                deltaTime = 0;
            } else if (rebootTime >= lastRebootTime) {
                deltaTime = rebootTime - lastRebootTime;
            }

            long runTime = PrefsHolder.getPrefs().getLong("KEY_APP_RUN_TIME", 0) + deltaTime;
            PrefsHolder.getPrefs().edit().putLong("KEY_APP_RUN_TIME", runTime).apply();
        }
    }

    private static void createReportByChannel(SDKParameters sdkParameters, Channel channel) {
        if (sdkParameters == null) {
            LogUtils.e("SDKParameters can not be null");
            return;
        }

        for (BasePlatformParam item : sdkParameters.getPlatformParam().values()) {
            // A param with an empty target channel applies to every channel; otherwise its target
            // must equal the parsed provider, so target "tt" matches "tt_123_1" but not "eqq_9".
            if (!TextUtils.isEmpty(item.getTargetChannel()) && !item.getTargetChannel().equals(channel.channel)) {
                continue;
            }

            // bind returns null when reflection failed to build the reporter, so that platform is
            // left out without further notice.
            IReporter out = new ReporterProxy().bind(getReporter(item.getPlatform().getClassName()));
            if (out != null) {
                mReporterList.add(out);
            }
        }
    }

    private static IReporter getReporter(String type) {
        IReporter out = null;

        try {
            // Builds the class named by ReporterPlatform; any exception from construction or the
            // cast is printed and gives null.
            out = (IReporter) ReflectHelper.wrap(type).newInstance().value;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    public static void onResume(final Activity activity) {
        doReport(reporter -> reporter.onResume(activity));
    }

    public static void onPause(final Activity activity) {
        doReport(reporter -> reporter.onPause(activity));
    }

    public static void start() {
        doReport(IReporter::start);

        reportActive();

        logFileUpload();
    }

    /**
     * 激活事件上报
     */
    public static void reportActive() {
        // The empty id makes this check device-wide, unlike the register check, which passes the
        // userId.
        if (ReportGuard.isReported(mContext, "ACTIVATION", "")) {
            LogUtils.w("该设备的激活事件已上报，取消本次上报");
            return;
        }

        doReport(IReporter::reportActive);
    }

    public static void reportRegister(final String userId, final String registerType) {
        //注册事件上报检测
        if (ReportGuard.isReported(mContext, "REGISTER", userId)) {
            LogUtils.w(String.format("用户 %s 的注册事件已上报，取消本次上报", userId));
            return;
        }

        doReport(reporter -> reporter.reportRegister(userId, registerType));
    }

    /**
     * Login, role, order, recharge and custom events have no duplicate guard and reach every
     * reporter on each call.
     */
    public static void reportLogin(final String userId, final String loginType) {
        doReport(reporter -> reporter.reportLogin(userId, loginType));
    }

    public static void reportCreateRole(final String roleId) {
        doReport(reporter -> reporter.reportCreateRole(roleId));
    }

    public static void reportOrder(final String userId, final String orderId, final String currencyType,
                                   final float currencyAmount, final String gameServerId,
                                   final String gameRoleId, final String gameRoleName,
                                   final boolean paid, final String extra) {
        doReport(reporter -> reporter.reportOrder(userId, orderId, currencyType, currencyAmount,
                gameServerId, gameRoleId, gameRoleName, paid, extra));
    }

    public static void reportRecharge(final String userId, final String paymentType,
                                      final String orderId, final String currencyType,
                                      final float currencyAmount, final String gameServerId,
                                      final String gameRoleId, final String gameRoleName) {
        doReport(reporter -> reporter.reportRecharge(userId, paymentType, orderId, currencyType,
                currencyAmount, gameServerId, gameRoleId, gameRoleName));
    }

    public static void reportCustom(final String userId, final String key, final String value) {
        doReport(reporter -> reporter.reportCustom(userId, key, value));
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 错误日志上报
     */
    private static void logFileUpload() {

        // The error file sits under the app's files directory at the path ErrorHandler supplies;
        // mContext must already be set by init.
        File file = new File(mContext.getFilesDir() + ErrorHandler.getErrorFilePath());

        if (!file.exists()) {
            return;
        }

        // Uses a fresh TianJiReporter rather than the proxied list, so the upload runs whether or
        // not a TianJi param was added.
        new TianJiReporter().logUpload(file, new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void data, int code) {
                LogUtils.w("logFile upload success.");
                // The file is deleted only after a successful upload; on failure it stays and is
                // sent again on the next start.
                boolean delete = file.delete();
                LogUtils.w("logFile delete " + (delete ? "success" : "fail"));
            }

            @Override
            public void onFailure(Void data, int code, String message) {
            }
        });
    }

    /**
     * Runs the action on each reporter in list order; an exception from one is printed and the
     * loop continues with the next.
     */
    private static void doReport(final ReporterRunner runner) {
        for (IReporter reporter : mReporterList) {
            try {
                runner.run(reporter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ReporterRunner {
        void run(IReporter reporter);
    }
}
