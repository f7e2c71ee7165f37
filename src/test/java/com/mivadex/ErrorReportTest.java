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
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrotec.QGManager;
import com.fenrotec.view.PrivaceDialogLayout;
import com.ixmebex.tracking.DeviceInfo;
import com.lib.LqSdkManager;
import com.lib.SDKActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;

/** Error reports reach the crash reporter; in a JVM of its own, as the reporter starts once a process. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest extends AppTestBase {

    // ---- 9. error reports ----

    @Test
    public void errorReportsReachBugly() throws Exception {
        MainActivity activity = playing();
        engine(activity).callFromScript("InvokeByJS", call(31, "ErrorReport", "script-error-one"));
        engine(activity).callFromScript("@onJSError", "script-error-two");
        engine(activity).callFromScript("@onError", "{\"error\":\"start\",\"message\":\"script-error-three\"}");
        waitFor(() -> buglyHas("script-error-one") && buglyHas("script-error-two") && buglyHas("script-error-three"));
    }
}
