package com.fenrotec.callback;

/**
 * Stand-in for the sign-in/billing SDK's callback type (the SDK is outside code that no registry
 * serves).
 */
public interface QGCallBack {
    void onSuccess();

    void onFailed(String msg);
}
