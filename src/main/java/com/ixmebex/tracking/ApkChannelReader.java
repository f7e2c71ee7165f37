package com.ixmebex.tracking;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * The channel written into the APK file itself, as its zip comment; read once a process.
 */
public class ApkChannelReader {
    /**
     * Tests set this back to null so the channel is read again from the APK.
     */
    public static String cachedChannel;

    public static class ApkUtil {
        public static String getApkPath(Context context) {
            return context.getApplicationInfo().sourceDir;
        }

        /** The APK's zip comment, null when it has none. */
        public static String readChannel(File apk) throws IOException {
            try (ZipFile zip = new ZipFile(apk)) {
                String comment = zip.getComment();
                // A missing or empty comment gives null, and a whitespace-only one gives "".
                // Otherwise it is trimmed, so "eqq_9_3\n" gives "eqq_9_3".
                return TextUtils.isEmpty(comment) ? null : comment.trim();
            }
        }
    }
}
