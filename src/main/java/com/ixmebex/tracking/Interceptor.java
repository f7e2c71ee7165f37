/*
 * One step of the request pipeline; Chain is an empty marker, and each interceptor casts it to
 * RealChain to reach the request.
 */
package com.ixmebex.tracking;

import java.io.IOException;

import org.json.JSONException;

public interface Interceptor {
    ApiResponse intercept(Chain chain) throws IOException, JSONException;

    interface Chain {
    }
}
