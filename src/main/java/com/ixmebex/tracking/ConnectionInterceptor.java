/*
 * Sends an HttpRequest over an HttpURLConnection and turns the reply into an ApiResponse; it never
 * calls proceed, so it has to be the last link of a RealChain. GET reads the body directly, while
 * other methods first write either multipart form fields and files or a JSON body, and then read
 * the reply body only on HTTP 200. Exceptions are folded into a JSON object with code -1 and the
 * stack trace as message, and non-200 replies into a JSON object carrying only the status code.
 * Both cases then share the final parsing step.
 */
package com.ixmebex.tracking;

import android.text.TextUtils;

import com.ixmebex.tracking.sdk.ErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionInterceptor implements Interceptor {
    /**
     * The factory supplies the connection; request.url is not passed to it.
     */
    public final ConnectionFactory connectionFactory;

    public ConnectionInterceptor(ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    @Override
    public ApiResponse intercept(Chain chain) throws IOException, JSONException {
        RealChain realChain = (RealChain) chain;
        HttpRequest request = realChain.request;
        HttpURLConnection conn;
        OutputStream os = null;
        InputStream is = null;
        String result = "";

        HashMap<String, String> headers = request.headers;
        // One connection carries the headers and then the request itself.
        conn = connectionFactory.openConnection();
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        // The comparison is case-sensitive, so only exactly "GET" takes this branch and any other
        // method string is treated as a request with a body.
        if (request.method.equals("GET")) { // get请求
            if (conn != null) {
                try {
                    conn.setRequestMethod(request.method);
                    is = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads in 8 KB chunks until read returns -1, then decodes the whole body as
                    // UTF-8 at once, so multibyte characters split across chunks stay intact.
                    byte[] data = new byte[8192];
                    int read;
                    while ((read = is.read(data)) != -1) baos.write(data, 0, read);
                    result = baos.toString("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including an error status that makes getInputStream throw,
                    // becomes {"code":-1,"message":<stack trace>}, so the parse below still yields
                    // an ApiResponse.
                    JSONObject json = new JSONObject();
                    json.put("code", -1);
                    json.put("message", ErrorHandler.getStackTraceInfo(e));
                    result = json.toString();
                } finally {
                    if (is != null) is.close();
                    conn.disconnect();
                }
            } else {
                if (conn != null) conn.disconnect();
            }
        } else { // post请求
            if (conn != null) {
                try {
                    // Output must be enabled before getOutputStream is called, and the method must
                    // be set before the connection starts.
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod(request.method);

                    byte[] body;
                    os = conn.getOutputStream();
                    // Form fields go first as text parts that use the same boundary, then writeTo
                    // appends the file parts and the closing boundary line.
                    if (request.isMultipart()) {
                        // 写表单和文件
                        if (request.params != null && request.params.size() > 0) {
                            body = request.encodeFormFields(request.params).toString().getBytes("UTF-8");
                            os.write(body);
                            os.flush();
                        }
                        request.multipart.writeTo(os);
                    } else {
                        // 写json
                        os.write(request.buildJsonBody());
                        os.flush();
                    }

                    // getResponseCode completes the exchange; only 200 has its body read, so other
                    // 2xx codes such as 201 also end up as a bare code.
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int i;
                        byte[] buf = new byte[8192];
                        while ((i = is.read(buf)) != -1) baos.write(buf, 0, i);
                        result = baos.toString("UTF-8");
                    } else {
                        // Example: a 500 reply yields {"code":500}, which parses to an empty
                        // message and empty data.
                        JSONObject json = new JSONObject();
                        json.put("code", code);
                        result = json.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    JSONObject json = new JSONObject();
                    json.put("code", -1);
                    json.put("message", ErrorHandler.getStackTraceInfo(e));
                    result = json.toString();
                } finally {
                    if (is != null) is.close();
                    if (os != null) os.close();
                    conn.disconnect();
                }
            } else {
                if (conn != null) conn.disconnect();
            }
        }

        ApiResponse response = null;
        // An empty result leaves the response null, and callers such as LoggingInterceptor receive
        // it unchanged.
        if (!TextUtils.isEmpty(result)) {
            JSONObject json = new JSONObject(result);
            response = new ApiResponse();
            // The opt getters do not throw on missing keys; code and timestamp default to 0 and
            // the strings to empty.
            response.code = json.optInt("code");
            response.message = json.optString("message");
            response.timestamp = json.optLong("timestamp");
            response.data = json.optString("data");
        }
        return response;
    }
}
