package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the MSA device-ID SDK, which no registry serves. The device it stands for has the
 * OAID that the host sets in deviceOaid (none by default); each call answers the listener with it.
 */
public class MdidSdkHelper {
    public static String deviceOaid;

    public static int InitSdk(Context context, boolean logging, IIdentifierListener listener) {
        final String oaid = deviceOaid;
        listener.OnSupport(oaid != null, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
