package com.ralvavia.lookmovieenglish.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates as text for the older screens. */
public final class DateUtils {
    private DateUtils() {
    }

    public static String dateToStr(Date date, String pattern) {
        // A new format is made on each call, since SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
