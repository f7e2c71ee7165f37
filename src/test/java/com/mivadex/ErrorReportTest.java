/*
 * Sends three script errors, through InvokeByJS ErrorReport, @onJSError and @onError, then polls
 * the crash reporter's local database until each message text is stored.
 */
package com.mivadex;

import static com.mivadex.TestHost.waitFor;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Error reports reach the crash reporter; in a JVM of its own, as the reporter starts once a process. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest extends AppTestBase {

    /**
     * Searches each stored crash row's _dt blob; ISO-8859-1 maps each byte to one char, so a
     * message is found when its bytes appear unchanged. It returns false, letting waitFor retry,
     * while the database file is missing or reading fails.
     */
    private static boolean buglyHas(String message) {
        Context context = com.tencent.bugly.crashreport.CrashReport.getContext();
        if (!context.getDatabasePath("bugly_db_").exists()) {
            return false;
        }
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                context.getDatabasePath("bugly_db_").getPath(), null, 0);
             android.database.Cursor rows = db.rawQuery("select _dt from t_cr", null)) {
            while (rows.moveToNext()) {
                if (new String(rows.getBlob(0), java.nio.charset.StandardCharsets.ISO_8859_1).contains(message)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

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
