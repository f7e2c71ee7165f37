/*
 * Loads two bundled JSON assets, res/pack_cnf.json for channel config and res/tip_info.json for UI
 * texts, into string maps when getInstance is first called. Lookups return "" for a missing key.
 * The constructor relies on SDKActivity.getMainActivity() for the assets. Any failure stops
 * loading silently and keeps whatever was read, possibly nothing, so getters then return "". The
 * files are read once per instance.
 */
package com.lib;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 读取包内渠道配置文件
 */
public class PackageInfo
{
    private static PackageInfo instance = null;
    private HashMap<String, String> m_config_map = new HashMap<String, String>();
    private HashMap<String, String> m_tip_map = new HashMap<String, String>();
    private PackageInfo()
    {
        try {
            InputStream open = SDKActivity.getMainActivity().getAssets().open("res/pack_cnf.json");
            // available() is taken as the whole asset size, and the buffer is filled with a single
            // read call.
            int size = open.available();
            byte[] bytes = new byte[size];
            open.read(bytes);
            open.close();
            String channel_str =  new String(bytes,"utf-8");
            JSONObject jsonObject = new JSONObject(channel_str);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // getString converts non-string values, so numbers and nested objects are stored
                // as their text.
                m_config_map.put(key,jsonObject.getString(key));
            }


            InputStream tip_open = SDKActivity.getMainActivity().getAssets().open("res/tip_info.json");
            int tip_size = tip_open.available();
            byte[] tip_bytes = new byte[tip_size];
            tip_open.read(tip_bytes);
            tip_open.close();
            String tip_info_str =  new String(tip_bytes,"utf-8");
            jsonObject = new JSONObject(tip_info_str);
            keys = jsonObject.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                // Its keys are the phrases passed to GetTip, such as those NativeClientCtrl uses
                // for loading and retry texts.
                m_tip_map.put(key,jsonObject.getString(key));
            }
        }catch (Exception e)
        {
        }
    }

    public static PackageInfo getInstance()
    {
        if(instance == null)
        {
            instance = new PackageInfo();
        }
        return instance;
    }

    public String GetConfig(String key){
        if(m_config_map.containsKey(key))
        {
            return m_config_map.get(key);
        }
        return "";
    }

    public String GetTip(String key){
        if(m_tip_map.containsKey(key))
        {
            return m_tip_map.get(key);
        }
        return "";
    }

    public String GetAllInfo(){
        // Serialises the whole config map into one JSON object; NativeClientCtrl sends this to JS.
        JSONObject result = new JSONObject(m_config_map);
        return result.toString();
    }

    public String GetUrlDownload(){
        return GetConfig("URL_Download");
    }

    public String GetUrlPlat(){
        return GetConfig("URL_Plat");
    }

    public String GetUrlManager(){
        return GetConfig("URL_Manager");
    }

    public String GetPlatformName()
    {
        return GetConfig("Platform");
    }

    public String GetPlatformSubID()
    {
        // A non-empty value from LqSdkManager takes precedence, and the packaged config is the
        // fallback.
        String result = LqSdkManager.getInstance().GetInfo("Platform_Sub_ID");
        if(!result.isEmpty())
        {
            return result;
        }
        return GetConfig("Platform_Sub_ID");
    }

    public String GetPlatformSDKName()
    {
        return GetConfig("SDK_Name");
    }
    public String GetPublishInfoStr(){   return GetConfig("PublishInfoStr");}
}
