/*
 * Supplies the SdkBase behaviour for this build: the identity getters return fixed strings, every
 * lifecycle hook is empty, and login, logout, share, comment, fan-team and generic calls answer JS
 * at once with invoke_ret false. Pay builds order and role objects for QGManager.pay, reports the
 * order to Tracker, and returns false after queuing its CallBackInfo under Pay, so no immediate
 * reply is sent. StaticsReport forwards role details to QGManager, and also to Tracker when a role
 * is created. Report copies its fields into a form and posts it on a new thread through
 * LqSdkManager.doReportRequest.
 */
package com.mivadex;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lib.LqSdkManager;
import com.lib.ManifestManager;
import com.lib.SDKActivity;
import com.lib.SdkBase;
import com.fenrotec.QGManager;
import com.fenrotec.entity.QGOrderInfo;
import com.fenrotec.entity.QGRoleInfo;
import com.ixmebex.tracking.sdk.Tracker;

import java.util.HashMap;
import java.util.Map;

public class SdkImp extends SdkBase {

    /**
     * Keeps its own reference to the activity, because Pay and StaticsReport pass it to QGManager
     * and ManifestManager.
     */
    public SdkImp(SDKActivity activity) {
        super(activity);
        this.mActivity = activity;
    }


    private SDKActivity mActivity;
    /**
     * LqSdkManager.InitWithSdkBase caches these identity values and GetInfo returns them; all but
     * SDKName are empty strings.
     */
    @Override
    public String GetSDKName() {
        return "default";
    }

    @Override
    public String GetSDKVersion() {
        return "";
    }

    @Override
    public String GetAppID() {
        return "";
    }

    @Override
    public String GetAppKey() {
        return "";
    }

    @Override
    public String GetPlatformSubID() {
        return "";
    }

    /**
     * The lifecycle hooks do nothing in this build, including onCreate, which
     * LqSdkManager.onCreate forwards to.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Reports failure with no result JSON and returns true, so LqSdkManager sends that failure to
     * JS right away; Logout, PlatShare, UserComment, JoinFansTeam and ExInvoke below do the same.
     */
    @Override
    public boolean ShowUserLoginPanel(String paramJson, CallBackInfo callbackInfo, String jsonCallback) {
        callbackInfo.invoke_ret = false;
        callbackInfo.call_back_ret_json = null;
        return true;
    }

    @Override
    public boolean Logout(String paramJson, CallBackInfo callbackInfo, String jsonCallback) {
        callbackInfo.invoke_ret = false;
        callbackInfo.call_back_ret_json = null;
        return true;
    }

    /**
     * Returns false so Invoke sends no callback now; the CallBackInfo is appended to
     * LqSdkManager's Pay list instead. The amount given to SDKActivity, QGManager and Tracker is
     * param.money divided by 100 in each place.
     */
    @Override
    public boolean Pay(String paramJson, ParamPay param, final CallBackInfo callbackInfo, String jsonCallback) {


        LqSdkManager.getInstance().AddCallBackInfo("Pay", callbackInfo);
        Log.e("=====JS传递参数"," 支付上报  "+
                " param.product_type  "+param.product_type+
                "\n  game_name game_name"+
                "\n  param.money/100 "+param.money/100+
                "\n  param.title param.title"+
                "\n  param.product_name "+param.product_name+
                "\n  param.mid_order "+param.mid_order+
                "\n  param.role_id "+param.role_id+
                "\n  param.role_name "+param.role_name+
                "\n  param.s_id "+param.s_id+
                "\n  param.s_name "+param.s_name
        );

        // The order id and amount go into static SDKActivity fields, so each Pay overwrites the
        // previous order's values.
        SDKActivity.transactionId = param.mid_order;
        SDKActivity.money = param.money/100;

        // The count is fixed at 1, product_name fills both the pay parameter and the subject, and
        // the extras carry the app package name from ManifestManager.
        QGOrderInfo qgOrderInfo = new QGOrderInfo();
        //支付金额
        qgOrderInfo.setAmount(param.money/100+"");
        //商品数量
        qgOrderInfo.setCount(1);
        //该次交易的订单号
        qgOrderInfo.setProductOrderId(param.mid_order);
        //功能自定义
        qgOrderInfo.setPayParam(param.product_name);
        //商品名称
        qgOrderInfo.setOrderSubject(param.product_name);
        //功能自定义
        qgOrderInfo.setExtrasParams(ManifestManager.getInstance().getPackName(mActivity));

        QGRoleInfo qgRoleInfo = new QGRoleInfo();
        //当前登录的游戏角色ID
        qgRoleInfo.setRoleId(param.role_id);
        //当前登录的游戏角色名称
        qgRoleInfo.setRoleName(param.role_name);
        //当前登录的游戏区服名称
        qgRoleInfo.setServerName(param.s_name);

        // The payment call receives the role and order built above together with the shared
        // SDKActivity.payNotify object.
        QGManager.pay(mActivity,qgRoleInfo,qgOrderInfo,SDKActivity.payNotify);

        //SDK 上报
        Tracker.reportOrder(SDKActivity.uid,param.mid_order,"CNY",param.money/100,"","","",true,"");
        return false;
    }

    /**
     * Role details go to QGManager on every call, and a type of create_role also reports a role
     * creation to Tracker with SDKActivity.uid. Returns true with callbackInfo untouched, so JS
     * receives it as the CallBackInfo constructor left it.
     */
    @Override
    public boolean StaticsReport(String paramJson, ParamStatics param, CallBackInfo callbackInfo, String jsonCallback) {

        Log.e("=====JS传递参数"," 角色上报   "+
                "\n  param.role_id "+param.role_id+
                "\n  param.role_name "+param.role_name+
                "\n  param.s_id "+param.s_id+
                "\n  param.s_name "+param.s_name+
                "\n  param.role_level "+param.role_level
        );



        // param.type must be non-null here, because equals is called on it.
        if(param.type.equals("create_role")){
            Tracker.reportCreateRole(SDKActivity.uid);
        }

        QGRoleInfo qgRoleInfo = new QGRoleInfo();
        //当前登录的游戏角色ID
        qgRoleInfo.setRoleId(param.role_id);
        //当前登录的游戏角色名称
        qgRoleInfo.setRoleName(param.role_name);
        //当前登录的游戏区服名称
        qgRoleInfo.setServerName(param.s_name);
        //当前登录的游戏角色等级
        qgRoleInfo.setRoleLevel(param.role_level+"");
        QGManager.setGameRoleInfo(mActivity,qgRoleInfo);
        return true;
    }

    /**
     * Builds a form of fourteen fields from param and posts it on a new thread, because
     * doReportRequest blocks on the network and Invoke runs on the UI thread when reached through
     * the JavaScript bridge. doRequest skips fields that are null. Returns true, so JS gets its
     * callback before the upload finishes, and the server reply is only logged.
     */
    @Override
    public boolean Report(String paramJson, ParamReport param, CallBackInfo callbackInfo, String jsonCallback) {
        Log.e("===数据上报"," 数据上报   "+
                "\n  param_json "+paramJson
        );
        final Map<String,String> params = new HashMap<>();
        params.put("report_type",param.report_type);
        params.put("plat_type",param.plat_type);
        params.put("user_name",param.user_name);
        params.put("user_id",param.user_id);
        params.put("player_id",param.player_id);
        params.put("player_name",param.player_name);
        params.put("player_level",param.player_level);
        params.put("server_id",param.server_id);
        params.put("player_site",param.player_site);
        params.put("player_channel",param.player_channel);
        params.put("player_ad",param.player_ad);
        params.put("wx_aid",param.wx_aid);
        params.put("clue_token",param.clue_token);
        params.put("gdt_vid",param.gdt_vid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = LqSdkManager.getInstance().doReportRequest(params);
                Log.e("===数据上报后台返回",ret);

            }
        }).start();

        return true;
    }

    @Override
    public boolean PlatShare(String paramJson, CallBackInfo callbackInfo, String jsonCallback) {
        callbackInfo.invoke_ret = false;
        callbackInfo.call_back_ret_json = null;
        return true;
    }

    @Override
    public boolean UserComment(String paramJson, CallBackInfo callbackInfo, String jsonCallback) {
        callbackInfo.invoke_ret = false;
        callbackInfo.call_back_ret_json = null;
        return true;
    }

    @Override
    public boolean JoinFansTeam(String paramJson, CallBackInfo callbackInfo, String jsonCallback) {
        callbackInfo.invoke_ret = false;
        callbackInfo.call_back_ret_json = null;
        return true;
    }
    @Override
    public boolean ExInvoke(String methodName,String paramJson, CallBackInfo callbackInfo, String jsonCallback) {
        callbackInfo.invoke_ret = false;
        callbackInfo.call_back_ret_json = null;
        return true;
    }

    @Override
    public boolean IsSetGameExit() {
        return false;
    }
}
