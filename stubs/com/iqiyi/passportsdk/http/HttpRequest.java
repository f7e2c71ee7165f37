package com.iqiyi.passportsdk.http;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Stand-in for the passport SDK's request: its name-value pairs, and the reply or failure that
 * the app's proxy hands back, kept for the SDK (or the host) to read.
 */
public class HttpRequest {
    private final List<NameValuePair> nameValuePairs;
    public String response;
    public Exception failure;

    public HttpRequest(List<NameValuePair> nameValuePairs) {
        this.nameValuePairs = nameValuePairs;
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
