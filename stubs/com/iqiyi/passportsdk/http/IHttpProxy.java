package com.iqiyi.passportsdk.http;

/**
 * Stand-in for the passport SDK's HTTP hook: the app sends the SDK's requests.
 */
public interface IHttpProxy {
    <T> void request(HttpRequest httpRequest);
}
