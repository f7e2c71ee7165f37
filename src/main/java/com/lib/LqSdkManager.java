/*
 * Bridges a WebView's JavaScript to a platform SDK. A JS call carries an operation id and a method
 * name; Invoke maps the name to an SdkBase handler, and when the handler says its result is ready,
 * DoCallBackToJS sends the outcome back through NativeClientCtrl.CallJSMethod tagged with the same
 * op_id. One shared instance holds the activity, the SdkBase, the native controller and a cache of
 * SDK identity strings, so InitWithSdkBase and InitNativeCtrl must run before calls arrive.
 * Handlers that answer later can park their CallBackInfo in a per-method list. It also posts
 * form-encoded requests to order-check and report endpoints whose addresses come from PackageInfo
 * values.
 */
package com.lib;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LqSdkManager {
    private static LqSdkManager instance = null;
    /**
     * Created lazily on the first call; every caller, including the JavaScript bridge, works on
     * this one instance and its maps.
     */
    public static LqSdkManager getInstance() {
        if( instance == null )
            instance = new LqSdkManager();
        return instance;
    }
    private SDKActivity m_activity = null;
    private SdkBase m_sdk_base = null;
    private  NativeClientCtrl m_native_ctrl = null;
    /**
     * Filled by InitWithSdkBase with five keys (SDKName, SDKVersion, AppID, AppKey,
     * Platform_Sub_ID) and read through GetInfo.
     */
    private HashMap<String,String> m_info_map = new HashMap<String, String>();
    /**
     * Per-method lists of CallBackInfo from handlers that answer later; duplicates are kept.
     */
    private HashMap<String,ArrayList<SdkBase.CallBackInfo> > m_callback_info_map = new HashMap<String,ArrayList<SdkBase.CallBackInfo> >();
    /**
     * Must run before any Invoke: it stores the activity used to reach the UI thread and the SDK
     * that every handler call goes to, then caches the SDK's identity strings. Calling it again
     * replaces both and overwrites the five keys.
     */
    public void InitWithSdkBase(SDKActivity activity, SdkBase sdk_base) {
        m_activity = activity;
        m_sdk_base = sdk_base;
        m_info_map.put("SDKName",m_sdk_base.GetSDKName());
        m_info_map.put("SDKVersion",m_sdk_base.GetSDKVersion());
        m_info_map.put("AppID",m_sdk_base.GetAppID());
        m_info_map.put("AppKey",m_sdk_base.GetAppKey());
        m_info_map.put("Platform_Sub_ID", String.valueOf(m_sdk_base.GetPlatformSubID()));
    }

    /**
     * Forwards the activity's onCreate to the SDK, and does nothing if InitWithSdkBase has not run
     * yet.
     */
    public void onCreate(Bundle savedInstanceState){
        if( m_sdk_base == null )
            return;
        m_sdk_base.onCreate(savedInstanceState);
    }

    /**
     * Appends info to the list for method_name, creating the list on first use; the put is needed
     * for a new list and harmless for an existing one.
     */
    public void AddCallBackInfo(String method_name,SdkBase.CallBackInfo info) {
        ArrayList<SdkBase.CallBackInfo> call_back_infos = m_callback_info_map.get(method_name);
        if( call_back_infos == null )
            call_back_infos = new ArrayList<SdkBase.CallBackInfo>();
        call_back_infos.add(info);
        m_callback_info_map.put(method_name,call_back_infos);
    }

    /**
     * Requires InitNativeCtrl first; otherwise it only logs, and the game neither exits nor tells
     * JS about the logout.
     */
    public void OnLogout() {
        if (m_native_ctrl == null){
            Log.e(TAG, "OnLogout: native not set");
            return;
        }
        m_native_ctrl.ExitGame();
        m_native_ctrl.CallJSLogoutMethod();
    }
    /**
     * A second call logs an error but still replaces the previous controller.
     */
    public void InitNativeCtrl(NativeClientCtrl native_ctrl){
        if (m_native_ctrl !=null ){
            Log.e(TAG, "InitNativeCtrl: m_native_ctrl set repeat");
        }
        m_native_ctrl = native_ctrl;
    }
    /**
     * Serialises one result and sends it through CallJSMethod with every value as a string; op_id
     * 7, method Pay, failure and no JSON give
     * {"op_id":"7","method_name":"Pay","invoke_ret":"false","ret_json_srt":""}, in whatever key
     * order the HashMap yields. Without a native controller the result is logged and lost, so JS
     * never hears back for that op_id.
     */
    private void DoCallBackToJS(SdkBase.CallBackInfo call_back_info) {
        if (m_native_ctrl == null){
            Log.e(TAG, "DoCallBackToJS: m_native_ctrl not set");
            return;
        }
        String ret_json_str = "";
        if ( call_back_info.call_back_ret_json != null )
            ret_json_str = call_back_info.call_back_ret_json.ToJsonStr();

        HashMap<String,String> ret_map = new HashMap<String,String>();
        ret_map.put("op_id", String.valueOf(call_back_info.op_id));
        ret_map.put("method_name",call_back_info.method_name);
        ret_map.put("invoke_ret", String.valueOf(call_back_info.invoke_ret));
        ret_map.put("ret_json_srt",ret_json_str);
        JSONObject json_object = new JSONObject(ret_map);
        m_native_ctrl.CallJSMethod(json_object.toString());
    }


    /**
     * Unknown names, and every name asked for before InitWithSdkBase, are logged and answered with
     * an empty string.
     */
    public String GetInfo( String info_name) {
        if( !m_info_map.containsKey(info_name) ) {
            Log.e(TAG, "GetInfo: info_name ["+info_name+"] no found!");
            return "";
        }
        return m_info_map.get(info_name);
    }
    /**
     * Dispatches one JS request in two steps: the name becomes a command number, and unknown names
     * keep -1 so they reach the default branch. Each handler returns whether the result is ready
     * now: true sends call_back_info to JS at the end, while false means the handler answers later
     * or not at all.
     */
    public void Invoke(final int op_id, final String method_name, final String param_json, final String special_callback_json_str) {
        Log.e("=====JS传递参数","method_name  "+method_name+
                "\n  param_json "+param_json+
                "\n  special_callback_json_str "+special_callback_json_str
        );
        boolean need_do_call_back = false;
        final SdkBase.CallBackInfo call_back_info = new SdkBase.CallBackInfo(op_id,method_name);
        // Without an SDK the request fails at once, but it is still answered with the caller's
        // op_id so JS can match it.
        if(m_sdk_base == null){
            Log.e(TAG, "Invoke: m_sdk_base not set");
            call_back_info.invoke_ret = false;
            call_back_info.call_back_ret_json = null;
            DoCallBackToJS(call_back_info);
            return;
        }
        int cmd=-1;
        switch ( method_name ) {
            case  "ErrorReport": cmd = 0 ;break;
            case  "ShowUserLoginPanel": cmd = 1;break;
            case  "Logout": cmd = 2;break;
            case  "Pay": cmd = 3;break;
            case  "StaticsReport": cmd = 4;break;
            case  "PlatShare": cmd = 5;break;
            case  "UserComment": cmd = 6;break;
            case  "JoinFansTeam": cmd = 7;break;
            case  "Report": cmd = 8;break;
        }
        switch ( cmd ) {
            // ErrorReport posts param_json to Bugly as the message of a Throwable and sends no
            // callback, because need_do_call_back stays false.
            case 0 : {
                Throwable ex = new Throwable(param_json);
                CrashReport.postCatchedException(ex);
                break;
            }
            case 1 : {
                need_do_call_back = m_sdk_base.ShowUserLoginPanel(param_json,call_back_info,special_callback_json_str);
                break;
            }
            case 2 : {
                need_do_call_back = m_sdk_base.Logout(param_json,call_back_info,special_callback_json_str);
                break;
            }
            // Pay, StaticsReport and Report first parse param_json into a typed object; a parse
            // failure answers JS with invoke_ret false, and the SDK is not called.
            case 3 : {
                final SdkBase.ParamPay param = new  SdkBase.ParamPay();
                if( !param.fromJsonStr(param_json) ) {
                    call_back_info.invoke_ret = false;
                    need_do_call_back = true;
                    Log.e(TAG, "Invoke: Pay param_json is wrong");
                    break;
                }
                need_do_call_back = m_sdk_base.Pay(param_json,param,call_back_info,special_callback_json_str);
                break;
            }
            case 4 : {
                 final SdkBase.ParamStatics param = new  SdkBase.ParamStatics();
                if( !param.fromJsonStr(param_json) ) {
                    call_back_info.invoke_ret = false;
                    need_do_call_back = true;
                    Log.e(TAG, "Invoke: StaticsReport param_json is wrong");
                    break;
                }
                need_do_call_back = m_sdk_base.StaticsReport(param_json,param,call_back_info,special_callback_json_str);
                break;
            }
            case 5 : {
                need_do_call_back = m_sdk_base.PlatShare(param_json,call_back_info,special_callback_json_str);
                break;
            }
            case 6 : {
                need_do_call_back = m_sdk_base.UserComment(param_json,call_back_info,special_callback_json_str);
                break;
            }
            case 7 : {
                need_do_call_back = m_sdk_base.JoinFansTeam(param_json,call_back_info,special_callback_json_str);
                break;
            }
            case 8 : {
                final SdkBase.ParamReport param = new  SdkBase.ParamReport();
                if( !param.fromJsonStr(param_json) ) {
                    call_back_info.invoke_ret = false;
                    need_do_call_back = true;
                    Log.e(TAG, "Invoke: Pay param_json is wrong");
                    break;
                }
                need_do_call_back = m_sdk_base.Report(param_json,param,call_back_info,special_callback_json_str);
                break;
            }
            // Names outside the nine known ones are answered with a failure, so JS is not left
            // waiting.
            default : {
                call_back_info.invoke_ret = false;
                need_do_call_back = true;
                Log.e(TAG, "Invoke: method_name["+method_name+"] no found!");
            }
        }
        if( need_do_call_back )
            DoCallBackToJS(call_back_info);
    }
    /**
     * Same contract as Invoke, but any method name goes straight to SdkBase.ExInvoke, with no name
     * table and no parameter parsing.
     */
    public void ExInvoke(final int op_id, final  String method_name, final String param_json, final String special_callback_json_str) {
        boolean need_do_call_back = true;
        final SdkBase.CallBackInfo call_back_info = new SdkBase.CallBackInfo(op_id,method_name);
        if(m_sdk_base == null){
            Log.e(TAG, "ExInvoke: m_sdk_base not set");
            call_back_info.invoke_ret = false;
            call_back_info.call_back_ret_json = null;
            DoCallBackToJS(call_back_info);
            return;
        }
        need_do_call_back = m_sdk_base.ExInvoke(method_name,param_json,call_back_info,special_callback_json_str);
        if( need_do_call_back )
            DoCallBackToJS(call_back_info);
    }
    /**
     * Entry point exposed to WebView JavaScript. Such calls arrive on a WebView background thread,
     * so the work is posted to the activity's UI thread and this method returns before Invoke
     * runs; m_activity must already be set by InitWithSdkBase.
     */
    @JavascriptInterface
    public void  InvokeByJS(final int op_id, String  method_name, String param_json, String special_callback_json_str) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("=====JS传递参数","Javascript  InvokeByJS"+
                        "method_name"+method_name+"\n"
                );
                LqSdkManager.getInstance().Invoke(op_id,method_name,param_json,special_callback_json_str);
            }
        });
    }
    /**
     * Takes the four arguments packed in one JSON string, e.g.
     * {"op_id":3,"method_name":"Pay","param_json":"...","special_callback_json_str":""}, and runs
     * Invoke on the calling thread. A missing key or a non-integer op_id raises JSONException,
     * which is only printed, so no callback reaches JS.
     */
    public void InvokeByJS(String msg) {
        try {
            JSONObject json_object = new JSONObject(msg);
            Log.i(TAG, msg);
            Log.e("=====JS传递参数","InvokeByJS" + "msg" + msg );
            Invoke(json_object.getInt("op_id"),
                    json_object.getString("method_name"),
                    json_object.getString("param_json"),
                    json_object.getString("special_callback_json_str"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * JSON-packed counterpart of ExInvoke, with the same four keys and the same handling of
     * malformed messages.
     */
    public void ExInvokeByJS(String msg){

        try {
            JSONObject json_object = new JSONObject(msg);
            Log.i(TAG, msg );
            ExInvoke(json_object.getInt("op_id"),
                    json_object.getString("method_name"),
                    json_object.getString("param_json"),
                    json_object.getString("special_callback_json_str"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds the address from the PackageInfo base URL, sub id and platform name joined without
     * separators, then /check_order.php, so base U, sub id 2 and name P give U2P/check_order.php.
     * It blocks on the network, so callers must run it off the UI thread. It returns the response
     * body, or an empty string for null orders or any failure, since ret is assigned only when
     * doRequest succeeds.
     */
    public String doCheckOrderRequest(Map<String,String>   orders) {
        String ret = "";
        if(orders == null)return ret;
        String urlplat= PackageInfo.getInstance().GetUrlPlat();
        String platname= PackageInfo.getInstance().GetPlatformName();
        String url = urlplat+PackageInfo.getInstance().GetPlatformSubID()+ platname+"/check_order" +".php";
        Map<String,String> mapLog = new HashMap<String,String>();
        mapLog.put("url",url);
        mapLog.put("in",orders.toString());

        try {
              ret = doRequest(url,orders);
            // checkJson only logs a non-JSON body; the body is returned either way.
            checkJson(ret);
            mapLog.put("result",ret);
            Log.e("doPayRequest",mapLog.toString());
        } catch (Exception e) {
            e.printStackTrace();
            mapLog.put("result",ret);
            mapLog.put("exception",e.toString());
            Log.e("doPayRequest",mapLog.toString());
        }
        return ret;
    }
    /**
     * Same as doCheckOrderRequest but for the /report.php endpoint; SdkImp.Report calls it from a
     * new thread.
     */
    public String doReportRequest(Map<String,String>   orders) {
        String ret = "";
        if(orders == null)return ret;
        String urlplat= PackageInfo.getInstance().GetUrlPlat();
        String platname= PackageInfo.getInstance().GetPlatformName();
        String url = urlplat+PackageInfo.getInstance().GetPlatformSubID()+ platname+"/report" +".php";
        Map<String,String> mapLog = new HashMap<String,String>();
        mapLog.put("url",url);
        mapLog.put("in",orders.toString());

        try {
            ret = doRequest(url,orders);
            checkJson(ret);
            mapLog.put("result",ret);
            Log.e("doPayRequest",mapLog.toString());
        } catch (Exception e) {
            e.printStackTrace();
            mapLog.put("result",ret);
            mapLog.put("exception",e.toString());
            Log.e("doPayRequest",mapLog.toString());
        }
        return ret;
    }

    private static String TAG= "SdkManager";
    /**
     * Logs when content does not parse as a JSON object; it neither throws nor returns a result.
     */
    private static void checkJson(String content){
        try{
            new JSONObject(content);

        }catch (JSONException jsonException) {
            //有异常就是非json字符串
            Log.e("JSONException",jsonException.toString());
        }
    }
    /**
     * Sends params as a form-encoded POST and returns the body of a 200 response with its line
     * breaks removed, because readLine drops them. It waits up to 30 seconds each to connect and
     * to read. Any other status and any I/O failure surface as a new Exception carrying the
     * cause's text, and the connection is disconnected in every case.
     */
    public static String doRequest(String strUrl, Map<String, String> params) throws Exception {
        HttpURLConnection conn = null;
        try {
            //创建连接
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            //POST请求的参数
            StringBuffer buffer = new StringBuffer();

            // Entries with a null key or value are logged and skipped; the rest are UTF-8
            // URL-encoded in the map's iteration order, so {a=1, b=x y} builds a=1&b=x+y&.
            for(Map.Entry<String, String> param : params.entrySet()) {
                if(param.getValue()==null||param.getKey()==null){
                    Log.e("tag","elenment is null");
                } else {
                    buffer.append(URLEncoder.encode(param.getKey().toString(), "UTF-8"));
                    buffer.append("=");
                    buffer.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
                    buffer.append("&");
                }
            }

            Log.e("doRoleMessageRequest","============="+ buffer);

            // Drops the trailing separator, so a=1&b=x+y& becomes a=1&b=x+y; an empty map sends an
            // empty body.
            if (buffer.length() > 0)
                buffer.deleteCharAt(buffer.length() - 1);

            byte[] mydata = buffer.toString().getBytes();
            OutputStream outStream = conn.getOutputStream();
            outStream.write(mydata);
            outStream.flush();
            outStream.close();

            // Only HTTP 200 counts as success; other 2xx codes such as 201 take the error branch.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream,"utf-8"));
                StringBuffer strBuffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    strBuffer.append(line);
                }
                String content = strBuffer.toString();
                reader.close();
                inStream.close();
                //返回结果
                return content;
            } else {
                throw new Exception("Error occur when try to visit the url:" + url.getPath() + " using HttpURLConnection");
            }

        } catch (Exception e) {
            // This also catches the non-200 exception above, so callers always see this outer
            // message.
            throw new Exception("Error occur execute HttpRemoteProxy.performImpl(), the caused by " + e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
