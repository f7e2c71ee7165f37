/*
 * Hosts the game in a full-screen activity and drives the QG SDK through a privacy prompt, init,
 * login, pay, logout and exit. Accepting privacy may first ask for phone-state permission, then
 * starts tracking and crash reporting and posts an init message. Every SDK call goes through
 * mHandler, so it runs in handleMessage on the activity's thread. The callbacks chain the steps:
 * init success posts login, login success builds loginData and loads the game page through
 * NativeClientCtrl, and logout success exits the native game and posts login again. The static
 * uid, transactionId and money fields are shared with the payment callback.
 */
package com.lib;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivadex.R;
import com.fenrotec.QGManager;
import com.fenrotec.callback.QGCallBack;
import com.fenrotec.entity.QGOrderInfo;
import com.fenrotec.entity.QGRoleInfo;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixmebex.tracking.sdk.Tracker;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SDKActivity extends Activity implements Handler.Callback {
    /**
     * Returns the activity stored by onCreate. Before onCreate has run it logs an error and
     * returns null, so callers such as SystemUtil must cope with null.
     */
    public static Activity getMainActivity() {
        if (s_main_activity == null) {
            Log.e(TAG, "[SDKActivity::getSDKActivity Null]");
        }

        return s_main_activity;
    }

    /// unity交互
    public static void callUnityFunc(String fun, String json) {
        if (TextUtils.isEmpty("")) {
            Log.e(TAG, "gameObject is null, please set gameObject first");
            return;
        }

        // 调用Unity注册好的方法
        Log.d(TAG, "callUnityFunc: funcName " + fun +"\tparamStr " + json);
        UnityPlayer.UnitySendMessage("", fun, json);
    }


    /**
     * Static so it can sit in the static payNotify field without an activity instance. Because of
     * that it reads only static state: uid, transactionId and money.
     */
    private static class QuickGameUnityPayNotify implements QGCallBack {
        @Override
        public void onSuccess() {

            Log.d(TAG, " pay Success: ");

            JSONObject jo = new JSONObject();
            try {
                jo.put("msg", "success");
                callUnityFunc("onPaySuccess", jo.toString());
            } catch (Exception e) {
            }

            // paynum takes transactionId as it is at this moment. The uid, transactionId and money
            // passed to reportRecharge below are read later, when the thread runs.
            final Map<String, String> params = new HashMap<String, String>();
            params.put("paynum",transactionId);
            Log.e("===查询支付后台返回", params.toString());
                   // The order check runs on a new thread, not on the thread that delivered this
                   // callback. Nothing waits for it, and its result is only logged or reported.
                   new Thread(new Runnable() {
                       @Override
                       public void run() {
                           String result = LqSdkManager.getInstance().doCheckOrderRequest(params);
                           try {
                               JSONObject order = new JSONObject(result);
                               // Only a code above zero counts as confirmed. For example,
                               // {"code":1} reports the recharge and {"code":0} does not. A body
                               // without code, or one that isn't JSON, throws into the catch
                               // below.
                               int code = order.getInt("code");
                               if (code > 0) {
                                   Log.e("===查询支付后台返回","result 成功");
                                   // Reports the recharge in CNY, with the amount from the static
                                   // money field.
                                   Tracker.reportRecharge(uid,"unknow", transactionId, "CNY", money, "", "", "");
                               }
                           } catch (Exception ex) {
                               ex.printStackTrace();
                           }
                           Log.e("===查询支付后台返回", result);
                       }
                   }).start();

        }

        @Override
        public void onFailed(String msg) {
            Log.d(TAG, "pay failed " + msg);
            JSONObject jo = new JSONObject();
            try {
                jo.put("msg", msg);
            } catch (Exception e) {
            }
            callUnityFunc("onPayFailed", jo.toString());
        }
    }
    /**
     * An inner class, so it can reach m_native_ctrl and requestLogin on this activity instance.
     */
    private class QuickGameUnityLogoutNotify implements QGCallBack {
        @Override
        public void onSuccess() {
            Log.d(TAG, " logout Success: ");
            callUnityFunc("onLogoutSuccess", "success");

            // m_native_ctrl stays null until onCreate builds it. This check keeps an early logout
            // from dereferencing null.
            if (m_native_ctrl != null) {
                m_native_ctrl.ExitGame();
            }

            // Posts MSG_LOGIN, so the login panel opens again right after a successful logout.
            requestLogin();
        }

        @Override
        public void onFailed(String msg) {
            Log.d(TAG, "init failed " + msg);
        }
    }
    private class QuickGameUnityInitNotify implements QGCallBack {
        @Override
        public void onSuccess() {
            Log.d(TAG, "init Success: ");
            // Init success is what starts the first login, by posting MSG_LOGIN through the
            // handler.
            requestLogin();

        }

        @Override
        public void onFailed(String msg) {
            Log.d(TAG, "init failed " + msg);

            JSONObject jo = new JSONObject();
            try {
                jo.put("msg", msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The failure text reaches callUnityFunc wrapped as {"msg": ...}.
            callUnityFunc("onInitFailed", jo.toString());
        }
    }
    private class QuickGameUnityLoginNotify implements QGCallBack {
        @Override
        public void onSuccess() {
            Log.d(TAG, "Login Success: ");


            JSONObject jo = new JSONObject();
            try {

                // Each getter is called twice, and a null result becomes an empty string. As a
                // result the JSON and loginData never carry a missing value.
                String userName = QGManager.getUserName() == null ? "" : QGManager.getUserName();
                // uid is static so that the static payment callback can read it later for recharge
                // reports.
                uid = QGManager.getUID() == null ? "" : QGManager.getUID();
                String token = QGManager.getLoginToken() == null ? "" : QGManager.getLoginToken();

                jo.put("userName", userName);
                jo.put("userId", uid);
                jo.put("userToken", token);

                // enterGame appends loginData verbatim to the login page URL. For example, token
                // t1 and uid 42 give "&token=t1&uid=42". It is kept in a field so ShowErrorAlert
                // can load the page again with the same values.
                loginData  = "&token="+token+"&uid="+uid;
                Tracker.reportRegister(uid, "");
                Tracker.reportLogin(uid, "");
                // Goes straight to enterGame, which asks NativeClientCtrl to load the login page.
                // Refresh runs only after that.
                CheckNetWorkIsConnect(loginData);

                if (m_native_ctrl != null) {
                    m_native_ctrl.Refresh();
                }

                Log.d(TAG, "userName : " +  userName);
                Log.d(TAG, "uid : " + uid);
                // Logs only whether a token exists, masked as ***.
                Log.d(TAG, "token : " + (TextUtils.isEmpty(token) ? "" : "***"));

                jo.put("msg", "success");


            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Login exception : " + e.toString());
            }
            // Runs even when an exception cut the try short. In that case onLoginSuccess may
            // arrive without msg or some user fields.
            callUnityFunc("onLoginSuccess", jo.toString());
        }

        @Override
        public void onFailed(String msg) {
            Log.d(TAG, "login failed " + msg);

            JSONObject jo = new JSONObject();

            try {
                jo.put("msg", msg);
            } catch (Exception e) {
            }
            callUnityFunc("onLoginFailed", jo.toString());
        }
    }
    /**
     * Reports exit success as the plain string "success" rather than as JSON.
     */
    private class QuickGameUnityExitNotiry implements QGCallBack {
        @Override
        public void onSuccess() {
            Log.d(TAG, "exit Success: ");
            callUnityFunc("onExitSuccess", "success");
        }

        @Override
        public void onFailed(String msg) {
            Log.d(TAG, "pay failed " + msg);
        }
    }

    /**
     * The message codes for mHandler, each mapped to one QGManager call in handleMessage. The
     * values are all distinct, so no two cases collide.
     */
    private static final int MSG_INIT = 120;
    private static final int MSG_LOGIN = 101;
    private static final int MSG_LOGIN_SLIENCE = 1011;
    private static final int MSG_LOGOUT = 102;
    private static final int MSG_PAY = 103;
    private static final int MSG_EXIT = 104;
    private static final int MSG_ROLEINFO = 105;


    /**
     * The request code for the phone-state permission. onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_CODE = 666;

    private static final String PRODUCT_CODE = "YOUR_QUICKGAME_PRODUCT_CODE";
    private static String TAG = SDKActivity.class.getSimpleName();
    /**
     * Set in onCreate. It is read through getMainActivity and by the settings button in
     * ShowErrorAlert.
     */
    private static Activity s_main_activity = null;
    /**
     * Created in onCreate and handed to LqSdkManager. The game-page load, login refresh and logout
     * exit all use it.
     */
    private NativeClientCtrl m_native_ctrl = null;



    /**
     * handleMessage passes this to QGManager.pay for MSG_PAY. Being static, it is one shared
     * instance rather than one per activity.
     */
    public static QuickGameUnityPayNotify payNotify = new QuickGameUnityPayNotify();


    /**
     * Shared with the static payment callback. uid is set at login, and transactionId and money
     * are read when a payment succeeds.
     */
    public static String uid = "";
    public static String transactionId = "";
    public static int money = 0;
    private String loginData = "";

    /**
     * One callback object per operation, created with the activity and reused for every init,
     * login, logout and exit call.
     */
    private QuickGameUnityInitNotify initNotify = new QuickGameUnityInitNotify();
    private QuickGameUnityLoginNotify loginNotify = new QuickGameUnityLoginNotify();
    private QuickGameUnityLogoutNotify logoutNotify = new QuickGameUnityLogoutNotify();
    private QuickGameUnityExitNotiry exitNotiry = new QuickGameUnityExitNotiry();


    /**
     * The handler is bound to the looper of the thread that creates the activity, normally the
     * main thread. handleMessage therefore makes its SDK calls there, whichever thread posted the
     * message.
     */
    Handler mHandler = new Handler(this);
    /**
     * True when doInit found landscape orientation. It stays true until doInit runs.
     */
    boolean isLancScape = true;

    /**
     * Hides the status and navigation bars and lets the layout extend under them. With
     * IMMERSIVE_STICKY, a swipe shows the bars only briefly before they hide again.
     */
    private void hideVirtualButton() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The keyboard starts hidden, and the window resizes when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);


        // This must come before setContentView; the framework throws if a feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        hideVirtualButton();

        // Stored early, so getMainActivity and SystemUtil's constructor see this activity from
        // here on.
        s_main_activity = this;

        setContentView(R.layout.activity_main);

        m_native_ctrl = new NativeClientCtrl(this);


        // LqSdkManager receives the controller here. The payment callback later uses the same
        // manager for doCheckOrderRequest.
        LqSdkManager.getInstance().InitNativeCtrl(m_native_ctrl);

        //默认点击开通用户隐私时的响应事件
        QGManager.showPrivace(this, new QGCallBack() {
            @Override
            public void onSuccess() {

                // getAndSetFirstLaunch returns true only on the first call after install, so only
                // the first accepted launch asks for READ_PHONE_STATE. On that path, init waits
                // for onRequestPermissionsResult instead of running here.
                if (getAndSetFirstLaunch(SDKActivity.this)) {
                    //首次获取手机权限
                    String[] mPermissionList = new String[] {Manifest.permission.READ_PHONE_STATE };
                    ActivityCompat.requestPermissions(SDKActivity.this, mPermissionList, REQUEST_CODE);
                } else {
                    //游戏启动埋点
                    Tracker.start();
                    // Later launches start tracking, Bugly and init straight away, in the same
                    // order as the permission path.
                    initBugly();
                    requestInit();
                }
            }

            @Override
            public void onFailed(String msg) {
                //拒绝隐私政策，退出应用
                finish();
                // Declining privacy ends the whole process, not just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });


    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Init goes ahead as soon as the request returns, whether or not the permission was
        // granted, because grantResults is never checked.
        if (REQUEST_CODE == requestCode) {
           //游戏启动埋点
            Tracker.start();
            initBugly();
            requestInit();
        }
    }

    /**
     * 判断程序是否第一次运行
     * @param context
     * @return 是否第一次运行
     */
    private boolean getAndSetFirstLaunch(Context context) {
        final String GAME_SP = "my_game_sp";
        final String IS_FIRST_LAUNCH = "isFirstLaunch";
        // The flag reads as true when the file or key is absent, so a fresh install sees true
        // once.
        SharedPreferences sp = context.getSharedPreferences(GAME_SP, MODE_PRIVATE);
        //判断程序是否第一次运行,默认是true
        boolean isFirstLaunch = sp.getBoolean(IS_FIRST_LAUNCH, true);

        //如果是第一次运行，那么会把editor中的putBoolean(IS_FIRST_LAUNCH, false)执行
        if (isFirstLaunch) {
            // apply writes to disk in the background, but the in-memory preferences change at
            // once. Any later call in this process therefore already reads false.
            sp.edit().putBoolean(IS_FIRST_LAUNCH, false).apply();
        }
        return isFirstLaunch;
    }

    public void doInit() {
        Log.d(TAG, "doInit.: " + PRODUCT_CODE);

        // Orientation is sampled once, at init. Portrait or an undefined orientation both count as
        // not landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLancScape = true;
        } else {
            isLancScape = false;
        }

        QGManager.setLogoutCallback(logoutNotify);
        // The init outcome goes to initNotify: success posts MSG_LOGIN, and failure passes
        // onInitFailed to callUnityFunc.
        QGManager.init(this, PRODUCT_CODE, initNotify);

    }

    public void requestInit() {
        // Posting instead of calling doInit directly lets any thread call this. doInit then runs
        // in handleMessage on the handler's thread.
        mHandler.sendEmptyMessage(MSG_INIT);
    }
    public void requestLogin() {
        mHandler.sendEmptyMessage(MSG_LOGIN);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The floating SDK button is shown only once a user id exists, that is, after login.
        // onPause hides it in every case.
        if (!TextUtils.isEmpty(QGManager.getUID())) {
            QGManager.showFloat(true);
        }
        super.onResume();

        Tracker.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        QGManager.hideFloat();
        super.onPause();

        Tracker.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /// 进入游戏 打开登陆器
    public void enterGame(String params)
    {
        Log.e("====TODO", System.currentTimeMillis() +"  加载中");
        String url_plat = PackageInfo.getInstance().GetUrlPlat();
        String platformName = PackageInfo.getInstance().GetPlatformName();
        String platform_subid = PackageInfo.getInstance().GetPlatformSubID();
        // Joins url_plat, sub id, platform name and "/login.php" with no separators added. For
        // example, "A/", "7" and "p" give "A/7p/login.php".
        String url = url_plat + platform_subid + platformName + "/login.php";
        Log.e("====TODO","url= " + url);
        String plat_type = "laiwan";
        String sdk_t = "android";
        // Math.random returns a value in [0,1), so almost every call produces a different query
        // string.
        String rnd = "&rnd="+Math.random();
        String paramStr = "?sdk_t="+sdk_t+"&pack_type=native&plat_type="+plat_type+rnd;

        // params is appended after this query, so it must begin with "&" as loginData does.
        // Example: ...?sdk_t=android&pack_type=native&plat_type=laiwan&rnd=0.42&token=t1&uid=42.
        Log.e("====TODO", url + paramStr);
        //加载web网页
        m_native_ctrl.LoadGame(url + paramStr + params);

        Log.e("====TODO", System.currentTimeMillis() +"  加载后");
    }

    /**
     * Starts Bugly with debug logging off. It runs only on the paths taken after privacy is
     * accepted.
     */
    private void initBugly(){
        // 初始化Bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }
    /**
     * Calls enterGame directly; no connectivity check happens here.
     */
    public void CheckNetWorkIsConnect(String params){
        enterGame(params);
    }
    // 展示报错弹窗
    public void ShowErrorAlert(final String err_title,final String err_msg,final String btnStr1,final String btnStr2){
        // The positive button is added only when btnStr1 is non-empty. The negative button is
        // always added, even with an empty label.
        AlertDialog.Builder builder = new AlertDialog.Builder(SDKActivity.this);
        builder.setTitle(err_title);
        builder.setMessage(err_msg);
        if(!"".equals(btnStr1))
        {
            builder.setPositiveButton(btnStr1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Opens wireless settings, then loads the game page again at once, without
                    // waiting for the user to come back from settings.
                    s_main_activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                    CheckNetWorkIsConnect(loginData);
                }
            });
        }
        builder.setNegativeButton(btnStr2, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Retries the same page load using the saved loginData.
                enterGame(loginData);
            }
        });
        builder.show();
    }
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SDKActivity.this,AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("提示");
        // This second setTitle replaces the first, so the dialog shows 退出游戏.
        builder.setTitle("退出游戏");
        builder.setMessage("您确定要退出游戏么?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming finishes the activity and kills the process. Cancel only dismisses,
                // so Back never leaves without going through this dialog.
                finish();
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

    @Override
    public boolean handleMessage(Message msg) {

        Log.d(TAG, "handleMessage: msg.what " + msg.what);
        switch (msg.what) {
            case MSG_INIT:
                Log.e(TAG, "init (unityreCall)");
                doInit();
                break;

            case MSG_LOGIN:
                Log.e(TAG, "login");
                // Opens the SDK login; the result arrives at loginNotify.
                QGManager.login(this, loginNotify);
                break;

            case MSG_LOGIN_SLIENCE:
                Log.e(TAG, "login slience");
                QGManager.slienceLogin(this, loginNotify);
                break;

            case MSG_LOGOUT:
                Log.e(TAG, "logout");
                QGManager.logout(this);
                break;

            case MSG_PAY:
                Log.e(TAG, "pay");
                // MSG_PAY expects msg.obj to be a Map holding a QGOrderInfo under "orderInfo" and
                // a QGRoleInfo under "roleInfo". Any other obj type throws ClassCastException
                // here.
                Map<String, Object> param = (Map<String, Object>) msg.obj;
                QGOrderInfo orderInfo = (QGOrderInfo)param.get("orderInfo");
                QGRoleInfo roleInfo = (QGRoleInfo)param.get("roleInfo");
                QGManager.pay(this, roleInfo, orderInfo, payNotify);
                break;

            case MSG_EXIT:
                Log.e(TAG, "exit");
                QGManager.exit(this, exitNotiry);
                break;

            case MSG_ROLEINFO:
                Log.d(TAG, "update role info");
                // msg.obj must be a QGRoleInfo for this cast to succeed.
                QGManager.setGameRoleInfo(this, (QGRoleInfo)msg.obj);

                break;


            default:
                break;
        }

        // Returning false lets Handler also call its own handleMessage, which does nothing by
        // default.
        return false;
    }


    public int callTest(Object o) {
        return 1;
    }
}
