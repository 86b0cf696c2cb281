// Stand-in for the GDT ad SDK (not served): only the members this app calls. The stand-in
// NativeExpressAD never loads an ad, so no instance is handed to the app.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.pi.AdData;

import java.util.HashMap;
import java.util.Map;

public class NativeExpressADView extends FrameLayout {
    /** Extra values of the ad, such as "clickUrl". */
    public final Map<String, Object> ext = new HashMap<>();

    private final AdData boundData;
    private NativeExpressMediaListener mediaListener;
    private DownloadConfirmListener downloadConfirmListener;

    public NativeExpressADView(Context context, AdData boundData) {
        super(context);
        this.boundData = boundData;
    }

    public AdData getBoundData() {
        return boundData;
    }

    /**
     * Renders nothing and reports no render result, unlike the real view.
     */
    public void render() {
    }

    public void preloadVideo() {
    }

    public void destroy() {
        removeAllViews();
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener listener) {
        downloadConfirmListener = listener;
    }

    public void sendWinNotification(int price) {
    }

    public void sendLossNotification(int price, int reason, String winAdnId) {
    }

    public void setBidECPM(int price) {
    }
}
