/*
 * Defines what a platform SDK adapter must provide to the activity: app identity getters, activity
 * lifecycle hooks, and operations such as pay, logout, login panel, statistics and report. Each
 * operation takes the raw JSON, a parsed param object where one exists, and a CallBackInfo. The
 * Param classes fill public fields from a JSON string using opt getters, and RetBase subclasses
 * collect result fields in a map that ToJsonStr serializes. onGameExit supplies a default
 * confirm-then-kill dialog on the adapter's activity.
 */
package com.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SdkBase {

    /**
     * An inner class, so each instance needs an SdkBase, as in sdk.new Ret_Login(...). The map is
     * created in the constructor so subclass constructors can put into it straight away.
     */
    public class RetBase{
        public RetBase(){
            m_map_params = new HashMap<>();
        }

        protected Map<String, Object> m_map_params = null;
        public String ToJsonStr(){
            // Builds a new JSONObject from the map on every call, so entries added after one call
            // appear in the next.
            return new JSONObject(m_map_params).toString();
        }
    }

    /**
     * Static base for the parsers. fromJsonStr returns true on success and false when the text
     * cannot be parsed as a JSON object.
     */
    static public abstract class ParamBase{
        public abstract boolean fromJsonStr(String jsonStr);
    }


    static public class ParamPay extends ParamBase{
        public ParamPay(){}

        public String user_id = "";
        public String user_name = "";
        public String s_id = "";
        public String s_name = "";
        public String role_id = "";
        public String role_name = "";
        public int role_level = 0;
        public int exchange = 0;
        public int amount = 0;
        public int total_price = 0;
        public int money = 0;
        public String product_type = "";
        public String product_name = "";
        public String mid_order = "";
        public String time = "";
        public String sign = "";
        public String ext_json = "";

        /**
         * A parse failure throws in the JSONObject constructor before any field is assigned, so on
         * false every field keeps its previous value. Missing keys give "" for strings and 0 for
         * ints. A role_level of "12" or 12.9 both become 12.
         */
        public boolean fromJsonStr(String jsonStr){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                user_id =  jsonObject.optString("user_id");
                user_name = jsonObject.optString("user_name");
                s_id = jsonObject.optString("s_id");
                s_name = jsonObject.optString("s_name");
                role_id = jsonObject.optString("role_id");
                role_name = jsonObject.optString("role_name");
                role_level = jsonObject.optInt("role_level");
                exchange = jsonObject.optInt("exchange");
                amount = jsonObject.optInt("amount");
                total_price = jsonObject.optInt("total_price");
                money = jsonObject.optInt("money");
                product_type = jsonObject.optString("product_type");
                product_name = jsonObject.optString("product_name");
                mid_order = jsonObject.optString("mid_order");
                time = jsonObject.optString("time");
                sign = jsonObject.optString("sign");
                // ext_json is read as text; a nested object under this key comes back as its JSON
                // string.
                ext_json = jsonObject.optString("ext_json");
                return true;
            }
            catch (Exception e){
                e.printStackTrace();
                Log.e("ParamPay", "fromJsonStr: json decode error!");
                return false;
            }
        }
    }


    /**
     * Uses the same parsing rules as ParamPay. role_create_time is an int, so a value above
     * 2147483647 does not keep its value through the int conversion.
     */
    static public class ParamStatics extends ParamBase{
        public String type = "";
        public String user_id = "";
        public String user_name = "";
        public String s_id = "";
        public String s_name = "";
        public String role_id = "";
        public String role_name = "";
        public int role_create_time = 0;
        public int role_level = 0;
        public int vip = 0;
        public int remain_diamonds = 0;
        public String ext_json = "";
        public boolean fromJsonStr(String jsonStr){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                type = jsonObject.optString("type");
                user_id =  jsonObject.optString("user_id");
                user_name = jsonObject.optString("user_name");
                s_id = jsonObject.optString("s_id");
                s_name = jsonObject.optString("s_name");
                role_id = jsonObject.optString("role_id");
                role_name = jsonObject.optString("role_name");
                role_create_time = jsonObject.optInt("role_create_time");
                role_level = jsonObject.optInt("role_level");
                vip = jsonObject.optInt("vip");
                remain_diamonds = jsonObject.optInt("remain_diamonds");
                ext_json = jsonObject.optString("ext_json");
                return true;
            }
            catch (Exception e){
                e.printStackTrace();
                Log.e("ParamStatics", "fromJsonStr: json decode error!");
                return false;
            }
        }
    }

    /**
     * Every field here is read as a string, including player_level and server_id, so a numeric
     * JSON value comes back as its text: 5 gives "5".
     */
    static public class ParamReport extends ParamBase{
        public String report_type = "";

        public String plat_type = "";
        public String user_name = "";

        public String user_id = "";
        public String player_id = "";
        public String player_name = "";
        public String player_level = "";
        public String server_id = "";
        public String player_site = "";
        public String player_channel = "";
        public String player_ad = "";
        public String wx_aid = "";
        public String clue_token = "";
        public String gdt_vid = "";
        public boolean fromJsonStr(String jsonStr){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                report_type = jsonObject.optString("report_type");
                plat_type = jsonObject.optString("plat_type");
                user_name = jsonObject.optString("user_name");

                user_id =  jsonObject.optString("user_id");
                player_id = jsonObject.optString("player_id");
                player_name = jsonObject.optString("player_name");
                player_level = jsonObject.optString("player_level");
                server_id = jsonObject.optString("server_id");
                player_site = jsonObject.optString("player_site");
                player_channel = jsonObject.optString("player_channel");
                player_ad = jsonObject.optString("player_ad");
                wx_aid = jsonObject.optString("wx_aid");
                clue_token = jsonObject.optString("clue_token");
                gdt_vid = jsonObject.optString("gdt_vid");

                return true;
            }
            catch (Exception e){
                e.printStackTrace();
                Log.e("ParamStatics", "fromJsonStr: json decode error!");
                return false;
            }
        }
    }

    /**
     * Carries the caller's op_id and method name through one call. invoke_ret starts as false and
     * call_back_ret_json as null.
     */
    static public class CallBackInfo{
        public int op_id = 0;
        public String method_name = "";
        public boolean invoke_ret = false;
        public RetBase call_back_ret_json = null;
        public CallBackInfo(int op_id, String method_name){
            this.op_id = op_id;
            this.method_name = method_name;
        }
    }
    /**
     * ext_json is stored as "" when null, and otherwise as URL-encoded JSON text. For example,
     * {"a":1} becomes %7B%22a%22%3A1%7D.
     */
    public class Ret_Login extends  RetBase{
        public Ret_Login(String user_name, String time, String ticket, Map<String, Object> ext_json){
           super();
            m_map_params.put("user_name", user_name);
            m_map_params.put("time", time);
            m_map_params.put("ticket", ticket);

            if (ext_json == null){
                m_map_params.put("ext_json", "");
            }else{
                m_map_params.put("ext_json", URLEncoder.encode(new JSONObject(ext_json).toString()));
            }
        }
    }

    /**
     * The activity used for dialogs such as onGameExit, set once by the constructor.
     */
    protected SDKActivity m_activity = null;
    public SdkBase(SDKActivity activity){
        m_activity = activity;
    }
    public abstract String GetAppID();
    public abstract String GetAppKey();
    public abstract String GetPlatformSubID();
    public abstract String GetSDKName();
    public abstract String GetSDKVersion();

    abstract public void onCreate(Bundle savedInstanceState);
    abstract public void onRestart();
    abstract public void onStart();
    abstract public void onResume();
    abstract public void onNewIntent(Intent intent);
    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);
    abstract public void onPause();
    abstract public void onStop();
    abstract public void onDestroy();

    /**
     * The generic entry point, keyed by method_name, for calls that have no dedicated method
     * below.
     */
    abstract public boolean ExInvoke(String method_name, String param_json, CallBackInfo call_back_info, String special_callback_json_str);
    /**
     * Returns true by default; subclasses may override it.
     */
    public boolean IsSetGameExit(){
        return true;
    }
    //游戏退出的时候触发该事件.默认调用基类的游戏退出处理方法(在继承类中可以进行重写)
    public void onGameExit(){
        //自定义标准退出方式
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setTitle("提示");
        // This second setTitle replaces the first, so only 退出游戏 shows.
        builder.setTitle("退出游戏");
        builder.setMessage("您确定要退出游戏么?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming finishes the adapter's activity and then ends the process; cancel
                // just closes the dialog.
                m_activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Receives both the raw JSON and the parsed ParamPay, so an adapter can use either form.
     */
    public abstract boolean Pay(String param_json, ParamPay param, CallBackInfo call_back_info, String special_callback_json_str);
    public abstract boolean Logout(String param_json, CallBackInfo call_back_info, String special_callback_json_str);
    public abstract boolean ShowUserLoginPanel(String param_json, CallBackInfo call_back_info, String special_callback_json_str);
    public abstract boolean StaticsReport(String param_json, ParamStatics param, CallBackInfo call_back_info, String special_callback_json_str);
    public abstract boolean PlatShare(String param_json, CallBackInfo call_back_info, String special_callback_json_str);
    public abstract boolean UserComment(String param_json, CallBackInfo call_back_info, String special_callback_json_str);
    public abstract boolean JoinFansTeam(String param_json, CallBackInfo call_back_info, String special_callback_json_str);


    public abstract boolean Report(String param_json, ParamReport param, CallBackInfo call_back_info, String special_callback_json_str);
}
