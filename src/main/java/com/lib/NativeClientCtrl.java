/*
 * Hosts the game in an EgretNativeAndroid view added to the activity's content, drives the loading
 * progress bar and relays messages between the game's JavaScript and native code. The constructor
 * configures the runtime, and LoadGame shows the bar, starts the runtime at a URL and attaches its
 * root view. InitJsExternalInterface, reached only through Refresh, registers the named handlers.
 * They answer JS requests from PackageInfo, pass calls to LqSdkManager, send errors to the crash
 * reporter and move the progress bar. CallJSMethod and CallJSLogoutMethod send messages the other
 * way, and onPause and onResume forward the activity lifecycle.
 */
package com.lib;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.tencent.bugly.crashreport.CrashReport;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeClientCtrl {
    private final String TAG = "NativeClientCtrl";
    private SDKActivity m_activity;
    private EgretNativeAndroid m_egret_native;
    /**
     * Serves both as the runtime's loading timeout and as the progress bar's duration, so the two
     * count down the same 30 seconds.
     */
    private final int LoadTimeOut = 30;    //游戏启动超时时间(单位秒)

    public NativeClientCtrl(Activity activity)
    {
        // The cast throws ClassCastException unless the activity is an SDKActivity, whose
        // ShowErrorAlert is used below.
        m_activity = (SDKActivity)activity;
        m_egret_native = new EgretNativeAndroid(activity);

        if (!m_egret_native.checkGlEsVersion()) {
            Log.e(TAG, "This device does not support OpenGL ES 2.0.");
            // The runtime object is still kept, so later calls reach it with its default config.
            return;
        }
        m_egret_native.config.showFPS = false;//是否显示帧率
        m_egret_native.config.fpsLogTime = 0;//设置帧率测试的间隔，配置showFPS为true后生效
        m_egret_native.config.disableNativeRender = true;//是否禁用原生渲染模式
        m_egret_native.config.clearCache = false;//是否每次启动清理缓存
        m_egret_native.config.loadingTimeout = LoadTimeOut;   //设置启动超时时间
        m_egret_native.config.transparentGameView = false; //是否透明显示游戏下方的View内容
    }
    public void LoadGame(String url)
    {
        // If a bar is already running this call is ignored, so its time and text stay as they
        // were.
        NativeProgressBar.showProgressBar(LoadTimeOut,m_activity,PackageInfo.getInstance().GetTip("正在加载"));
        // On failure the bar is told to finish at its next tick before the retry alert is shown,
        // and no game view is added.
        if (!m_egret_native.initialize(url)) {
            NativeProgressBar.RemainShowTime(0,m_activity);
            m_activity.ShowErrorAlert("提示",PackageInfo.getInstance().GetTip("进入游戏错误"),"",PackageInfo.getInstance().GetTip("重试"));
            return;
        }

        //根节点下的子view超过两个时 移除上一次的游戏view
        int count = ((ViewGroup) m_activity.findViewById(android.R.id.content)).getChildCount();
        // content holds the activity layout and possibly the progress bar; a third child means the
        // previous game view is there, and it is removed (wherever the bar stands) before it is added again.
        if(count > 2)
        {
            ((ViewGroup) m_activity.findViewById(android.R.id.content)).removeView(m_egret_native.getRootFrameLayout());
        }
        // 将白鹭的根view添加到activity
        ((ViewGroup) m_activity.findViewById(android.R.id.content)).addView(m_egret_native.getRootFrameLayout());
    }

    public void ExitGame()
    {
        if(m_egret_native != null)
        {
            m_egret_native.exitGame();
        }
    }

    public void Refresh()
    {
        // The JS handlers are registered only here, so JS requests get no native response until
        // Refresh has been called.
        InitJsExternalInterface();
    }

    private void InitJsExternalInterface()
    {
        // JS sends its request under one name and receives the reply under another; the incoming
        // message is ignored, and the reply is the PublishInfoStr config entry or "" if absent.
        m_egret_native.setExternalInterface("N_PackageInfo_GetPublishInfoStr", new INativePlayer.INativeInterface(){
            public void callback(String message){
                    Log.e("========111","N_PackageInfo_GetPublishInfoStr");
                    m_egret_native.callExternalInterface("N_PackageInfo_SendPublishInfoStr", PackageInfo.getInstance().GetPublishInfoStr());
            }
        });


        m_egret_native.setExternalInterface("N_SDKManager_GetInfo", new INativePlayer.INativeInterface(){
            public void callback(String message){
                    Log.e("========111","N_SDKManager_GetInfo");
                    // Replies with the whole pack_cnf.json config as one JSON object string.
                    m_egret_native.callExternalInterface("N_SDKManager_SendInfo", PackageInfo.getInstance().GetAllInfo());

            }
        });


        m_egret_native.setExternalInterface("InvokeByJS", new INativePlayer.INativeInterface() {
            public void callback(final String paramStr) {
                Log.e("========111","InvokeByJS");
                // The JS payload is passed to LqSdkManager unchanged.
                LqSdkManager.getInstance().InvokeByJS(paramStr);
            }
        });

        m_egret_native.setExternalInterface("ExInvokeByJS", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                Log.e("========111","ExInvokeByJS");
                LqSdkManager.getInstance().ExInvokeByJS(message);
            }
        });
        /**
         * 通过这个接口  监听JS的异常
         */
        m_egret_native.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                // The JS error text is wrapped in a Throwable so the crash reporter records it as
                // a caught exception.
                CrashReport.postCatchedException(new Throwable(message));
                Log.e(TAG, "Egret_onJSError: " + message);
                Log.e("========111","onJSError");
            }
        });

        /**
         *     游戏错误上报接口, json格式 {error: 'load', message: 'messageContent'}
         */
        m_egret_native.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                Log.e("========111","onError");
                Log.i(TAG, message);
                // Reported before parsing, so even malformed JSON still reaches the crash
                // reporter.
                CrashReport.postCatchedException(new Throwable(message));
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // Throws JSONException when there is no "error" key; the catch then skips the
                    // progress and alert handling.
                    String errorStr = jsonObject.getString("error");
                    if (errorStr.equals("load")) {  // 加载失败 隐藏进度条 显示报错框
                        // Zero remaining time makes the bar's next tick close it before the retry
                        // alert appears.
                        NativeProgressBar.RemainShowTime(0,m_activity);
                        m_activity.ShowErrorAlert("提示",PackageInfo.getInstance().GetTip("加载超时请重试"),"",PackageInfo.getInstance().GetTip("重试"));
                    } else if (errorStr.equals("start")) {
                    }
                    Log.e(TAG, "onError: " + message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         *     游戏的状态监听接口 回传游戏执行情况
         */

        m_egret_native.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            public void callback(final String message) {
                Log.e("========111","onState");
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // get throws if "state" is missing, and toString accepts a value of any JSON
                    // type.
                    String stateStr = jsonObject.get("state").toString();
                    if (stateStr.equals("starting")) {
                        Log.e("========111","onState   html加载完成");
                        // One second remaining makes the bar jump: each 200 ms tick covers
                        // 0.2/remaining of the gap to 100, so 20%, then 25%, 33%, 50% and finally
                        // all of it, closing in about a second.
                        NativeProgressBar.RemainShowTime(1,m_activity);
                    } else {
                        Log.e("========111","onState   加载主js文件完成");
                    }
                    Log.i(TAG, "onState: " + message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }



    // SDK主动向JS层抛内容  主要用于转发SDK数据
    public void CallJSMethod(String message)
    {
        Log.e("=====JS传递参数"," CallJSMethod  " + message);
        // Forwards SDK data to JS untouched under the single name N_EgretNative_CallBack.
        m_egret_native.callExternalInterface("N_EgretNative_CallBack", message);
    }

    public void CallJSLogoutMethod()
    {
        //通知JS登出
        m_egret_native.callExternalInterface("N_EgretNative_Logout", "1");
    }

    public void onPause()
    {
        // Expected to be called from the activity's matching lifecycle callbacks so the game stops
        // and restarts with it.
        m_egret_native.pause();
    }

    public void onResume()
    {
        m_egret_native.resume();
    }

}
