/*
 * Receives a reflected callback through a dynamic proxy, reads the OAID by calling getOAID
 * reflectively on the call's second argument, and hands it to the stored callback. Any failure,
 * including fewer than two arguments, is printed and swallowed, and the proxied method always
 * returns null.
 */
package com.ixmebex.tracking;

import com.ixmebex.tracking.sdk.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class OaidInvocationHandler implements InvocationHandler {
    public final OaidHelper.OaidCallback callback;

    public OaidInvocationHandler(OaidHelper.OaidCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            // 第二个参数为 OAID 结果对象
            ReflectHelper oaidResultHelper = ReflectHelper.wrap(args[1]);
            String oaid = (String) oaidResultHelper.invoke("getOAID", new Object[0]).value;

            if (callback != null) {
                callback.onOaidResult(oaid);
            }

            LogUtils.w("-OaidUtil-1013", "OAID : " + oaid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
