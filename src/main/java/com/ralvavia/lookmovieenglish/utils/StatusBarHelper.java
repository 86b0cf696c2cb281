package com.ralvavia.lookmovieenglish.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status bar colour and icon shade for the older screens. */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the
        // translucent flag cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Dark status bar icons. The type named the vendor way to ask for them (1 MIUI, 2 Flyme,
     * 3 Android M); every type now uses the Android M flag.
     */
    public static void statusBarDarkMode(Activity activity, int type) {
        View decor = activity.getWindow().getDecorView();
        // The flag is ORed into the existing flags, so earlier ones are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Content under the status bar, which takes the given (often translucent) colour. */
    public static void transparencyBar(Activity activity, int color) {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets the content extend under the bar. LAYOUT_STABLE keeps the insets
        // steady when the bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, color);
    }

    /** Content under a fully transparent status bar. */
    public static void setTranslucent(Activity activity) {
        transparencyBar(activity, Color.TRANSPARENT);
    }
}
