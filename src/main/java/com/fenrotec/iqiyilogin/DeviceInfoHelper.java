/*
 * Derives a device identifier by trying the telephony device ID first, then an MD5 of the Wi-Fi
 * MAC address, then a persisted UUID. It also provides the hashing, external-file and
 * SharedPreferences helpers that this path uses. Each instance wraps one preferences file, and
 * PrefsCache shares instances by preference name, so getDeviceUuid and generateRandomString both
 * read and write the "SETTING" file. The UUID is cached in preferences and mirrored to
 * UUID/uuid.data on external storage. The preference is checked first, then that file, and only
 * then is a new value hashed from device properties and written to both.
 */
package com.fenrotec.iqiyilogin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DeviceInfoHelper {

    /**
     * Preferences file opened by the constructor; getString reads from it.
     */
    SharedPreferences prefs;
    /**
     * Editor created once per instance and reused by putString, which commits after every write.
     */
    SharedPreferences.Editor editor;

    /**
     * Returns the cached UUID when there is one; otherwise it hashes the device ID, Android ID,
     * MAC, model and manufacturer into 32 uppercase hex digits, caches the result and returns it.
     */
    private static String getDeviceUuid(Context context) {
        //使用SharedPreference来保存数据
        DeviceInfoHelper helper = DeviceInfoHelper.getInstance(context, "SETTING");
        String uuid = helper.getString("UUID");
        // Only a missing preference leads to the external file; a cached value is returned at once
        // below.
        if (uuid == null) {
            //如果SharedPreference不存在，尝试从外部存储中读取
            String folder = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                    Environment.getExternalStorageDirectory().getPath() + "/UUID/" : null;
            String fileName = "uuid.data";
            // This path must match the one readFromExternalFile builds from "UUID" and
            // "uuid.data", or the stored value would never be found.
            if (folder != null && new File(folder + fileName).exists()) {
                // If the read fails or the file is empty, null is stored, so the value is then
                // generated below.
                String cache = readFromExternalFile("UUID", "uuid.data");
                uuid = TextUtils.isEmpty(cache) ? null : cache;
                helper.putString("UUID", uuid);
            }
        }

        if (uuid != null) {
            return uuid;
        }

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Stays empty when there is no telephony service or the call throws SecurityException.
        String deviceId = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            try {
                deviceId = telephony.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr != null ? wifiMgr.getConnectionInfo() : null;
        String macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : "";

        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        // Null parts become empty strings so they add nothing to rawString.
        if (model == null) {
            model = "";
        }
        if (manufacturer == null) {
            manufacturer = "";
        }

        String rawString = (deviceId + android_id + macAddress + model + manufacturer).trim();
        // When the joined parts trim to empty, the 16-character random string cached under RANDOM
        // is hashed instead, so repeated calls still give the same UUID.
        if (rawString.equals("")) {
            rawString = generateRandomString(context, 16);
        }

        // Each of the 16 digest bytes becomes two hex digits, giving a 32-character string.
        uuid = DeviceInfoHelper.toMd5Hex(rawString);
        if (uuid != null && !uuid.equals("")) {
            // The value is mirrored to external storage so that a later run without the preference
            // can recover it from the file.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdDir = Environment.getExternalStorageDirectory();
                String sdPath = sdDir.getPath();
                String uuidPath = sdPath + '/' + "UUID/";
                File uuidFile = new File(uuidPath);
                if (!uuidFile.exists()) {
                    uuidFile.mkdir();
                }
                // A file that holds a value is never overwritten, so the first value written to
                // external storage is kept; length() is 0 for a missing or empty file.
                if (new File(uuidPath + "uuid" + ".data").length() == 0) {
                    writeToExternalFile(uuid, "UUID", "uuid.data");
                }
            }
        }
        // The preference is set whether or not the file was written, so the next call returns at
        // the first check.
        helper.putString("UUID", uuid);
        return uuid;
    }

    /**
     * Keeps one instance per preference name in PrefsCache and creates it on first use; later
     * calls for the same name ignore the context passed in.
     */
    public static DeviceInfoHelper getInstance(Context context, String preferenceName) {
        if (!PrefsCache.cache.containsKey(preferenceName)) {
            PrefsCache.cache.put(preferenceName, new DeviceInfoHelper(context, preferenceName));
        }
        return PrefsCache.cache.get(preferenceName);
    }

    /**
     * String to MD5 format
     *
     * @param inStr Unformatted string
     * @return String that after formatting
     */
    public static String toMd5Hex(String inStr) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        md5.reset();
        // getBytes uses the platform default charset, so non-ASCII input is hashed as its bytes in
        // that encoding.
        md5.update(inStr.getBytes());
        byte[] md5Bytes = md5.digest();
        StringBuilder hexValue = new StringBuilder();
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for (byte md5Byte : md5Bytes) {
            // Masking then shifting gives the high nibble as 0–15; for byte 0xAB, 0xA0 shifted
            // right by 4 is 10, which appends 'A', and 0xAB & 0x0F is 11, which appends 'B'.
            int val = md5Byte & 0xf0;
            val >>= 4;
            hexValue.append(hexDigits[val]);
            val = md5Byte & 0x0f;
            hexValue.append(hexDigits[val]);
        }
        return hexValue.toString();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates the folder and the file under the external storage root as needed and replaces the
     * file's content with inStr. Errors are printed and swallowed, and nothing happens when
     * storage is not mounted.
     */
    public static void writeToExternalFile(String inStr, String folderName, String fileName) {
        if (!isExternalStorageMounted()) {
            return;
        }

        File sdDir = Environment.getExternalStorageDirectory();
        String sdPath = sdDir.getPath();
        String uuidPath = sdPath + '/' + folderName + '/';
        File uuidFile = new File(uuidPath);
        if (!uuidFile.exists()) {
            uuidFile.mkdirs();
        }
        File writeFile = new File(uuidPath + fileName);
        BufferedWriter bw = null;
        try {
            if (!writeFile.exists()) {
                writeFile.createNewFile();
            }
            bw = new BufferedWriter(new FileWriter(writeFile));
            bw.write(inStr);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the whole file read in 2048-character chunks, or "" for an empty file. Returns null
     * when storage is not mounted, the file is missing or reading throws.
     */
    public static String readFromExternalFile(String folderName, String fileName) {
        if (!isExternalStorageMounted()) {
            return null;
        }

        File sdDir = Environment.getExternalStorageDirectory();
        String sdPath = sdDir.getPath();
        String uuidPath = sdPath + '/' + folderName + '/';
        File readFile = new File(uuidPath + fileName);
        if (!readFile.exists()) {
            return null;
        }

        InputStreamReader inreader = null;
        StringWriter sw = new StringWriter();
        try {
            inreader = new InputStreamReader(new FileInputStream(readFile));
            char[] buffer = new char[2048];
            int bufferLength;
            while (-1 != (bufferLength = inreader.read(buffer))) {
                sw.write(buffer, 0, bufferLength);
            }
            return sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inreader != null) {
                try {
                    inreader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * getInstance calls this once per preference name; the file is opened in private mode.
     */
    public DeviceInfoHelper(Context context, String preferenceName) {
        prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * 生成16位随机字符串，并缓存在SharedPreference中
     *
     * @param len 未使用，长度固定为16
     * @return 生成的字符串
     */
    public static String generateRandomString(Context context, int len) {
        // The string is generated once and then read back from the RANDOM preference, so each call
        // returns the same value until that preference is cleared.
        DeviceInfoHelper helper = DeviceInfoHelper.getInstance(context, "SETTING");
        String ret = helper.getString("RANDOM");
        if (ret == null) {
            StringBuffer sCharset = new StringBuffer(
                    "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
            StringBuffer sb = new StringBuffer();
            Random rd = new Random();
            int maxVal = sCharset.length();
            // Draws 16 characters from the 62-character set whatever len is.
            for (int i = 0; i < 16; i++) {
                sb.append(sCharset.charAt(rd.nextInt(maxVal)));
            }
            ret = sb.toString();
            helper.putString("RANDOM", ret);
            return ret;
        }
        return ret;
    }

    /**
     * Below API 23 the MAC is read from the current Wi-Fi connection, with "" returned when there
     * is no connection info. From API 23 on, the method looks for an interface named wlan0 and
     * formats its hardware address as colon-separated uppercase hex, returning null when nothing
     * is found.
     */
    @SuppressLint("MissingPermission")
    public static String getMacAddress(Context context) {
        String mac = "";
        if (Build.VERSION.SDK_INT < 23) {
            try {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = null;
                if (wifiMgr != null) {
                    try {
                        info = wifiMgr.getConnectionInfo();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                if (null != info) {
                    mac = info.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mac;
        } else {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder macText = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte adds two uppercase hex digits and a colon; for example, bytes
                        // 0x0A and 0xFF give "0A:FF:", and the trailing colon is removed below.
                        macText.append(String.format("%02X:", b));
                    }

                    if (macText.length() > 0) {
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    mac = macText.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Returning from finally turns an empty result into null even after an exception.
                if (TextUtils.isEmpty(mac)) {
                    return null;
                } else {
                    return mac;
                }
            }
        }
    }

    /**
     * Returns the telephony device ID, or "" when reading it throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String imei = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, or "" if MD5 is
     * unavailable. Unlike toMd5Hex, its digits are lowercase.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit bytes; for example, 0x05 gives "5", which becomes "05", so the
                // output is always 32 digits.
                if (h.length() <= 1)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Empty keys are ignored; commit writes the change synchronously before returning.
     */
    public void putString(String key, String value) {
        if (!key.equals("")) {
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * Returns null for an empty key or an absent value.
     */
    public String getString(String key) {
        if (!key.equals("")) {
            return prefs.getString(key, null);
        }
        return null;
    }

    /**
     * 获取设备指纹
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // A null or empty IMEI moves on to the MAC hash and then to the persisted UUID, which is a
        // 32-digit hash, so the chain ends with a non-empty value.
        String deviceId = getImei(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // A null or "" MAC falls through to the UUID.
        String macAddress = getMacAddress(context);
        deviceId = TextUtils.isEmpty(macAddress) ? null : md5(macAddress);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        return DeviceInfoHelper.getDeviceUuid(context);
    }
}
