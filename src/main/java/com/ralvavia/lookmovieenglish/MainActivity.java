package com.ralvavia.lookmovieenglish;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralvavia.lookmovieenglish.app.AppApplication;

/**
 * What the older discovery lists read from their old main screen (not a screen here): the hidden
 * WebView that loads a video page so its script can hand over the real video address, and the
 * index of the shown main tab (the discovery tab is 1; the lists only resume playing on it).
 */
public final class MainActivity {
    /**
     * Built when the class is first used. That must be after AppApplication.onCreate has set the
     * context, and on the main thread, as a WebView needs.
     */
    public static WebView mWebView = newWebView();
    /**
     * Starts at the discovery tab.
     */
    public static int mCurrentIndex = 1;

    private MainActivity() {
    }

    private static WebView newWebView() {
        WebView webView = new WebView(AppApplication.getAppContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        return webView;
    }
}
