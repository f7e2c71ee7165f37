/*
 * Links interceptors: each chain holds the current request and the index of the next interceptor
 * to run.
 */
package com.ixmebex.tracking;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class RealChain implements Interceptor.Chain {
    public final List<Interceptor> interceptors;
    public final HttpRequest request;
    public final int index;

    /**
     * Runs the interceptor at index with a new chain pointing at index + 1; the last interceptor
     * must not call proceed, or the list index goes out of range.
     */
    public ApiResponse proceed(HttpRequest request) throws IOException, JSONException {
        return interceptors.get(this.index).intercept(new RealChain(this.interceptors, request, index + 1));
    }

    public RealChain(List<Interceptor> interceptors, HttpRequest request, int index) {
        this.interceptors = interceptors;
        this.request = request;
        this.index = index;
    }
}
