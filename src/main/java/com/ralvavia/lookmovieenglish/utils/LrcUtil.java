package com.ralvavia.lookmovieenglish.utils;

/** LRC time tags. */
public final class LrcUtil {
    private LrcUtil() {
    }

    /** [mm:ss.xxx] parts to milliseconds: "01", "23", "450" -> 83450. */
    public static long getLongTime(String min, String sec, String mill) {
        // Each part must be decimal digits, else NumberFormatException. mill is added as it
        // stands, so "45" means 45 ms.
        return Long.parseLong(min) * 60000L + Long.parseLong(sec) * 1000L + Long.parseLong(mill);
    }
}
