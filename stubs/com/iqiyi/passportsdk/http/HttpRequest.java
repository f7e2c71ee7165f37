package com.iqiyi.passportsdk.http;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Stand-in for the passport SDK's request: its URL (null for the login call), method and
 * name-value pairs, and the reply or failure that the app's proxy hands back, kept for the SDK
 * (or the host) to read.
 */
public class HttpRequest {
    private final String url;
    private final String method;
    private final List<NameValuePair> nameValuePairs;
    public String response;
    public Exception failure;

    public HttpRequest(String url, String method, List<NameValuePair> nameValuePairs) {
        this.url = url;
        this.method = method;
        this.nameValuePairs = nameValuePairs;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public List<NameValuePair> getNameValuePairs() {
        return nameValuePairs;
    }

    public void onResponse(String body) {
        response = body;
    }

    public void onFailure(Exception e) {
        failure = e;
    }
}
