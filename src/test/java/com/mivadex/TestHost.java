/*
 * Sets up the shared test world. startServers binds the game and tracking servers once per JVM, on
 * fixed local ports, and empties their recorded state on every call. reset clears the app's static
 * fields by reflection, so a test starts from a fresh process's state. waitFor drains the
 * Robolectric main looper while it polls a condition.
 */
package com.mivadex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrotec.QGManager;
import com.ixmebex.tracking.DeviceInfo;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.Timer;

import server.GameServer;
import server.TrackingServer;

/**
 * What the tests share: the local servers the app is pointed at, a wait that runs the main
 * looper, and the reset of the app's singletons, which outlive one test in Robolectric.
 */
public final class TestHost {
    public static final String APP_KEY = "YOUR_TJ_APP_ID";
    public static final String SECRET = "YOUR_TJ_SDK_KEY";
    /**
     * The tracking server rejects any request whose app_key is not APP_KEY, and it checks signs
     * with SECRET, so an event signed with another key gets code 1001.
     */
    public static final TrackingServer tracking = new TrackingServer(APP_KEY, SECRET);
    public static final GameServer game = new GameServer();
    private static boolean started;

    private TestHost() {
    }

    /**
     * The started flag binds the ports only once, because a second bind to 18080 would throw while
     * the first server still holds the port. The clearing below runs on every call.
     */
    public static synchronized void startServers() throws Exception {
        if (!started) {
            game.start(18080);
            tracking.start(18081);
            started = true;
        }
        tracking.events.clear();
        tracking.logFiles.clear();
        // These go back to their defaults, with log reporting off and no clock offset, so a skew
        // that one test sets does not shift another test's timestamps.
        tracking.isReportLog = 0;
        tracking.clockSkew = 0;
        game.reports.clear();
        game.checkedOrders.clear();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitFor(Condition condition) throws Exception {
        // Each pass idles the looper before checking, so queued main-thread work runs first. The
        // sleep gives background threads time to progress. The deadline is tested after the
        // condition, so a condition that holds on the last poll still passes.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Puts the app's static state back as a new process has it. */
    public static void reset() throws Exception {
        ((Collection<?>) get("com.ixmebex.tracking.sdk.Tracker", "mReporterList")).clear();
        DeviceInfo.INSTANCE.params = null;
        DeviceInfo.INSTANCE.appSecret = null;
        set("com.ixmebex.tracking.channel.ChannelUtil", "channelCache", null);
        set("com.ixmebex.tracking.ApkChannelReader", "cachedChannel", null);
        set("com.lib.LqSdkManager", "instance", null);
        set("com.lib.SystemUtil", "instance", null);
        set("com.lib.ManifestManager", "instance", null);
        // The timer is cancelled before its field is cleared, so its tasks stop running against
        // the previous test's views.
        Timer timer = (Timer) get("com.lib.NativeProgressBar", "m_timer");
        if (timer != null) {
            timer.cancel();
        }
        for (String name : new String[]{"m_timer", "m_timer_task", "m_relativeLayout", "m_textview"}) {
            set("com.lib.NativeProgressBar", name, null);
        }
        ((Map<?, ?>) get("com.fenrotec.iqiyilogin.PrefsCache", "cache")).clear();
        set("com.fenrotec.QGManager", "signedIn", null);
        set("com.fenrotec.QGManager", "logoutCallback", null);
        // With no account, the stub's login fails, and pay answers unpaid.
        QGManager.giveAccount(null, null, null);
        QGManager.setPayAnswer(false);
        QGManager.floatShown = false;
        org.egret.egretnativeandroid.EgretNativeAndroid.refuse = false;
        com.bun.miitmdid.core.MdidSdkHelper.deviceOaid = null;
        com.bytedance.applog.AppLog.events.clear();
    }

    /**
     * getDeclaredField finds private fields, but only those declared on the named class itself.
     */
    public static Object get(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
