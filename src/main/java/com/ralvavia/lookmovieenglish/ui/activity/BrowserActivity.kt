/*
 * Loads one address, given through start, into a WebView with JavaScript and DOM storage turned
 * on. The address passes through AppConfig.url, so the "app.server" property can redirect it.
 * Loading progress drives the progress bar, and the page title becomes the screen title. The
 * WebView follows the activity's resume, pause and destroy, and Back steps back through its
 * history before leaving the screen.
 */
package com.ralvavia.lookmovieenglish.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.ralvavia.lookmovieenglish.R
import com.ralvavia.lookmovieenglish.app.AppActivity
import com.ralvavia.lookmovieenglish.other.AppConfig

/**
 * Shows a web page (agreements, terms) in a WebView; links stay inside it and Back goes back
 * through the pages first.
 */
class BrowserActivity : AppActivity() {

    private val webView: WebView? by lazy { findViewById(R.id.wv_browser_view) }
    private val progressBar: ProgressBar? by lazy { findViewById(R.id.pb_browser_progress) }

    override fun getLayoutId(): Int {
        return R.layout.browser_activity
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load http and https links itself; returning true
            // for any other scheme means such a link is not loaded here.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val scheme = request.url.scheme
                return !(scheme == "http" || scheme == "https")
            }
        }
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar?.progress = newProgress
                // The bar stays visible while loading and hides once progress reaches 100.
                progressBar?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // An empty or missing title keeps the current screen title.
                if (!title.isNullOrEmpty()) {
                    setTitle(title)
                }
            }
        }
    }

    override fun initData() {
        val url = getString(INTENT_KEY_IN_URL)
        // Without an address there is nothing to show, so the screen closes.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }
        webView?.loadUrl(AppConfig.url(url))
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        // The WebView is paused before the activity, and on destroy it is released before the
        // activity.
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }

    companion object {
        const val INTENT_KEY_IN_URL = "url"

        @JvmStatic
        fun start(context: Context, url: String) {
            // An empty address starts nothing.
            if (url.isEmpty()) {
                return
            }
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra(INTENT_KEY_IN_URL, url)
            // Starting an activity from a context that is not an activity needs a new task;
            // without it the platform refuses the start.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
