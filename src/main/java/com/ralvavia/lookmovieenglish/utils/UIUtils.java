/*
 * Divides pixel dimensions by the screen density: for example, 1080 px at density 2.75 is about
 * 392.7 dp.
 */
package com.ralvavia.lookmovieenglish.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size in dp, for ad view sizes. */
public final class UIUtils {
    private UIUtils() {
    }

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    public static float getScreenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }
}
