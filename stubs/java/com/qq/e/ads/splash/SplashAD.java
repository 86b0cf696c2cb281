// Stand-in for the GDT ad SDK (not served): every fetch reports onNoAD to the listener, posted on
// the main thread, so the splash screen goes on to the app.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** Kotlin callers read these as eCPM / eCPMLevel; there is never an ad, so never a price. */
    public final int eCPM = -1;
    public final String eCPMLevel = "";

    private final SplashADListener listener;
    /**
     * Only stored: onNoAD comes at once, not after the real SDK's fetch timeout.
     */
    private final int fetchDelay;
    private int developerLogo;
    private DownloadConfirmListener downloadConfirmListener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAndShowIn(ViewGroup container) {
        reportNoAd();
    }

    public void fetchFullScreenAndShowIn(ViewGroup container) {
        reportNoAd();
    }

    public void fetchAdOnly() {
        reportNoAd();
    }

    public void fetchFullScreenAdOnly() {
        reportNoAd();
    }

    public void setDeveloperLogo(int logoResId) {
        developerLogo = logoResId;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    public int getECPM() {
        return eCPM;
    }

    public String getECPMLevel() {
        return eCPMLevel;
    }

    private void reportNoAd() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(AdError.noAd()));
        }
    }
}
