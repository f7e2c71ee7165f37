/*
 * Supplies the passport SDK's ConstantsGetter with device identifiers and fixed request values.
 * The device ID, new device ID, IMEI and MAC come from DeviceInfoHelper through the SDK's
 * application context. Both qyid-style values come from getNewqyid, and the remaining methods
 * return fixed strings or empty values.
 */
package com.fenrotec.iqiyilogin;

import android.content.Context;
import android.support.v4.util.Pair;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.ConstantsGetter;

import java.util.HashMap;
import java.util.Map;

public class Getter implements ConstantsGetter {
    //爱奇艺RSAModulus
    private static final String MODULUS_IQIYI = "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";

    @Override
    public String getDeviceId() {
        //● 获取设备指纹
        return DeviceInfoHelper.getDeviceId(Passport.getApplicationContext());
    }

    @Override
    public String getNewDeviceId() {
        //● 获取设备指纹--（deviceId与newDeviceId保持一致）
        return DeviceInfoHelper.getDeviceId(Passport.getApplicationContext());
    }

    @Override
    public String getIMEI() {
        return DeviceInfoHelper.getImei(Passport.getApplicationContext());
    }

    @Override
    public String getMacAddress() {
        return DeviceInfoHelper.getMacAddress(Passport.getApplicationContext());
    }

    /**
     * The OpenUDID and qyid v2 are the same hash from getNewqyid.
     */
    @Override
    public String getOpenUDID() {
        return getNewqyid(Passport.getApplicationContext());
    }

    @Override
    public String getQyidv2() {
        return getNewqyid(Passport.getApplicationContext());

    }

    /**
     * No location is supplied; both parts of the pair are empty.
     */
    @Override
    public Pair<String, String> getGPSInfo() {
        return Pair.create("", "");
    }

    @Override
    public Map<String, String> getNetworkSecurityParams() {
        return new HashMap<>();
    }

    @Override
    public String getAgentType() {
        return "355";
    }

    @Override
    public String getApp_lm() {
        return "cn";
    }

    @Override
    public String getDfp() {
        return "";
    }

    @Override
    public String getDid() {
        return "";
    }

    @Override
    public String getEnvinfo() {
        return "";
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public String getLang() {
        return "zh_CN";
    }

    @Override
    public String getPlatformCode() {
        return "02023781010000000000";
    }

    @Override
    public String getQdsc(String s) {
        return "";
    }

    @Override
    public String getRSAModulus() {
        return MODULUS_IQIYI;
    }

    /**
     * Joins the IMEI, Android ID and MAC with underscores, writing 0 for any empty part, and
     * returns the uppercase MD5 hex. For example, no IMEI, Android ID "abc" and no MAC give
     * "0_abc_0" before hashing.
     */
    public String getNewqyid(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            // A null result and a SecurityException both end up as "0" in the joined string.
            imei = phoneMgr.getDeviceId();
        } catch (SecurityException e) {

        }
        String androidId = "";
        // Concatenating onto "" turns a null android_id into the text "null", so androidId is never
        // empty here.
        androidId = androidId
                + android.provider.Settings.Secure.getString(
                context.getContentResolver(), "android_id");
        // Comes from this class's getMacAddress, so the MAC format depends on the API level.
        String mac = getMacAddress();
        String joined = "";
        if (!(TextUtils.isEmpty(imei))) {
            joined = "" + imei;
        } else {
            joined = "" + "0";
        }
        joined = joined + "_";
        if (!(TextUtils.isEmpty(androidId))) {
            joined = joined + androidId;
        } else {
            joined = joined + "0";
        }
        joined = joined + "_";
        if (!(TextUtils.isEmpty(mac))) {
            joined = joined + mac;
        } else {
            joined = joined + "0";
        }
        // md5 produces lowercase hex, so the result is uppercased here.
        return DeviceInfoHelper.md5(joined).toUpperCase();
    }
}
