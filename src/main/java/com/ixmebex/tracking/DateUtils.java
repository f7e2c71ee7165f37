/*
 * Formats epoch milliseconds as PATTERN text in the default time zone, building a new
 * SimpleDateFormat on each call.
 */
package com.ixmebex.tracking;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(millis));
    }
}
