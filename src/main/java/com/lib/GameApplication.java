/*
 * At process start, before any activity is created, calls QGManager.initMsa and then initialises
 * Tracker with two platform parameter sets and logging switched on.
 */
package com.lib;

import android.app.Application;

import com.fenrotec.QGManager;
import com.ixmebex.tracking.sdk.SDKParameters;
import com.ixmebex.tracking.sdk.TJParam;
import com.ixmebex.tracking.sdk.TTParam;
import com.ixmebex.tracking.sdk.Tracker;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        QGManager.initMsa(this);
        Tracker.init(this, new SDKParameters()
                .addPlatformParam(new TJParam("YOUR_TJ_APP_ID", "YOUR_TJ_SDK_KEY"))//传入 appId 和 sdkKey
                .addPlatformParam(new TTParam("YOUR_TT_APP_ID", true))//传入 appid
                .withLoggable(true/*是否打印 log*/)
        );
    }
}
