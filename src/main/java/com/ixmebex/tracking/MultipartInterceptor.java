/*
 * For multipart requests, adds an accept header and a Content-Type that carries the boundary to
 * the builder, then rebuilds the request before passing it on; other requests pass through
 * unchanged.
 */
package com.ixmebex.tracking;

import java.io.IOException;

import org.json.JSONException;

public class MultipartInterceptor implements Interceptor {
    @Override
    public ApiResponse intercept(Interceptor.Chain chain) throws IOException, JSONException {
        RealChain realChain = (RealChain) chain;
        HttpRequest request = realChain.request;
        if (request.isMultipart()) {
            HttpRequest.HttpRequestBuilder builder = request.builder;
            // The headers live on the shared builder, so the rebuilt request and any later rebuild
            // keep these entries.
            builder.headers.put("Content-Type", "multipart/form-data; boundary=" + request.multipart.boundary);
            builder.headers.put("accept", "*/*");
            request = builder.build();
        }
        return realChain.proceed(request);
    }
}
