/*
 * Logs the request URL and, depending on level, its headers or its pretty-printed JSON body, then
 * forwards the request down the chain and logs the response. At NONE it forwards without logging
 * anything.
 */
package com.ixmebex.tracking;

import android.text.TextUtils;

import com.ixmebex.tracking.sdk.LogUtils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggingInterceptor implements Interceptor {
    public static enum LogLevel {NONE, BASIC, HEADERS, BODY}

    /**
     * Levels are matched exactly, not cumulatively: HEADERS logs headers without the body, BODY
     * logs the body and response without headers, and BASIC logs only the URL.
     */
    public volatile LogLevel level = LogLevel.NONE;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @Override
    public ApiResponse intercept(Chain chain) throws IOException, JSONException {
        RealChain realChain = (RealChain) chain;
        HttpRequest request = realChain.request;
        if (this.level == LogLevel.NONE) {
            return realChain.proceed(request);
        }

        // 记录url
        LogUtils.i("HTTP | REQUEST | URL: " + request.url);
        // 记录header
        if (this.level == LogLevel.HEADERS) {
            LogUtils.i("HTTP | REQUEST | HEADER: " + (new JSONObject(request.headers).toString()));
        }
        // 记录body
        if (this.level == LogLevel.BODY && request.buildJsonBody() != null) {
            String bodyString = new String(request.buildJsonBody());
            if (!TextUtils.isEmpty(bodyString)) {
                // The leading separator starts the body on its own log line; JSON is indented 4
                // spaces per level, each line is logged separately, and text that fails to parse
                // is logged as is.
                String msg = LINE_SEPARATOR;
                try {
                    if (bodyString.startsWith("{")) {
                        bodyString = new JSONObject(bodyString).toString(4);
                    } else if (bodyString.startsWith("[")) {
                        bodyString = new JSONArray(bodyString).toString(4);
                    }
                } catch (JSONException e) {
                }
                for (String line : (msg + bodyString).split(LINE_SEPARATOR)) {
                    LogUtils.i("HTTP | REQUEST | BODY: " + line);
                }
            }
        }

        // 请求 & 响应
        ApiResponse response = realChain.proceed(request);

        // 日志
        if (this.level == LogLevel.BODY) {
            // response may be null here, in which case it prints as null.
            LogUtils.i("HTTP | RESPONSE | BODY: " + response);
        }

        return response;
    }
}
