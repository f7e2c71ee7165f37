/*
 * Robolectric tests drive the tracker through Tracker's static API and check the parameters each
 * endpoint of the TestHost server received, the TianJi-SP prefs and the failure log. Sends on the
 * background thread are awaited with waitFor or settle. Main-thread work, such as delayed reports,
 * runs only when a test idles the main looper. setUp starts the servers and clears the HumeSDK
 * channel, tearDown resets the host, and restartApp replays onCreate to act as a new process.
 */
package com.ixmebex.tracking;

import static com.mivadex.TestHost.tracking;
import static com.mivadex.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.bytedance.hume.readapk.HumeSDK;
import com.ixmebex.tracking.channel.ChannelUtil;
import com.ixmebex.tracking.sdk.Channel;
import com.ixmebex.tracking.sdk.ErrorHandler;
import com.ixmebex.tracking.sdk.ReporterProxy;
import com.ixmebex.tracking.sdk.SDKParameters;
import com.ixmebex.tracking.sdk.TJParam;
import com.ixmebex.tracking.sdk.Tracker;
import com.ixmebex.tracking.tianji.TianJiReporter;
import com.mivadex.TestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The tracker as GameApplication sets it up, reporting to the local tracking server. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.startServers();
        HumeSDK.channel = null;
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    /**
     * Uses the same name as PrefsHolder.NAME, so tests can seed and inspect the tracker's stored
     * state directly.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("TianJi-SP", Context.MODE_PRIVATE);
    }

    /** The application starting again, as a new process would, with what the prefs hold now. */
    private void restartApp() throws Exception {
        TestHost.reset();
        app.onCreate();
    }

    /**
     * Gives the single background sender 400 ms to finish, then runs what it posted to the main
     * looper. Answers reach callbacks only after this idle.
     */
    private static void settle() throws Exception {
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Map<String, String>> events(String name) {
        return tracking.events(name);
    }

    /**
     * Reads Tracker's private reporter list by reflection through TestHost, so channel tests can
     * count reporters.
     */
    private static List<?> reporters() throws Exception {
        return (List<?>) TestHost.get("com.ixmebex.tracking.sdk.Tracker", "mReporterList");
    }

    // ---- 12. events over HTTP ----

    @Test
    public void activationGoesOnceADeviceAfterTheWaitWithDeviceParameters() throws Exception {
        Tracker.start();
        settle();
        // Activation waits on the main looper, so nothing has been sent before the looper is idled
        // for two seconds.
        assertTrue(events("activation").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> events("activation").size() == 1);
        settle();
        Map<String, String> event = events("activation").get(0);
        assertEquals(TestHost.APP_KEY, event.get("app_key"));
        // Activation is expected with user_id "0", since it is reported for the device rather than
        // a user.
        assertEquals("0", event.get("user_id"));
        assertEquals("android", event.get("os"));
        assertEquals("+8", event.get("tz"));
        assertEquals("1.0", event.get("app_version"));
        assertTrue(event.containsKey("channel") && event.containsKey("androidid") && event.containsKey("user_agent"));
        // Checked within a minute of now rather than exactly, since the timestamp is taken on the
        // sender thread.
        assertTrue(Math.abs(Long.parseLong(event.get("timestamp")) - System.currentTimeMillis()) < 60_000);

        // A second start, idled past the wait, must still leave exactly one activation, because
        // the first accepted one is remembered.
        Tracker.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertEquals(1, events("activation").size());
    }

    @Test
    public void eachEventReachesItsEndpointAndRegisterGoesOnceAUser() throws Exception {
        Tracker.start();
        Tracker.reportRegister("u1", "");
        waitFor(() -> events("user").size() == 1);
        settle();
        // After u1's register was accepted, a second one for u1 is expected to be dropped. u2's
        // register and both u1 logins still go through, giving two user and two login events.
        Tracker.reportRegister("u1", "");
        Tracker.reportRegister("u2", "");
        Tracker.reportLogin("u1", "");
        Tracker.reportLogin("u1", "");
        Tracker.reportCreateRole("u1");
        Tracker.reportOrder("u1", "o9", "CNY", 6, "", "", "", true, "");
        Tracker.reportRecharge("u1", "unknow", "o9", "CNY", 6, "", "", "");
        Tracker.reportCustom("u1", "level_up", "{\"lv\":3}");
        waitFor(() -> events("user").size() == 2 && events("login").size() == 2 && events("custom").size() == 1
                && events("role").size() == 1 && events("order").size() == 1 && events("recharge").size() == 1);
        settle();
        assertEquals("u2", events("user").get(1).get("user_id"));
        // The float amount 6 arrives in its string form, "6.0".
        assertEquals("6.0", events("order").get(0).get("currency_amount"));
        assertEquals("o9", events("recharge").get(0).get("transaction_id"));
        assertEquals("unknow", events("recharge").get(0).get("payment_type"));
        assertEquals("level_up", events("custom").get(0).get("event_type"));
        assertEquals("{\"lv\":3}", events("custom").get(0).get("value"));
        assertEquals("u1", events("role").get(0).get("user_id"));
    }

    @Test
    public void eventsBeforeStartAreDropped() throws Exception {
        // A freshly bound reporter proxy is not initialised. The login before Tracker.start is
        // therefore dropped: it is neither sent nor written to the error log.
        assertFalse(new ReporterProxy().bind(new TianJiReporter()).isInit());
        Tracker.reportLogin("u1", "");
        settle();
        assertTrue(events("login").isEmpty());
        assertFalse(new File(app.getFilesDir() + ErrorHandler.getErrorFilePath()).exists());
    }

    @Test
    public void serverClockOffsetIsKeptAndAddedToTimestamps() throws Exception {
        // The test server's clock runs one hour (3_600_000 ms) ahead. After the first reply,
        // KEY_DIFF_TIME holds about that offset, and the second login's timestamp is now plus one
        // hour, within a minute.
        tracking.clockSkew = 3_600_000;
        Tracker.start();
        Tracker.reportLogin("u1", "");
        waitFor(() -> events("login").size() == 1);
        settle();
        assertTrue(Math.abs(prefs().getLong("KEY_DIFF_TIME", 0) - 3_600_000) < 60_000);
        Tracker.reportLogin("u1", "");
        waitFor(() -> events("login").size() == 2);
        long timestamp = Long.parseLong(events("login").get(1).get("timestamp"));
        assertTrue(Math.abs(timestamp - System.currentTimeMillis() - 3_600_000) < 60_000);
    }

    // ---- 13. daily alive ----

    @Test
    public void dailyAliveGoesOnceALocalDayPerUser() throws Exception {
        Tracker.start();
        Tracker.reportLogin("u1", "");
        waitFor(() -> events("online").size() == 1);
        settle();
        assertEquals("u1", events("online").get(0).get("user_id"));

        // onResume and a minute tick on the same local day must not send a second online event for
        // u1.
        Tracker.onResume(null);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settle();
        settle();
        assertEquals(1, events("online").size());

        // Backdating KEY_DAILY_ALIVE-u1 by one day (86_400_000 ms) makes the next tick see an
        // earlier day and send again.
        prefs().edit().putLong("KEY_DAILY_ALIVE-u1", System.currentTimeMillis() - 86_400_000L).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitFor(() -> events("online").size() == 2);
    }

    // ---- 14. failed reports: logged, uploaded when the server allows, then deleted ----

    private File failOneLogin() throws Exception {
        Tracker.start();
        // A wrong secret makes the signed login fail. It then never reaches the login endpoint and
        // is appended to the error log.
        DeviceInfo.INSTANCE.appSecret = "not the secret";
        Tracker.reportLogin("u7", "");
        File log = new File(app.getFilesDir() + ErrorHandler.getErrorFilePath());
        waitFor(log::exists);
        assertTrue(events("login").isEmpty());
        // The log holds a single JSON line naming the event and its parameters.
        JSONObject line = new JSONObject(new String(Files.readAllBytes(log.toPath()), "UTF-8").trim());
        assertEquals("LOGIN", line.getString("event"));
        assertEquals("u7", line.getJSONObject("params").getString("user_id"));
        return log;
    }

    @Test
    public void failedReportIsLoggedAndUploadedOnNextStartWhenAllowed() throws Exception {
        File log = failOneLogin();
        // With isReportLog set to 1, the next start uploads the log as a file_report carrying its
        // lines, then deletes it.
        tracking.isReportLog = 1;
        Tracker.start();
        waitFor(() -> !log.exists());
        assertEquals(1, tracking.logFiles.size());
        assertEquals("file_report", tracking.logFiles.get(0).get("event_type"));
        assertEquals(TestHost.APP_KEY, tracking.logFiles.get(0).get("app_key"));
        assertTrue(tracking.logFiles.get(0).get("log_file").contains("\"u7\""));
    }

    @Test
    public void failedReportLogStaysWhenServerDoesNotAskForIt() throws Exception {
        File log = failOneLogin();
        // The server's default answer does not ask for the log, so it stays and nothing is
        // uploaded.
        Tracker.start();
        settle();
        settle();
        assertTrue(log.exists());
        assertTrue(tracking.logFiles.isEmpty());
    }

    // ---- 15. channel ----

    @Test
    public void ttChannelFromPrefsBringsTouTiaoReporterAndItsEvents() throws Exception {
        // Channel strings split on underscores: "tt_1001_2" gives channel tt, code 1001 and
        // version 2, which later appear as channel and channel_code in event parameters.
        prefs().edit().putString("KEY_CHANNEL", "tt_1001_2").commit();
        restartApp();
        Channel channel = ChannelUtil.getChannel(app);
        assertEquals("tt", channel.channel);
        assertEquals("1001", channel.channelCode);
        assertEquals("2", channel.version);
        // A tt channel adds a second reporter beside the default one, so AppLog gets configured
        // and receives events.
        assertEquals(2, reporters().size());

        Tracker.start();
        assertEquals("YOUR_TT_APP_ID", AppLog.config.appId);
        assertEquals("tt", AppLog.config.channel);
        assertTrue(AppLog.config.enablePlay);
        Tracker.reportRegister("u3", "");
        Tracker.reportCustom("u3", "level_up", "3");
        Tracker.reportOrder("u3", "o5", "CNY", 6.5f, "", "", "", true, "");
        Tracker.reportOrder("u3", "o6", "CNY", 1, "", "", "", false, "");
        assertEquals("u3", AppLog.userUniqueId);
        // The expected checkout text shows 6.5f as 7. The same events still reach the HTTP
        // endpoints.
        assertTrue(AppLog.events.toString(), AppLog.events.containsAll(java.util.Arrays.asList(
                "register  true", "level_up {\"value\":\"3\"}", "checkout  CNY 7 true", "checkout  CNY 1 false")));
        waitFor(() -> events("user").size() == 1 && events("order").size() == 2);
        assertEquals("tt", events("user").get(0).get("channel"));
        assertEquals("1001", events("user").get(0).get("channel_code"));
    }

    @Test
    public void otherChannelLeavesTouTiaoOut() throws Exception {
        prefs().edit().putString("KEY_CHANNEL", "bd_7_1").commit();
        restartApp();
        // Any other prefix, here bd, keeps only the default reporter, and AppLog receives nothing.
        assertEquals(1, reporters().size());
        Tracker.start();
        Tracker.reportRegister("u3", "");
        assertTrue(AppLog.events.isEmpty());
    }

    @Test
    public void humeChannelComesFirstAndApkCommentIsTheLastSource() throws Exception {
        prefs().edit().putString("KEY_CHANNEL", "tt_1001_2").commit();
        HumeSDK.channel = "ks_5_1";
        // HumeSDK's channel outranks the one stored in prefs.
        assertEquals("ks", ChannelUtil.getChannel(app).channel);

        HumeSDK.channel = null;
        prefs().edit().remove("KEY_CHANNEL").commit();
        // With neither HumeSDK nor prefs holding a channel, a fake APK's zip comment supplies it.
        File apk = new File(app.getFilesDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            zip.setComment("eqq_9_3");
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        // Both channel caches are cleared so the channel is read again from the new APK.
        ChannelUtil.channelCache = null;
        ApkChannelReader.cachedChannel = null;
        assertEquals("eqq", ChannelUtil.getChannel(app).channel);
        // The channel found in the APK is written back to KEY_CHANNEL.
        assertEquals("eqq_9_3", prefs().getString("KEY_CHANNEL", ""));
    }

    // ---- 16. OAID ----

    @Test
    public void cachedOaidIsUsedAndActivationGoesAtOnce() throws Exception {
        // A kept KEY_OAID takes precedence over the device SDK's answer, and activation is sent
        // without the test idling the main looper.
        prefs().edit().putString("KEY_OAID", "cached-oaid").commit();
        com.bun.miitmdid.core.MdidSdkHelper.deviceOaid = "device-oaid";
        Tracker.start();
        assertEquals("cached-oaid", DeviceInfo.INSTANCE.params.get("oaid"));
        waitFor(() -> events("activation").size() == 1);
        assertEquals("cached-oaid", events("activation").get(0).get("oaid"));
    }

    @Test
    public void configuredOaidLandsInParams() throws Exception {
        TestHost.reset();
        // An OAID passed in SDKParameters lands in params unchanged.
        Tracker.init(app, new SDKParameters("config-oaid").addPlatformParam(new TJParam("YOUR_TJ_APP_ID", "YOUR_TJ_SDK_KEY")));
        Tracker.start();
        assertEquals("config-oaid", DeviceInfo.INSTANCE.params.get("oaid"));
    }

    @Test
    public void oaidFromDeviceSdkLandsInParamsAndCache() throws Exception {
        // With nothing cached, the device SDK's OAID goes into params and is kept under KEY_OAID
        // by OaidHelper's wrapped callback.
        com.bun.miitmdid.core.MdidSdkHelper.deviceOaid = "device-oaid";
        Tracker.start();
        assertEquals("device-oaid", DeviceInfo.INSTANCE.params.get("oaid"));
        assertEquals("device-oaid", prefs().getString("KEY_OAID", ""));
    }
}
