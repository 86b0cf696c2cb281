package com.ralvavia.lookmovieenglish.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/** Sets up the Pangle ad SDK once and hands out its manager. */
public final class TTAdManagerHolder {
    private static boolean initialized;

    private TTAdManagerHolder() {
    }

    /**
     * Synchronized with the flag, so concurrent first calls set the SDK up once. The application
     * context keeps no activity alive.
     */
    public static synchronized void init(Context context) {
        if (!initialized) {
            TTAdSdk.init(context.getApplicationContext());
            initialized = true;
        }
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
