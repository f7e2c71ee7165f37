/*
 * Reads the app's manifest meta-data into fields when initManifestManager is called, and copies
 * the same values, plus fixed sys_type and pack_type entries, into a string map that it logs. The
 * getters only return those fields. Before initialisation, or after a failed one, the string
 * getters return null (the channel id returns "") and the numeric ones return "0". getInstance
 * creates the shared instance on first use.
 */
package com.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;

public class ManifestManager {
    private String mGameUrl;
    private int mGameID;
    private String mLoginKey;
    private String mGameName;
    private int mPublishInfoTime;
    private int mAppID;

    private static ManifestManager instance = null;
    /**
     * Holds nine keys after a successful init, with numbers stored as their decimal text; calling
     * init again overwrites the same keys.
     */
    private HashMap<String, String> m_config_map = new HashMap<>();
    private String mChannelId = "";
    /**
     * Used when the manifest has no channelid entry or an empty one.
     */
    private String defaultChannelId = "1865";

    public static ManifestManager getInstance() {
        if (instance == null) {
            instance = new ManifestManager();
        }
        return instance;
    }

    public void initManifestManager(Context context){

        try {
            // GET_META_DATA is what fills metaData; if the app declares no meta-data, metaData is
            // null and the dereference throws into the catch below, leaving every field unset.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);

            mGameUrl = appInfo.metaData.getString("GameUrl");
            // Bundle.getInt returns 0 when the key is absent or holds a non-int value, so getters
            // then report "0".
            mGameID = appInfo.metaData.getInt("GameID");
            mLoginKey = appInfo.metaData.getString("LoginKey");
            mGameName = appInfo.metaData.getString("GameName");
            mPublishInfoTime = appInfo.metaData.getInt("PublishInfoTime");
            mAppID = appInfo.metaData.getInt("AppID");
            mChannelId = appInfo.metaData.getString("channelid");

            if(mChannelId==null || mChannelId.equals("")){
                mChannelId = defaultChannelId;
            }else{
                // Drops the first two characters, so "ab1234" becomes "1234"; a one-character
                // value throws, and the catch leaves the map unfilled.
                mChannelId = mChannelId.substring(2);
            }

            m_config_map.put("GameUrl",mGameUrl);
            m_config_map.put("GameID",String.valueOf(mGameID));
            m_config_map.put("LoginKey",mLoginKey);
            m_config_map.put("GameName",mGameName);
            m_config_map.put("PublishInfoTime",String.valueOf(mPublishInfoTime));
            m_config_map.put("AppID",String.valueOf(mAppID));
            m_config_map.put("sys_type", "android");
            m_config_map.put("pack_type", "App");
            m_config_map.put("channel_id", mChannelId);

            Log.e("=======initManifest",m_config_map.toString());

        } catch (Exception e) {
            // Any failure is only printed; fields already assigned keep their values and the map
            // puts are skipped.
            e.printStackTrace();
        }
    }

    public String getPackName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 is enough because only packageName is read; the empty string is returned if
            // the lookup fails.
            android.content.pm.PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            Log.d("TAG", "自身包名为：" + packageInfo);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }



    public String getAppId()
    {
        // Reports "0" both before init and when the AppID entry is missing.
        return String.valueOf(mAppID);
    }

    public String getChannelId()
    {
        return mChannelId;
    }

    public String GetUrlDownload() {
        return mGameUrl;
    }

    public String GetGameId()
    {
        return String.valueOf(mGameID);
    }
    public String GetLoginKey()
    {
        return mLoginKey;
    }

    public String GetGameName()
    {
        return mGameName;
    }

}
