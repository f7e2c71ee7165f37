package com.ixmebex.tracking;

/**
 * Answer to a request sent by RequestSender, on the main thread. T is the type the reply's data
 * is read into (null for Void).
 */
public interface ResponseCallback<T> {
    void onSuccess(T data, int code);

    /**
     * RequestSender always passes null data here.
     */
    void onFailure(T data, int code, String message);
}
