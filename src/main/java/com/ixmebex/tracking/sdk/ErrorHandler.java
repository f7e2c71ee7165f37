/*
 * writeLog appends one line per call to the file at getFilesDir() plus getErrorFilePath(),
 * creating its folder first. getStackTraceInfo turns a throwable into the text that RequestSender
 * passes on as a failure message.
 */
package com.ixmebex.tracking.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * The log of failed reports, one JSON line each, under the app's files folder.
 */
public class ErrorHandler {
    /** The log's path below Context.getFilesDir(). */
    public static String getErrorFilePath() {
        return "/tianji/error.log";
    }

    public static void writeLog(Context context, String line) {
        File file = new File(context.getFilesDir() + getErrorFilePath());
        file.getParentFile().mkdirs();
        // Opened in append mode as UTF-8. A write failure is only printed, so callers never see
        // it.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            writer.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getStackTraceInfo(Throwable throwable) {
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
