package com.ixmebex.tracking;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, for answers and delayed reports.
 */
public class MainHandlerHolder {
    /**
     * The handler is created when the class first loads. It always posts to the main looper,
     * whichever thread touches it first.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
