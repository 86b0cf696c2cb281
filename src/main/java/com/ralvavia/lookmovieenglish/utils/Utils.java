package com.ralvavia.lookmovieenglish.utils;

import android.view.View;

/** View helper of the older list players. */
public final class Utils {
    private Utils() {
    }

    /** Takes the view out of the group holding it, if any (before it is added elsewhere). */
    public static void removeViewFromParent(View view) {
        // Delegates to the Kotlin helper. A null view, or one without a parent, is left as it is.
        ViewUtil.Util.INSTANCE.removeFromParent(view);
    }
}
