/*
 * Gathers device and app identifiers into a string map once, and hands out copies stamped with a
 * corrected current time for each report. initParams fills the map it is given, while getParams
 * clones the params field and the log loop at the end of initParams reads that field, so params
 * must be set before the call for the two to agree. The time correction is a millisecond offset
 * read from shared preferences under a lock. The OAID may arrive through a callback that writes
 * into the same map.
 */
package com.ixmebex.tracking;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixmebex.tracking.sdk.Channel;
import com.ixmebex.tracking.sdk.LogUtils;
import com.ixmebex.tracking.sdk.SDKParameters;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DeviceInfo {
    /**
     * Single shared instance; SignInterceptor reads appSecret from here.
     */
    public static final DeviceInfo INSTANCE = new DeviceInfo();

    public HashMap<String, String> params;

    /**
     * Key that SignInterceptor passes to ReportGuard.sign when signing request parameters.
     */
    public String appSecret;

    /**
     * Returns a shallow copy so the per-call timestamp never lands in the shared map; returns null
     * until params is assigned.
     */
    public HashMap<String, String> getParams() {
        if (this.params != null) {
            HashMap<String, String> ret = (HashMap<String, String>) this.params.clone();
            long now = System.currentTimeMillis();
            long pref;
            synchronized (PrefsHolder.Holder.LOCK) {
                // The offset is added to the local clock: with now 1000 and an offset of -200 the
                // timestamp is 800; an unset key gives 0.
                pref = PrefsHolder.getPrefs().getLong("KEY_DIFF_TIME", 0L);
            }
            long timestamp = now + pref;
            ret.put("timestamp", String.valueOf(timestamp));
            return ret;
        }
        return null;
    }

    /**
     * application must be non-null: only the IMEI step checks it, and every later lookup
     * dereferences it directly.
     */
    public final void initParams(Application application, SDKParameters sdkParameters, Channel channel, String appKey, HashMap<String, String> map) {
        // app_key
        map.put("app_key", appKey);

        // 渠道
        map.put("channel", channel.channel);
        map.put("channel_code", channel.channelCode);
        map.put("caid", "");

        String imei = "";
        if (application != null && application.getPackageManager()
                .checkPermission("android.permission.READ_PHONE_STATE", application.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            int sdkInt = Build.VERSION.SDK_INT;
            // The IMEI is attempted only below API 29 and only with READ_PHONE_STATE granted; in
            // every other case it stays empty.
            if (sdkInt < 29) {
                TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService("phone");
                // API 26 and above offer getImei per slot, so both slots are merged directly.
                if (sdkInt >= 26) {
                    imei = DeviceUtils.mergeImei(telephonyManager.getImei(0), telephonyManager.getImei(1), 0);
                } else if (sdkInt >= 21) {
                    String rilImei = "";
                    try {
                        // On API 21 to 25 the system property ril.gsm.imei is read by reflection
                        // first, with a comma separating the two slots.
                        Class<?> clazz = Class.forName("android.os.SystemProperties");
                        rilImei = (String) clazz.getMethod("get", String.class, String.class).invoke(clazz, "ril.gsm.imei", "");
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(rilImei)) {
                        String[] imeis = rilImei.split(",");
                        if (imeis.length == 2) {
                            imei = DeviceUtils.mergeImei(imeis[0], imeis[1], 0);
                        } else {
                            // A single value, or more than two comma-separated values, keeps only
                            // the first entry.
                            imei = imeis[0];
                        }
                    } else {
                        String deviceId = telephonyManager.getDeviceId();
                        String secondDeviceId;
                        try {
                            // The slot-indexed getDeviceId is reached by reflection; any
                            // reflection failure leaves the second ID empty.
                            secondDeviceId = (String) telephonyManager.getClass().getMethod("getDeviceId", int.class)
                                    .invoke(telephonyManager, 1);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                            secondDeviceId = "";
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            secondDeviceId = "";
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                            secondDeviceId = "";
                        }
                        // Non-null IDs shorter than 15 characters are blanked before merging,
                        // while a null ID is passed through unchanged.
                        imei = DeviceUtils.mergeImei(deviceId != null && deviceId.length() < 15 ? "" : deviceId,
                                secondDeviceId != null && secondDeviceId.length() < 15 ? "" : secondDeviceId, 0);
                    }
                } else {
                    // Below API 21 only one ID is read, and a null ID or one under 15 characters
                    // becomes empty.
                    imei = telephonyManager.getDeviceId();
                    if (imei == null || imei.length() < 15) {
                        imei = "";
                    }
                }
            }
        }
        map.put("imei", imei);

        String oaid = "";
        // Placeholder until the OAID callback below overwrites it.
        map.put("oaid", oaid);

        String androidId = Settings.Secure.getString(application.getContentResolver(), "android_id");
        // A null Android ID, or one equal to the listed constant, is stored as an empty string.
        map.put("androidid", "9774d56d682e549c".equals(androidId) || androidId == null ? "" : androidId);

        String mac = DeviceUtils.getMac(application, null);
        // If no MAC is found and Wi-Fi is off or unavailable, Wi-Fi is switched on and then off
        // once and the MAC is read again.
        if (TextUtils.isEmpty(mac)) {
            WifiManager wifiManager = (WifiManager) application.getApplicationContext().getSystemService("wifi");
            if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                DeviceUtils.setWifiEnabled(application, true);
                DeviceUtils.setWifiEnabled(application, false);
                mac = DeviceUtils.getMac(application, null);
            }
        }
        map.put("mac", mac);

        String ip = DeviceUtils.getIp(true);
        map.put("ip", ip);

        String ipv6 = DeviceUtils.getIp(false);
        map.put("ipv6", ipv6);

        // The zone is fixed at GMT+8 rather than the device zone, so tz is always "+8": 28800000
        // ms / 1000 = 28800 s, / 3600 = 8.
        TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
        int seconds = tz.getRawOffset() / 1000;
        int hours = seconds / 3600;
        String timezone = hours > 0 ? "+" + hours : "" + hours;
        map.put("tz", timezone);

        // 设备类型
        // 设备类型(比如iPhone8,1,三星960之类的)，没有就写机器类型或系列(比如MI5)
        map.put("device_type", Build.MANUFACTURER + " " + (Build.MODEL != null ? Build.MODEL.trim().replaceAll("\\s*", "") : ""));
        map.put("os", "android");
        // 系统版本(比如iOS8.3,Android6.0)
        map.put("os_version", Build.VERSION.RELEASE);

        String versionName;
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            // A null PackageInfo gives a null version, while a missing package gives an empty
            // string.
            versionName = packageInfo == null ? null : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        // 版本名
        map.put("app_version", versionName);

        // Android requires WebView to be used from the UI thread, so initParams has to run there.
        WebSettings ws = new WebView(application).getSettings();
        map.put("user_agent", ws.getUserAgentString());


        final String configOAID = sdkParameters.oaid;
        // The callback writes into map, so an OAID delivered by the helper later still updates the
        // same map; empty results are ignored and keep the placeholder.
        final OaidHelper.OaidCallback oaidCallback = new OaidHelper.OaidCallback() {
            @Override
            public void onOaidResult(String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    map.put("oaid", oaid);
                }
            }
        };
        // The cached OAID is only read here; nothing in this method writes KEY_OAID back.
        final SharedPreferences prefs = application.getSharedPreferences("TianJi-SP", Context.MODE_PRIVATE);
        String cache_oaid = prefs.getString("KEY_OAID", "");
        // A cached OAID takes priority, then the configured one. The helper is queried only when
        // the configured oaid is empty or "0".
        if (!TextUtils.isEmpty(cache_oaid)) {
            oaidCallback.onOaidResult(cache_oaid);
        } else {
            if (TextUtils.isEmpty(configOAID) || "0".equals(configOAID)) {
                OaidHelper.fetch(application, oaidCallback);
            } else {
                oaidCallback.onOaidResult(configOAID);
            }
        }

        LogUtils.d("---------------- 参数初始化完成 ----------------");
        // Logs the params field rather than map, so params must already be non-null at this point.
        final Set<Map.Entry<String, String>> entries = params.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            LogUtils.d(entry.getKey() + " : " + entry.getValue());
        }
        LogUtils.d("---------------- 参数初始化完成 ----------------");
    }
}
