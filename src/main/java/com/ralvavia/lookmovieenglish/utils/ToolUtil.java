package com.ralvavia.lookmovieenglish.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Small helpers of the older screens: full-screen status bar and number/time texts. */
public final class ToolUtil {
    private ToolUtil() {
    }

    /** Lays the content under a transparent status bar. */
    public static void fullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This replaces all system UI flags, so a light-status-bar flag set earlier is cleared.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** 9876 -> "9876", 12345 -> "1.2万", 230000000 -> "2.3亿". */
    public static String formatPlayCount(long count) {
        if (count >= 100000000L) {
            // %.1f rounds the value, so 99999 gives "10.0万" rather than "9.9万".
            return String.format(Locale.CHINA, "%.1f亿", count / 100000000.0);
        }
        if (count >= 10000L) {
            return String.format(Locale.CHINA, "%.1f万", count / 10000.0);
        }
        return String.valueOf(count);
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTotalTime(int seconds) {
        // E.g. 3725 gives "1:02:05" and 125 gives "02:05".
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /** Milliseconds since the epoch as "yyyy-MM-dd". */
    public static String formatPublishDate(long time) {
        // The date is in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }
}
