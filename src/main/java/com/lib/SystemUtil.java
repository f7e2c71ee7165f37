/*
 * A lazily created singleton that reports the active network type as one of four int codes. It
 * uses the activity taken from SDKActivity.getMainActivity when the instance was built.
 */
package com.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtil {
    private static SystemUtil instance;
    /**
     * Static and overwritten by every constructor call, so it holds whatever getMainActivity
     * returned at that moment, possibly null.
     */
    private static Activity m_activity;
    static int NETWORK_STATE_NONE = 0;
    static int NETWORK_STATE_WIFI = 1;
    static int NETWORK_STATE_MOBILE = 2;
    static int NETWORK_STATE_UNKNOW = 3;

    public static SystemUtil getInstance(){
        if (instance == null){
            instance = new SystemUtil();
        }
        return instance;
    }

    public SystemUtil(){
        m_activity = SDKActivity.getMainActivity();
    }

    /**
     * 判断网络状态
     * @return 返回0 代表没有网络，返回其他数值代表有网络
     */
    public int getNetWorkState() {
        try {
            // With no active network, getActiveNetworkInfo returns null and getType throws. A null
            // m_activity fails even earlier. Both cases land in the catch and give
            // NETWORK_STATE_NONE (0).
            ConnectivityManager connectivityManager = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);  //获取网络服务
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            switch (activeNetInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE: {
                    return NETWORK_STATE_MOBILE;
                }
                case ConnectivityManager.TYPE_WIFI: {
                    return NETWORK_STATE_WIFI;
                }
                // Any type other than mobile or wifi, such as ethernet, gives NETWORK_STATE_UNKNOW
                // (3).
                default: {
                    return NETWORK_STATE_UNKNOW;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return NETWORK_STATE_NONE;
        }
    }
}
