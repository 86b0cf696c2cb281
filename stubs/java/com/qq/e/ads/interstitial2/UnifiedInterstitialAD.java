// Stand-in for the GDT ad SDK (not served): loadAD reports onNoAD to the listener, posted on the
// main thread; nothing is ever shown.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    /** Kotlin callers read these as eCPM / eCPMLevel; there is never an ad, so never a price. */
    public final int eCPM = -1;
    public final String eCPMLevel = "";

    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private VideoOption videoOption;
    private DownloadConfirmListener downloadConfirmListener;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null && !destroyed) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(AdError.noAd()));
        }
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    /** No ad is ever received, so there is never a valid one to show. */
    public boolean isValid() {
        return false;
    }

    /**
     * Shows nothing, unlike the real SDK, which opens the loaded ad as a popup.
     */
    public void showAsPopupWindow() {
    }

    public void close() {
    }

    public void destroy() {
        destroyed = true;
    }

    public int getECPM() {
        return eCPM;
    }

    public String getECPMLevel() {
        return eCPMLevel;
    }

    public int getVideoDuration() {
        return 0;
    }
}
