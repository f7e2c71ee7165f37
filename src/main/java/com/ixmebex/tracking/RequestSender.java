/*
 * send queues each request on one background thread, so requests run one at a time in the order
 * they were submitted. The worker builds a fresh interceptor chain that ends in a connection to
 * request.url. On code 0 it keeps the server's clock offset and parses the data; any exception
 * becomes code -1, with the stack trace as the message. The outcome is posted to the main-thread
 * handler. There, a null response goes to onFailure, code 0 to onSuccess, and any other code to
 * onFailure.
 */
package com.ixmebex.tracking;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixmebex.tracking.sdk.ErrorHandler;
import com.ixmebex.tracking.sdk.LogUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends tracking requests off the main thread through the interceptor chain (logging, sign,
 * multipart, connection) and answers on the main thread. Code 0 is a success; the reply's data
 * reaches onSuccess read into the callback's type argument.
 */
public class RequestSender {
    private static final RequestSender INSTANCE = new RequestSender();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static RequestSender getInstance() {
        return INSTANCE;
    }

    public <T> void send(final HttpRequest request, final ResponseCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResponse response;
                T data = null;
                try {
                    LoggingInterceptor logging = new LoggingInterceptor();
                    logging.level = LogUtils.LOGGABLE ? LoggingInterceptor.LogLevel.BODY : LoggingInterceptor.LogLevel.NONE;
                    response = new RealChain(Arrays.asList(logging, new SignInterceptor(), new MultipartInterceptor(),
                            new ConnectionInterceptor(new ConnectionFactory(request.url))), request, 0).proceed(request);
                    // Any code other than 0 leaves data null and carries the server's message to
                    // onFailure.
                    if (response != null && response.code == 0) {
                        keepServerTime(response.timestamp);
                        data = readData(callback, response.data);
                    }
                } catch (Exception e) {
                    response = new ApiResponse();
                    response.code = -1;
                    response.message = ErrorHandler.getStackTraceInfo(e);
                }
                // Copied into finals because the posted Runnable can capture only effectively
                // final locals, and response is assigned in both try and catch.
                final ApiResponse answer = response;
                final T answerData = data;
                MainHandlerHolder.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            callback.onFailure(null, -1, "empty response");
                        } else if (answer.code == 0) {
                            callback.onSuccess(answerData, answer.code);
                        } else {
                            callback.onFailure(null, answer.code, answer.message);
                        }
                    }
                });
            }
        });
    }

    /** Keeps the server clock's offset from this device's, which timestamps and daily alive add. */
    private static void keepServerTime(Long serverTime) {
        // Missing or non-positive server times store nothing. Example: server 1_000_060_000 and
        // device 1_000_000_000 store an offset of 60_000.
        if (serverTime == null || serverTime <= 0) {
            return;
        }
        // Taken under the shared lock so this write does not interleave with other read-then-write
        // updates of the same prefs.
        synchronized (PrefsHolder.Holder.LOCK) {
            PrefsHolder.getPrefs().edit().putLong("KEY_DIFF_TIME", serverTime - System.currentTimeMillis()).apply();
        }
    }

    /** The data as the callback's type, its fields filled by their @JSONField names; null for Void or no type. */
    @SuppressWarnings("unchecked")
    private static <T> T readData(ResponseCallback<T> callback, String data) {
        Class<?> type = null;
        // Only interfaces declared directly on the callback's class are checked. An anonymous
        // ResponseCallback<Foo> yields Foo; a lambda, a raw type or a subclass of an implementing
        // class finds nothing and gets null data. If several match, the last one wins.
        for (Type t : callback.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class) {
                type = (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        if (type == null || type == Void.class || TextUtils.isEmpty(data)) {
            return null;
        }
        return (T) JSON.parseObject(data, type);
    }
}
