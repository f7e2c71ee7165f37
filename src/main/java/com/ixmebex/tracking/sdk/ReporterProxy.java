/*
 * Guards an IReporter behind a dynamic proxy so that only init reaches it before it reports itself
 * initialised. bind keeps the real reporter and returns a proxy over the interfaces its class
 * declares; invoke checks the method name and isInit on each call and forwards through reflection.
 */
package com.ixmebex.tracking.sdk;

import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReporterProxy implements InvocationHandler {
    /**
     * One target per handler; a later bind with a non-null reporter replaces it for proxies
     * already handed out.
     */
    private IReporter mReporter;

    public IReporter bind(IReporter reporter) {
        IReporter out = null;

        if (reporter == null) {
            return out;
        }

        mReporter = reporter;

        out = (IReporter) Proxy.newProxyInstance(reporter.getClass().getClassLoader(),
                reporter.getClass().getInterfaces(), this);

        return out;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        if (TextUtils.equals(method.getName(), "init") || mReporter.isInit()) {
            LogUtils.d("-" + mReporter.platform().getName(), String.format("invoke method: %s()", method.getName()));
            return method.invoke(mReporter, args);
        } else {
            LogUtils.e("-" + mReporter.platform().getName(), String.format("can not invoke method: %s() " +
                    "caused by uninitialized!", method.getName()));
        }

        // A dropped call to a boolean method such as isInit answers false.
        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
    }
}
