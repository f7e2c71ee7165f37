/*
 * Drives MainActivity under Robolectric through the stages a player meets, each test starting from
 * a fresh launch() or playing() from AppTestBase. Tests act by clicking dialog buttons, calling
 * the engine's script-facing interfaces through callFromScript, or calling QGManager, LqSdkManager
 * and SdkImp directly. They then read results from engine fields, dialogs, the tracking and game
 * servers on TestHost, and static fields on QGManager. Work that finishes off the main thread is
 * awaited with waitFor, while work posted to the main thread runs only once the main looper is
 * idled. Shared static state is put back by TestHost.reset in the base class teardown after every
 * test.
 */
package com.mivadex;

import static com.mivadex.TestHost.game;
import static com.mivadex.TestHost.tracking;
import static com.mivadex.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenrotec.QGManager;
import com.fenrotec.view.PrivaceDialogLayout;
import com.ixmebex.tracking.DeviceInfo;
import com.lib.LqSdkManager;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.Map;

/** The player's path through MainActivity, with the SDK and engine stand-ins and the local servers. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest extends AppTestBase {

    // ---- 1. start ----

    @Test
    public void startInitsTrackerAndOpensConsentDialog() throws Exception {
        // The tracker is read by reflection before any activity is launched, so it must already
        // hold exactly one initialised reporter at that point.
        java.util.List<?> reporters = (java.util.List<?>) TestHost.get("com.ixmebex.tracking.sdk.Tracker", "mReporterList");
        assertEquals(1, reporters.size());
        assertTrue(((com.ixmebex.tracking.sdk.IReporter) reporters.get(0)).isInit());

        launch();
        PrivaceDialogLayout consent = consent();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The title reads as the user agreement and privacy policy, the right button is agree and
        // the left disagree; later tests click right to accept and left to decline.
        assertEquals("用户协议和隐私政策", consent.titleTextView.getText().toString());
        assertEquals("同意", consent.getRightButton().getText().toString());
        assertEquals("不同意", consent.getLeftButton().getText().toString());
    }

    // ---- 2. consent dialog ----

    private static void tapLink(PrivaceDialogLayout consent, int start) {
        // Finds clickable spans in the hint text by start offset and clicks those starting at
        // start; an offset no span starts at clicks nothing, so a wrong offset only shows up as a
        // later failed assertion.
        Spanned text = (Spanned) consent.hintTextView.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == start) {
                span.onClick(consent.hintTextView);
            }
        }
    }

    @Test
    public void consentLinksShowTheirPagesAndBackComesBack() {
        launch();
        PrivaceDialogLayout consent = consent();
        // The span starting at offset 43 opens the user agreement inside the dialog's WebView,
        // hides the scrolled text and the left button and turns the right button into a back
        // button, so that button's action depends on which view is showing.
        tapLink(consent, 43);
        assertEquals("file:///android_asset/agreement/user.html", shadowOf(consent.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, consent.webView.getVisibility());
        assertEquals(View.GONE, consent.scrollView.getVisibility());
        assertEquals(View.GONE, consent.getLeftButton().getVisibility());
        assertEquals("返回", consent.getRightButton().getText().toString());

        // Back restores the text, the left button and the agree label without closing the dialog.
        consent.getRightButton().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, consent.scrollView.getVisibility());
        assertEquals(View.VISIBLE, consent.getLeftButton().getVisibility());
        assertEquals("同意", consent.getRightButton().getText().toString());

        // Offset 50 opens the privacy policy; the next right click goes back, and only the second,
        // now agree again, closes the dialog and leads to a permission request on the activity.
        tapLink(consent, 50);
        assertEquals("file:///android_asset/agreement/privacy.html", shadowOf(consent.webView).getLastLoadedUrl());
        consent.getRightButton().performClick();

        consent.getRightButton().performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void declineEndsTheApp() {
        MainActivity activity = launch();
        SecurityManager previous = System.getSecurityManager();
        // System.exit must not end the test JVM, so this security manager turns the exit into a
        // SecurityException carrying the status; checkPermission is empty so every other check,
        // including restoring the previous manager, passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            consent().getLeftButton().performClick();
            // Reached only if the left button returned without calling System.exit.
            fail("the app did not exit");
        } catch (SecurityException expected) {
            // Status 0 means a normal exit; finishing the activity and killing the process must
            // happen before the exit call, because the exception ends the click handler there.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // ---- 3. first launch asks for the phone-state permission ----

    @Test
    public void firstLaunchAsksPermissionThenStartsEverything() throws Exception {
        // An account is supplied so sign-in can succeed once start-up runs.
        QGManager.giveAccount("42", "player", "tok");
        MainActivity activity = launch();
        consent().getRightButton().performClick();
        // On first launch, accepting consent asks for READ_PHONE_STATE with request code 666 and
        // device info stays empty until the answer arrives.
        assertEquals(666, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(DeviceInfo.INSTANCE.params);

        // The answer is a denial (-1 is PERMISSION_DENIED), yet start-up still goes on: device
        // info is filled, the crash reporter gets its app ID and the game URL is eventually set.
        activity.onRequestPermissionsResult(666, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertNotNull(DeviceInfo.INSTANCE.params);
        assertEquals("YOUR_BUGLY_APP_ID", com.tencent.bugly.crashreport.CrashReport.getAppID());
        waitFor(() -> engine(activity).url != null);
    }

    @Test
    public void laterLaunchStartsAtOnce() throws Exception {
        // With the first-launch flag already false, accepting consent starts everything at once
        // without asking for a permission.
        notFirstLaunch();
        MainActivity activity = launch();
        consent().getRightButton().performClick();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNotNull(DeviceInfo.INSTANCE.params);
    }

    // ---- 4. init, sign-in, game load ----

    @Test
    public void signInLoadsTheGame() throws Exception {
        MainActivity activity = playing();
        EgretNativeAndroid engine = engine(activity);
        // The URL combines the local game server, fixed pack and platform values, a random rnd
        // that may print in decimal or exponent form, and the account's token and uid.
        assertTrue(engine.url, engine.url.matches("http://127\\.0\\.0\\.1:18080/1mivadex/login\\.php\\?sdk_t=android"
                + "&pack_type=native&plat_type=laiwan&rnd=[0-9.E-]+&token=tok&uid=42"));
        // Exactly one engine root frame must be attached to the content view.
        assertEquals(1, gameViews(activity));
        // waitFor retries until the bar text shows a loading percentage.
        waitFor(() -> bar() != null && bar().getText().toString().matches("正在加载\\d+%"));
        // Every interface the script may call must be registered on the engine.
        assertTrue(engine.interfaces.keySet().containsAll(java.util.Arrays.asList("N_PackageInfo_GetPublishInfoStr",
                "N_SDKManager_GetInfo", "InvokeByJS", "ExInvokeByJS", "@onJSError", "@onError", "@onState")));
        // Sign-in reports one user and one login event to the tracking server, the login carrying
        // uid 42.
        waitFor(() -> tracking.events("user").size() == 1 && tracking.events("login").size() == 1);
        assertEquals("42", tracking.events("login").get(0).get("user_id"));
    }

    @Test
    public void failedSignInLoadsNothing() throws Exception {
        // No account is given, so sign-in fails; idling the main looper runs any posted work, so a
        // null URL and zero game views mean nothing loaded rather than nothing loaded yet.
        notFirstLaunch();
        MainActivity activity = launch();
        consent().getRightButton().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(engine(activity).url);
        assertEquals(0, gameViews(activity));
    }

    // ---- 5. loading bar and load errors ----

    @Test
    public void refusedLoadShowsRetryAlertAndRetryLoadsAgain() throws Exception {
        // refuse is a static flag on the engine class, so every load fails until it is cleared
        // below.
        EgretNativeAndroid.refuse = true;
        QGManager.giveAccount("42", "player", "tok");
        notFirstLaunch();
        MainActivity activity = launch();
        consent().getRightButton().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert asks the player to check the network and retry; the bar is removed while it
        // shows, and its negative button is the retry action.
        assertEquals("进入游戏错误，请检查网络后重试", shadowOf(alert).getMessage().toString());
        waitFor(() -> !barShown(activity));

        // Clearing refuse before retry lets the second load succeed: URL set, bar back, and still
        // one game view rather than two.
        EgretNativeAndroid.refuse = false;
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(engine(activity).url);
        assertTrue(barShown(activity));
        assertEquals(1, gameViews(activity));
    }

    @Test
    public void loadErrorAndStartingStateEndTheBar() throws Exception {
        MainActivity activity = playing();
        // A starting state from the script removes the loading bar, and a load error afterwards
        // shows the load-timeout alert.
        engine(activity).callFromScript("@onState", "{\"state\":\"starting\"}");
        waitFor(() -> !barShown(activity));

        engine(activity).callFromScript("@onError", "{\"error\":\"load\",\"message\":\"timeout\"}");
        assertEquals("加载超时，请重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---- 6. script bridge ----

    @Test
    public void invokeByJsRepliesForEachMethod() throws Exception {
        MainActivity activity = playing();
        // Each of these methods replies through N_EgretNative_CallBack echoing op_id and method
        // name, with invoke_ret false and an empty result, even with an empty type param.
        String[] replying = {"ShowUserLoginPanel", "Logout", "PlatShare", "UserComment", "JoinFansTeam", "StaticsReport", "Report"};
        // op starts at 1 and is incremented before each call, so ShowUserLoginPanel goes out as op
        // 2 and Report as op 8; the reply's op_id comes back as a string.
        int op = 1;
        for (String method : replying) {
            engine(activity).callFromScript("InvokeByJS", call(++op, method, "{\"type\":\"\"}"));
            JSONObject reply = sent(activity, "N_EgretNative_CallBack");
            assertEquals(String.valueOf(op), reply.getString("op_id"));
            assertEquals(method, reply.getString("method_name"));
            assertEquals("false", reply.getString("invoke_ret"));
            assertEquals("", reply.getString("ret_json_srt"));
        }
        // Pay (op 9) and ErrorReport (op 10) send no reply, so the number of messages sent to the
        // script must stay the same.
        int replies = engine(activity).sentToScript.size();
        engine(activity).callFromScript("InvokeByJS", call(++op, "Pay", "{\"money\":100}"));
        engine(activity).callFromScript("InvokeByJS", call(++op, "ErrorReport", "boom"));
        assertEquals(replies, engine(activity).sentToScript.size());
    }

    @Test
    public void unknownOrMalformedCallsReplyFalseAndKeylessOnesGetNone() throws Exception {
        MainActivity activity = playing();
        // Params that are not JSON still get a false reply, for an unknown method as well as for
        // Pay, StaticsReport and Report.
        for (String method : new String[]{"NoSuchMethod", "Pay", "StaticsReport", "Report"}) {
            engine(activity).callFromScript("InvokeByJS", call(9, method, "not json"));
            JSONObject reply = sent(activity, "N_EgretNative_CallBack");
            assertEquals(method, reply.getString("method_name"));
            assertEquals("false", reply.getString("invoke_ret"));
        }
        int replies = engine(activity).sentToScript.size();
        // A call with no param_json gets no reply at all, and the malformed Pay above never
        // reached billing.
        engine(activity).callFromScript("InvokeByJS", "{\"op_id\":3,\"method_name\":\"Logout\"}");
        assertEquals(replies, engine(activity).sentToScript.size());
        assertNull(QGManager.lastOrder);
    }

    @Test
    public void exInvokeAndWebViewFormReply() throws Exception {
        MainActivity activity = playing();
        // ExInvokeByJS replies through the same callback as InvokeByJS.
        engine(activity).callFromScript("ExInvokeByJS", call(5, "Anything", "{}"));
        assertEquals("Anything", sent(activity, "N_EgretNative_CallBack").getString("method_name"));

        // InvokeByJS called from another thread: after that thread ends the last reply is still op
        // 5, and op 6 appears only once the main looper is idled, so the reply is posted to the
        // main thread.
        Thread script = new Thread(() -> LqSdkManager.getInstance().InvokeByJS(6, "PlatShare", "{}", ""));
        script.start();
        script.join();
        assertEquals("5", sent(activity, "N_EgretNative_CallBack").getString("op_id"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("6", sent(activity, "N_EgretNative_CallBack").getString("op_id"));
    }

    @Test
    public void infoInterfacesSendPackConfig() throws Exception {
        MainActivity activity = playing();
        // Both info interfaces take an empty payload and answer under their own Send names; the
        // platform URL points at the local game server.
        engine(activity).callFromScript("N_SDKManager_GetInfo", "");
        JSONObject info = sent(activity, "N_SDKManager_SendInfo");
        assertEquals("http://127.0.0.1:18080/", info.getString("URL_Plat"));
        assertEquals("mivadex", info.getString("Platform"));
        engine(activity).callFromScript("N_PackageInfo_GetPublishInfoStr", "");
        assertEquals("android", sent(activity, "N_PackageInfo_SendPublishInfoStr").getString("publish"));
    }

    // ---- 7. pay ----

    private static String order(String id) throws Exception {
        // Builds a Pay param with money 1999 and fixed product and role fields; id becomes
        // mid_order.
        return new JSONObject().put("money", 1999).put("mid_order", id).put("product_name", "gems")
                .put("role_id", "r7").put("role_name", "hero").put("s_name", "s1").toString();
    }

    @Test
    public void payGoesToBillingAndTrackerAndUnpaidChecksNothing() throws Exception {
        MainActivity activity = playing();
        engine(activity).callFromScript("InvokeByJS", call(11, "Pay", order("o-1")));
        // money 1999 is expected at billing as amount "19", with the package name carried as
        // extrasParams.
        assertEquals("19", QGManager.lastOrder.amount);
        assertEquals("o-1", QGManager.lastOrder.productOrderId);
        assertEquals("gems", QGManager.lastOrder.orderSubject);
        assertEquals("com.mivadex", QGManager.lastOrder.extrasParams);
        assertEquals("r7", QGManager.lastOrderRole.roleId);
        // The order event reaches the tracker with the same amount written as 19.0 and the
        // signed-in uid.
        waitFor(() -> tracking.events("order").size() == 1);
        Map<String, String> event = tracking.events("order").get(0);
        assertEquals("o-1", event.get("transaction_id"));
        assertEquals("19.0", event.get("currency_amount"));
        assertEquals("42", event.get("user_id"));
        // With no pay answer set, nothing checks the order with the game server; the pause gives a
        // background check time to show up before asserting none did.
        Thread.sleep(300);
        assertTrue(game.checkedOrders.isEmpty());
    }

    @Test
    public void paidOrderIsCheckedAndRechargeTrackedOnlyWhenServerSaysPaid() throws Exception {
        MainActivity activity = playing();
        // With a pay answer of true the order is checked with the game server, and since o-2 is
        // marked paid there, one recharge event follows.
        QGManager.setPayAnswer(true);
        game.markPaid("o-2");
        engine(activity).callFromScript("InvokeByJS", call(12, "Pay", order("o-2")));
        waitFor(() -> tracking.events("recharge").size() == 1);
        assertEquals("o-2", tracking.events("recharge").get(0).get("transaction_id"));
        assertEquals("19.0", tracking.events("recharge").get(0).get("currency_amount"));

        // o-3 is checked but never marked paid; after its check and order event, the sleep gives a
        // wrong recharge time to appear before the count is checked.
        engine(activity).callFromScript("InvokeByJS", call(13, "Pay", order("o-3")));
        waitFor(() -> game.checkedOrders.contains("o-3") && tracking.events("order").size() == 2);
        Thread.sleep(500);
        assertEquals(1, tracking.events("recharge").size());
    }

    // ---- 8. role report and data report ----

    @Test
    public void staticsReportTracksRoleAndReportPostsToGameServer() throws Exception {
        MainActivity activity = playing();
        // role_level goes out as the number 3 and is stored in roleInfo as the string "3"; the
        // role event carries the uid.
        engine(activity).callFromScript("InvokeByJS", call(21, "StaticsReport",
                "{\"type\":\"create_role\",\"role_id\":\"r9\",\"role_name\":\"mage\",\"s_name\":\"s2\",\"role_level\":3}"));
        assertEquals("r9", QGManager.roleInfo.roleId);
        assertEquals("3", QGManager.roleInfo.roleLevel);
        waitFor(() -> tracking.events("role").size() == 1);
        assertEquals("42", tracking.events("role").get(0).get("user_id"));

        // Report posts its fields to the game server as sent.
        engine(activity).callFromScript("InvokeByJS", call(22, "Report",
                "{\"report_type\":\"level\",\"user_id\":\"42\",\"player_level\":\"7\"}"));
        waitFor(() -> game.reports.size() == 1);
        assertEquals("level", game.reports.get(0).get("report_type"));
        assertEquals("7", game.reports.get(0).get("player_level"));
    }

    // ---- 10. logout, back button, game exit ----

    @Test
    public void sdkLogoutEndsGameAndSignsInAgain() throws Exception {
        MainActivity activity = playing();
        String firstUrl = engine(activity).url;
        // SDK logout exits the engine at once; the new sign-in runs on the main looper, after
        // which the engine runs again with a new URL (rnd differs), the bar is back and the game
        // view is not duplicated.
        QGManager.logout(activity);
        assertTrue(engine(activity).exited);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(engine(activity).exited);
        assertFalse(firstUrl.equals(engine(activity).url));
        assertTrue(barShown(activity));
        assertEquals(1, gameViews(activity));

        // OnLogout sends N_EgretNative_Logout with payload 1 as the last message to the script.
        LqSdkManager.getInstance().OnLogout();
        assertEquals("1", engine(activity).sentToScript.get(engine(activity).sentToScript.size() - 1)[1]);
        assertEquals("N_EgretNative_Logout", engine(activity).sentToScript.get(engine(activity).sentToScript.size() - 1)[0]);
    }

    @Test
    public void backButtonAndGameExitAskAndCancelKeepsTheApp() throws Exception {
        MainActivity activity = launch();
        // The consent dialog is still open, and back still asks with a titled dialog; its negative
        // button closes it and the activity keeps running.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());

        // onGameExit on a new SdkImp asks the second way, with a message and a cancel negative
        // button.
        new SdkImp(activity).onGameExit();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出游戏么?", shadowOf(ask).getMessage().toString());
        assertEquals("取消", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
    }

    // ---- 11. resume and pause ----

    @Test
    public void resumeShowsFloatForSignedInPlayerAndBothReachTracker() throws Exception {
        // The channel is stored before TestHost.reset and a second Application.onCreate, so
        // start-up sees it.
        RuntimeEnvironment.getApplication().getSharedPreferences("TianJi-SP", Context.MODE_PRIVATE)
                .edit().putString("KEY_CHANNEL", "tt_1001_2").commit();
        TestHost.reset();
        RuntimeEnvironment.getApplication().onCreate();
        // Before sign-in, pause and resume leave the float hidden.
        launch();
        assertFalse(QGManager.floatShown);
        controller.pause();
        controller.resume();
        assertFalse(QGManager.floatShown);

        // playing() launches a second activity and replaces controller, so the pause and resume
        // below act on the signed-in one; clearing AppLog events first leaves only those two.
        playing();
        com.bytedance.applog.AppLog.events.clear();
        controller.pause();
        assertFalse(QGManager.floatShown);
        assertEquals("[pause]", com.bytedance.applog.AppLog.events.toString());
        controller.resume();
        // resume shows the float for the signed-in player, while pause does not.
        assertTrue(QGManager.floatShown);
        assertEquals("[pause, resume]", com.bytedance.applog.AppLog.events.toString());
    }
}
