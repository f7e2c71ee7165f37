/*
 * Describes one outgoing call, with its URL, headers, method, parameters and optional multipart
 * body, copied from a builder that stays attached so interceptors can modify it and rebuild.
 * Parameters are sent either as one JSON object or, when file parts exist, as text parts ahead of
 * the files, and both kinds of part share one boundary.
 */
package com.ixmebex.tracking;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    /**
     * Kept so MultipartInterceptor can add headers to it and call build again.
     */
    public HttpRequestBuilder builder;
    public HashMap<String, String> headers = new HashMap<>();
    public String url;
    public String method;
    public MultipartBody multipart;
    /**
     * Shares the same map reference as the builder, so the sign entry that SignInterceptor adds is
     * visible through both.
     */
    public Map<String, String> params;

    public HttpRequest(HttpRequestBuilder builder) {
        this.builder = builder;
        url = HttpRequestBuilder.getUrl(builder);
        headers = HttpRequestBuilder.getHeaders(builder);
        method = HttpRequestBuilder.getMethod(builder);
        multipart = HttpRequestBuilder.getMultipart(builder);
        params = HttpRequestBuilder.getParams(builder);
    }

    /**
     * Each entry becomes a text/plain part opened by --boundary; the closing boundary is left to
     * MultipartBody.writeTo, and multipart must be non-null. Example: {a=1} yields --B, three
     * header lines, a blank line, then 1.
     */
    public StringBuilder encodeFormFields(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append("--");
            sb.append(multipart.boundary);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n");
            sb.append("Content-Type: text/plain; charset=utf-8\r\n");
            sb.append("Content-Transfer-Encoding: 8bit\r\n");
            sb.append("\r\n");
            sb.append(e.getValue());
            sb.append("\r\n");
        }
        return sb;
    }

    public static class HttpRequestBuilder {
        public String url;
        public Map<String, String> params;
        public HashMap<String, String> headers = new HashMap<>();
        /**
         * Defaults to POST; ConnectionInterceptor treats any value other than exactly GET as a
         * request with a body.
         */
        public String method = "POST";
        public MultipartBody multipart;

        public static String getUrl(HttpRequestBuilder builder) {
            return builder.url;
        }

        public static HashMap getHeaders(HttpRequestBuilder builder) {
            return builder.headers;
        }

        public static String getMethod(HttpRequestBuilder builder) {
            return builder.method;
        }

        public static MultipartBody getMultipart(HttpRequestBuilder builder) {
            return builder.multipart;
        }

        public static Map getParams(HttpRequestBuilder builder) {
            return builder.params;
        }

        /**
         * url is the only required field; method falls back to POST, and missing params give an
         * empty JSON body.
         */
        public HttpRequest build() {
            if (url == null) throw new IllegalStateException("url == null");
            return new HttpRequest(this);
        }
    }

    /**
     * True only when at least one file part exists, so form fields alone never make a request
     * multipart.
     */
    public boolean isMultipart() {
        return multipart != null && multipart.parts != null && !multipart.parts.isEmpty();
    }

    public byte[] buildJsonBody() throws UnsupportedEncodingException, JSONException {
        JSONObject json = new JSONObject();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Stops at the first entry whose key and value are both empty and drops every
                // later entry, so the result depends on map order; a null or empty map yields {}.
                if (TextUtils.isEmpty(e.getKey()) && TextUtils.isEmpty(e.getValue())) {
                    break;
                }
                json.put(e.getKey(), e.getValue());
            }
        }
        //将表单数据转byte[]
        return json.toString().getBytes("UTF-8");
    }
}
