/*
 * Base for the app tests: before each test the local servers are started, after each TestHost is
 * reset, and the helpers launch MainActivity, pass the consent dialog and read engine and view
 * state by reflection and the view tree.
 */
package com.mivadex;

import static com.mivadex.TestHost.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrotec.QGManager;
import com.fenrotec.view.PrivaceDialogLayout;
import com.lib.SDKActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** What the app tests share: the servers up, the app's statics reset, and ways to drive and read the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestHost.startServers();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.reset();
    }

    // ---- helpers ----

    protected MainActivity launch() {
        // setup() takes the activity through create, start and resume; controller is replaced on
        // each call, so earlier activities are no longer reachable through it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    protected static void notFirstLaunch() {
        // isFirstLaunch false in my_game_sp skips the phone-state permission request after
        // consent.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_game_sp", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstLaunch", false).commit();
    }

    protected static PrivaceDialogLayout consent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The consent layout is taken as the grandparent of its right button, so this depends on
        // that button sitting two levels inside it.
        return (PrivaceDialogLayout) dialog.findViewById(PrivaceDialogLayout.right_btn).getParent().getParent();
    }

    /** A signed-in player whose game has loaded. */
    protected MainActivity playing() throws Exception {
        QGManager.giveAccount("42", "player", "tok");
        notFirstLaunch();
        MainActivity activity = launch();
        consent().getRightButton().performClick();
        waitFor(() -> engine(activity).url != null);
        return activity;
    }

    static Object field(Object target, String name) throws Exception {
        // Searches the object's class and then each superclass, so inherited private fields are
        // found; NoSuchFieldException is thrown only after every class up to Object fails.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static EgretNativeAndroid engine(SDKActivity activity) {
        try {
            // Reaches the engine through m_native_ctrl and then m_egret_native; reflection
            // failures become AssertionError so callers need not declare checked exceptions.
            return (EgretNativeAndroid) field(field(activity, "m_native_ctrl"), "m_egret_native");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static ViewGroup content(SDKActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    protected static int gameViews(SDKActivity activity) {
        int n = 0;
        for (int i = 0; i < content(activity).getChildCount(); i++) {
            // Counts content children that are the engine's root frame: 0 means the game is not
            // attached, 2 would mean it was added twice.
            n += content(activity).getChildAt(i) == engine(activity).getRootFrameLayout() ? 1 : 0;
        }
        return n;
    }

    protected static TextView bar() throws Exception {
        return (TextView) TestHost.get("com.lib.NativeProgressBar", "m_textview");
    }

    protected static boolean barShown(SDKActivity activity) throws Exception {
        View layout = (View) TestHost.get("com.lib.NativeProgressBar", "m_relativeLayout");
        // The bar counts as shown only while its layout is a direct child of the content view.
        return layout != null && layout.getParent() == content(activity);
    }

    /** The last message the engine sent to the script under that name, as JSON. */
    protected static JSONObject sent(SDKActivity activity, String name) throws Exception {
        String[] last = null;
        for (String[] s : engine(activity).sentToScript) {
            // Keeps the last match while scanning; null when no message has that name.
            last = s[0].equals(name) ? s : last;
        }
        return last == null ? null : new JSONObject(last[1]);
    }

    protected static String call(int opId, String method, String params) throws Exception {
        // Wraps a call in the JSON envelope read by InvokeByJS and ExInvokeByJS, with an empty
        // special callback.
        return new JSONObject().put("op_id", opId).put("method_name", method).put("param_json", params)
                .put("special_callback_json_str", "").toString();
    }
}
