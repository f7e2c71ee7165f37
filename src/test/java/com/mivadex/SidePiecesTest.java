/*
 * Tests the sign-in SDK's smaller classes directly, not through AppTestBase: device identifiers
 * from Getter, requests through Proxy against a local passport server, the WeChat callback
 * activities of each game package, ManifestManager's meta-data reads and SystemUtil's network
 * codes. TestHost.reset runs after every test.
 */
package com.mivadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenrotec.iqiyilogin.Getter;
import com.fenrotec.iqiyilogin.Proxy;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.HttpRequest;
import com.lib.ManifestManager;
import com.lib.SystemUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import server.PassportServer;

/** The sign-in SDK's side pieces: passport identity and proxy, WeChat callbacks, manifest and network helpers. */
@RunWith(RobolectricTestRunner.class)
public class SidePiecesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    private static String upperMd5(String s) throws Exception {
        // MD5 of the UTF-8 bytes as 32 upper-case hex digits; %032X pads leading zeros, so a
        // digest starting with a zero byte still gives 32 characters.
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, digest));
    }

    // ---- 17. passport pieces ----

    @Test
    public void getterGivesImeiElseAKeptUuidAndQyidFromTheParts() throws Exception {
        Passport.setApplicationContext(app);
        // External storage is mounted and an empty UUID/uuid.data created beforehand, so the
        // generated UUID can be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File kept = new File(Environment.getExternalStorageDirectory(), "UUID/uuid.data");
        assertTrue(kept.getParentFile().mkdirs() && kept.createNewFile());
        Getter getter = new Getter();
        String androidId = Settings.Secure.getString(app.getContentResolver(), "android_id");
        // Without phone permission the device id is a 32-digit upper-case hex UUID, kept in that
        // file and in the SETTING preferences, and the later calls here return the same one.
        String uuid = getter.getDeviceId();
        assertTrue(uuid.matches("[0-9A-F]{32}"));
        assertEquals(uuid, new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
        assertEquals(uuid, getter.getDeviceId());
        assertEquals(uuid, getter.getNewDeviceId());
        assertEquals(uuid, app.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getString("UUID", null));
        // qyidv2 hashes the device part, the Android ID and a trailing 0 joined by underscores;
        // with no IMEI the device part is 0, and getOpenUDID returns the same value.
        assertEquals(upperMd5("0_" + androidId + "_0"), getter.getQyidv2());
        assertEquals(getter.getQyidv2(), getter.getOpenUDID());

        // Once READ_PHONE_STATE is granted and telephony reports an IMEI, both device-id calls
        // return it instead of the UUID and qyidv2 uses it in place of 0.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", getter.getDeviceId());
        assertEquals("356938035643809", getter.getNewDeviceId());
        assertEquals(upperMd5("356938035643809_" + androidId + "_0"), getter.getQyidv2());
    }

    private static HttpRequest send(String url, String method, List<NameValuePair> pairs) throws Exception {
        // Hands the request to Proxy and polls every 20 ms for up to 10 seconds until a response
        // or failure is set; on timeout the request comes back with both null.
        HttpRequest request = new HttpRequest(url, method, pairs);
        new Proxy().request(request);
        long end = System.currentTimeMillis() + 10_000;
        while (request.response == null && request.failure == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return request;
    }

    @Test
    public void proxySendsEachRequestToItsUrlWithItsMethodAndHandsTheReplyOrFailureBack() throws Exception {
        Passport.setApplicationContext(app);
        PassportServer passport = new PassportServer();
        passport.start(18082);
        HttpRequest request;
        HttpRequest other;
        try {
            // A null URL with GET is expected at the opt_login path; the token with space,
            // ampersand and equals sign must reach the server intact, which checks how the pairs
            // are encoded.
            request = send(null, "GET", Arrays.<NameValuePair>asList(new BasicNameValuePair("token", "a b&c=d"),
                    new BasicNameValuePair("agenttype", "355")));
            // An explicit URL with POST keeps its own path and method.
            other = send("http://127.0.0.1:18082/apis/user/info.action", "POST",
                    Arrays.<NameValuePair>asList(new BasicNameValuePair("authcookie", "a b&c")));
        } finally {
            passport.stop();
        }
        // The passport server's reply echoes the path, the method and the received pairs as data,
        // which the asserts below read.
        assertEquals(2, passport.requests.size());
        assertEquals("a b&c=d", passport.requests.get(0).get("token"));
        JSONObject reply = new JSONObject(request.response);
        assertEquals("/apis/user/opt_login.action", reply.getString("path"));
        assertEquals("GET", reply.getString("method"));
        assertEquals("355", reply.getJSONObject("data").getString("agenttype"));
        reply = new JSONObject(other.response);
        assertEquals("/apis/user/info.action", reply.getString("path"));
        assertEquals("POST", reply.getString("method"));
        assertEquals("a b&c", reply.getJSONObject("data").getString("authcookie"));

        // With the server stopped, the request ends with failure set instead of a response.
        request = send(null, "GET", Arrays.<NameValuePair>asList(new BasicNameValuePair("token", "t")));
        assertNotNull(request.failure);
    }

    // ---- 18. WeChat callback activities ----

    @Test
    public void weChatCallbackActivitiesOpenAndFinish() throws Exception {
        // Sixteen activities, two per game package, each of which must finish itself during setup.
        for (String game : new String[]{"chdzj", "mxqz", "shchd", "xchd", "xxlmd", "xxmxw", "xxmxwtt", "ycchd"}) {
            for (String name : new String[]{"WXEntryActivity", "WXPayEntryActivity"}) {
                Class<? extends Activity> type = Class.forName("com.zalneria." + game + ".wxapi." + name).asSubclass(Activity.class);
                assertTrue(type.getName(), Robolectric.buildActivity(type).setup().get().isFinishing());
            }
        }
    }

    // ---- 19. manifest settings and network state ----

    @Test
    public void manifestManagerReadsTheMetaData() {
        ManifestManager manifest = ManifestManager.getInstance();
        // initManifestManager reads the app's meta-data; once the channelid entry is removed and
        // it reads again, the channel falls back to 1865.
        manifest.initManifestManager(app);
        assertEquals("3001", manifest.getAppId());
        assertEquals("2001", manifest.getChannelId());
        assertEquals("1001", manifest.GetGameId());
        assertEquals("local-login-key", manifest.GetLoginKey());
        assertEquals("Game", manifest.GetGameName());
        assertEquals("http://127.0.0.1:18080/download", manifest.GetUrlDownload());
        assertEquals("com.mivadex", manifest.getPackName(app));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.mivadex").applicationInfo.metaData.remove("channelid");
        manifest.initManifestManager(app);
        assertEquals("1865", manifest.getChannelId());
    }

    @Test
    public void systemUtilTellsTheNetworkState() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        // Each connected type maps to i + 1, so Wi-Fi gives 1, mobile 2 and Ethernet 3; no active
        // network gives 0.
        for (int i = 0; i < types.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(i + 1, SystemUtil.getInstance().getNetWorkState());
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, SystemUtil.getInstance().getNetWorkState());
    }
}
