/*
 * init stores the logging flag that fetch later passes to the SDK, so init should run first. fetch
 * builds a dynamic proxy for the SDK's listener interface and wraps the caller's callback, so a
 * non-empty OAID is saved before the caller hears of it. It then starts the SDK through
 * ReflectHelper. If any class or method is missing, the failure is only logged and the caller's
 * callback is not called from here.
 */
package com.ixmebex.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.ixmebex.tracking.sdk.LogUtils;

import java.lang.reflect.Proxy;

/**
 * Asks the device-ID (MSA) SDK for the OAID by reflection, so the tracker runs without it, and
 * keeps a found OAID under KEY_OAID in the tracker's prefs.
 */
public class OaidHelper {
    private static boolean sLoggable;

    public interface OaidCallback {
        void onOaidResult(String oaid);
    }

    public static void init(Context context, boolean loggable) {
        sLoggable = loggable;
    }

    public static void fetch(final Context context, final OaidCallback callback) {
        try {
            Class<?> listener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Object proxy = Proxy.newProxyInstance(listener.getClassLoader(), new Class[]{listener},
                    new OaidInvocationHandler(new OaidCallback() {
                        @Override
                        public void onOaidResult(String oaid) {
                            // Empty results still reach the caller but never overwrite an OAID
                            // kept earlier.
                            if (!TextUtils.isEmpty(oaid)) {
                                context.getSharedPreferences(PrefsHolder.NAME, Context.MODE_PRIVATE)
                                        .edit().putString("KEY_OAID", oaid).apply();
                            }
                            callback.onOaidResult(oaid);
                        }
                    }));
            ReflectHelper.wrap("com.bun.miitmdid.core.MdidSdkHelper")
                    .invoke("InitSdk", new Object[]{context, sLoggable, proxy});
        } catch (Throwable e) {
            LogUtils.w("OAID SDK unavailable: " + e);
        }
    }
}
