/*
 * Adapts an OkHttp Callback to the passport HttpRequest: transport errors and non-2xx statuses
 * both end in httpRequest.onFailure, while a successful reply's body is read whole as a string and
 * handed to onResponse.
 */
package com.fenrotec.iqiyilogin;

import com.iqiyi.passportsdk.http.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Hands the reply to a request that Proxy sent, or its failure, back to the passport request.
 */
public class RequestCallback implements Callback {
    private final Proxy proxy;
    private final HttpRequest httpRequest;

    public RequestCallback(Proxy proxy, HttpRequest httpRequest) {
        this.proxy = proxy;
        this.httpRequest = httpRequest;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        httpRequest.onFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // try-with-resources closes the body on every path, including the early return for a
        // failing status.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                httpRequest.onFailure(new IOException("HTTP " + response.code()));
                return;
            }
            httpRequest.onResponse(body.string());
        }
    }
}
