package com.bytedance.applog;

/**
 * Stand-in for ByteDance AppLog's logger type.
 */
public interface ILogger {
    void log(String message, Throwable throwable);
}
