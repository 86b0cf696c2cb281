/*
 * Shows a short toast through the application context and does nothing when the context is null.
 */
package com.ralvavia.lookmovieenglish.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts of the ad code. */
public final class TToast {
    private TToast() {
    }

    public static void show(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
