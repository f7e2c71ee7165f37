package com.ixmebex.tracking;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device identifiers for the tracker's parameters; "" rather than null when one is unknown.
 */
public class DeviceUtils {

    /** The two slots' IMEIs as one value, "first,second"; ones shorter than minLength, or repeated, are left out. */
    public static String mergeImei(String first, String second, int minLength) {
        StringBuilder out = new StringBuilder();
        for (String imei : new String[]{first, second}) {
            // The duplicate check compares with what is appended so far, which is only the first
            // IMEI. So ("123", "123", 3) gives "123", and a first IMEI shorter than minLength
            // leaves only the second.
            if (TextUtils.isEmpty(imei) || imei.length() < minLength || out.toString().equals(imei)) {
                continue;
            }
            out.append(out.length() > 0 ? "," : "").append(imei);
        }
        return out.toString();
    }

    /** The MAC address of the named interface (wlan0 when null), as "aa:bb:cc:dd:ee:ff". */
    public static String getMac(Context context, String interfaceName) {
        try {
            // A missing interface, or one with no hardware address, gives "".
            NetworkInterface nif = NetworkInterface.getByName(interfaceName == null ? "wlan0" : interfaceName);
            byte[] address = nif == null ? null : nif.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // Each byte becomes two lower-case hex digits, so (byte) -1 gives "ff".
                mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        // Failures are printed and swallowed, so the caller never learns whether Wi-Fi changed.
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The first address of an active interface other than loopback: IPv4 when v4, else IPv6. */
    public static String getIp(boolean v4) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces are tried in the order NetworkInterface lists them, and the first
                // match returns.
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // When v4 is false, any address that is not IPv4 is taken.
                    if ((address instanceof Inet4Address) == v4) {
                        String ip = address.getHostAddress();
                        // The zone of a scoped IPv6 address is dropped: "fe80::1%wlan0" gives
                        // "fe80::1".
                        int scope = ip.indexOf('%');
                        return scope < 0 ? ip : ip.substring(0, scope);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
