// Stand-in for the Pangle (ByteDance/CSJ) ad SDK (not served): only the members this app calls.
// Every load reports an error ("no ad") to its listener, posted on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    /** The code every stand-in load reports: there is no ad server here. */
    public static final int NO_AD_CODE = 20001;
    public static final String NO_AD_MSG = "no ad (ad SDK stand-in)";

    private static final TTAdNative AD_NATIVE = new TTAdNative() {
        @Override
        public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            reportNoAd(listener);
        }

        @Override
        public void loadExpressDrawFeedAd(AdSlot adSlot, NativeExpressAdListener listener) {
            reportNoAd(listener);
        }
    };

    private static final TTAdManager AD_MANAGER = context -> AD_NATIVE;

    private TTAdSdk() {
    }

    /** Nothing to set up: no ad is ever served here. */
    public static void init(Context context) {
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    /**
     * Unlike the real SDK, which requests ads, this never calls onNativeExpressAdLoad.
     */
    private static void reportNoAd(TTAdNative.NativeExpressAdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD_CODE, NO_AD_MSG));
        }
    }
}
